/*
 * Drives the TV client end to end in an emulator against a local test server, pressing keys and
 * checking page names, shown texts, server request logs, player fields and platform state. Each
 * test starts its own TvClientRun, usually through listing, and the @After method stops it and
 * clears the system properties that one test sets. Key -7 is the right soft key and -6 the left,
 * as the [Back|Play] labels of the details page and the tests' outcomes show; game keys move focus
 * and FIRE selects. Internal fields are read by reflection through Emulator.field.
 */
package privoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Collections;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import org.junit.After;
import org.junit.Test;

import harness.Emulator;
import standin.p001.Server;

/** Channel details, play, subscribe, unsubscribe, the soft key menus, packages, upgrade and exit. */
public class ChannelActionsTest {

    private TvClientRun run;

    @After
    public void stop() {
        // Cleared after every test, so the network type and silence setting of the EVDO test do
        // not reach later tests.
        System.clearProperty("sprint.device.network");
        System.clearProperty("sprint.device.setting.silenceall");
        if (run != null) {
            run.stop();
        }
    }

    private TvClientRun listing() throws Exception {
        // alert.txt is left out of the data and the client starts at the /mcd path. The run is
        // kept in the field so that stop can end it.
        run = new TvClientRun().without("alert.txt").start("/mcd");
        run.waitForPage("listing");
        return run;
    }

    /** Moves the listing's focus down n items and opens the channel there. */
    private void open(int down) throws Exception {
        for (int i = 0; i < down; i++) {
            run.emu.gameKey(Canvas.DOWN);
        }
        run.emu.gameKey(Canvas.FIRE);
        // FIRE on a channel row opens its details page, so the caller must already be on the
        // listing.
        run.waitForPage("details");
    }

    private Object softKeys() throws Exception {
        java.util.Vector<?> children = (java.util.Vector<?>) Emulator.field(run.page(), "children");
        // The soft key bar is the page's last child.
        return children.lastElement();
    }

    private String systemState(String key) throws Exception {
        // Reads the platform's system state by calling the emulated system class through the
        // harness.
        return (String) run.emu.call("com.sprintpcs.util.System", "getSystemState", key);
    }

    @Test
    public void detailsShowTheWrappedDescriptionAndLongTextScrolls() throws Exception {
        listing();
        open(0);
        assertEquals("[101 News 24, Round the clock news.\nHeadlines every half hour, weather at ten past., [Back|Play]]",
                run.texts().toString());
        // Child 1 of the details page is the description text; a short description fits and does
        // not scroll.
        Object text = ((java.util.Vector<?>) Emulator.field(run.page(), "children")).elementAt(1);
        assertEquals(false, Emulator.field(text, "scrolling"));
        run.stop();
        // A second client whose description is 120 words long, enough to overflow the screen, so
        // the text widget starts scrolling.
        run = new TvClientRun().without("alert.txt")
                .write("channels.txt", "News|1|101|News 24|NWS|0|/n|/h|free|" + String.join(" ", Collections.nCopies(120, "word")))
                .start("/mcd");
        run.waitForPage("listing");
        open(0);
        Emulator.waitFor("the description to scroll", () -> {
            try {
                return Boolean.TRUE.equals(Emulator.field(text(), "scrolling"));
            } catch (Exception e) {
                return false;
            }
        });
        // A scrolling widget registers with its page, which then keeps a repaint posted; scheduled
        // shows that one is pending.
        assertEquals(true, Emulator.field(run.page(), "scheduled"));
    }

    private Object text() throws Exception {
        return ((java.util.Vector<?>) Emulator.field(run.page(), "children")).elementAt(1);
    }

    /** The player thread of the screen. */
    private Object playerThread() throws Exception {
        // The player thread is the player field of the screen published in MediaScreen.current.
        return Emulator.field(Emulator.field(run.emu.suiteClass("unnamed.MediaScreen"), "current"), "player");
    }

