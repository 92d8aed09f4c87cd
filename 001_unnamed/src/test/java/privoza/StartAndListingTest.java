/*
 * Runs the whole TV client against a Server on a copy of its data and checks the way from start to
 * channel listing. The tests cover the MCD request headers, the order of mobitalk request names,
 * the report rows the client logs, the listing texts and focus movement. Other tests restart the
 * emulator to check a stored user id, point the client at a closed port, keep the alert file, and
 * wait for memory rows. Each test keeps its run in the run field so @After can stop the server.
 */
package privoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import harness.Emulator;
import standin.p001.Server;

/** Start, sign-in, the MCD prefetch, the channel listing, the alert and the report rows. */
public class StartAndListingTest {

    private TvClientRun run;

    @After
    public void stop() {
        if (run != null) {
            run.stop();
        }
    }

    /**
     * Only the POST lines of the server log, in order; each lists the mobitalk request names
     * joined by commas.
     */
    private List<String> posts() {
        return run.server.log().stream().filter(l -> l.startsWith("POST")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void startPrefetchesSignsInAndListsChannels() throws Exception {
        run = new TvClientRun().without("alert.txt").start("/mcd");
        run.waitForPage("listing");
        // The first logged request is the MCD GET, with its accept, cache-control and
        // x-network-type headers; the network type is logged as null.
        assertEquals("GET /mcd accept=application/x-pcs-mcd+xml, application/vnd.mcd, application/xml, text/xml"
                + " cache-control=no-cache x-network-type=null", run.server.log().get(0));
        assertEquals("POST /mobitalk startSessionRequest,upgradeServiceRequest,newAccountRequest,authorizationRequest",
                posts().get(0));
        // Only one GET /mcd is allowed, and the mcd.success row below must record cache=1.
        assertEquals(1, run.server.log().stream().filter(l -> l.startsWith("GET /mcd")).count());
        Emulator.waitFor("the report row", () -> {
            try {
                return !run.reportRows("mcd.success").isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(run.reportRows("mcd.success").get(0).contains(",cache=1,"));
        assertEquals("[Channels, News, News 24, Not subscribed, Business Today, Sports, Sports Live, [Exit|Menu]]",
                run.texts().toString());
        // Focus starts on News 24 and a DOWN moves past the Not subscribed line to Business Today.
        // After two more DOWNs focus is on Sports Live, and one UP returns to Business Today.
        assertEquals("News 24", run.focused());
        assertTrue("the focused item's name is drawn on its focus image", focusRowHasText());
        run.emu.gameKey(Canvas.DOWN);
        assertEquals("Business Today", run.focused());
        run.emu.gameKey(Canvas.DOWN);
        run.emu.gameKey(Canvas.DOWN);
        assertEquals("Sports Live", run.focused());
        run.emu.gameKey(Canvas.UP);
        assertEquals("Business Today", run.focused());
    }

    /**
     * A row whose pixel at x = 1 is 0x3355AA is taken as part of the focus image, and any 0xFFFFFF
     * pixel in such a row as the drawn name.
     */
    private boolean focusRowHasText() throws Exception {
        int[] px = run.emu.screen();
        int w = run.emu.current().getWidth();
        for (int y = 0; y < px.length / w; y++) {
            if (px[y * w + 1] == 0x3355AA) {
                for (int x = 0; x < w; x++) {
                    if (px[y * w + x] == 0xFFFFFF) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void storedUserIdSkipsRegistrationAndAnUnknownOneIsNotAuthorized() throws Exception {
        run = new TvClientRun().without("alert.txt").start("/mcd");
        run.waitForPage("listing");
        // After the restart the second sign-in must leave out newAccountRequest, so the user id
        // from the first run is reused.
        run.emu.restart();
        run.waitForPage("listing");
        assertEquals("POST /mobitalk startSessionRequest,upgradeServiceRequest,authorizationRequest", posts().get(1));
        int port = run.server.port();
        run.server.stop();
        // A new Server on the same port and data. Per the test name, the stored user id is unknown
        // to it, and the client must end on the failure page with code 3000.
        run.server = Server.start(run.data, port);
        run.emu.restart();
        run.waitForPage("failure");
        assertEquals("You are not authorized to use this application. Sorry for any inconvenience caused. (3000)\n[Exit|null]",
                run.text());
    }

    @Test
    public void withTheServerDownItRetriesThenCannotConnect() throws Exception {
        int port;
        // Binding port 0 yields a free port. Closing the socket right away leaves nothing
        // listening there when the client starts.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        run = new TvClientRun();
        // startClient skips Server.start, so every request fails; per the test name, the client
        // retries and then ends on the failure page.
        run.startClient(port, "/mcd");
        run.waitForPage("failure");
        assertEquals("Cannot connect to server.\n[Exit|null]", run.text());
        // Key code -6 on the failure page is expected to end the MIDlet.
        run.emu.key(-6);
        Emulator.waitFor("the MIDlet to end", run.emu::ended);
    }

    @Test
    public void alertShowsFirstAndItsKeyLoadsTheLinkedMcd() throws Exception {
        // Keeping alert.txt makes the alert the first page. Key -7 there is expected to fetch
        // /mcd/promo.xml and list its single channel.
        run = new TvClientRun().start("/mcd");
        run.waitForPage("alert");
        assertEquals("New: Sports Live in HD.\nPress Promo to see it.\n[Continue|Promo]", run.text());
        run.emu.key(-7);
        Emulator.waitFor("the promo MCD", () -> run.server.log().contains("GET /mcd/promo.xml"));
        run.waitForPage("listing");
        assertEquals("[Channels, Promo, Sports Live HD, [Exit|Menu]]", run.texts().toString());
    }

    @Test
    public void memoryIsSampledIntoTheReport() throws Exception {
        run = new TvClientRun().without("alert.txt").start("/mcd");
        Emulator.waitFor("a memory row", () -> {
            try {
                return !run.reportRows("memory").isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        // A memory row has the form free=N,total=N,used=N with decimal numbers. A
        // framework.setScreen row must exist by the time the listing shows.
        assertTrue(run.reportRows("memory").get(0).matches("free=\\d+,total=\\d+,used=\\d+"));
        run.waitForPage("listing");
        assertFalse(run.reportRows("framework.setScreen").isEmpty());
    }
}
