/*
 * Holds one page as its name, header entries and rows, and builds it from markup. fromText splits
 * the text on '\n', drops a trailing '\r', and sorts each line: the bracketed tag gives the name,
 * SoftKeyParser.fromLine claims header lines, and every other non-empty line is split into a row
 * by SoftKeyParser.fields.
 */
package unnamed;

import java.util.Vector;

/**
 * A parsed page: "[NAME]", header lines ("KEY=\tvalues"), rows ("type\tlabel\ttarget..."), "[/NAME]".
 */
public final class MessageText {
    public final String name;
    public final SoftKeyParser[] headers;
    public final String[][] rows;

    public MessageText(String name, SoftKeyParser[] headers, String[][] rows) {
        this.name = name;
        this.headers = headers;
        this.rows = rows;
    }

    public static MessageText fromText(String text) {
        String name = "";
        Vector headers = new Vector();
        Vector rows = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            // Tested before the opening-tag case because "[/NAME]" also starts with '[' and ends
            // with ']'; anything after the closing tag is ignored.
            if (line.startsWith("[/")) {
                break;
            } else if (line.startsWith("[") && line.endsWith("]")) {
                // A later tag line replaces the name; with no tag line the name stays empty.
                name = line.substring(1, line.length() - 1);
            } else if (line.length() > 0) {
                SoftKeyParser header = SoftKeyParser.fromLine(line);
                if (header != null) {
                    headers.addElement(header);
                } else {
                    rows.addElement(SoftKeyParser.fields(line));
                }
            }
        }
        SoftKeyParser[] h = new SoftKeyParser[headers.size()];
        headers.copyInto(h);
        String[][] r = new String[rows.size()][];
        rows.copyInto(r);
        return new MessageText(name, h, r);
    }

    /**
     * The first value of a header, or null.
     */
    public String getHeader(String key) {
        // Null when the key is missing or has no values.
        String[] values = SoftKeyParser.findValues(headers, key);
        return values != null && values.length > 0 ? values[0] : null;
    }

    public String toString() {
        return "[" + name + "] " + rows.length + " rows";
    }
}
