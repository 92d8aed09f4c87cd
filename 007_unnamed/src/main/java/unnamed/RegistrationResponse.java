/*
 * Splits a service answer into lines and sorts each one. A line in brackets opens a block that
 * runs to its matching closing line; any other line is offered to SoftKeyParser as a header. Each
 * header's first value is kept by key, the PLAYERVARIABLES block is kept as its inner text, and
 * every other block becomes a catalog page. The getters only read what the constructor filled in.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An answer of the registration service: "KEY=\tvalue" lines (ALERTURL, CUID, SSKP, SUBTR,
 * SUBWARN, SUBWARNINT, PLAYLISTXIDSOFTKEY), the [PLAYERVARIABLES] block of soft key lines, kept
 * as text, and any other [NAME] block as a catalog page.
 */
public final class RegistrationResponse {
    /**
     * Maps a header key to its first value; if a key comes twice, put overwrites it, so the later
     * line wins.
     */
    private final Hashtable values = new Hashtable();
    private String playerVariables = null;
    public final MessageText[] catalogs;

    public RegistrationResponse(String body) {
        Vector pages = new Vector();
        String[] lines = UrlCodec.split(body, '\n');
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Lines starting with "[/" are left out so that a stray closing line is not taken as
            // the start of a block.
            if (line.startsWith("[") && !line.startsWith("[/") && line.endsWith("]")) {
                String end = "[/" + line.substring(1);
                StringBuffer block = new StringBuffer(line).append('\n');
                StringBuffer inner = new StringBuffer();
                // This loop advances the outer index, so lines inside a block are never read as
                // headers. Afterwards i points at the closing line, and the outer i++ steps past
                // it. With no closing line, the block runs to the end of the body.
                for (i++; i < lines.length && !lines[i].equals(end); i++) {
                    block.append(lines[i]).append('\n');
                    inner.append(lines[i]).append('\n');
                }
                if (line.equals("[PLAYERVARIABLES]")) {
                    playerVariables = inner.toString();
                } else {
                    // The page gets back its opening and closing lines, for example
                    // "[SONGS]\n...\n[/SONGS]\n", even when the body never had the closing one.
                    pages.addElement(MessageText.fromText(block.append(end).append('\n').toString()));
                }
            } else {
                SoftKeyParser header = SoftKeyParser.fromLine(line);
                // A header with no fields after its key stores nothing.
                if (header != null && header.values.length > 0) {
                    values.put(header.key, header.values[0]);
                }
            }
        }
        catalogs = new MessageText[pages.size()];
        pages.copyInto(catalogs);
    }

    public String getAlertUrl() {
        return (String) values.get("ALERTURL");
    }

    public String getSubscriptionText() {
        return (String) values.get("SUBTR");
    }

    public String getSubscriptionWarning() {
        return (String) values.get("SUBWARN");
    }

    public String getSubscriptionWarningInt() {
        return (String) values.get("SUBWARNINT");
    }

    public String getPlaylistXidSoftKey() {
        return (String) values.get("PLAYLISTXIDSOFTKEY");
    }

    public String getPlayerVariables() {
        return playerVariables;
    }

    public String getCuid() {
        return (String) values.get("CUID");
    }

    public String getSskp() {
        return (String) values.get("SSKP");
    }
}
