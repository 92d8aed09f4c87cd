/*
 * Converts command arguments to and from percent-encoded UTF-8 and splits them apart again.
 * encodeAll encodes each argument before joining with ';', and parseArgs checks the command
 * prefix, splits on ';' and only then decodes, so a ';' inside an argument travels as %3B and
 * survives the round trip.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Percent-encoding (UTF-8) of command arguments. A command is "Name:arg1;arg2", so ';', ':', tabs,
 * newlines and '%' inside an argument are always encoded.
 */
public final class UrlCodec {
    /**
     * Position equals nibble value, so charAt(n) gives the hex digit and indexOf(digit) gives n
     * back.
     */
    private static final String HEX = "0123456789ABCDEF";

    public static String encode(String s) throws IOException {
        byte[] bytes = s.getBytes("UTF-8");
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The mask turns negative bytes into 0..255; for example, 'é' is UTF-8 C3 A9 and
            // becomes "%C3%A9".
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || "-_.~/".indexOf(b) != -1) {
                buf.append((char) b);
            } else {
                // High nibble then low nibble; ';' is 59 = 0x3B, giving "%3B", and a space gives
                // "%20".
                buf.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
            }
        }
        return buf.toString();
    }

    public static String decode(String s) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Both digits exist only when i+2 is inside the string; otherwise -1 keeps the '%'
            // literal, so "50%" decodes to "50%".
            int hi = i + 2 < s.length() ? HEX.indexOf(Character.toUpperCase(s.charAt(i + 1))) : -1;
            int lo = i + 2 < s.length() ? HEX.indexOf(Character.toUpperCase(s.charAt(i + 2))) : -1;
            if (c == '%' && hi != -1 && lo != -1) {
                // Raw bytes are collected so multi-byte sequences such as %C3%A9 reassemble before
                // the single UTF-8 conversion at the end.
                bytes.write(hi * 16 + lo);
                i += 2;
            } else {
                // Unencoded characters are written as UTF-8 too, so the buffer holds one encoding
                // throughout.
                byte[] b = String.valueOf(c).getBytes("UTF-8");
                bytes.write(b, 0, b.length);
            }
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }

    /**
     * Each item encoded, joined by ';'.
     */
    public static String encodeAll(String[] items) throws IOException {
        StringBuffer buf = new StringBuffer();
        // An empty array gives "", and one item gives no separator.
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                buf.append(';');
            }
            buf.append(encode(items[i]));
        }
        return buf.toString();
    }

    /**
     * Splits on ';' without decoding.
     */
    public static String[] split(String s) throws IOException {
        return split(s, ';');
    }

    /**
     * The parts between the separators, empty ones included.
     */
    static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // Each separator closes a part and start moves past it; "a;;b" gives "a", "", "b".
        for (int end; (end = s.indexOf(separator, start)) != -1; start = end + 1) {
            parts.addElement(s.substring(start, end));
        }
        // The text after the last separator is always added, so "" gives one empty part and a
        // trailing ';' gives a trailing empty part.
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * The first n decoded arguments of "cmd:a1;a2;...". Later parts, such as "line=3", are left out.
     */
    public static String[] parseArgs(String cmd, String url, int n) throws IOException {
        if (!url.startsWith(cmd + ":")) {
            throw new IOException("UrlCodec.parseArgs " + cmd + " expected: " + url);
        }
        // For example, parseArgs("X", "X:a%3Bb;c;line=3", 2) returns "a;b" and "c".
        String[] parts = split(url.substring(cmd.length() + 1));
        // Fewer parts than n is an error; parts beyond n are ignored.
        if (parts.length < n) {
            throw new IOException("UrlCodec.parseArgs " + n + " arguments expected: " + url);
        }
        String[] args = new String[n];
        for (int i = 0; i < n; i++) {
            args[i] = decode(parts[i]);
        }
        return args;
    }
}