    /** Waits until the channel plays and the player thread has watched its media time go on. */
    private void waitForPlaying() throws Exception {
        Emulator.waitFor("the channel to play", () -> {
            try {
                // A lastMediaTime above 0 shows that the thread has seen the media time advance,
                // not just that the page says Playing.
                return run.texts().contains("Playing") && (Long) Emulator.field(playerThread(), "lastMediaTime") > 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private void waitForPlayerState(Object player, int state) throws Exception {
        Emulator.waitFor("player state " + state, () -> {
            try {
                return Emulator.field(player, "state").equals(state);
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void playShowsThePlayingChannelUntilBack() throws Exception {
        listing();
        open(0);
        // The right soft key plays the channel whose details are shown.
        run.emu.key(-7);
        run.waitForPage("player");
        // The display backlight is forced on while the player page is shown, and goes back to
        // DEFAULT once the player closes.
        assertEquals("ON", systemState("sprint.device.setting.backlight.display"));
        waitForPlaying();
        assertEquals("[News 24, Playing, [Back|null]]", run.texts().toString());
        assertTrue(run.server.log().contains("GET /streams/news.3gp"));
        Object player = Emulator.field(playerThread(), "activePlayer");
        assertEquals(Player.STARTED, Emulator.field(player, "state"));
        // the video goes to the canvas at the top left, in the thread's video size
        assertEquals(VideoControl.USE_DIRECT_VIDEO, Emulator.field(player, "displayMode"));
        assertSame(Emulator.field(Emulator.field(run.emu.suiteClass("unnamed.MediaScreen"), "current"), "canvas"),
                Emulator.field(player, "display"));
        // The expected position is 0,0, the expected size 176x144, and the video must be visible.
        assertEquals("0,0 176x144 true", Emulator.field(player, "x") + "," + Emulator.field(player, "y") + " "
                + Emulator.field(player, "width") + "x" + Emulator.field(player, "height") + " " + Emulator.field(player, "visible"));
        // Back returns to the details page, and the player must end up closed.
        run.emu.key(-6);
        run.waitForPage("details");
        waitForPlayerState(player, Player.CLOSED);
        assertEquals("DEFAULT", systemState("sprint.device.setting.backlight.display"));
    }

    @Test
    public void pausedPlaybackStaysPausedAndResumes() throws Exception {
        listing();
        open(0);
        run.emu.key(-7);
        run.waitForPage("player");
        waitForPlaying();
        Object thread = playerThread();
        Object player = Emulator.field(thread, "activePlayer");
        thread.getClass().getMethod("pause").invoke(thread);
        waitForPlayerState(player, Player.PREFETCHED);
        Thread.sleep(500);
        // State 1 of the thread is its paused state; the half-second wait checks that playback
        // does not start again by itself.
        assertEquals("paused", 1, Emulator.field(thread, "state"));
        thread.getClass().getMethod("resumePlayback").invoke(thread);
        waitForPlayerState(player, Player.STARTED);
    }

    @Test
    public void onEvdoTheHighRateStreamPlaysAndSilenceMutesThePlayer() throws Exception {
        System.setProperty("sprint.device.network", "EVDO");
        System.setProperty("sprint.device.setting.silenceall", "ON");
        listing();
        // The listing request carries the network type as a query parameter.
        assertTrue(run.server.log().get(0).endsWith("x-network-type=EVDO"));
        open(0);
        run.emu.key(-7);
        run.waitForPage("player");
        assertEquals(true, Emulator.field(playerThread(), "muted"));
        waitForPlaying();
        // On EVDO, the higher-rate stream is requested.
        assertTrue(run.server.log().contains("GET /streams/news-hi.3gp"));
    }

    @Test
    public void subscribeIsRefusedUnpaidAndWhenPaidTheChannelTurnsActive() throws Exception {
        listing();
        open(1);
        assertEquals("[102 Business Today, Markets, companies and the economy., [Back|Subscribe]]", run.texts().toString());
        // The channel is not subscribed, so the right soft key subscribes; the server's default
        // billing refuses the purchase.
        run.emu.key(-7);
        run.waitForPage("error");
        assertEquals("Denied\nThe purchase was not paid\n[Back|Exit]", run.text());
        assertTrue(run.server.log().contains("GET /vm/sub?c=2"));
        run.emu.key(-6);
        run.waitForPage("listing");
        // From here the server accepts every purchase, so subscribing again succeeds and the
        // listing reloads with Business Today under News.
        run.server.billing = item -> true;
        open(1);
        run.emu.key(-7);
        Emulator.waitFor("the new listing", () -> {
            try {
                return run.texts().toString().startsWith("[Channels, News, News 24, Business Today, Sports");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void unsubscribeMovesTheChannelToNotSubscribed() throws Exception {
        run = new TvClientRun().without("alert.txt");
        run.server = Server.start(run.data, 0);
        run.server.billing = item -> true;
        // Subscribes channel 2 directly at the server before the client starts, so the first
        // listing shows it as active.
        new URL("http://127.0.0.1:" + run.server.port() + "/vm/sub?c=2").openStream().close();
        run.startClient(run.server.port(), "/mcd");
        run.waitForPage("listing");
        open(1);
        // On an active channel, the right soft key opens a menu whose second item unsubscribes.
        run.emu.key(-7);
        run.emu.gameKey(Canvas.DOWN);
        run.emu.gameKey(Canvas.FIRE);
        Emulator.waitFor("the new listing", () -> {
            try {
                return run.texts().toString().startsWith("[Channels, News, News 24, Not subscribed, Business Today, Sports");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(run.server.log().contains("GET /vm/unsub?c=2"));
    }

    @Test
    public void softKeyMenuOpensMovesClosesAndReportsTheChoice() throws Exception {
        listing();
        run.emu.key(-7);
        Object keys = softKeys();
        Object menu = Emulator.field(keys, "rightMenu");
        assertEquals(true, Emulator.field(keys, "rightMenuOpen"));
        assertEquals(2, Emulator.field(menu, "childCount"));
        run.emu.gameKey(Canvas.DOWN);
        // While the menu is open, DOWN moves the menu's focus; the listing's focus stays on News
        // 24.
        assertEquals(Emulator.field(menu, "focused"), ((java.util.Vector<?>) Emulator.field(menu, "children")).elementAt(1));
        assertEquals("News 24", run.focused());
        run.emu.key(-7);
        assertEquals(false, Emulator.field(keys, "rightMenuOpen"));
        run.emu.key(-7);
        // FIRE right after reopening reaches packages without another DOWN, so the menu kept the
        // focus moved earlier.
        run.emu.gameKey(Canvas.FIRE);
        run.waitForPage("packages");
        // The choice is reported with the page name and the command label.
        assertTrue(run.reportRows("softkeys.onFired").contains("screen=listing,command=Packages"));
    }

    @Test
    public void packagesListAndTheUpdateReply() throws Exception {
        listing();
        run.emu.key(-7);
        run.emu.gameKey(Canvas.DOWN);
        run.emu.gameKey(Canvas.FIRE);
        run.waitForPage("packages");
        assertEquals("[Packages, Basic TV (base), Premium TV, [Back|null]]", run.texts().toString());
        // FIRE on the first package, Basic TV, is refused as unpaid under the default billing.
        run.emu.gameKey(Canvas.FIRE);
        run.waitForPage("error");
        assertEquals("The purchase was not paid\n[Back|Exit]", run.text());
        run.emu.key(-6);
        run.waitForPage("listing");
        run.emu.key(-7);
        run.emu.gameKey(Canvas.DOWN);
        run.emu.gameKey(Canvas.FIRE);
        run.waitForPage("packages");
        // The file is rewritten so the server's package list no longer has basic, and the next
        // purchase answers with that unknown package.
        run.write("packages.txt", "premium|Premium TV|Business|false\n");
        run.emu.gameKey(Canvas.FIRE);
        run.waitForPage("packagesUpdated");
        assertEquals("Unknown packages:\nbasic\n[Back|null]", run.text());
    }

    @Test
    public void anOlderVersionIsOfferedTheUpgrade() throws Exception {
        run = new TvClientRun().without("alert.txt")
                .write("service.properties", "current_version=2.0\nupgrade_url=http://127.0.0.1/tv.jad\n").start("/mcd");
        run.waitForPage("upgrade");
        run.emu.key(-7);
        // The right soft key hands the upgrade URL to the platform.
        assertEquals("[http://127.0.0.1/tv.jad]", run.emu.platformRequests.toString());
        run.emu.key(-6);
        run.waitForPage("listing");
    }

    @Test
    public void exitSetsTheExitUriAndEnds() throws Exception {
        listing();
        // The left soft key on the listing exits the client.
        run.emu.key(-6);
        Emulator.waitFor("the MIDlet to end", run.emu::ended);
        assertEquals("http://127.0.0.1:18001/", run.emu.call("com.sprintpcs.util.System", "getExitURI"));
        // Exiting also posts an endSessionRequest to the server.
        Emulator.waitFor("the end of the session", () -> run.server.log().contains("POST /mobitalk endSessionRequest"));
    }
}
