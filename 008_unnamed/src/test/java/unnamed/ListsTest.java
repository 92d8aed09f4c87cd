/*
 * Tests the list-like widgets on several pages by moving focus with game keys and reading each
 * widget's cursorRow, scrollOffset or selection fields. Opening an item is confirmed by the page
 * request it sends. Pixel checks measure y from 18, under the title bar, for the scroll bar, thumb
 * and selection band.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import harness.Emulator;

/** Drop-down list, feed box, scroll panel and bar, table, option list. */
public class ListsTest extends ClientTest {

    @Test
    public void dropDownExpandsMovesAndOpensItem() throws Exception {
        openMore(1, "Teams");
        Object list = widget("PD1");
        // FIRE on the focused drop-down opens it. DOWN then moves inside it, and a second FIRE
        // closes it and follows the item at cursorRow 2.
        emu.gameKey(Canvas.FIRE);
        assertEquals(true, field(list, "expanded"));
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.DOWN);
        assertEquals(2, field(list, "cursorRow"));
        emu.gameKey(Canvas.FIRE);
        assertEquals(false, field(list, "expanded"));
        waitRequest("/nfl/page.php?p=team&t=PHI&s=0");
    }

    @Test
    public void optionListMovesBandAndOpensOption() throws Exception {
        openMore(1, "Teams");
        // The first DOWN moves focus from the drop-down to the option list, so only the second
        // DOWN moves the option list's cursor.
        emu.gameKey(Canvas.DOWN);
        Object options = widget("OP2");
        emu.gameKey(Canvas.DOWN);
        assertEquals(1, field(options, "cursorRow"));
        // the band behind the second option
        waitPixel("the selection band", 165, 18 + 100 + 30, 0x336699);
        emu.gameKey(Canvas.FIRE);
        waitRequest("/nfl/page.php?p=team&t=injuries&s=0");
    }

    @Test
    public void feedGrowsWithNewEntriesAndScrolls() throws Exception {
        open(3);
        waitTitle("News");
        Object feed = widget("LIST1");
        int rows = (Integer) field(feed, "rowCount");
        // keys wait while a refresh is applied, so the next one is pressed right after it
        Emulator.waitFor("a new entry", () -> {
            try {
                return (Integer) field(feed, "rowCount") > rows && !(Boolean) staticField("MainCanvas", "loadingPage");
            } catch (Exception e) {
                return false;
            }
        });
        // The grown feed scrolls on one DOWN and paints its bar's track at the right edge; UP
        // brings it back to offset 0.
        emu.gameKey(Canvas.DOWN);
        assertTrue((Integer) field(feed, "scrollOffset") > 0);
        waitPixel("the scroll bar's track", 174, 18 + 2, 0x666666);
        emu.gameKey(Canvas.UP);
        assertEquals(0, field(feed, "scrollOffset"));
    }

    @Test
    public void scrollPanelFollowsFocusWithItsBar() throws Exception {
        openMore(0, "Players");
        Object list = widget("VP1");
        waitPixel("the thumb at the top", 173, 18 + 5, 0xCCCCCC);
        for (int i = 0; i < 6; i++) {
            emu.gameKey(Canvas.DOWN);
        }
        assertEquals(6, field(list, "cursorRow"));
        // Row 6 lies below the visible rows, so the panel has scrolled and the thumb has moved
        // down, leaving the track's colour where it started.
        assertTrue((Integer) field(list, "scrollOffset") > 0);
        waitPixel("the thumb at 60 %", 173, 18 + 65, 0xCCCCCC);
        waitPixel("the track", 173, 18 + 5, 0x666666);
    }

    @Test
    public void tableSelectsRowAndOpensItsLink() throws Exception {
        open(1);
        waitTitle("Standings");
        Object table = widget("TAB1");
        // laid out on its first paint
        Emulator.waitFor("the table's layout", () -> {
            try {
                return (Boolean) field(table, "layoutDone");
            } catch (Exception e) {
                return false;
            }
        });
        // Once laid out, DOWN moves the selection to row 1, whose link asks for the DAL team page.
        emu.gameKey(Canvas.DOWN);
        assertEquals(1, field(table, "selectedRow"));
        emu.gameKey(Canvas.FIRE);
        waitRequest("/nfl/page.php?p=team&t=DAL&s=0");
    }
}
