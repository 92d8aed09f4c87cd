/*
 * Builds a page of the ringtone mixer (part 002) from its plain definition into the binary form
 * the part's PageRenderer reads: records of [type: 1 byte][length: 2 bytes][payload]. One record
 * a line of the definition ("#" starts a comment line); "{name}" is replaced by the request's
 * parameter or form field of that name ({base} is http://<this server>):
 *   bg R G B | textbg R G B | textbg off | highlight R G B | font FLAGS R G B | cfont N
 *   align left|center|right | dx N | dy N | x N | y N | lmargin N | rmargin N | br
 *   text TEXT | cmd TEXT (a command item; the next text or image is its face) | end | openfield N
 *   image SLOT URL | audio SLOT URL | linkbase SLOT URL | home URL | formbase SLOT URL
 *   video SLOT URL | embed SLOT FILE (a file of images/ put into the page)
 *   img SLOT SX SY W H | button SLOT SX SY W H | strip SLOT FRAMES W H
 *   anim SLOT FRAMES DX X Y W H | tile SLOT SX SY W H | play SLOT
 *   link SLOT PATH | exit SLOT PATH | stream SLOT PATH
 *   field SLOT NAME [VALUE] | submit SLOT PATH | contacts SLOT
 *   tones (a command item "RMIX:..." for each tone the user saved)
 */
package standin.p002;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

final class PageBuilder {

    private final Map<String, String> params;
    private final List<String[]> tones;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    PageBuilder(Map<String, String> params, List<String[]> tones) {
        this.params = params;
        this.tones = tones;
    }

    byte[] build(File page, File images) throws IOException {
        for (String line : Files.readAllLines(page.toPath(), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                line = line.replace("{" + p.getKey() + "}", p.getValue());
            }
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] a = line.trim().split(" ", 2);
            String rest = a.length > 1 ? a[1] : "";
            String[] w = rest.split(" ");
            switch (a[0]) {
                case "bg": record(-36, nums(w)); break;
                case "textbg": record(rest.equals("off") ? -4 : -5, rest.equals("off") ? new byte[0] : nums(w)); break;
                case "highlight": record(-33, nums(w)); break;
                case "font": record(-16, nums(w)); break;
                case "cfont": record(-35, nums(w)); break;
                case "align": record(-96, new byte[] { (byte) java.util.Arrays.asList("left", "center", "right").indexOf(rest) }); break;
                case "dy": record(-95, nums(w)); break;
                case "dx": record(-94, nums(w)); break;
                case "rmargin": record(-93, nums(w)); break;
                case "lmargin": record(-92, nums(w)); break;
                case "y": record(-91, nums(w)); break;
                case "x": record(-90, nums(w)); break;
                case "br": record(0, new byte[0]); break;
                case "text": record(-1, utf(rest)); break;
                case "cmd": record(-83, utf(rest)); break;
                case "end": record(-2, new byte[0]); break;
                case "openfield": record(-3, nums(w)); break;
                case "tile": record(-47, cat(nums(w[0]), shorts(w, 1))); break;
                case "image": resource(0, w[0], "", w[1]); break;
                case "audio": resource(1, w[0], "\0", w[1]); break;
                case "linkbase": resource(2, w[0], "", w.length > 1 ? w[1] : ""); break;
                case "home": resource(2, "255", "", rest); break;
                case "formbase": resource(3, w[0], "", w.length > 1 ? w[1] : ""); break;
                case "video": resource(6, w[0], "\0", w[1]); break;
                case "embed":
                    record(16, cat(new byte[] { 7, (byte) Integer.parseInt(w[0]) }, Files.readAllBytes(new File(images, w[1]).toPath())));
                    break;
                case "img": element(0, w[0], shorts(w, 1)); break;
                case "button": element(9, w[0], shorts(w, 1)); break;
                case "strip": element(4, w[0], cat(new byte[] { (byte) Integer.parseInt(w[1]), 0 }, shorts(w, 2))); break;
                case "anim": element(5, w[0], cat(nums(w[1], w[2]), shorts(w, 3))); break;
                case "play": element(1, w[0], new byte[0]); break;
                case "link": element(2, w[0], utf(w[1])); break;
                case "exit": element(8, w[0], utf(w[1])); break;
                case "stream": element(6, w[0], utf(w.length > 1 ? w[1] : "")); break;
                case "field": {
                    byte[] name = utf(w[1]);
                    byte[] value = utf(w.length > 2 ? rest.substring(w[0].length() + w[1].length() + 2) : "");
                    element(3, w[0], cat(new byte[] { 0 }, cat(len(name.length), cat(name, cat(len(value.length), value)))));
                    break;
                }
                case "submit": element(3, w[0], cat(new byte[] { 1 }, utf(w[1]))); break;
                case "contacts": element(3, w[0], new byte[] { 2 }); break;
                case "tones":
                    for (String[] t : tones) {
                        record(-83, utf("RMIX:0;0;Remix;" + t[0] + ";" + params.get("base") + t[1] + ";" + t[0]));
                        record(-1, utf(t[0]));
                        record(0, new byte[0]);
                    }
                    break;
                default:
                    throw new IOException("unknown page record " + a[0] + " in " + page.getName());
            }
        }
        return out.toByteArray();
    }

    private void record(int type, byte[] payload) {
        out.write(type);
        out.write(payload.length >> 8);
        out.write(payload.length);
        out.write(payload, 0, payload.length);
    }

    private void resource(int sub, String slot, String pad, String url) {
        record(16, cat(new byte[] { (byte) sub, (byte) Integer.parseInt(slot) }, utf(pad + url)));
    }

    private void element(int kind, String slot, byte[] payload) {
        record(17, cat(new byte[] { (byte) kind, (byte) Integer.parseInt(slot) }, payload));
    }

    private static byte[] nums(String... w) {
        byte[] b = new byte[w.length];
        for (int i = 0; i < w.length; i++) {
            b[i] = (byte) Integer.parseInt(w[i]);
        }
        return b;
    }

    /** The numbers from w[from] on, as two-byte values. */
    private static byte[] shorts(String[] w, int from) {
        byte[] b = new byte[2 * (w.length - from)];
        for (int i = from; i < w.length; i++) {
            System.arraycopy(len(Integer.parseInt(w[i])), 0, b, 2 * (i - from), 2);
        }
        return b;
    }

    private static byte[] len(int n) {
        return new byte[] { (byte) (n >> 8), (byte) n };
    }

    private static byte[] utf(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] cat(byte[] a, byte[] b) {
        byte[] c = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
