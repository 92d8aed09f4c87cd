/*
 * Walks the client's page history and options menu with the soft keys and game keys, checking
 * titles, the request log and MainCanvas flags after each step. The server's request count shows
 * whether a page came from the history or was fetched again, the first request being the home page
 * at start. In the menu, Forward is row 0 and About is row 1, with Close and Exit below, and the
 * dialog tests reuse About's message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import harness.Emulator;

/**
 * Follow a link, Back, options menu, Forward, About, Close and Done, Exit, dialog messages.
 */
public class NavigationTest extends ClientTest {

    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;

    /**
     * The Back label's font tells whether Back is live: dark grey on the home page, and black once
     * there is a page to go back to.
     */
    private Object backLabelFont() throws Exception {
        return field(widget("SLIDTX"), "font");
    }

    /** Opens the options menu and waits until it has been painted. */
    private void menu() throws Exception {
        emu.key(RIGHT_SOFT);
        waitOverlay();
    }

    private int menuRow() throws Exception {
        return (Integer) field(widget("OPM"), "cursorRow");
    }

    @Test
    public void linkLoadsPageAndBackRestoresHome() throws Exception {
        assertEquals(staticField("MainCanvas", "darkGrayFont"), backLabelFont());
        open(1);
        waitTitle("Standings");
        // Index 1 because index 0 is the home page fetched at start.
        assertTrue(server.requests.get(1).startsWith("/nfl/page.php?p=standings&s=0"));
        assertEquals(staticField("MainCanvas", "blackFont"), backLabelFont());

        emu.key(LEFT_SOFT);
        waitTitle("Gridiron Pocket");
        assertEquals("Live scores", field(widget("HM1"), "label"));
        // Still two requests: Back restored the home page without fetching it again.
        assertEquals(2, server.requests.size());
        assertEquals(staticField("MainCanvas", "darkGrayFont"), backLabelFont());
    }

    @Test
    public void optionsMenuMovesAndClosesOnOtherKeys() throws Exception {
        menu();
        waitPixel("the menu over the page", 170, 195, 0xDDDDDD);
        assertTrue((Boolean) staticField("MainCanvas", "menuOpen"));
        // no forward history: Forward is greyed and the focus starts on About
        assertFalse((Boolean) field(widget("OP1"), "selectable"));
        assertEquals(1, menuRow());
        emu.gameKey(Canvas.DOWN);
        assertEquals(2, menuRow());
        // LEFT is not one of the menu's keys, so it closes the menu.
        emu.gameKey(Canvas.LEFT);
        assertFalse((Boolean) staticField("MainCanvas", "menuOpen"));
    }

    @Test
    public void forwardReturnsToThePageLeft() throws Exception {
        open(1);
        waitTitle("Standings");
        emu.key(LEFT_SOFT);
        waitTitle("Gridiron Pocket");
        menu();
        assertTrue((Boolean) field(widget("OP1"), "selectable"));
        // With forward history, Forward is selectable and takes the first focus.
        assertEquals(0, menuRow());
        emu.gameKey(Canvas.FIRE);
        waitTitle("Standings");
        // Standings came back from the history, so there is no third request.
        assertEquals(2, server.requests.size());
    }

    @Test
    public void aboutShowsVersionInTheServersDialog() throws Exception {
        menu();
        emu.gameKey(Canvas.FIRE);
        assertTrue((Boolean) staticField("MainCanvas", "dialogOpen"));
        assertFalse((Boolean) staticField("MainCanvas", "menuOpen"));
        assertEquals("Gridiron Pocket", field(widget("TITLE"), "label"));
        // The message is the server's About text, which ends with the version.
        assertTrue(((String) field(widget("MSG"), "message")).endsWith("Version 1.0.0"));
        emu.key(LEFT_SOFT);
        assertFalse((Boolean) staticField("MainCanvas", "dialogOpen"));
    }

    @Test
    public void dialogMessageWrapsAndScrollsBeforeDone() throws Exception {
        menu();
        emu.gameKey(Canvas.FIRE);
        Object msg = widget("MSG");
        Emulator.waitFor("the message's lines", () -> {
            try {
                return field(msg, "lines") != null;
            } catch (Exception e) {
                return false;
            }
        });
        emu.onEventThread(() -> { }); // the paint that wraps the lines has ended
        java.util.Vector<?> lines = (java.util.Vector<?>) field(msg, "lines");
        // More than six lines; the final offset of size minus 6 below shows that six lines are
        // visible.
        assertTrue(lines.size() > 6);
        assertTrue("Acme Wireless Gridiron Pocket".startsWith((String) lines.get(0)));
        emu.gameKey(Canvas.DOWN);
        assertEquals(1, field(msg, "scrollOffset"));
        // One DOWN per line is more than enough to scroll to the end and move on to the dialog's
        // second row.
        for (int i = 0; i < lines.size(); i++) {
            emu.gameKey(Canvas.DOWN);
        }
        assertEquals(lines.size() - 6, field(msg, "scrollOffset"));
        Object dialog = staticField("MainCanvas", "alertWidget");
        assertEquals(1, field(dialog, "cursorRow"));
        // FIRE on row 1 closes the dialog without ending the client.
        emu.gameKey(Canvas.FIRE);
        assertFalse((Boolean) staticField("MainCanvas", "dialogOpen"));
        assertFalse(emu.ended());
        // shown again, the dialog starts on its message, from the top
        menu();
        emu.gameKey(Canvas.FIRE);
        assertEquals(0, field(dialog, "cursorRow"));
        assertEquals(true, field(msg, "highlighted"));
        assertEquals(0, field(msg, "scrollOffset"));
    }

    @Test
    public void closeShutsMenuAndExitEndsApplication() throws Exception {
        menu();
        // From About, one DOWN reaches Close, which only shuts the menu.
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.FIRE);
        assertFalse((Boolean) staticField("MainCanvas", "menuOpen"));
        menu();
        // Two DOWNs from About reach Exit, which ends the application.
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.FIRE);
        Emulator.waitFor("the end", emu::ended);
    }
}
