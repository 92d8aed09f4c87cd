package tonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Properties;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import harness.Emulator;

/** Reload, cancel and network errors, keep-alive, pause and resume, quit. */
public class SessionTest extends Mixer {

    @Test
    public void reloadAsksForTheMenuAndStatusAgain() throws Exception {
        start();
        toMainMenu();
        emu.key('8');
        Emulator.waitFor("the reload", () -> requests("GetFullStatus.php").size() == 2);
        waitForPage("mainmenu");
        assertEquals(2, requests("GET /pwap/mainmenu.pwap").size());
        assertEquals(1, requests("DoUserSignup").size());
    }

    @Test
    public void cancelWhileAPageLoadsReturnsToThePage() throws Exception {
        start();
        toMainMenu();
        try (ServerSocket silent = new ServerSocket(0)) {
            set(emu.suiteClass("unnamed.NetworkLoader"), "serverHost", "127.0.0.1:" + silent.getLocalPort());
            emu.key('3');
            waitForScreen("DownloadProgressScreen");
            emu.command("Cancel");
            waitForPage("mainmenu");
        }
    }

    @Test
    public void unansweredPageTimesOutAndRefusedPageIsANetworkError() throws Exception {
        start();
        toMainMenu();
        try (ServerSocket silent = new ServerSocket(0)) {
            set(emu.suiteClass("unnamed.NetworkLoader"), "serverHost", "127.0.0.1:" + silent.getLocalPort());
            emu.key('3');
            waitForScreen("DownloadProgressScreen");
            set(emu.suiteClass("unnamed.NetworkLoader"), "defaultTimeout", 300);
            Emulator.waitFor("the timeout", () -> "ToneMakerCanvas".equals(screenName()));
            waitForAlert("Network Not Available");
            emu.command("Ok");
        }
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        set(emu.suiteClass("unnamed.NetworkLoader"), "serverHost", "127.0.0.1:" + closed);
        emu.key('4');
        waitForAlert("Error");
        assertTrue(alertText(), alertText().startsWith("PWAP SPECIFIC NET ERROR: Network not available:"));
    }

    @Test
    public void noServerAtStartIsAnErrorAndBackQuits() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        start("serverName", "127.0.0.1:" + closed);
        passGate(false);
        waitForAlert("Error");
        assertTrue(alertText(), alertText().startsWith("Network not available:"));
        emu.command("Back");
        Emulator.waitFor("the app to end", emu::ended);
    }

    @Test
    public void keepAlivePingsAtTheStatusInterval() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("pingMs", "300");
        startWith(settings);
        toMainMenu();
        Emulator.waitFor("two pings", () -> requests("GET /ping.txt").size() >= 2);
    }

    @Test
    public void pauseStopsTheMixAndResumePlaysItAgain() throws Exception {
        start();
        toMainMenu();
        emu.key('1');
        waitForScreen("StyleScreen");
        emu.gameKey(Canvas.FIRE);
        waitForRequest("GET /mix/d1_b1_r1_l1_50.wav?rand=");
        Object mix = emu.current();
        Emulator.waitFor("the mix", () -> Boolean.FALSE.equals(field(mix, "busy")));
        // as a phone pauses: its own screen (a call) takes the display, then the app is paused
        emu.onEventThread(() -> Display.getDisplay(emu.midlet()).setCurrent(new Form("Incoming call")));
        emu.onEventThread(() -> MIDletBridge.getMIDletAccess().pauseApp());
        assertEquals(Boolean.TRUE, Emulator.field(emu.suiteClass("unnamed.SoundPlayer"), "autoStop"));
        emu.onEventThread(() -> {
            try {
                MIDletBridge.getMIDletAccess().startApp();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("ToneEditorScreen", screenName());
        Class<?> sound = emu.suiteClass("unnamed.SoundPlayer");
        Emulator.waitFor("the mix again", () -> Boolean.FALSE.equals(field(sound, "autoStop")));
        assertEquals("replayed from the cache", 1, requests("/mix/").size());
    }

    @Test
    public void quitEndsTheApp() throws Exception {
        start();
        toMainMenu();
        emu.key('9');
        Emulator.waitFor("the app to end", emu::ended);
    }

    private static Object field(Object o, String name) {
        try {
            return Emulator.field(o, name);
        } catch (Exception e) {
            return null;
        }
    }
}
