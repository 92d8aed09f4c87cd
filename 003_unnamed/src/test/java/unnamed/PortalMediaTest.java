package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;

import harness.Emulator;

/** The portal client's player on the stand-in's chunk stream. */
public class PortalMediaTest {

    private Portal p;

    @After
    public void stop() {
        p.stop();
    }

    /**
     * MicroEmulator has no player for the QCELP audio the client asks for (nor a volume control on
     * its WAV player), so the audio open ends in the client's own alert; slides, track info and
     * the paging of the stream are the client's.
     */
    @Test
    public void streamIsReadChunkByChunk() throws Exception {
        p = Portal.start();
        p.down();
        p.down();
        p.down();
        p.fire();
        Emulator.waitFor("the catalogue", () -> {
            try {
                return "Morning show".equals(p.text("TE1")) && p.idle();
            } catch (Exception e) {
                return false;
            }
        });
        p.down();
        p.fire();
        p.waitPage("Player");
        p.fire();
        p.waitRequest("GET /pv/stream.php {clip=demo, v=2, in=90000, sn=0, tk=-1}");
        p.waitRequest("GET /pv/stream.php {clip=demo, v=2, in=90000, sn=4238, tk=1}");
        Object player = Emulator.field(p.emu.suiteClass("unnamed.VideoPlayer"), "instance");
        assertEquals(4L, Emulator.field(player, "contentLength"));
        Emulator.waitFor("the first slide", () -> {
            try {
                return p.state("placeholderImage") != null;
            } catch (Exception e) {
                return false;
            }
        });
        Emulator.waitFor("the audio open to end", () -> {
            try {
                return (Boolean) p.state("overlayActive") && "Connection failed".equals(p.text("TITLE"));
            } catch (Exception e) {
                return false;
            }
        });
    }
}
