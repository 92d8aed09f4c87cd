/*
 * Checks that the live scores page asks the server for a refresh and then applies the next play to
 * the scoreboard already shown, without reloading the page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import harness.Emulator;

/** A live page asks for updates every SRT seconds with its session value and updates in place. */
public class RefreshTest extends ClientTest {

    @Test
    public void livePageRefreshesInPlace() throws Exception {
        open(0);
        waitTitle("Live scores");
        Object board = widget("SB1");
        assertEquals("15:00", field(board, "clock"));
        Emulator.waitFor("a refresh", () -> server.requests.stream().anyMatch(r -> r.startsWith("/nfl/page.php?p=scores&s=1")));
        Emulator.waitFor("the next play", () -> {
            try {
                // Reading the field can throw while a refresh is being applied, so the poll treats
                // that as not yet.
                return "11:42".equals(field(board, "clock"));
            } catch (Exception e) {
                return false;
            }
        });
        // The widget under SB1 must be the very object read before, which shows the update
        // happened in place.
        assertEquals(board, widget("SB1"));
        assertEquals("3", field(board, "downText"));
        assertEquals("Live scores", title());
    }
}
