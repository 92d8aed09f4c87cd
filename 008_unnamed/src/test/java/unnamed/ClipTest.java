package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import harness.Emulator;

/**
 * J14 clip on the http chunk stream, J15 rtsp clip, and J32's pause during a clip. MicroEmulator's
 * players give no volume control, so every audio chunk ends in the player's "Connection failed".
 */
public class ClipTest extends ClientTest {

    private Object player;

    private void openPlayer(int clip) throws Exception {
        open(2);
        waitTitle("Video clips");
        open(clip);
        waitTitle("Clip");
        player = widget("AV1");
        emu.gameKey(Canvas.FIRE);
    }

    private boolean flag(String name) {
        try {
            return (Boolean) staticField("MainCanvas", name);
        } catch (Exception e) {
            return false;
        }
    }

    private void waitFailure() throws Exception {
        Emulator.waitFor("the player's failure", () -> {
            try {
                return "Connection failed".equals(field(widget("TITLE"), "label"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void httpClipShowsFirstSlideAndProgressThenEnds() throws Exception {
        openPlayer(0);
        assertTrue(flag("alertShowing"));
        assertEquals(true, field(player, "playing"));
        Emulator.waitFor("the stream request", () -> server.requests.stream()
                .anyMatch(r -> r.startsWith("/nfl/clip.php?c=td&v=2&sn=0&tk=-1")));
        // the first slide, centred over the page, and the progress bar of the 9 s clip below it
        waitPixel("the first slide", 88, 110, 0x3366CC);
        assertEquals(9000, field(player, "durationMs"));
        waitPixel("the progress bar", 54, 18 + 170, 0xDDDDDD);
        waitFailure();
        // EOT ends the clip: the page's control is back
        Emulator.waitFor("the end of the clip", () -> !flag("alertShowing"));
        assertEquals(false, field(player, "playing"));
        assertEquals(null, staticField("MainCanvas", "transition"));
    }

    @Test
    public void rtspClipEndsInConnectionFailed() throws Exception {
        openPlayer(1);
        waitFailure();
        Emulator.waitFor("the dialog", () -> flag("dialogOpen"));
        assertTrue(flag("alertShowing"));
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("clip.php")));
    }

    @Test
    public void pauseDuringClipReturnsHome() throws Exception {
        openPlayer(1);
        waitFailure();
        emu.onEventThread(() -> MIDletBridge.getMIDletAccess().pauseApp());
        assertFalse(flag("alertShowing"));
        assertFalse(flag("dialogOpen"));
        assertEquals(null, staticField("MainCanvas", "transition"));
    }
}
