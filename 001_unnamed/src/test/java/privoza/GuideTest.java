/*
 * Drives the TV client's program guide through the emulator. openGuide starts a run without the
 * alert and goes from the listing to the guide page. It then waits until every grid row has its
 * spans and the image store's icons contain a "7=" entry, so each test starts on a filled grid.
 * selected and cursor read the guide view's fields by reflection and render the cursor as
 * "row:slot name", which the tests compare after sending game keys. The run field is shared with
 * the @After method, which stops the server whichever test ran.
 */
package privoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import harness.Emulator;

/** The program guide: opening it, moving over the grid and playing a program. */
public class GuideTest {

    private TvClientRun run;
    /**
     * The second child of the guide page, whose rows, cursor and scroll fields the helpers and
     * tests read.
     */
    private Object view;

    @After
    public void stop() {
        if (run != null) {
            run.stop();
        }
    }

    private void openGuide(TvClientRun r) throws Exception {
        // Removing the alert file makes the client open on the listing instead of the alert page
        // that StartAndListingTest expects first.
        run = r.without("alert.txt").start("/mcd");
        run.waitForPage("listing");
        // Key code -7 on the listing, then FIRE, is the path the test takes to the guide; if it
        // leads elsewhere, waitForPage fails and shows the page actually reached.
        run.emu.key(-7);
        run.emu.gameKey(Canvas.FIRE);
        run.waitForPage("guide");
        view = ((java.util.Vector<?>) Emulator.field(run.page(), "children")).elementAt(1);
        // Rows get their spans only once program data has arrived, so reading earlier would see
        // null spans. Any reflection exception counts as not ready and waitFor polls again.
        Emulator.waitFor("the programs", () -> {
            try {
                for (Object row : (Object[]) Emulator.field(view, "rows")) {
                    if (Emulator.field(row, "spans") == null) {
                        return false;
                    }
                }
                return Emulator.field(Emulator.field(run.emu.suiteClass("unnamed.ImageStore"), "instance"), "icons")
                        .toString().contains("7=");
            } catch (Exception e) {
                return false;
            }
        });
        run.emu.onEventThread(() -> { });
    }

    /** The name of the program under the cursor, or null in a gap or before the programs came. */
    private String selected() throws Exception {
        Object row = ((Object[]) Emulator.field(view, "rows"))[(Integer) Emulator.field(view, "cursorRow")];
        int slot = (Integer) Emulator.field(view, "cursorItem");
        Object[] spans = (Object[]) Emulator.field(row, "spans");
        // A null spans array ends the loop at once, so a row still without data gives null, the
        // same as a gap.
        for (int i = 0; spans != null && i < spans.length; i++) {
            int start = (Integer) Emulator.field(spans[i], "start");
            // A span covers slots start to start + length - 1; with start 3 and length 2, slots 3
            // and 4 match but 5 does not.
            if (start <= slot && slot < start + (Integer) Emulator.field(spans[i], "length")) {
                return (String) Emulator.field(spans[i], "text");
            }
        }
        return null;
    }

    private String cursor() throws Exception {
        // For example, "0:4 null" means row 0, slot 4, with no program covering that slot.
        return Emulator.field(view, "cursorRow") + ":" + Emulator.field(view, "cursorItem") + " " + selected();
    }

    private void keys(int... actions) throws Exception {
        for (int a : actions) {
            run.emu.gameKey(a);
        }
    }

    @Test
    public void guideShowsTheGridAndSelectPlaysTheProgram() throws Exception {
        openGuide(new TvClientRun());
        assertEquals("0:0 Morning Headlines", cursor());
        // One grid row is the font height plus 4 pixels. The probe pixel sits mid-height in the
        // third row below borderHeight, at x offset 24 + 20, and the test expects the icon colour
        // there.
        int rowHeight = ((javax.microedition.lcdui.Font) Emulator.field(Emulator.field(view, "font"), "font")).getHeight() + 4;
        int top = (Integer) Emulator.field(view, "borderHeight");
        int[] px = run.emu.screen();
        int w = run.emu.current().getWidth();
        assertEquals("the icon of the channel without call sign", 0x22AA22, px[(top + 2 * rowHeight + rowHeight / 2) * w + 24 + 20]);
        // Market Open ends at 45 min, off the half hour: RIGHT goes on to Company News from there
        keys(Canvas.DOWN, Canvas.RIGHT);
        assertEquals("1:1 Company News", cursor());
        // DOWN from row 1 reaches row 2, whose program FIRE plays; the player page is expected to
        // show its name and the Playing text.
        keys(Canvas.DOWN, Canvas.FIRE);
        run.waitForPage("player");
        waitForText("Playing");
        assertEquals("[Football Live, Playing, [Back|null]]", run.texts().toString());
        // The stream must be requested from the server, and no net.bitrate row is expected for
        // this play.
        assertTrue(run.server.log().contains("GET /streams/sports.3gp"));
        assertTrue(run.reportRows("net.bitrate").isEmpty());
        // Key code -6 on the player is expected to lead back to the listing page.
        run.emu.key(-6);
        run.waitForPage("listing");
    }

