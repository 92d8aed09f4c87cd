package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import harness.Emulator;

/** Slide clip on the http chunk stream, live rtsp clip, and a pause during a clip. */
public class ClipTest extends ClientTest {

    private Object widget;

    private void openPlayer(int clip) throws Exception {
        open(2);
        waitTitle("Video clips");
        open(clip);
        waitTitle("Clip");
        widget = widget("AV1");
        emu.gameKey(Canvas.FIRE);
    }

    private boolean flag(String name) throws Exception {
        return (Boolean) staticField("MainCanvas", name);
    }

    /** The player thread's player (null once closed). */
    private Object player() throws Exception {
        return field(staticField("Engine", "eventThread"), "player");
    }

    private Object call(Object target, String method) throws Exception {
        return target.getClass().getMethod(method).invoke(target);
    }

    /** Waits until the live clip's player has started, with its video placed and shown. */
    private Object waitLive() throws Exception {
        Emulator.waitFor("the live clip", () -> {
            try {
                return flag("clipPlaying") && player() != null && (Integer) call(player(), "getState") == 400;
            } catch (Exception e) {
                return false;
            }
        });
        Object video = field(staticField("Engine", "eventThread"), "videoControl");
        assertNotNull(video);
        assertEquals(true, field(video, "visible"));
        assertEquals(19 + 12, field(video, "y"));
        return video;
    }

    private void pause() throws Exception {
        emu.onEventThread(() -> MIDletBridge.getMIDletAccess().pauseApp());
    }

    private void resume() throws Exception {
        emu.onEventThread(() -> {
            try {
                MIDletBridge.getMIDletAccess().startApp();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private void waitStopped() throws Exception {
        Emulator.waitFor("the clip to stop", () -> {
            try {
                return player() == null && !flag("clipPlaying") && !flag("clipStarting");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(false, field(widget, "playing"));
        assertEquals(null, staticField("MainCanvas", "clipWidget"));
    }

    @Test
    public void slideClipShowsItsSlidesAndEndsAtTheEndOfTheStream() throws Exception {
        openPlayer(0);
        // the slides, centred over the page, at 0, 3 and 6 s of the clip's 3 s audio chunks
        waitPixel("the first slide", 88, 110, 0x3366CC);
        assertEquals(9000, field(widget, "durationMs"));
        waitPixel("the progress bar", 54, 18 + 170, 0xDDDDDD);
        waitPixel("the second slide", 88, 110, 0x33CC66);
        waitPixel("the third slide", 88, 110, 0xCC6633);
        assertTrue(flag("clipPlaying"));
        // the last audio chunk played out, then EOT ended the clip: the page's control is back
        waitStopped();
        // the stream was read once, in parts
        assertEquals(1, server.requests.stream().filter(r -> r.contains("clip.php?c=td&v=2&sn=0&")).count());
        assertTrue(server.requests.stream().anyMatch(r -> r.matches("/nfl/clip.php\\?c=td&v=2&sn=[1-9].*")));
    }

    @Test
    public void liveClipPlaysUntilStopped() throws Exception {
        openPlayer(1);
        waitLive();
        Object player = player();
        Emulator.waitFor("5 s of the live clip", () -> {
            try {
                return (Long) call(player, "getMediaTime") > 5000000;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(400, call(player, "getState"));
        assertTrue(flag("clipPlaying"));
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("clip.php")));
        emu.key(-6);
        waitStopped();
        assertEquals(0, call(player, "getState"));
        assertEquals("Clip", title());
    }

    @Test
    public void pauseDuringClipReturnsHome() throws Exception {
        openPlayer(1);
        Object video = waitLive();
        pause();
        assertEquals(false, field(video, "visible"));
        resume();
        waitStopped();
    }

    /** The slide clip has no video (a phone's audio player gives no VideoControl): a pause still stops it. */
    @Test
    public void pauseDuringSlideClipReturnsHome() throws Exception {
        openPlayer(0);
        waitPixel("the first slide", 88, 110, 0x3366CC);
        long paused = System.currentTimeMillis();
        pause();
        resume();
        waitStopped();
        assertTrue("stopped by the pause, not at the clip's end", System.currentTimeMillis() - paused < 5000);
    }
}
