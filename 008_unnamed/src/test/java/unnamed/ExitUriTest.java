/*
 * Checks the store page's buy and upgrade paths: each goes through a dialog, then ends the client
 * with an exit URI that the test reads from the phone's system class. The URI is built on the host
 * and port the client was started with, so it points at the local server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import harness.Emulator;

/** Buying and upgrading leave the application for a URL the phone opens afterwards. */
public class ExitUriTest extends ClientTest {

    private String exitUri() throws Exception {
        return (String) emu.call("com.sprintpcs.util.System", "getExitURI");
    }

    private void openStore() throws Exception {
        open(5);
        waitTitle("Season pass");
    }

    @Test
    public void buyAsksFirstAndDoneQuitsToTheStore() throws Exception {
        openStore();
        emu.gameKey(Canvas.FIRE);
        assertTrue((Boolean) staticField("MainCanvas", "dialogOpen"));
        assertEquals("Buy season pass", field(widget("TITLE"), "label"));
        // No exit URI is set until the purchase is confirmed.
        assertNull(exitUri());
        // DOWN moves to the dialog's second row, and FIRE on it confirms the purchase.
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.FIRE);
        Emulator.waitFor("the end", emu::ended);
        assertEquals("http://127.0.0.1:" + server.port() + "/nfl/buy.php?item=season", exitUri());
    }

    @Test
    public void dismissedBuyDoesNotQuit() throws Exception {
        openStore();
        emu.gameKey(Canvas.FIRE);
        emu.key(-6);
        assertFalse((Boolean) staticField("MainCanvas", "dialogOpen"));
        // The left soft key dismissed the dialog and left MainCanvas.exitUri empty, so a Done
        // command sent straight to dispatchCommand must not end the client.
        assertEquals("", staticField("MainCanvas", "exitUri"));
        emu.call("unnamed.MainCanvas", "dispatchCommand", new javax.microedition.lcdui.Command("Done", javax.microedition.lcdui.Command.SCREEN, 1), null);
        assertFalse(emu.ended());
        assertNull(exitUri());
    }

    @Test
    public void upgradeDialogBlocksBackAndQuitsToNewVersion() throws Exception {
        openStore();
        open(1);
        Emulator.waitFor("the upgrade dialog", () -> {
            try {
                // Both flags must be set before the checks, because the dialog is opened after the
                // key press has been handled.
                return (Boolean) staticField("MainCanvas", "dialogOpen") && (Boolean) staticField("MainCanvas", "modalBlocked");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("Upgrade", field(widget("TITLE"), "label"));
        emu.gameKey(Canvas.FIRE);
        Emulator.waitFor("the end", emu::ended);
        assertEquals("http://127.0.0.1:" + server.port() + "/nfl/upgrade.jad", exitUri());
    }
}
