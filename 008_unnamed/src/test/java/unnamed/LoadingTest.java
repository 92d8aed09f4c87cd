/*
 * Slows the server so the loading box stays up long enough for its bar to be seen moving, then
 * checks that the page's arrival closes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emulator;

/** While a page loads, the loading box is shown and its bar slides. */
public class LoadingTest extends ClientTest {

    @Test
    public void loadingBarSlidesUntilThePageArrives() throws Exception {
        // Two seconds of latency keeps the request pending through the checks below.
        server.latencyMs = 2000;
        open(1);
        assertTrue((Boolean) staticField("MainCanvas", "loadDialogOpen"));
        // the box's background image at (38, 90)
        waitPixel("loading box", 40, 92, 0x333333);
        Object bar = widget("LOAD");
        int before = (Integer) field(bar, "scrollX");
        // Any change in scrollX shows that the bar is being animated.
        Emulator.waitFor("the bar to move", () -> {
            try {
                return before != (Integer) field(bar, "scrollX");
            } catch (Exception e) {
                return false;
            }
        });
        waitTitle("Standings");
        assertEquals(false, staticField("MainCanvas", "loadDialogOpen"));
    }
}
