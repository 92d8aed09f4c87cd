/*
 * Copies the server data directory into a new temporary directory, which write and without may
 * change. start then runs a Server on that copy with port 0, reads back its port, and launches the
 * emulator on TvClient.jad with mcd_url and server_port set to it. write, without and midlet must
 * come before start, because the JAD entries and the served files are fixed at launch. The reading
 * methods find the page through MediaScreen's static current field and walk its widget tree by
 * reflection, so they see only what the fields hold at the moment of the call.
 */
package privoza;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Stream;

import harness.Emulator;
import standin.p001.Server;

/**
 * Starts the TV client from its JAD against the stand-in server, on a copy of the server's data
 * that a test may change first, and reads what the client shows.
 */
final class TvClientRun {

    /**
     * The run's own copy of the data; a test that restarts the Server passes it in again.
     */
    final File data;
    /**
     * Not final: a test may stop it and replace it with a new Server on the same port.
     */
    Server server;
    Emulator emu;
    /**
     * Null means the JAD's own MIDlet class is started.
     */
    private String midlet;

    TvClientRun() throws IOException {
        data = Files.createTempDirectory("p001data").toFile();
        // The relative path resolves against the working directory, so tests must run where
        // ../stubs/data/001_unnamed exists.
        Path from = new File("../stubs/data/001_unnamed").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Files.walk lists a directory before its contents, so each parent is created
                // before the files in it are copied.
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    TvClientRun write(String name, String text) throws IOException {
        File f = new File(data, name);
        // Creates missing parent folders, so names such as mcd/closed.xml work.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return this;
    }

    TvClientRun without(String name) {
        // File.delete just returns false for a missing file, so removing an absent name is
        // harmless.
        new File(data, name).delete();
        return this;
    }

    /** Starts this test-side MIDlet class instead of the JAD's. */
    TvClientRun midlet(String className) {
        midlet = className;
        return this;
    }

    /** Starts the server, then the client pointed at it (the MCD at mcdPath). */
    TvClientRun start(String mcdPath) throws Exception {
        server = Server.start(data, 0);
        return startClient(server.port(), mcdPath);
    }

    TvClientRun startClient(int port, String mcdPath) throws Exception {
        Map<String, String> jad = new HashMap<>();
        jad.put("mcd_url", "http://127.0.0.1:" + port + mcdPath);
        jad.put("server_port", "" + port);
        // A test-side class must be named both in the MIDlet-1 entry and in the --appclass
        // argument.
        if (midlet != null) {
            jad.put("MIDlet-1", "TV, , " + midlet);
        }
        emu = Emulator.start("TvClient.jad", jad, midlet != null ? new String[] { "--appclass", midlet } : new String[0]);
        return this;
    }

    void stop() {
        if (server != null) {
            server.stop();
        }
    }

    Object page() throws Exception {
        // Null while no screen is current, so callers polling through waitFor get null instead of
        // an exception.
        Object screen = Emulator.field(emu.suiteClass("unnamed.MediaScreen"), "current");
        return screen == null ? null : Emulator.field(screen, "page");
    }

    String pageName() throws Exception {
        Object page = page();
        return page == null ? null : (String) Emulator.field(page, "value");
    }

    /** The texts on the page, top to bottom, soft key labels last. */
    List<String> texts() throws Exception {
        List<String> out = new ArrayList<>();
        collect(page(), out);
        return out;
    }

    /**
     * Walks the tree depth first in child order, which gives top-to-bottom text. ScrollingText
     * adds its text, ListItem is unwrapped to its content, SoftKeyBar adds "[left|right]", and any
     * other widget's children vector is walked. A widget class without a children field adds
     * nothing.
     */
    private static void collect(Object w, List<String> out) throws Exception {
        if (w == null) {
            return;
        }
        String type = w.getClass().getName();
        if (type.equals("unnamed.ScrollingText")) {
            out.add((String) Emulator.field(w, "text"));
        } else if (type.equals("unnamed.ListItem")) {
            collect(Emulator.field(w, "content"), out);
        } else if (type.equals("unnamed.SoftKeyBar")) {
            out.add("[" + Emulator.field(w, "leftLabel") + "|" + Emulator.field(w, "rightLabel") + "]");
        } else {
            try {
                Vector<?> children = (Vector<?>) Emulator.field(w, "children");
                for (int i = 0; children != null && i < children.size(); i++) {
                    collect(children.elementAt(i), out);
                }
            } catch (NoSuchFieldException e) {
                // a widget without text
            }
        }
    }

    String text() throws Exception {
        return String.join("\n", texts());
    }

    void waitForPage(String name) throws Exception {
        try {
            Emulator.waitFor("page " + name, () -> {
                try {
                    return name.equals(pageName());
                } catch (Exception e) {
                    return false;
                }
            });
        } catch (AssertionError e) {
            // On timeout the assertion is rethrown with the page actually shown and its texts,
            // keeping the timeout as the cause.
            throw new AssertionError("expected page " + name + " but was " + pageName() + ": " + texts(), e);
        }
    }

    /** The focused item of the list on the page, as its text. */
    String focused() throws Exception {
        // Returns the first text of the first LayoutPanel child whose focused field is set; gives
        // null when no panel has focus.
        Object page = page();
        Vector<?> children = (Vector<?>) Emulator.field(page, "children");
        for (Object c : children) {
            Object f = c.getClass().getName().equals("unnamed.LayoutPanel") ? Emulator.field(c, "focused") : null;
            if (f != null) {
                List<String> out = new ArrayList<>();
                collect(f, out);
                return out.get(0);
            }
        }
        return null;
    }

    List<String> reportRows(String message) throws Exception {
        // ReportLog keeps rows in a static array plus a count of used ones. Only the first count
        // rows are read, matching column 4 against message and collecting column 5.
        String[][] rows = (String[][]) Emulator.field(emu.suiteClass("unnamed.ReportLog"), "entries");
        int count = (Integer) Emulator.field(emu.suiteClass("unnamed.ReportLog"), "count");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (rows[i][4].equals(message)) {
                out.add(rows[i][5]);
            }
        }
        return out;
    }
}
