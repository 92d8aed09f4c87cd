package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Shows a page: its title, its rows as list items and its soft keys as commands. A page given as
 * null is fetched from the server: url is then "0:" and the path below the server's base URL.
 * Selecting a row that carries a target, or a soft key, goes to that target; this page's URL,
 * with the selected row as ";line=N", is stacked so that Back returns here.
 * A page gets a Back key unless it has one or says NOBACK. Row rules: "10" is a spacer; "5" and "333" are text; any other type with a third field links to
 * "type:third field"; "\B \b \I \i \*" marks are dropped. Further "SOFTKEYn\tlabel\ttarget" fields
 * of a row become commands that act on the selected row.
 */
public class RegistrationAlert extends List implements CommandListener, PauseApplication {
    private final String url;
    protected final MessageText page;
    private final SoftKeyMenu softKeys = new SoftKeyMenu(this);
    /** Per list item: the page row it shows. */
    private final Vector itemRows = new Vector();
    /** Row commands, and the SOFTKEYn name each stands for. */
    private final Hashtable rowCommands = new Hashtable();

    public RegistrationAlert(String url, MessageText page) throws Exception {
        super("", Choice.IMPLICIT);
        int begin = url != null ? url.indexOf(";line=") : -1;
        int line = -1;
        if (begin != -1) {
            int end = url.indexOf(';', begin + 1);
            line = Integer.parseInt(url.substring(begin + ";line=".length(), end == -1 ? url.length() : end));
        }
        url = withoutLine(url);
        this.url = url;
        this.page = page != null ? page : fetch(url);
        String title = this.page.getHeader("PAGETITLE");
        setTitle(title != null ? title : "");
        setFitPolicy(Choice.TEXT_WRAP_ON);
        if (line == -1 && this.page.getHeader("SELECTEDROW") != null) {
            line = Integer.parseInt(this.page.getHeader("SELECTEDROW").trim());
        }
        addRows(this.page.rows, line);
        softKeys.loadSoftKeys(this.page.headers);
        String left = this.page.getHeader("LEFT");
        if (left != null) {
            String[] tabs = SoftKeyParser.findValues(this.page.headers, "TABS");
            String active = this.page.getHeader("ACTIVETAB");
            int tab = active != null ? Integer.parseInt(active.trim()) : 0;
            softKeys.add(new Command(tabs != null && tab > 0 && tab <= tabs.length ? tabs[tab - 1]
                    : Skin.current.getHomeLabel(), Command.SCREEN, 10), left);
        }
        if (this.page.getHeader("NOBACK") == null && !hasKeyTo("0:back")) {
            softKeys.addLabeled(Skin.current.getBackSoftkeyLabel(), "0:back");
        }
        softKeys.commit();
        setCommandListener(this);
        JukeBox.m_this.setCurrentDisplayable(this);
    }

    /**
     * Whether one of the page's SOFTKEYn headers leads to the target.
     */
    private boolean hasKeyTo(String target) {
        for (int i = 0; i < 10; i++) {
            String[] key = SoftKeyParser.findValues(page.headers, "SOFTKEY" + i);
            if (key != null && key.length >= 2 && key[1].equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The URL without its ";line=N" part.
     */
    static String withoutLine(String url) {
        int begin = url != null ? url.indexOf(";line=") : -1;
        if (begin == -1) {
            return url;
        }
        int end = url.indexOf(';', begin + 1);
        return url.substring(0, begin) + (end == -1 ? "" : url.substring(end));
    }

    /**
     * The page at a "0:" URL from the server. Once the phone is registered, the subscription is
     * checked before the first page of a run.
     */
    static MessageText fetch(String url) throws Exception {
        String path = url.substring("0:".length());
        if (RegistrationStore.get("CUID") != null && RegistrationStore.get("SSKP") != null) {
            Registration.ensureSubscribed();
        }
        // the JS pages are help pages that do not change during a run
        String text = path.startsWith("JS") ? JukeBox.m_this.m_urlFileCache.get(path) : null;
        if (text == null) {
            text = NetworkCheck.fetchText(Skin.current.getServerName() + path);
            if (path.startsWith("JS")) {
                JukeBox.m_this.m_urlFileCache.put(path, text);
            }
        }
        return MessageText.fromText(text);
    }

    static String strip(String text) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length() && "BbIi*n".indexOf(text.charAt(i + 1)) != -1) {
                if (text.charAt(++i) == 'n') {
                    buf.append(' ');
                }
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    private void addRows(String[][] rows, int line) {
        for (int r = 0; r < rows.length; r++) {
            String[] row = rows[r];
            if ("10".equals(row[0])) {
                continue;
            }
            append(row.length > 1 ? strip(row[1]) : "", null);
            itemRows.addElement(new Integer(r));
            for (int f = 3; f + 2 < row.length; f += 3) {
                if (!rowCommands.contains(row[f])) {
                    Command c = new Command(row[f + 1], Command.ITEM, Integer.parseInt(row[f].substring("SOFTKEY".length())));
                    rowCommands.put(c, row[f]);
                    softKeys.add(c, null);
                }
            }
            if (line >= 0 && r >= line && selectedRow() < line) {
                setSelectedIndex(size() - 1, true);
            }
        }
    }

    private int selectedRow() {
        int item = getSelectedIndex();
        return item < 0 ? -1 : ((Integer) itemRows.elementAt(item)).intValue();
    }

    /**
     * Where the row leads: "type:target", or null for text, spacers and rows without a target.
     */
    static String targetOf(String[] row) {
        if (row.length < 3 || "5".equals(row[0]) || "333".equals(row[0])) {
            return null;
        }
        return row[0] + ":" + row[2];
    }

    /**
     * The target of the selected row's SOFTKEYn field, or null when the row has none.
     */
    private String rowKeyTarget(String key) {
        if (selectedRow() < 0) {
            return null;
        }
        String[] row = page.rows[selectedRow()];
        for (int f = 3; f + 2 < row.length; f += 3) {
            if (row[f].equals(key)) {
                return row[f + 2];
            }
        }
        return null;
    }

    /**
     * Where the selected row leads, or null.
     */
    protected String selectedTarget() {
        return selectedRow() < 0 ? null : targetOf(page.rows[selectedRow()]);
    }

    protected String lineUrl() {
        return url == null ? null : url + ";line=" + selectedRow();
    }

    public void commandAction(Command c, Displayable d) {
        JukeBox.flashLights();
        String target;
        if (c == List.SELECT_COMMAND) {
            target = selectedTarget();
        } else if (rowCommands.containsKey(c)) {
            target = rowKeyTarget((String) rowCommands.get(c));
        } else {
            target = softKeys.findLabel(c);
        }
        RegistrationLog.out.println("RegistrationAlert.commandAction " + c.getLabel() + " " + target);
        if (target != null) {
            JukeBox.m_this.gotoUrl(lineUrl(), target);
        }
    }

    /**
     * Stacks this page, so that it is shown again when the application resumes.
     */
    public void pauseApplication() {
        if (url != null) {
            JukeBox.m_this.pushUrl(lineUrl());
        }
    }
}
