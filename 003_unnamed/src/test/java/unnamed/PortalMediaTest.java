package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** The portal client's player: the stand-in's chunk stream and a live RTSP link. */
public class PortalMediaTest {

    private Portal p;

    @Before
    public void start() throws Exception {
        p = Portal.start();
    }

    @After
    public void stop() {
        p.stop();
    }

    /**
     * A catalogue channel plays the stand-in's stream, read chunk by chunk: its track info, its
     * audio with the slides moving on with the media time (the second is due at 500 ms, while the
     * track plays), the progress bar growing from the track's times, and at its end the catalogue
     * again.
     */
    @Test
    public void streamPlaysItsTrackWithItsSlides() throws Exception {
        Object player = playStream();
        Emulator.waitFor("the progress bar growing", () -> {
            try {
                long seconds = (Long) Emulator.field(player, "dCtsTime");
                return seconds > 0 && seconds <= 4;
            } catch (Exception e) {
                return false;
            }
        });
        Emulator.waitFor("the end, back on the catalogue", this::backOnCatalogue);
        assertFalse((Boolean) p.state("overlayActive"));
    }

    /** CLEAR stops the stream while it plays: game mode ends and the player's page shows again. */
    @Test
    public void stoppedStreamShowsThePlayerPage() throws Exception {
        playStream();
        stopWithClear();
        p.waitPage("Player");
    }

    /** The live link plays with no end (its media time runs on) until CLEAR stops it. */
    @Test
    public void liveRtspPlaysUntilStopped() throws Exception {
        p.open(5, "More");
        p.open(3, "Live");
        Emulator.waitFor("two seconds of the live stream", () -> {
            try {
                Object player = p.player();
                return (Boolean) p.state("inGame")
                        && (Long) player.getClass().getMethod("getMediaTime").invoke(player) > 2000000L;
            } catch (Exception e) {
                return false;
            }
        });
        stopWithClear();
        assertFalse((Boolean) p.state("overlayActive"));
    }

    /** Opens the catalogue's stream and waits for its slides; returns its player widget. */
    private Object playStream() throws Exception {
        p.down();
        p.down();
        p.down();
        p.fire();
        Emulator.waitFor("the catalogue", this::catalogue);
        p.down();
        p.fire();
        p.waitPage("Player");
        p.fire();
        p.waitRequest("GET /pv/stream.php {clip=demo, v=2, in=90000, sn=0, tk=-1}");
        p.waitRequest("GET /pv/stream.php {clip=demo, v=2, in=90000, sn=4258, tk=1}");
        Object player = Emulator.field(p.emu.suiteClass("unnamed.VideoPlayer"), "instance");
        assertEquals(4L, Emulator.field(player, "contentLength"));
        Emulator.waitFor("the first slide", () -> slide() == 0x2040A0);
        Emulator.waitFor("the second slide", () -> slide() == 0xA04020);
        return player;
    }

    /** Presses CLEAR and waits until game mode has ended and the media thread is gone. */
    private void stopWithClear() throws Exception {
        p.emu.key(-8);
        Emulator.waitFor("the stop", () -> {
            try {
                return !(Boolean) p.state("inGame") && p.player() == null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private boolean backOnCatalogue() {
        try {
            return catalogue() && !(Boolean) p.state("inGame");
        } catch (Exception e) {
            return false;
        }
    }

    private boolean catalogue() {
        try {
            return "Morning show".equals(p.text("TE1")) && p.idle();
        } catch (Exception e) {
            return false;
        }
    }

    /** A pixel of the slide shown. */
    private int slide() {
        try {
            int[] rgb = new int[1];
            ((Image) p.state("placeholderImage")).getRGB(rgb, 0, 1, 1, 1, 1, 1);
            return rgb[0] & 0xFFFFFF;
        } catch (Exception e) {
            return -1;
        }
    }
}
