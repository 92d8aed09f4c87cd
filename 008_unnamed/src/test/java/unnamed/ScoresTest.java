package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** Scoreboard, score cell, drive chart and ticker on the live scores page. */
public class ScoresTest extends ClientTest {

    @Before
    public void openScores() throws Exception {
        open(0);
        waitTitle("Live scores");
    }

    /** Presses a key while no refresh is being applied (the client ignores keys meanwhile). */
    private void press(int gameAction) throws Exception {
        Emulator.waitFor("no refresh in hand", () -> {
            try {
                return !(Boolean) staticField("MainCanvas", "loadingPage");
            } catch (Exception e) {
                return false;
            }
        });
        emu.gameKey(gameAction);
    }

    @Test
    public void scoreboardShowsBothTeamsAndOpensTheSelectedOne() throws Exception {
        Object board = widget("SB1");
        assertEquals("DAL", ((String[]) field(board, "teamNames"))[1]);
        assertEquals("NYG", ((String[]) field(board, "teamNames"))[0]);
        assertEquals(3, ((int[]) field(board, "timeoutsLeft"))[1]);
        assertEquals(4, ((byte[]) field(board, "possessionFlags"))[1]);
        // away bar on the left in its colour, home bar on the right
        waitPixel("away bar", 10, 30, 0x0033CC);
        waitPixel("home bar", 166, 30, 0xCC0000);
        // RIGHT frames the home bar: SELECT opens the home team
        press(Canvas.RIGHT);
        assertEquals(1, field(board, "activeTeam"));
        press(Canvas.FIRE);
        waitRequest("/nfl/page.php?p=team&t=NYG&s=0");
    }

    @Test
    public void scoreCellOpensItsGame() throws Exception {
        Object cell = widget("SC1");
        assertEquals("WAS", ((String[]) field(cell, "teamNames"))[1]);
        assertEquals("3", ((String[]) field(cell, "teamScores"))[1]);
        assertEquals("15:00", field(cell, "clock"));
        press(Canvas.DOWN);
        assertEquals(true, field(cell, "highlighted"));
        press(Canvas.FIRE);
        waitRequest("/nfl/page.php?p=team&t=PHI&s=0");
    }

    @Test
    public void driveChartAddsEachPlayAsABar() throws Exception {
        Object chart = widget("FC1");
        assertEquals(1, field(chart, "entryCount"));
        assertEquals(30, field(chart, "fromMarker"));
        // the first run (red) from 20 to 24 on a scale of 140 pixels from x 17
        waitPixel("run bar", 17 + 140 * 22 / 100, 18 + 144 + 4, 0xFF0000);
        waitField(chart, "entryCount", 2);
        assertEquals(1, ((int[]) field(chart, "barColors"))[1]);
        assertEquals(66, ((int[]) field(chart, "toValues"))[1]);
    }

    @Test
    public void tickerShowsRefreshAndReopensPageAfterFailure() throws Exception {
        Object ticker = widget("TKID");
        server.latencyMs = 1500;
        waitField(ticker, "updating", true);
        waitField(ticker, "updating", false);
        assertEquals("Live: 11:42 1st", field(ticker, "label"));

        server.stop();
        // the refresh fails: the client goes back and the ticker opens its page again
        waitTitle("Gridiron Pocket");
        Emulator.waitFor("the page asked for again", () -> {
            try {
                return "/page.php?p=scores".equals(staticField("MainCanvas", "currentUrl"))
                        && (Boolean) staticField("MainCanvas", "navigating");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
