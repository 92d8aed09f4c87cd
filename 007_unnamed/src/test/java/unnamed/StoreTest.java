/*
 * Runs the JukeBox MIDlet against a Server started from the data directory and checks
 * registration, the subscription check, browsing the store's pages, search, help texts and links
 * handed to the phone. Each test gets its own Server, and requests() filters the request lines it
 * recorded so tests can count and read what the MIDlet sent. Setting server.billing to accept
 * every CUID makes the phone subscribed; when a test leaves it unset, the phone ends on the
 * UPDATEAVAILABLE page. Stored values are read back from the suite's RegistrationStore through
 * p.call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import harness.Emulator;
import standin.p007.Server;

/** Registration, the subscription check and the store's pages, with the stand-in server. */
public class StoreTest {

    private Server server;
    private Phone p;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which server.port() reports for the base URL.
        server = Server.start(new File("../stubs/data/007_unnamed"), 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Phone start(File home) throws Exception {
        p = Phone.start(home, "JukeBox-Server", "http://127.0.0.1:" + server.port() + "/");
        return p;
    }

    /**
     * Matches by substring, so a part such as "HOME" also counts any request whose line contains
     * it anywhere.
     */
    private List<String> requests(String part) {
        List<String> found = new ArrayList<>();
        // Iterates while holding the list's own lock, so additions made under the same lock cannot
        // change it mid-loop.
        synchronized (server.requests) {
            for (String r : server.requests) {
                if (r.contains(part)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private Object stored(String key) throws Exception {
        return p.call("unnamed.RegistrationStore", "get", key);
    }

    @Test
    public void registrationSavesTheIdsAndALaterStartSkipsIt() throws Exception {
        // Every CUID is accepted, so this phone is subscribed.
        server.billing = cuid -> true;
        File home = Phone.newHome();
        start(home).page("HOME");
        p.select("Register this phone");
        // Registration goes on to the subscribe request, which the test waits for.
        Emulator.waitFor("the CUID", () -> requests("ACTION=subscribe").size() == 1);
        p.page("HOME");
        String register = requests("ACTION=register").get(0);
        // The register request carries the phone's identity and version parameters in this exact
        // order.
        assertTrue(register, register.contains("&ESN=0123456789&MDN=5550100000&NAI=testuser002&VER=131073&DEV=j2me&CGI=home"));
        String cuid = (String) stored("CUID");
        // The subscribe request uses the CUID that the app stored.
        assertTrue(requests("ACTION=subscribe").get(0).contains("cuid=" + cuid));
        assertTrue(((String) stored("SSKP")).length() > 0);
        // restart keeps the same home, so the stored ids survive and registration is not sent
        // again.
        p.emu.restart();
        p.page("HOME");
        p.select("Register this phone");
        p.page("HOME");
        assertEquals("registered once", 1, requests("ACTION=register").size());
        // The latest HOME request sends the stored CUID.
        assertTrue(requests("HOME").get(requests("HOME").size() - 1).contains("cuid=" + cuid));
    }

    @Test
    public void unsubscribedPhoneGetsTheSubscribePageOnEveryStart() throws Exception {
        File home = Phone.newHome();
        start(home).page("HOME");
        p.select("Register this phone");
        List<String> rows = p.page("UPDATEAVAILABLE");
        // The last two rows are the choices.
        assertEquals(Arrays.asList("Yes", "Exit"), rows.subList(rows.size() - 2, rows.size()));
        // The page has no Back, so it cannot be skipped.
        assertFalse("no Back", p.emu.commands().contains("Back"));
        // Nothing is stored under SUBTR while the phone is unsubscribed.
        assertNull(stored("SUBTR"));
        p.emu.restart();
        // The update page comes back on the next start without a new registration step.
        p.page("UPDATEAVAILABLE");
        p.select("Yes");
        Emulator.waitFor("the subscribe page", () -> p.emu.platformRequests.contains(
                "http://127.0.0.1:" + server.port() + "/subscribe.html"));
    }

    @Test
    public void subscribedPhoneKeepsItsSubscriptionTextForAbout() throws Exception {
        server.billing = cuid -> true;
        start(Phone.newHome()).page("HOME");
        p.select("Register this phone");
        // Two HOME requests, the first page and the one after the subscription, show the
        // subscription is done.
        Emulator.waitFor("HOME after the subscription", () -> requests("HOME").size() == 2);
        p.page("HOME");
        // The text stored under PLAYERVARIABLES is one tab-separated line that ends with a
        // newline.
        assertEquals("SOFTKEY4=\tStore\t0:HOME\n", stored("PLAYERVARIABLES"));
        p.go("0:JSABOUT");
        List<String> rows = p.page("VERSION");
        // Rows 3 and 4 of the About page hold the subscription text.
        assertEquals(Arrays.asList("Subscribed: unlimited songs", "Your subscription renews in 30 days."),
                rows.subList(3, 5));
    }

    @Test
    public void browsingFollowsLinksBackAndNopushThenExits() throws Exception {
        start(Phone.newHome()).page("HOME");
        // The first HOME request ends with the user agent string, spaces and brackets included.
        assertTrue(requests("HOME").get(0).endsWith(
                "ua=MusicPlayer/2.1/Profile/MIDP-2.0 Configuration/CLDC-1.0 [j2me] (TuneVendor[profile:AES,APIV2.1-Sprint])"));
        p.select("My plan");
        assertEquals("Plan: Not subscribed", p.page("USRPK").get(0));
        p.select("Refresh");
        // Refresh fetches the page again, making a second usrpk request.
        Emulator.waitFor("the refresh", () -> requests("ACTION=usrpk").size() == 2);
        p.page("USRPK");
        p.emu.command("Back");
        p.page("HOME");
        p.select("More");
        p.page("MISCACTIONS");
        p.select("FAQ");
        p.page("JSFAQ");
        p.select("Download songs on your PC");
        p.page("JSPCDOWNLOADINFO");
        // This link leads back past the FAQ to the misc menu, where FAQ is still highlighted.
        p.select("Back past the FAQ");
        p.page("MISCACTIONS");
        assertEquals("FAQ", p.highlighted());
        p.emu.command("Back");
        p.page("HOME");
        p.select("Exit");
        Emulator.waitFor("the MIDlet to end", p.emu::ended);
    }

    @Test
    public void searchSendsTheTextAndShowsTheSongsFound() throws Exception {
        start(Phone.newHome()).page("HOME");
        p.select("Search songs");
        Emulator.waitFor("the search box", () -> p.emu.current() instanceof TextBox);
        TextBox box = (TextBox) p.emu.current();
        assertEquals("Search", box.getTitle());
        // The text is set on the emulator's event thread, where the TextBox is used.
        p.emu.onEventThread(() -> box.setString("night drive"));
        p.emu.command("OK");
        assertEquals(Arrays.asList("The Samples - Night Drive"), p.page("SEARCH"));
        // The search text is sent with its space encoded as %20.
        assertEquals(1, requests("ACTION=search&Q=night%20drive").size());
        p.emu.command("Back");
        p.page("HOME");
    }

    @Test
    public void helpTextFileIsShownLineByLine() throws Exception {
        start(Phone.newHome()).page("HOME");
        p.select("Help");
        List<String> rows = p.page("TXTBROWSER");
        assertEquals("Music help", rows.get(0));
        // The help file gives a heading and three more rows, one per line.
        assertEquals(4, rows.size());
        p.emu.command("Back");
        p.page("HOME");
    }

    @Test
    public void externalLinkIsHandedToThePhone() throws Exception {
        start(Phone.newHome()).page("HOME");
        p.select("My plan");
        p.page("USRPK");
        p.select("Subscribe");
        // The external link is handed to the phone as a platform request.
        Emulator.waitFor("the platform request", () -> !p.emu.platformRequests.isEmpty());
        assertEquals("http://127.0.0.1:" + server.port() + "/subscribe.html", p.emu.platformRequests.get(0));
        // Handing over the link does not end the MIDlet.
        assertFalse("the phone did not ask to exit", p.emu.ended());
    }

    @Test
    public void helpPagesComeFromTheServer() throws Exception {
        start(Phone.newHome()).page("HOME");
        p.go("0:JSTellMeHowToDownloadLater");
        assertEquals("A canceled download keeps the part already on the memory card.",
                p.page("JSTELLMEHOWTODOWNLOADLATER").get(0));
        p.go("0:JSPCDownloadInfo");
        p.page("JSPCDOWNLOADINFO");
        p.go("0:JSPCDownloadInfo");
        p.page("JSPCDOWNLOADINFO");
        // The second visit is served without a new request, so the server sees JSPCDownloadInfo
        // once.
        assertEquals("help pages are fetched once a run", 1, requests("JSPCDownloadInfo").size());
    }
}
