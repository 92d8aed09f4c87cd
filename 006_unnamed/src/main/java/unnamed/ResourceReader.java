/*
 * Loads a whole resource from the classpath into a byte array; readFile only builds the name from
 * its two numbers, so archive 3 and file 12 give "/3/12.bin".
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads file N of archive A from the jar, stored as /A/N.bin.
 */
public final class ResourceReader {

    public static final byte[] readFile(int archive, int file) throws IOException {
        return readResource("/" + archive + "/" + file + ".bin");
    }

    static byte[] readResource(String name) throws IOException {
        InputStream in = ResourceReader.class.getResourceAsStream(name);
        // A missing resource is turned into an IOException instead of a null stream.
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Copies up to 1 KB per read and stops once read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
