/*
 * Shows a store page of tracks as a multiple-choice list, fetched from the given URL while the
 * screen is built, with every track row checked, and turns the checked rows into one download
 * command. The constructor fills the list and the urls vector in the same order, so list index i
 * belongs to urls element i, and commandAction relies on that pairing to collect the chosen URLs.
 * Back returns through backUrl, and pausing pushes this page's URL.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * A store page of tracks ("0:TS..."), all chosen at first: Download gets the chosen ones.
 */
public class TrackSelectScreen extends List implements CommandListener, PauseApplication {
    private final Command downloadCommand = new Command(Skin.current.getDownloadLabel(), Command.SCREEN, 1);
    private final Command backCommand = new Command(Skin.current.getBackSoftkeyLabel(), Command.BACK, 0);
    private final String url;
    /**
     * Parallel to the list rows: element i is the third field of the page row shown at list index
     * i.
     */
    private final Vector urls = new Vector();

    public TrackSelectScreen(String url) throws Exception {
        super("", Choice.MULTIPLE);
        this.url = url;
        MessageText page = RegistrationAlert.fetch(url);
        String title = page.getHeader("PAGETITLE");
        setTitle(title != null ? title : "");
        for (int r = 0; r < page.rows.length; r++) {
            String[] row = page.rows[r];
            // Only rows of type "2" that have at least three fields become tracks; every other row
            // is skipped, so it adds neither a list entry nor a URL.
            if ("2".equals(row[0]) && row.length > 2) {
                // append returns the new index, which is checked at once, so every track starts
                // out chosen.
                setSelectedIndex(append(RegistrationAlert.strip(row[1]), null), true);
                urls.addElement(row[2]);
            }
        }
        addCommand(downloadCommand);
        addCommand(backCommand);
        setCommandListener(this);
        JukeBox.m_this.setCurrentDisplayable(this);
    }

    public void commandAction(Command c, Displayable d) {
        JukeBox.flashLights();
        if (c == backCommand) {
            JukeBox.m_this.backUrl();
            return;
        }
        // Collects the URLs of the checked rows in list order; for example, with rows 0 and 2
        // checked, chosen holds urls 0 and 2.
        Vector chosen = new Vector();
        for (int i = 0; i < size(); i++) {
            if (isSelected(i)) {
                chosen.addElement(urls.elementAt(i));
            }
        }
        // Nothing is sent when no track is checked or when the command is not Download.
        if (c == downloadCommand && chosen.size() > 0) {
            String[] list = new String[chosen.size()];
            chosen.copyInto(list);
            try {
                // The chosen URLs are each percent-encoded and joined by ';' after RESUMEDOWNLOAD
                // and ':', so a ';' inside a URL cannot split the list.
                JukeBox.m_this.gotoUrl(url, JukeBox.RESUMEDOWNLOAD + ":" + UrlCodec.encodeAll(list));
            } catch (Exception ex) {
                JukeBox.m_this.handleException(ex, "TrackSelectScreen.commandAction");
            }
        }
    }

    public void pauseApplication() {
        JukeBox.m_this.pushUrl(url);
    }
}
