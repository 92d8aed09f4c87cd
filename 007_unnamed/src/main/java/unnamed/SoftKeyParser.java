package unnamed;

import java.util.Vector;

/**
 * One page header line, "KEY=\tvalue1\tvalue2", such as PAGETITLE=, SOFTKEY3= or NOBACK=.
 */
public final class SoftKeyParser {
    public final String key;
    public final String[] values;

    public SoftKeyParser(String key, String[] values) {
        this.key = key;
        this.values = values;
    }

    /**
     * The tab-separated fields of a line, empty ones included.
     */
    static String[] fields(String line) {
        return UrlCodec.split(line, '\t');
    }

    /**
     * A header line gives a parser; any other line gives null.
     */
    static SoftKeyParser fromLine(String line) {
        String[] f = fields(line);
        if (!f[0].endsWith("=")) {
            return null;
        }
        String[] values = new String[f.length - 1];
        System.arraycopy(f, 1, values, 0, values.length);
        return new SoftKeyParser(f[0].substring(0, f[0].length() - 1), values);
    }

    /**
     * The header lines of a text; null or empty text gives an empty array.
     */
    public static SoftKeyParser[] parse(String text) {
        Vector v = new Vector();
        if (text != null) {
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end == -1) {
                    end = text.length();
                }
                SoftKeyParser p = fromLine(text.substring(start, end));
                if (p != null) {
                    v.addElement(p);
                }
                start = end + 1;
            }
        }
        SoftKeyParser[] result = new SoftKeyParser[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * The values of the first header with this key, or null.
     */
    public static String[] findValues(SoftKeyParser[] parsers, String key) {
        for (int i = 0; parsers != null && i < parsers.length; i++) {
            if (parsers[i].key.equals(key)) {
                return parsers[i].values;
            }
        }
        return null;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(key).append('=');
        for (int i = 0; i < values.length; i++) {
            buf.append('\t').append(values[i]);
        }
        return buf.append('\n').toString();
    }
}
