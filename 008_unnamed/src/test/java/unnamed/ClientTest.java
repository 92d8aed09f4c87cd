package unnamed;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;

import harness.Emulator;
import standin.p008.Server;

/**
 * Starts the part's stand-in server on a free port and the client from its JAD, pointed at it,
 * and waits for the home page. The client's classes live in the emulator's class loader, so they
 * are reached by name.
 */
public abstract class ClientTest {

    protected Server server;
    protected Emulator emu;

    @Before
    public void startClient() throws Exception {
        server = Server.start(new File("../stubs/data/008_unnamed"), 0);
        emu = Emulator.start("GridironPocket.jad", "DOMAIN_NAME", "127.0.0.1:" + server.port());
        waitTitle("Gridiron Pocket");
    }

    /**
     * Ends the client as the phone would, so the next test's start does not tear down its timers
     * with this one's, and stops the server.
     */
    @After
    public void stopClient() throws Exception {
        if (!emu.ended()) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
            Emulator.waitFor("the end", emu::ended);
        }
        server.stop();
    }

    /** A static field of a client class. */
    protected Object staticField(String className, String name) throws Exception {
        return Emulator.field(emu.suiteClass("unnamed." + className), name);
    }

    /**
     * The widget with this id on the page, its dialogs or its body, as Widget.find looks it up
     * (read through fields: repeated reflective calls into the suite's loader fail).
     */
    protected Object widget(String id) throws Exception {
        java.util.Hashtable<?, ?> ids = (java.util.Hashtable<?, ?>) staticField("Widget", "widgets");
        Object w = ids.get(id);
        if (w == null && ids.get("BDID") != null) {
            w = ((java.util.Hashtable<?, ?>) field(ids.get("BDID"), "nameTable")).get(id);
        }
        return w;
    }

    protected Object field(Object target, String name) throws Exception {
        return Emulator.field(target, name);
    }

    /** The page title (TTID). */
    protected String title() throws Exception {
        Object title = widget("TTID");
        return title == null ? null : (String) field(title, "label");
    }

    protected void waitTitle(String title) throws Exception {
        Emulator.waitFor("page " + title, () -> {
            try {
                return title.equals(title()) && !(Boolean) staticField("MainCanvas", "loadingPage");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Waits until the display (176 pixels wide) shows this colour at x, y. */
    protected void waitPixel(String what, int x, int y, int color) throws Exception {
        Emulator.waitFor(what, () -> {
            int[] px = emu.displayed();
            return px.length > 0 && px[y * 176 + x] == color;
        });
    }

    /** Waits until a field of a client object has this value. */
    protected void waitField(Object target, String name, Object value) throws Exception {
        Emulator.waitFor(name + " " + value, () -> {
            try {
                return value.equals(target instanceof String ? staticField((String) target, name) : field(target, name));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Waits until the server got a request that starts with this. */
    protected void waitRequest(String start) throws Exception {
        Emulator.waitFor(start, () -> server.requests.stream().anyMatch(r -> r.startsWith(start)));
    }

    /** Opens a page of the More page. */
    protected void openMore(int row, String title) throws Exception {
        open(6);
        waitTitle("More");
        open(row);
        waitTitle(title);
    }

    /** Waits until a menu or dialog over the page has been painted. */
    protected void waitOverlay() throws Exception {
        Emulator.waitFor("the overlay to be painted", () -> {
            try {
                return staticField("MainCanvas", "dialogBuffer") != null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Moves the body's focus to row n (from the top: a page from the history keeps its focus) and presses FIRE. */
    protected void open(int row) throws Exception {
        for (int i = 0; i < 8; i++) {
            emu.gameKey(javax.microedition.lcdui.Canvas.UP);
        }
        for (int i = 0; i < row; i++) {
            emu.gameKey(javax.microedition.lcdui.Canvas.DOWN);
        }
        emu.gameKey(javax.microedition.lcdui.Canvas.FIRE);
    }
}
