package tonemaker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.microemu.MIDletBridge;

import harness.Emulator;
import standin.p002.Server;

/**
 * Starts the ringtone mixer from its JAD at 240x320, pointed at its stand-in server on a free
 * port. The licence check always refuses, so a test enters right after it: it sets the check's
 * result (Tn.licensed) and starts the app again, as a licensed start would go on.
 */
public abstract class Mixer {

    protected Server server;
    protected Emulator emu;

    protected void start(String... jadOverrides) throws Exception {
        startWith(new Properties(), jadOverrides);
    }

    /** Starts with some of the server's status settings changed. */
    protected void startWith(Properties settings, String... jadOverrides) throws Exception {
        server = Server.start(new File("../stubs/data/002_unnamed"), 0, settings);
        Map<String, String> props = new HashMap<>();
        props.put("serverName", "127.0.0.1:" + server.port());
        for (int i = 0; i + 1 < jadOverrides.length; i += 2) {
            props.put(jadOverrides[i], jadOverrides[i + 1]);
        }
        emu = Emulator.start("tm.jad", props, "-d", "devices/qvga.xml");
        Emulator.waitFor("the MIDlet", () -> emu.midlet() != null);
    }

    /** Enters right after the licence check; demo sets Tn.isDemo first, as a demo build does. */
    protected void passGate(boolean demo) throws Exception {
        Object app = emu.midlet();
        if (demo) {
            set(app.getClass(), "isDemo", true);
        } else {
            set(app, "licensed", true);
        }
        // the app has no display (and so no event thread) before this start
        MIDletBridge.getMIDletAccess().startApp();
        // the first screen is the splash (without a server, the error may already have replaced it)
        Emulator.waitFor("the first screen", () -> screenName() != null);
    }

    /** Passes the gate and waits for the main menu page, loaded from the server. */
    protected void toMainMenu() throws Exception {
        passGate(false);
        waitForPage("mainmenu"); // the status reply ends the splash

    }

    /** Waits until the page screen shows the page. */
    protected void waitForPage(String name) throws Exception {
        Emulator.waitFor("page " + name, () -> {
            try {
                Object s = emu.current();
                return s != null && s.getClass().getName().equals("unnamed.ToneMakerCanvas")
                    && Boolean.TRUE.equals(Emulator.field(s, "hasMenu"))
                    && String.valueOf(Emulator.field(renderer(), "baseUrl")).contains(name);
            } catch (Exception e) {
                return false;
            }
        });
        // the first paint after the load builds the page's element tables
        emu.screen();
    }

    protected Object app() {
        return emu.midlet();
    }

    protected Object renderer() throws Exception {
        return Emulator.field(Emulator.field(app(), "pageScreen"), "pageRenderer");
    }

    protected String screenName() {
        Object s = emu.current();
        return s == null ? null : s.getClass().getSimpleName();
    }

    protected void waitForScreen(String simpleName) throws InterruptedException {
        Emulator.waitFor(simpleName, () -> simpleName.equals(screenName()));
    }

    /** The title of the alert (a ToneMakerCanvas without page) showing now. */
    protected String alertTitle() throws Exception {
        return (String) Emulator.field(emu.current(), "message");
    }

    protected String alertText() throws Exception {
        return (String) Emulator.field(emu.current(), "messageText");
    }

    protected void waitForAlert(String title) throws Exception {
        Emulator.waitFor("alert " + title, () -> {
            try {
                return "ToneMakerCanvas".equals(screenName()) && title.equals(alertTitle());
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The requests the server got so far whose line contains the text. */
    protected List<String> requests(String containing) {
        List<String> found = new ArrayList<>();
        synchronized (server.log) {
            for (String r : server.log) {
                if (r.contains(containing)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    /** Waits until the server got the request. */
    protected void waitForRequest(String containing) throws Exception {
        Emulator.waitFor("request " + containing, () -> !requests(containing).isEmpty());
    }

    protected Object model() throws Exception {
        return Emulator.field(app(), "toneModel");
    }

    protected static void set(Object target, String name, Object value) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target instanceof Class ? null : target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    @After
    public void stop() throws Exception {
        if (emu != null && emu.midlet() != null) {
            emu.call("com.sprintpcs.media.Player", "stop");
            try {
                MIDletBridge.getMIDletAccess().destroyApp(true);
            } catch (RuntimeException e) {
                // an app stopped at the gate has no display to clear
            }
        }
        if (server != null) {
            server.stop();
        }
    }
}
