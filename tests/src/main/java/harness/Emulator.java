package harness;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts a part's MIDlet suite under MicroEmulator inside the test JVM, as the README's start does:
 * from the part's JAD, through MicroEmulator's own MIDlet class loader. The jar is built from the
 * module's target/classes (tests run before the package phase) and a copy of the JAD points at it;
 * JAD properties can be overridden, e.g. to point a part at a stand-in server on a free port.
 *
 * Keys and commands are delivered on the emulator's event thread, and each call returns once the
 * event has been handled. Tests run with the working directory at the part's module folder.
 */
public final class Emulator {

    private static final long TIMEOUT_MS = 30000;

    /** URLs the MIDlet asked the platform to open. */
    public final List<String> platformRequests = new ArrayList<>();

    private final Common common;
    private final String jadUrl;
    private ClassLoader suiteLoader;

    private Emulator(Common common, String jadUrl) {
        this.common = common;
        this.jadUrl = jadUrl;
    }

    /** Starts the suite of the JAD (path relative to the module folder) and waits for a screen. */
    public static Emulator start(String jad, String... overrides) throws Exception {
        return start(jad, props(overrides), new String[0]);
    }

    /**
     * Starts the suite with JAD properties overridden (null removes one) and extra emulator
     * arguments (e.g. "--impl", "org.microemu.cldc.file.FileSystem", "--resizableDevice", "240", "320").
     */
    public static Emulator start(String jad, Map<String, String> overrides, String... args) throws Exception {
        Path tmp = Files.createTempDirectory("emu");
        tmp.toFile().deleteOnExit();
        File jar = tmp.resolve("suite.jar").toFile();
        writeJar(new File("target/classes"), jar);
        Map<String, String> props = readJad(new File(jad));
        props.put("MIDlet-Jar-URL", jar.toURI().toString());
        props.putAll(overrides);
        props.values().removeIf(v -> v == null);
        File jadFile = tmp.resolve("suite.jad").toFile();
        StringBuilder sb = new StringBuilder();
        props.forEach((k, v) -> sb.append(k).append(": ").append(v).append('\n'));
        Files.write(jadFile.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));

