/*
 * Loads the string table on the first get and keeps it for every later call. load splits the UTF-8
 * text at each '\n', so ids are zero-based line numbers.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * The string table: line N of /text.txt (UTF-8) is string N.
 */
public final class TextStrings {

    private static String[] strings;

    public static final String get(int id) {
        if (strings == null) {
            strings = load();
        }
        return strings[id];
    }

    private static String[] load() {
        Vector lines = new Vector();
        try {
            String text = new String(ResourceReader.readResource("/text.txt"), "UTF-8");
            int start = 0;
            int end;
            // Each newline ends one entry, so "a\nb" gives "a" and "b".
            while ((end = text.indexOf('\n', start)) != -1) {
                lines.addElement(text.substring(start, end));
                start = end + 1;
            }
            // The text after the last newline becomes the final entry.
            lines.addElement(text.substring(start));
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
