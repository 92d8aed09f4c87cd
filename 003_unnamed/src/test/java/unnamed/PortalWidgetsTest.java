/*
 * Walks the Widgets page and the More widgets page it links to. After key presses it checks each
 * widget's fields, and it checks a few pixels of the frame. Each test starts on Widgets, reached
 * from row one of Main page. Fields are read by name through Portal.widget and Emulator.field.
 * waitTrue polls any state that changes over time, such as scrolling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** Every widget tag of the page markup on the stand-in's widget pages: drawn, and its keys. */
public class PortalWidgetsTest {

    private Portal p;

    @Before
    public void start() throws Exception {
        p = Portal.start();
        p.open(1, "Widgets");
    }

    @After
    public void stop() {
        p.stop();
    }

    private Object get(String id, String field) throws Exception {
        return Emulator.field(p.widget(id), field);
    }

    /**
     * A throwing read becomes false, so a widget still being built is retried rather than failing.
     */
    private void waitTrue(String what, java.util.concurrent.Callable<Boolean> cond) throws Exception {
        Emulator.waitFor(what, () -> {
            try {
                return cond.call();
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void controlsTakeTheirKeys() throws Exception {
        assertEquals("LabelItem", p.widget("W_STE").getClass().getSimpleName());
        // The long label scrolls by itself, so its offset is sampled first and must then grow.
        int start = (Integer) get("W_STE", "scrollOffset");
        waitTrue("the long label to scroll", () -> (Integer) get("W_STE", "scrollOffset") > start);

        p.down();
        // One RIGHT gives "Medium" with stateFlags 3. Two more reach a choice too wide for the
        // picker, after which bit 4 must appear.
        p.emu.gameKey(Canvas.RIGHT);
        assertEquals("Medium", get("W_LRN", "currentText"));
        assertEquals((Object) 3, get("W_LRN", "stateFlags"));
        p.emu.gameKey(Canvas.RIGHT);
        p.emu.gameKey(Canvas.RIGHT);
        assertEquals("Large, far too wide for this picker", get("W_LRN", "currentText"));
        waitTrue("the overflowing choice to align left", () -> ((Integer) get("W_LRN", "stateFlags") & 4) != 0);

        p.down();
        assertTrue(p.focused("W_CHK"));
        // Each FIRE toggles the check box state between 10 and 11, and pressed follows it while
        // focus stays put.
        p.fire();
        assertEquals((Object) 10, get("W_CHK", "state"));
        assertTrue(p.focused("W_CHK"));
        assertTrue((Boolean) get("W_CHK", "pressed"));
        p.fire();
        assertEquals((Object) 11, get("W_CHK", "state"));
        assertTrue(p.focused("W_CHK"));
        assertFalse((Boolean) get("W_CHK", "pressed"));

        // W_R1 starts at 10 and W_R2 at 11. Selecting W_R2 sets it to 10.
        assertEquals((Object) 10, get("W_R1", "state"));
        assertEquals((Object) 11, get("W_R2", "state"));
        p.down();
        p.emu.gameKey(Canvas.RIGHT);
        p.fire();
        assertEquals((Object) 10, get("W_R2", "state"));

        p.down();
        // FIRE expands the drop-down and DOWN enters its items. Two UPs leave it collapsed again.
        p.fire();
        assertTrue((Boolean) get("W_PD", "expanded"));
        p.down();
        assertTrue(p.focused("D2"));
        p.emu.gameKey(Canvas.UP);
        p.emu.gameKey(Canvas.UP);
        assertFalse((Boolean) get("W_PD", "expanded"));

        // Focus passes from O1 to O2, and only one of them is focused at a time.
        p.down();
        assertTrue(p.focused("O1"));
        p.down();
        assertTrue(p.focused("O2"));
        assertFalse(p.focused("O1"));

        p.waitPixel(170, 130, 0x3060C0);
    }

    @Test
    public void displaysDrawTheirData() throws Exception {
        // Nine DOWNs from the first row reach the link to More widgets.
        for (int i = 0; i < 9; i++) {
            p.down();
        }
        p.fire();
        p.waitPage("More widgets");

        assertEquals(2, ((Vector<?>) get("W_TAB", "tableRows")).size());
        assertEquals(2, ((Vector<?>) get("W_UDN", "tableRows")).size());
        assertEquals("Reds", ((String[]) get("W_SB", "names"))[1]);
        assertEquals("3", ((String[]) get("W_SB", "scores"))[0]);
        assertEquals((Object) 2, get("W_FC", "count"));
        assertEquals((Object) 2, get("W_ANIM", "frameCount"));
        // The newest entry is on top: L2 sits at y 0 and L1 directly below it, at L2's height.
        waitTrue("the newest list entry on top", () -> (Integer) get("L1", "y") > 0);
        assertEquals((Object) 0, get("L2", "y"));
        assertEquals(get("L2", "height"), get("L1", "y"));
        p.waitPixel(40, 180, 0xC0C020);
        p.waitPixel(5, 180, 0x20A020);
        p.waitPixel(126, 188, 0xFF8000);
        // This pixel is read once, after the waits, and must be black.
        assertEquals(0x000000, p.pixel(135, 188));

        // W_TB starts focused. DOWN scrolls it by one instead of moving focus, and FIRE follows
        // its link to page two.
        assertTrue(p.focused("W_TB"));
        p.waitPixel(160, 50, 0xE0E0E0);
        p.down();
        assertEquals((Object) 1, get("W_TB", "scrollOffset"));
        p.fire();
        p.waitPage("Page two");
    }
}
