package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** The portal client's page jobs, from its JAD under MicroEmulator against the stand-in server. */
public class PortalPagesTest {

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
     * The first logged request is the start page fetch, and its X_MSPOT_MODEL header carries the
     * value that the About test later finds at the end of the version. Pixels are polled rather
     * than read once, so a frame that is not yet repainted does not fail the test.
     */
    @Test
    public void startFetchesAndDrawsTheFirstPage() throws Exception {
        assertEquals("GET /pv/mainpage.php {s=0, v=1.0}", p.requests().get(0));
        assertEquals("162", p.header(0, "X_MSPOT_MODEL"));
        assertTrue(p.focused("TE0"));
        p.waitPixel(150, 30, 0x3060C0);
        p.waitPixel(170, 5, 0x000080);
    }

    @Test
    public void fireOnALinkOpensItsPage() throws Exception {
        p.fire();
        p.waitPage("Page two");
        p.waitRequest("GET /pv/page2.php {s=0, v=1.0}");
        assertEquals("Seen 1 times", p.text("P2B"));
        assertTrue(p.focused("P2A"));
    }

    /**
     * Fire on page two's focused first widget returns to Main page. The log still holding two
     * requests shows the page came back without a fetch.
     */
    @Test
    public void backRestoresThePreviousPageWithoutARequest() throws Exception {
        p.open(0, "Page two");
        p.fire();
        p.waitPage("Main page");
        assertEquals("Page two", p.text("TE0"));
        assertEquals(2, p.requests().size());
    }

    /**
     * Forward from the options (OP1, focused on open) restores page two with its counter
     * unchanged, and no third request is sent.
     */
    @Test
    public void forwardFromTheOptionsReturnsToTheNextPage() throws Exception {
        p.open(0, "Page two");
        p.fire();
        p.waitPage("Main page");
        p.emu.key(-7);
        assertTrue((Boolean) p.state("secondaryActive"));
        assertTrue(p.focused("OP1"));
        p.fire();
        p.waitPage("Page two");
        assertEquals("Seen 1 times", p.text("P2B"));
        assertEquals(2, p.requests().size());
    }

    @Test
    public void leftSoftKeyGoesHome() throws Exception {
        p.emu.key(-6);
        p.waitPage("Home");
        p.waitRequest("GET /pv/sprintdesk.php {s=0, v=1.0}");
    }

    /**
     * OP3, two rows down, closes the dialog when fired, and the pixel at 10,110 changes back once
     * the dialog is gone. Then -7 reopens the dialog and -8 closes it without a choice.
     */
    @Test
    public void optionsDialogOpensOverThePageAndCloses() throws Exception {
        p.emu.key(-7);
        assertTrue((Boolean) p.state("secondaryActive"));
        p.waitPixel(10, 110, 0x101010);
        p.down();
        p.down();
        assertTrue(p.focused("OP3"));
        p.fire();
        assertFalse((Boolean) p.state("secondaryActive"));
        p.waitPixel(10, 110, 0x000000);
        p.emu.key(-7);
        p.emu.key(-8);
        assertFalse((Boolean) p.state("secondaryActive"));
    }

    /**
     * The option one row below OP1 opens the About alert. Its message is checked only at its start
     * and its end.
     */
    @Test
    public void aboutShowsNameVersionAndDeviceVariant() throws Exception {
        p.emu.key(-7);
        p.down();
        p.fire();
        assertTrue((Boolean) p.state("overlayActive"));
        assertEquals("Power View", p.text("TITLE"));
        String msg = (String) Emulator.field(p.widget("MSG"), "content");
        assertTrue(msg, msg.startsWith("Acme Power View") && msg.endsWith("Version 1.0.162"));
        p.waitPixel(160, 57, 0x800000);
        p.emu.key(-8);
        assertFalse((Boolean) p.state("overlayActive"));
    }
}
