package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import harness.Emulator;

/**
 * The jukebox started from its JAD under MicroEmulator with a memory card (FileConnection), as the
 * README's start does, plus the few reads a test needs: the page shown, its rows, the log.
 */
final class Phone {
    /** Everything printed on standard output since the class was loaded (the app's log). */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    static {
        PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public synchronized void write(int b) {
                LOG.write(b);
                out.write(b);
            }
        }, true));
    }

    final Emulator emu;
    /** The root folder of the memory card. */
    final File card;

    private Phone(Emulator emu, File card) {
        this.emu = emu;
        this.card = card;
    }

    /** A fresh phone home with an empty card named SDCard. */
    static File newHome() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        new File(home, ".microemulator/filesystem/SDCard").mkdirs();
        return home;
    }

    /** Starts the suite with JAD properties overridden (key, value, ...), on the given phone home. */
    static Phone start(File home, String... overrides) throws Exception {
        System.setProperty("user.home", home.getAbsolutePath());
        Map<String, String> props = new LinkedHashMap<>();
        for (int i = 0; i + 1 < overrides.length; i += 2) {
            props.put(overrides[i], overrides[i + 1]);
        }
        Emulator emu = Emulator.start("JukeBox.jad", props, "--impl", "org.microemu.cldc.file.FileSystem");
        return new Phone(emu, new File(home, ".microemulator/filesystem/SDCard"));
    }

    static String log() {
        synchronized (LOG) {
            return LOG.toString();
        }
    }

    Object jukeBox() throws Exception {
        return Emulator.field(emu.suiteClass("unnamed.JukeBox"), "m_this");
    }

    /** What selecting a link to url does: JukeBox.gotoUrl(null, url). */
    void go(String url) throws Exception {
        Object jb = jukeBox();
        jb.getClass().getMethod("gotoUrl", String.class, String.class).invoke(jb, null, url);
    }

    /** The name of the page shown ([NAME] of its markup), or null when no page is shown. */
    String pageName() throws Exception {
        Displayable d = emu.current();
        if (d == null || !isPage(d)) {
            return null;
        }
        return (String) Emulator.field(Emulator.field(d, "page"), "name");
    }

    private static boolean isPage(Displayable d) {
        for (Class<?> c = d.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals("unnamed.RegistrationAlert")) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the page with this name and returns the texts of its rows. */
    List<String> page(String name) throws Exception {
        Emulator.waitFor("page " + name + " (now " + emu.current() + ")", () -> {
            try {
                return name.equals(pageName());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return rows();
    }

    /** The rows of the list shown (none while another screen is shown). */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        if (!(emu.current() instanceof javax.microedition.lcdui.List)) {
            return rows;
        }
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) emu.current();
        for (int i = 0; i < list.size(); i++) {
            rows.add(list.getString(i));
        }
        return rows;
    }

    /** Moves the selection to the row with this text. */
    void highlight(String row) throws Exception {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) emu.current();
        int i = rows().indexOf(row);
        if (i < 0) {
            throw new AssertionError("no row " + row + " in " + rows());
        }
        emu.onEventThread(() -> list.setSelectedIndex(i, true));
    }

    /** The text of the selected row. */
    String highlighted() {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) emu.current();
        return list.getString(list.getSelectedIndex());
    }

    /** Selects the row with this text and presses select, as the phone's select key does. */
    void select(String row) throws Exception {
        highlight(row);
        fire(javax.microedition.lcdui.List.SELECT_COMMAND);
    }

    /** Types the text into the text box shown and presses OK. */
    void enter(String text) throws Exception {
        Emulator.waitFor("a text box", () -> emu.current() instanceof javax.microedition.lcdui.TextBox);
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) emu.current();
        emu.onEventThread(() -> box.setString(text));
        emu.command("OK");
    }

    /** A server URL where nothing answers. */
    static String closedServer() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    /** The card's music folder. */
    File music() {
        File m = new File(card, "Music");
        m.mkdirs();
        return m;
    }

    /** Copies the store's one-second previews (tagged WAV files) into the music folder as songs. */
    void putSongs(String... names) throws Exception {
        for (String name : names) {
            Files.copy(new File("../stubs/data/007_unnamed/preview/" + name).toPath(), new File(music(), name).toPath());
        }
    }

    void putPlaylist(String name, String... songs) throws Exception {
        Files.write(new File(music(), name + ".m3u").toPath(), (String.join("\n", songs) + "\n").getBytes("UTF-8"));
    }

    /** The song lines of a playlist file. */
    List<String> playlist(String name) throws Exception {
        List<String> lines = new ArrayList<>(Files.readAllLines(new File(music(), name + ".m3u").toPath()));
        lines.removeIf(String::isEmpty);
        return lines;
    }

    /** Hands a command to the current screen's listener on the event thread. */
    void fire(Command c) throws Exception {
        Displayable d = emu.current();
        Method m = d.getClass().getMethod("commandAction", Command.class, Displayable.class);
        emu.onEventThread(() -> {
            try {
                m.invoke(d, c, d);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    Object call(String className, String method, Object... args) throws Exception {
        return emu.call(className, method, args);
    }
}
