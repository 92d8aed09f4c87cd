/*
 * Starts the JukeBox MIDlet in the emulator, either against a PageServer that serves page text
 * held in the test or against the closed address that leads to the offline page. Covers the splash
 * and wait screens, cancelling a load, the About, misc and skin pages, the identity check on
 * start, the launch URI, the debug hook and the error pages. Assertions read page rows through
 * Phone.page, the current displayable, the shared Phone.log, and static suite fields reached by
 * reflection. PageServer.hold keeps a page back until release, which gives the test time to see
 * the wait screen. tearDown stops any server a test made and clears the system properties tests
 * set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import harness.Emulator;

/** Start, the wait screen, local pages, skins and error pages (no stand-in server needed). */
public class StartTest {

    /**
     * Only tests that serve pages create one, so tearDown checks for null.
     */
    private PageServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("sprint.extensions.version");
        System.clearProperty("sprint.user.mdn");
        System.clearProperty("sprint.muglet.uri");
    }

    private boolean waitScreenShown(Phone p) {
        Object d = p.emu.current();
        // Each wait screen is a subclass of unnamed.ProgressScreen, so the superclass name is
        // compared; d is null before anything is shown.
        return d != null && d.getClass().getSuperclass().getName().equals("unnamed.ProgressScreen");
    }

    @Test
    public void startShowsSplashWhileLoadingThenHome() throws Exception {
        // Page text is a [NAME] block with a PAGETITLE line and tab-separated rows; in the Java
        // literal "\\*" is a backslash and a star. HOME is held, so the wait screen stays up until
        // release.
        server = new PageServer().hold("HOME")
                .page("HOME", "[HOME]\nPAGETITLE=\tStore\n5\tWelcome\n0\t\\*Music\tMM\n[/HOME]\n");
        Phone p = Phone.start(Phone.newHome(), "JukeBox-Server", server.base());
        Emulator.waitFor("the wait screen", () -> waitScreenShown(p));
        int[] px = p.emu.screen();
        int w = p.emu.current().getWidth();
        // Index of the middle pixel in the row-major screen array: on a screen 240 wide and 320
        // high it is 160 * 240 + 120 = 38520.
        assertEquals("splash in the middle", 0x808080, px[(p.emu.current().getHeight() / 2) * w + w / 2]);
        server.release("HOME");
        // The row texts have no "\*" marker and no link target, only the words.
        assertEquals(Arrays.asList("Welcome", "Music"), p.page("HOME"));
        assertEquals("Store", ((javax.microedition.lcdui.List) p.emu.current()).getTitle());
        // The log shows the first page is reached through the URL "0:HOME".
        assertTrue(Phone.log().contains("JukeBox.gotoUrl 0:HOME"));
    }

    @Test
    public void offlineStartShowsNoNetworkPage() throws Exception {
        Phone p = Phone.start(Phone.newHome(), "JukeBox-Server", Phone.closedServer());
        List<String> rows = p.page("NONETWORKCOVERAGE");
        assertEquals("No network coverage.", rows.get(0));
        // subList(2, 4) takes rows 2 and 3, the two choices; row 1 is not checked.
        assertEquals(Arrays.asList("My Music", "Exit"), rows.subList(2, 4));
        p.select("Exit");
        Emulator.waitFor("the MIDlet to end", p.emu::ended);
    }

    @Test
    public void cancelWhileLoadingGoesBackToThePreviousPage() throws Exception {
        server = new PageServer().hold("SLOW")
                .page("HOME", "[HOME]\nPAGETITLE=\tStore\n0\t\\*Slow\tSLOW\n[/HOME]\n");
        Phone p = Phone.start(Phone.newHome(), "JukeBox-Server", server.base());
        p.page("HOME");
        p.select("Slow");
        Emulator.waitFor("the wait screen", () -> waitScreenShown(p));
        // While a page loads, Cancel is the only command.
        assertEquals(Arrays.asList("Cancel"), p.emu.commands());
        p.emu.command("Cancel");
        p.page("HOME");
        // Cancel interrupts the load, as the log line shows, and the previous page comes back.
        assertTrue(Phone.log().contains("WaitScreen.commandAction interrupt"));
    }

    /** The rows of the About page, opened once the start page is shown. */
    private List<String> about(Phone p) throws Exception {
        // The offline page must be up before go, or the URL would be sent to an app that has not
        // finished starting.
        p.page("NONETWORKCOVERAGE");
        p.go("0:JSABOUT");
        return p.page("VERSION");
    }

    @Test
    public void identityChangeWipesTheStore() throws Exception {
        System.setProperty("sprint.extensions.version", "2.1");
        System.setProperty("sprint.user.mdn", "5551230000");
        Phone p = Phone.start(Phone.newHome(), "JukeBox-Server", Phone.closedServer());
        // The first start with a number logs that the caches are deleted.
        assertTrue(about(p).contains("reg:tttttttt"));
        assertTrue(Phone.log().contains("deleting caches"));
        // restart keeps the same home, so the stored number survives.
        p.emu.restart();
        // List.contains compares whole rows, so this asks for a row that is exactly "reg:" with
        // nothing after it.
        assertTrue("same phone: nothing wiped", about(p).contains("reg:"));
        // A different number on the next start is a new identity: the About page then shows it as
        // the cached number.
        System.setProperty("sprint.user.mdn", "5559870000");
        p.emu.restart();
        List<String> rows = about(p);
        assertTrue(rows.toString(), rows.contains("reg:tfffttff"));
        assertTrue(rows.contains("Cached MDN:5559870000"));
    }

    @Test
    public void aboutPageShowsVersionAndCard() throws Exception {
        Phone p = Phone.start(Phone.newHome(), "JukeBox-Server", Phone.closedServer());
        p.page("NONETWORKCOVERAGE");
        p.go("0:JSABOUT");
        List<String> rows = p.page("VERSION");
        // The first three rows must match exactly, in order.
        assertEquals(Arrays.asList("Name: JukeBox", "Version: 2.1.0", "Vendor: Unknown"), rows.subList(0, 3));
        // The memory row is matched by a pattern because its figures depend on the running VM; the
        // row is the failure message.
        assertTrue(rows.get(3), rows.get(3).matches("Memory: \\d+ MB free of \\d+ MB"));
        assertTrue(rows.contains("MIDlet-1: JukeBox, , unnamed.JukeBox"));
    }

    @Test
    public void mugletLaunchWithAnInlinePage() throws Exception {
        System.setProperty("sprint.extensions.version", "2.1");
        // The launch URI carries a whole percent-encoded page after "URL="; the assertions check
        // its title and rows as shown.
        System.setProperty("sprint.muglet.uri",
                "URL=%5BHELLO%5D%0APAGETITLE%3D%09Hi%0A5%09Hello%20%5CBthere%5Cb%0A0%09%5C*Exit%09exit%0A%5B%2FHELLO%5D%0A");
        Phone p = Phone.start(Phone.newHome(), "JukeBox-Server", Phone.closedServer());
        assertEquals(Arrays.asList("Hello there", "Exit"), p.page("HELLO"));
        assertEquals("Hi", ((javax.microedition.lcdui.List) p.emu.current()).getTitle());
        p.select("Exit");
        Emulator.waitFor("the MIDlet to end", p.emu::ended);
    }

    @Test
    public void miscMenuLeadsToSkinsAndBack() throws Exception {
        Phone p = Phone.start(Phone.newHome(), "JukeBox-Server", Phone.closedServer());
        p.page("NONETWORKCOVERAGE");
        // "13:" opens the misc actions menu directly, with nothing after the colon.
        p.go("13:");
        assertEquals(Arrays.asList("Skin", "About", "FAQ", "My Music", "Exit"), p.page("MISCACTIONS"));
        p.select("Skin");
        p.page("CHANGESKIN");
        p.emu.command("Back");
        p.page("MISCACTIONS");
    }

    private String skin(Phone p) throws Exception {
        // Skin.current holds the active skin object, so its simple class name tells which skin is
        // in use.
        return Emulator.field(p.emu.suiteClass("unnamed.Skin"), "current").getClass().getSimpleName();
    }

    @Test
    public void chosenSkinIsKeptAcrossStarts() throws Exception {
        Phone p = Phone.start(Phone.newHome(), "JukeBox-Server", Phone.closedServer());
        p.page("NONETWORKCOVERAGE");
        p.go("SkinChange");
        List<String> rows = p.page("CHANGESKIN");
        // The first row is a heading and the skins follow; DEFAULT starts selected.
        assertEquals(Arrays.asList("Choose a skin", "BLACK", "WHITE", "PINK", "RED", "DEFAULT"), rows);
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) p.emu.current();
        assertEquals("DEFAULT", list.getString(list.getSelectedIndex()));
        p.select("WHITE");
        // The new skin is applied after select returns, so the static field is polled.
        Emulator.waitFor("the white skin", () -> {
            try {
                return "WhiteSkin".equals(skin(p));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        p.page("CHANGESKIN");
        list = (javax.microedition.lcdui.List) p.emu.current();
        assertEquals("WHITE", list.getString(list.getSelectedIndex()));
        // The choice is kept in the RegistrationStore under SKIN, which is what restart reads
        // back.
        assertEquals("SprintEnglishWhiteSkin", p.call("unnamed.RegistrationStore", "get", "SKIN"));
        p.emu.restart();
        p.page("NONETWORKCOVERAGE");
        assertEquals("WhiteSkin", skin(p));
    }

    @Test
    public void debugHookWritesTheLog() throws Exception {
        Phone p = Phone.start(Phone.newHome(), "JukeBox-Server", Phone.closedServer());
        p.page("NONETWORKCOVERAGE");
        p.go("GDebug:rms");
        // Polled because the debug line can be written after go returns.
        Emulator.waitFor("the debug line", () -> Phone.log().contains("RegistrationLog.debug GDebug:rms"));
    }

    @Test
    public void serverErrorShowsTheApplicationErrorPage() throws Exception {
        // Only HOME is served, so following Gone leads to a failed fetch.
        server = new PageServer().page("HOME", "[HOME]\nPAGETITLE=\tStore\n0\t\\*Gone\tGONE\n[/HOME]\n");
        Phone p = Phone.start(Phone.newHome(), "JukeBox-Server", server.base());
        p.page("HOME");
        p.select("Gone");
        List<String> rows = p.page("APPLICATIONERROR");
        assertEquals("Application error", rows.get(0));
        // Row 2 carries the exception; the failed fetch shows as an IOException with HTTP 404.
        assertTrue(rows.get(2), rows.get(2).startsWith("Exception: java.io.IOException: HTTP 404"));
        // Back from the error page returns to the page that linked to it.
        p.emu.command("Back");
        p.page("HOME");
    }

    @Test
    public void unknownUrlShowsTheApplicationErrorPage() throws Exception {
        Phone p = Phone.start(Phone.newHome(), "JukeBox-Server", Phone.closedServer());
        p.page("NONETWORKCOVERAGE");
        p.go("99:nothing");
        List<String> rows = p.page("APPLICATIONERROR");
        // A URL whose prefix has no handler ends on the same error page, naming the URL.
        assertTrue(rows.get(2), rows.get(2).contains("can't dispatch url: 99:nothing"));
    }
}
