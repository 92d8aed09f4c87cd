/*
 * Covers client state beyond single pages: the loading panel, refresh, the device id header across
 * restarts, a damaged record store, server-set focus, key repeat, and the MIDlet pause, resume and
 * exit. Each test gets a fresh client at Main page, and more() opens the More page at row five,
 * where most tests begin. Life-cycle calls and raw key events run on the emulator's event thread,
 * so they reach the client as delivered events.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** The portal client's alerts, loading panel, refresh, device id, keys and life cycle. */
public class PortalStateTest {

    private Portal p;

    @Before
    public void start() throws Exception {
        p = Portal.start();
    }

    @After
    public void stop() {
        p.stop();
    }

    private void more() throws Exception {
        p.open(5, "More");
    }

    @Test
    public void loadingPanelShowsWhileAPageIsFetched() throws Exception {
        // suspended is asserted straight after FIRE, before the fetch can finish. The panel's
        // pixel is then polled while page two loads.
        p.fire();
        assertTrue((Boolean) p.state("suspended"));
        p.waitPixel(150, 105, 0x000080);
        p.waitPage("Page two");
    }

    @Test
    public void refreshSegmentRefetchesThePage() throws Exception {
        // The Refresh page requests refresh.php with s=1. Its text later reads "Refreshed 2
        // times", which shows a second fetch replaced the page.
        more();
        p.open(0, "Refresh");
        p.waitRequest("GET /pv/refresh.php {s=1}");
        Emulator.waitFor("the refreshed text", () -> {
            try {
                return "Refreshed 2 times".equals(p.text("RF0"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void deviceIdIsKeptAcrossRestarts() throws Exception {
        // The first request carries an empty X_MSPOT_ID and the second carries PV1. After restart
        // the third request sends PV1 again, so the id is taken from storage.
        assertEquals("", p.header(0, "X_MSPOT_ID"));
        p.open(0, "Page two");
        assertEquals("PV1", p.header(1, "X_MSPOT_ID"));
        p.emu.restart();
        p.waitPage("Main page");
        assertEquals("PV1", p.header(2, "X_MSPOT_ID"));
    }

    @Test
    public void aStoreWithUnreadableStatsStillStartsTheClient() throws Exception {
        // Record 3 of the client's store is overwritten with a single byte. After restart the
        // client must still reach Main page and make its own screen current.
        RecordStore store = RecordStore.openRecordStore("MSPOTVARSTORE", false);
        store.setRecord(3, new byte[] { 'x' }, 0, 1);
        store.closeRecordStore();
        p.emu.restart();
        p.waitPage("Main page");
        Emulator.waitFor("the client's screen to be shown", () -> {
            try {
                Object screen = Emulator.field(p.emu.midlet(), "screen");
                return screen != null && screen == p.emu.current();
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void serverTypedKeysMoveTheFocus() throws Exception {
        more();
        p.open(1, "Keys");
        // The Keys page moves the focus to KY2 without any key press from the test, so the check
        // polls.
        Emulator.waitFor("focus on the third row", () -> {
            try {
                return p.focused("KY2");
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(p.focused("KY0"));
    }

    @Test
    public void phoneCheckCodeShowsTheSmsAlert() throws Exception {
        more();
        // Two rows down on More opens an alert titled SMS Phone Number.
        p.down();
        p.down();
        p.fire();
        Emulator.waitFor("the alert", () -> {
            try {
                return (Boolean) p.state("overlayActive");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("SMS Phone Number", p.text("TITLE"));
    }

    @Test
    public void heldKeyRepeats() throws Exception {
        more();
        p.open(4, "List");
        Canvas c = (Canvas) p.emu.current();
        // keyPressed and keyReleased are called directly, 1.7 s apart, to model a held DOWN. The
        // repeats must carry focus past the first three list rows.
        int down = c.getKeyCode(Canvas.DOWN);
        p.emu.onEventThread(() -> press(c, "keyPressed", down));
        Thread.sleep(1700);
        p.emu.onEventThread(() -> press(c, "keyReleased", down));
        assertFalse(p.focused("LS0") || p.focused("LS1") || p.focused("LS2"));
    }

    /**
     * Reflection failures are wrapped in AssertionError so the test fails.
     */
    private static void press(Canvas c, String method, int key) {
        try {
            c.getClass().getMethod(method, int.class).invoke(c, key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pauseStopsKeysResumeTakesThemAndExitEnds() throws Exception {
        Object midlet = p.emu.midlet();
        // While paused, FIRE must send nothing: after 1.5 s the log still holds only the start
        // page fetch. After startApp the keys work again, and the More row five downs from the top
        // ends the MIDlet.
        p.emu.onEventThread(() -> call(midlet, "pauseApp"));
        assertTrue((Boolean) p.state("paused"));
        p.fire();
        Thread.sleep(1500);
        assertEquals(1, p.requests().size());
        p.emu.onEventThread(() -> call(midlet, "startApp"));
        assertFalse((Boolean) p.state("paused"));
        more();
        p.down();
        p.down();
        p.down();
        p.down();
        p.down();
        p.fire();
        Emulator.waitFor("the MIDlet to end", p.emu::ended);
    }

    private static void call(Object target, String method) {
        try {
            target.getClass().getMethod(method).invoke(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
