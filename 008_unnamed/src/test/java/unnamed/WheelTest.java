/*
 * Drives the icon wheel and the paged panels with game keys, reading widget fields to check that
 * the wheel's selection and the panels' page stay in step with the arrow title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Icon wheel menu and paged panels with the arrow title. */
public class WheelTest extends ClientTest {

    @Test
    public void wheelSlidesInSpinsAndOpensIcon() throws Exception {
        openMore(2, "Menu wheel");
        Object wheel = widget("NB1");
        // Waits for scrollState to read -1 before checking x, so the position is read once the
        // slide-in has settled.
        waitField(wheel, "scrollState", -1);
        assertEquals(0, field(wheel, "x"));
        // the selected icon (Scores) in its dimmed image
        waitPixel("the selected icon", 20, 18 + 60 + 16, 0x888888);
        emu.gameKey(Canvas.DOWN);
        waitField(wheel, "selected", 1);
        // The spin must settle back to -1 before FIRE is pressed.
        waitField(wheel, "scrollState", -1);
        emu.gameKey(Canvas.FIRE);
        waitTitle("News");
    }

    @Test
    public void panelsFollowTheArrowTitle() throws Exception {
        openMore(3, "Game stats");
        Object panels = widget("MW1");
        Object title = widget("LRID");
        emu.gameKey(Canvas.RIGHT);
        assertEquals(1, field(panels, "pageIndex"));
        assertEquals(1, field(title, "selectedIndex"));
        emu.gameKey(Canvas.RIGHT);
        // From page 1, two RIGHT presses end on page 2, so the test expects a press on page 2 not
        // to advance.
        emu.gameKey(Canvas.RIGHT);
        assertEquals(2, field(panels, "pageIndex"));
        assertEquals(2, field(title, "selectedIndex"));
        // LEFT steps back one page, and the title's index follows.
        emu.gameKey(Canvas.LEFT);
        assertEquals(1, field(panels, "pageIndex"));
        assertEquals(1, field(title, "selectedIndex"));
    }
}
