package tonemaker;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import harness.Emulator;

/** The start behind the licence gate: splash, sign-up and first page, and the id kept. */
public class StartTest extends Mixer {

    @Test
    public void behindTheGateSplashSignsUpAndShowsTheMainMenu() throws Exception {
        start();
        passGate(false);
        assertEquals("SplashScreen", screenName());
        waitForPage("mainmenu");
        List<String> log = server.log;
        assertEquals("GET /DoUserSignup.php?", log.get(0));
        String id = (String) Emulator.field(app(), "customerId");
        assertEquals("GET /pwap/mainmenu.pwap?&UserID=" + id, log.get(1));
        assertEquals("GET /GetFullStatus.php?&UserID=" + id, log.get(2));
        assertEquals(Boolean.TRUE, Emulator.field(model().getClass(), "musicLoaded"));
        assertEquals("audio/x-wav", Emulator.field(app().getClass(), "qcelpMimeType"));
        int[] px = emu.screen();
        assertEquals("page background", 0x102040, px[239 * 240 + 120]);
    }

    @Test
    public void customerIdIsKeptAcrossStarts() throws Exception {
        start();
        toMainMenu();
        String id = (String) Emulator.field(app(), "customerId");
        emu.restart();
        passGate(false);
        waitForPage("mainmenu");
        assertEquals(1, requests("DoUserSignup").size());
        assertEquals("GET /pwap/mainmenu.pwap?&UserID=" + id, server.log.get(3));
        assertEquals("GET /GetFullStatus.php?&UserID=" + id, server.log.get(4));
    }
}
