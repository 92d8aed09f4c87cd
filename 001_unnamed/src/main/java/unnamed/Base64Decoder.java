/*
 * Decodes standard Base64 text into bytes. It uses a 128-entry lookup table built on the first
 * call and skips any character outside the alphabet, so padding, spaces and line breaks need no
 * special handling.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class Base64Decoder {

    public static byte[] decode(String s)
    {
        if (s == null) {
            return null;
        }

        if (decodeTable == null)
        {
            decodeTable = new int[128];

            for (int i = 0; i < 128; i++) {
                decodeTable[i] = -1;
            }
            for (int i = 0; i < 64; i++) {
                decodeTable[ALPHABET.charAt(i)] = i;
            }
        }

        int buffer = 0;
        // bits counts the pending bits beyond a full byte. Starting at -8 means two symbols are
        // needed before the first byte: for "QQ", the first Q (16) leaves bits at -2, and the
        // second gives bits 4 and writes (16 << 2) | (16 >> 4) = 65.
        int bits = -8;
        int symbol;

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (int i = 0, si = s.length(); i < si; ++i)
        {
            char c = s.charAt(i);

            symbol = decodeTable[c & 0x7F];

            if (symbol >= 0)
            {
                bits += 6;
                if (bits >= 0)
                {
                    out.write((byte) ((buffer << (6 - bits)) | (symbol >> bits)));
                    bits -= 8;
                }
                buffer = symbol;
            }
        }
        return out.toByteArray();
    }

    private static int[] decodeTable;
    private static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
}
