package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import harness.Emulator;
import standin.p003.Server;

/** Starts the portal client against the stand-in server and reads the client's state. */
final class Portal {

    final Server server;
    final Emulator emu;

    private Portal(Server server, Emulator emu) {
        this.server = server;
        this.emu = emu;
    }

    static Portal start(String... jadOverrides) throws Exception {
        Portal p = begin(jadOverrides);
        // The first start loads and instruments the whole suite: on a busy machine that may take
        // longer than one wait.
        for (int i = 0; ; i++) {
            try {
                p.waitPage("Main page");
                return p;
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
    }

    /** Starts the client without waiting for its first page. */
    static Portal begin(String... jadOverrides) throws Exception {
        System.setProperty("sprint.device.network", "1xRTT");
        Server server = Server.start(new File("../stubs/data/003_unnamed"), 0);
        String[] props = new String[jadOverrides.length + 2];
        props[0] = "DOMAIN_NAME";
        props[1] = "127.0.0.1:" + server.port();
        System.arraycopy(jadOverrides, 0, props, 2, jadOverrides.length);
        return new Portal(server, Emulator.start("PowerView.jad", props));
    }

    void stop() {
        server.stop();
    }

    Object state(String name) throws Exception {
        return Emulator.field(emu.suiteClass("unnamed.BaseCanvas"), name);
    }

    /** The widget with this id, looked up as Widget.findWidget does (reflective calls are avoided:
     *  once the JVM inflates them they fail under the MIDlet class loader). */
    Object widget(String id) throws Exception {
        java.util.Hashtable<?, ?> ids = (java.util.Hashtable<?, ?>) Emulator.field(emu.suiteClass("unnamed.Widget"), "widgetsById");
        Object w = ids.get(id);
        Object body = ids.get("BDID");
        return w != null || body == null ? w : ((java.util.Hashtable<?, ?>) Emulator.field(body, "objects")).get(id);
    }

    String text(String id) throws Exception {
        Object w = widget(id);
        return w == null ? null : (String) Emulator.field(w, "name");
    }

    boolean focused(String id) throws Exception {
        return Boolean.TRUE.equals(Emulator.field(widget(id), "selected"));
    }

    /** Waits until the page with this title is shown and the client takes keys again. */
    void waitPage(String title) throws Exception {
        try {
            Emulator.waitFor("page " + title, () -> {
                try {
                    return title.equals(text("TTID")) && idle();
                } catch (Exception e) {
                    return false;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": title " + text("TTID") + ", busy " + state("busy")
                    + ", loading " + state("loading") + ", suspended " + state("suspended") + ", firstPaint "
                    + state("firstPaint") + ", submitting " + state("submitting") + ", requests " + requests());
        }
    }

    boolean idle() throws Exception {
        return !(Boolean) state("busy") && !(Boolean) state("loading") && !(Boolean) state("suspended")
                && !(Boolean) state("firstPaint") && !(Boolean) state("submitting");
    }

    /** The player of the client's media thread (PlayerThread), or null. */
    Object player() throws Exception {
        Class<?> media = emu.suiteClass("unnamed.PlayerThread");
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (media.isInstance(t)) {
                return Emulator.field(t, "player");
            }
        }
        return null;
    }

    /** The request paths with their query, in the order the server got them. */
    List<String> requests() {
        List<String> out = new ArrayList<String>();
        for (Server.Request r : server.requests()) {
            out.add(r.method + " " + r.path + " " + r.params);
        }
        return out;
    }

    /** A request header of the n-th request the server got. */
    String header(int n, String name) {
        return server.requests().get(n).headers.get(name);
    }

    void waitRequest(String what) throws Exception {
        Emulator.waitFor("request " + what + " in " + requests(), () -> requests().toString().contains(what));
    }

    void fire() throws Exception {
        emu.gameKey(Canvas.FIRE);
    }

    void down() throws Exception {
        emu.gameKey(Canvas.DOWN);
    }

    /** A pixel of the client's last drawn frame. */
    int pixel(int x, int y) throws Exception {
        Image frame = (Image) Emulator.field(emu.current(), "offscreenBuffer");
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Waits until the drawn frame shows this colour at x, y. */
    void waitPixel(int x, int y, int rgb) throws Exception {
        Emulator.waitFor("colour " + Integer.toHexString(rgb) + " at " + x + "," + y, () -> {
            try {
                return pixel(x, y) == rgb;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Opens the page of the n-th row (0 based) of the current page. */
    void open(int row, String title) throws Exception {
        for (int i = 0; i < row; i++) {
            down();
        }
        fire();
        waitPage(title);
    }
}
