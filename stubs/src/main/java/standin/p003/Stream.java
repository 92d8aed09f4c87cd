/*
 * Media stream of the part-003 portal stand-in: the chunk format the client's stream reader takes
 * (3-byte tag, 1 header byte, then big-endian ints and bytes). streams/<clip>/stream.txt lists the
 * chunks in order, one a line: "ATR <ms> <file>" (track info lines key|value), "IMG <ms> <file>"
 * (a slide), "QCP <ms> <file>" (audio bytes), "WAI <ms>" (ask the client to wait). A request
 * gets the chunks from byte offset sn on, at most three, then MOR (the offset to ask for next and
 * the stream token) or, after the last chunk, EOT.
 */
package standin.p003;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

final class Stream {

    static final int CHUNKS_PER_REQUEST = 3;

    private Stream() {
    }

    static byte[] build(File dir, Map<String, String> params) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        List<String> lines = Files.readAllLines(new File(dir, "stream.txt").toPath(), StandardCharsets.ISO_8859_1);
        int[] ends = new int[lines.size()];
        int count = 0;
        for (String line : lines) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 2) {
                continue;
            }
            DataOutputStream out = new DataOutputStream(all);
            out.writeBytes(f[0]);
            out.writeByte(0);
            if (f[0].equals("WAI")) {
                out.writeInt(Integer.parseInt(f[1]));
            } else {
                byte[] bytes = Files.readAllBytes(new File(dir, f[2]).toPath());
                out.writeInt(Integer.parseInt(f[1]));
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            ends[count++] = all.size();
        }
        byte[] stream = all.toByteArray();
        int from = params.containsKey("sn") ? Integer.parseInt(params.get("sn")) : 0;
        int first = 0;
        while (first < count && ends[first] <= from) {
            first++;
        }
        int start = first == 0 ? 0 : ends[first - 1];
        int last = Math.min(count, first + CHUNKS_PER_REQUEST);
        int end = last == 0 ? 0 : ends[last - 1];
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(stream, start, Math.max(0, end - start));
        DataOutputStream out = new DataOutputStream(reply);
        if (last < count) {
            out.writeBytes("MOR");
            out.writeByte(0);
            out.writeInt(end);
            out.writeInt(1);
        } else {
            out.writeBytes("EOT");
            out.writeByte(0);
        }
        return reply.toByteArray();
    }
}