    private void waitForText(String text) throws Exception {
        Emulator.waitFor(text, () -> {
            try {
                return run.texts().contains(text);
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void theStreamOfAPaidChannelNotSubscribedIsRefused() throws Exception {
        openGuide(new TvClientRun());
        // Per the test name, row 1's channel is paid and not subscribed: the player page still
        // opens, then shows Unable to play and logs a media.state row containing ERROR.
        keys(Canvas.DOWN, Canvas.FIRE);
        run.waitForPage("player");
        waitForText("Unable to play");
        assertTrue(run.reportRows("media.state").contains("ERROR"));
    }

    @Test
    public void leftAndRightMoveFromCellToCellAndUpDownKeepTheTime() throws Exception {
        openGuide(new TvClientRun());
        keys(Canvas.RIGHT);
        assertEquals("0:1 World Report from the Capital", cursor());
        // From slot 1 the next two presses land on slot 3 (Weather), then slot 4, where no program
        // lies; firstSlot at 1 shows the grid scrolled one slot to keep the cursor in view.
        keys(Canvas.RIGHT, Canvas.RIGHT);
        assertEquals("0:4 null", cursor());
        assertEquals(1, Emulator.field(view, "firstSlot"));
        keys(Canvas.LEFT);
        assertEquals("0:3 Weather", cursor());
        // DOWN from 0:3 lands on the row 1 program covering that time, with the cursor moved to
        // its start slot 1; UP from there then lands on row 0 at slot 1.
        keys(Canvas.DOWN);
        assertEquals("1:1 Company News", cursor());
        keys(Canvas.UP);
        assertEquals("0:1 World Report from the Capital", cursor());
        keys(Canvas.UP, Canvas.LEFT, Canvas.LEFT);
        assertEquals("0:0 Morning Headlines", cursor());
        // Three DOWNs from row 0 leave the cursor on row 2. RIGHT from Football Live goes straight
        // to slot 4, where no program lies.
        keys(Canvas.DOWN, Canvas.DOWN, Canvas.DOWN);
        assertEquals("2:0 Football Live", cursor());
        keys(Canvas.RIGHT);
        assertEquals("2:4 null", cursor());
    }

    @Test
    public void theSelectedNameScrollsUntilFiveSecondsAfterTheLastKey() throws Exception {
        openGuide(new TvClientRun());
        keys(Canvas.RIGHT);
        // RIGHT starts the selected name scrolling. Once scrollOffset is positive, the test waits
        // 5 seconds without a key and expects the offset back at 0.
        Emulator.waitFor("the name to scroll", () -> {
            try {
                return (Integer) Emulator.field(view, "scrollOffset") > 0;
            } catch (Exception e) {
                return false;
            }
        });
        Thread.sleep(5000);
        assertEquals(0, Emulator.field(view, "scrollOffset"));
    }

    @Test
    public void withNoStreamTheNetworkCarriesTheLowestPlaysAndTheShortfallIsReported() throws Exception {
        // The rewritten service.properties sets a low bitrate of 150 and a high of 300. The
        // expected row has the network at 120, below the low one, and the test expects the player
        // still to open.
        openGuide(new TvClientRun().write("service.properties", "current_version=1.0\nlow_bitrate=150\nhigh_bitrate=300\n"));
        keys(Canvas.FIRE);
        run.waitForPage("player");
        assertEquals("[actual bitrate=120 required=150]", run.reportRows("net.bitrate").toString());
    }
}