        Emulator[] self = new Emulator[1];
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                synchronized (self[0].platformRequests) {
                    self[0].platformRequests.add(url);
                }
                return false;
            }
        };
        Common common = new Common(context);
        self[0] = new Emulator(common, jadFile.toURI().toString());
        List<String> params = new ArrayList<>();
        params.add("--rms");
        params.add("memory");
        params.add("--appclassloader");
        params.add("delegating");
        for (String a : args) {
            params.add(a);
        }
        params.add(jadFile.getAbsolutePath());
        DeviceEntry device = new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false);
        common.initParams(params, device, J2SEDevice.class);
        common.initMIDlet(true);
        self[0].keepSuiteLoader();
        return self[0];
    }

    private static Map<String, String> props(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> readJad(File jad) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(jad.toPath(), StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                m.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return m;
    }

    private static void writeJar(File classes, File jar) throws IOException {
        Path root = classes.toPath();
        try (OutputStream fo = new FileOutputStream(jar); JarOutputStream out = new JarOutputStream(fo);
             Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(root.relativize(p).toString().replace(File.separatorChar, '/')));
                Files.copy(p, out);
                out.closeEntry();
            }
        }
    }

    /** Ends the running MIDlet (as the phone does) and starts the suite again; RMS is kept. */
    public void restart() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access != null && !(access.midlet instanceof Launcher)) {
            access.destroyApp(true);
        }
        common.initMIDlet(true);
        keepSuiteLoader();
    }

    private void keepSuiteLoader() {
        MIDlet m = midlet();
        if (m != null) {
            suiteLoader = m.getClass().getClassLoader();
        }
    }

    /** The running MIDlet, or null once it has ended. */
    public MIDlet midlet() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m instanceof Launcher ? null : m;
    }

    /** Whether the MIDlet has ended (the emulator shows its launcher again). */
    public boolean ended() {
        return midlet() == null;
    }

    private DisplayAccess displayAccess() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    /** The current screen of the running MIDlet. */
    public Displayable current() {
        DisplayAccess da = displayAccess();
        return da == null ? null : da.getCurrent();
    }

    /**
     * Runs r on the emulator's event thread and waits until it ran, and the events it queued
     * (a screen change is one) ran too.
     */
    public void onEventThread(Runnable r) throws InterruptedException {
        onEventThread(displayAccess(), r);
    }

    private void onEventThread(DisplayAccess da, Runnable r) throws InterruptedException {
        runOnce(da, r);
        runOnce(da, () -> { });
        runOnce(da, () -> { });
    }

    private void runOnce(DisplayAccess da, Runnable r) throws InterruptedException {
        if (da == null) {
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        da.getDisplay().callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!done.await(50, TimeUnit.MILLISECONDS)) {
            if (displayAccess() != da) {
                return; // the MIDlet ended, and its event thread with it
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("event thread did not answer");
            }
        }
    }

    /** Presses and releases a key (a raw key code, e.g. Canvas.KEY_NUM5 or a soft key -6). */
    public void key(int keyCode) throws InterruptedException {
        DisplayAccess da = displayAccess();
        da.keyPressed(keyCode);
        da.keyReleased(keyCode);
        onEventThread(da, () -> { });
    }

    /** Presses and releases the key of a game action (Canvas.UP, Canvas.FIRE, ...). */
    public void gameKey(int gameAction) throws InterruptedException {
        key(((Canvas) current()).getKeyCode(gameAction));
    }

    /** The labels of the commands on the current screen, in the order they were added. */
    public List<String> commands() throws Exception {
        List<String> labels = new ArrayList<>();
        for (Object c : commandObjects(current())) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    private static Vector<?> commandObjects(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(d);
    }

    /** Fires the command with this label on the current screen, as its soft key does. */
    public void command(String label) throws Exception {
        Displayable d = current();
        for (Object c : commandObjects(d)) {
            if (((Command) c).getLabel().equals(label)) {
                DisplayAccess da = displayAccess();
                onEventThread(da, () -> da.commandAction((Command) c, d));
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d + ": " + commands());
    }

    /** Paints the current screen into an image and returns its pixels (0xRRGGBB), row by row. */
    public int[] screen() throws InterruptedException {
        Displayable d = current();
        int w = d.getWidth();
        int h = d.getHeight();
        int[] rgb = new int[w * h];
        onEventThread(() -> {
            Image img = Image.createImage(w, h);
            Graphics g = img.getGraphics();
            displayAccess().paint(g);
            img.getRGB(rgb, 0, w, 0, 0, w, h);
        });
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    /**
     * The pixels the phone's display shows now (0xRRGGBB, row by row, the display's full width):
     * what the MIDlet's own paints left there, also where a paint redraws only what changed
     * (screen() instead paints the current screen once into a blank image). Empty before the first
     * paint.
     */
    public int[] displayed() {
        MutableImage image = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        if (image == null) {
            return new int[0];
        }
        // read from the AWT image itself: MutableImage.getRGB keeps returning its first snapshot
        int[] rgb = ((BufferedImage) ((J2SEMutableImage) image).getImage())
                .getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    /** Waits until the condition holds; fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Reads a field (also private or static) of a MIDlet-side object by name. */
    public static Object field(Object target, String name) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Loads a class as the suite sees it. The MIDlet class loader loads the stand-ins of stubs/ too,
     * so their state (an exit URI, listeners) is read through this, also after the MIDlet ended.
     */
    public Class<?> suiteClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, suiteLoader);
    }

    /** Calls a static method of a suite class (or stand-in) by name. */
    public Object call(String className, String method, Object... args) throws Exception {
        for (Method m : suiteClass(className).getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + method);
    }

    public String jadUrl() {
        return jadUrl;
    }
}
