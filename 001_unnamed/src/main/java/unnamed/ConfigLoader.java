/*
 * Parses a simple key/value text format and applies each recognised key to public static fields,
 * so every instance shares one set of settings. Entries are "key=value" or "key: value", a '#' at
 * the start of an entry makes it a comment line, and a backslash escapes the next character. Keys
 * not handled here go on to the static chainedLoader.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ConfigLoader {

    /**
     * A null stream is ignored. Keys and values are trimmed, so "volume = 80" sets volume to 80,
     * and a later duplicate key overwrites an earlier one.
     */
    public final void load(InputStream in)
            throws IOException
    {
        if (in == null) return;
        Reader r = new BufferedCharReader(new InputStreamReader(new BufferedStream(in)));

        StringBuffer str = new StringBuffer();
        int c;
        String key, value;

        while (true)
        {
            // Skips blank lines and leading spaces; the read that ends the loop supplies the first
            // character of the next entry, or -1 at end of input.
            while ((c = r.read()) == 0x0A || c == 0x0D || c == 0x20) {;}

            if (c == '#')
            {
                // readChar throws EOFException if the input ends right after '#'.
                skipUntil(readChar(r), r, "\n\r");
            }
            else
            {
                if (c == -1) {
                    break;
                }

                // The key runs up to the first unescaped ':' or '='. The returned delimiter is not
                // kept, because the value read starts from the character after it.
                c = readUntil(c, r, str, ":=");

                key = str.toString().trim();

                // If the key reached end of input without a separator, this readChar throws
                // EOFException; otherwise the value ends at a line break or at end of input.
                readUntil(readChar(r), r, str, "\n\r");

                value = str.toString().trim();

                setProperty(key, value);

            }
        }

    }

    /**
     * Clears str, collects characters until a delimiter or end of input, and returns the character
     * that stopped it. An escaped character is appended as data, so "a\=b" yields the key "a=b"
     * instead of ending at '='.
     */
    private static int readUntil(int c, Reader r, StringBuffer str, String delim)
            throws IOException
    {
        str.setLength(0);

        while (c != -1 && delim.indexOf(c) == -1)
        {
            if (c == '\\') {
                c = readEscape(r);
            }
            str.append((char) c);
            c = r.read();
        }

        return c;
    }

    private static char skipUntil(char c, Reader r, String delim)
            throws IOException
    {
        // 65535 is what the int -1 for end of input becomes after the cast to char.
        while (c != 65535 && delim.indexOf(c) == -1) {
            c = (char) r.read();
        }

        return c;
    }

    /**
     * Returns 0 for null or empty text and parses a "0x" prefix as hexadecimal, so "0x140" gives
     * 320; other bad input makes Integer.parseInt throw NumberFormatException.
     */
    public static int parseInt(final String s) {
        if(s == null || s.length() < 1) return 0;
        if(s.length() > 2 && s.charAt(0) == '0' && s.charAt(1) == 'x') {
            return Integer.parseInt(s.substring(2), 16);
        }
        return Integer.parseInt(s);
    }

    /**
     * Only the first non-space character matters: "true", "T" and "1" give true, and anything else
     * gives false.
     */
    public static boolean parseBool(final String s) {
        if(s == null || s.length() == 0) return false;
        return isTrue(s.trim().charAt(0));
    }

    public static boolean isTrue(char ch) {
        if(ch == 't') return true;
        if(ch == 'T') return true;
        if(ch == '1') return true;
        return false;
    }

    public void setProperty(final String key, final String value)
    {
        if ("video_microcode".equals(key))
        {
            videoMicrocode = value;
        }
        else if ("apn_name".equals(key))
        {
            // ignored
        }
        else if ("video_offset_y".equals(key))
        {
            videoOffsetY = parseInt(value);
        }
        else if ("canvas".equals(key))
        {
            canvasClass = value;
        }
        else if ("softKeyCode_left".equals(key))
        {
            softKeyLeft = parseInt(value);
        }
        else if ("softKeyCode_right".equals(key))
        {
            softKeyRight = parseInt(value);
        }
        else if ("fullscreen_on".equals(key))
        {
            fullscreenOn = parseBool(value);
        }
        else if ("volume".equals(key))
        {
            volume = parseInt(value);
        }
        else if ("canvas_width".equals(key))
        {
            canvasWidth = parseInt(value);
        }
        else if ("canvas_height".equals(key))
        {
            canvasHeight = parseInt(value);
        }
        else if ("media_hide_on_close".equals(key))
        {
            mediaHideOnClose = parseBool(value);
        }
        else if ("broken_fullscreen_fix".equals(key))
        {
            brokenFullscreenFix = parseBool(value);
        }
        else if ("use_cancel_now".equals(key))
        {
            useCancelNow = parseBool(value);
        }
        else if (chainedLoader != null)
        {
            // Only reached for unrecognised keys; when no chainedLoader is set they are dropped.
            chainedLoader.setProperty(key, value);
        }
    }

    /**
     * Maps \n, \r and \0 to their control characters; any other escaped character, a backslash
     * included, comes back as itself.
     */
    private static char readEscape(Reader r)
            throws IOException
    {
        char c = readChar(r);

        switch (c)
        {
            case 'n':
                c = 0x0A;
                break;
            case 'r':
                c = 0x0D;
                break;
            case '0':
                c = 0;
                break;
            case '\\':
                c = '\\';
        }

        return c;
    }

    /**
     * Works like Reader.read but treats end of input as an error and throws EOFException.
     */
    private static char readChar(Reader r)
            throws IOException
    {
        int c = r.read();

        if (c == -1) {
            throw new EOFException("Unexpected end of properties file");
        }
        return (char) c;
    }

    public static int volume = 50;
    public static int canvasHeight = 0;
    public static int canvasWidth = 0;
    public static String videoMicrocode;
    public static String canvasClass;
    public static int softKeyLeft = -6;
    public static int softKeyRight = -7;
    public static int videoOffsetY = 0;
    public static boolean fullscreenOn = true;
    public static boolean mediaHideOnClose = false;
    public static boolean brokenFullscreenFix = false;
    public static boolean useCancelNow = false;

    public static ConfigLoader chainedLoader;
}
