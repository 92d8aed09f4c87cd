package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet template: the subclass gives the settings (loadModel), the controller and the root
 * screen, the request sent before the controller starts. startApp loads the settings, opens the
 * stored preferences, starts the dispatcher and the memory monitor, puts the controller's canvas
 * on the display and hands the root screen to the controller.
 */
public abstract class AppMidlet extends MIDlet {
    public static AppMidlet instance;
    public Display display;
    public PersistentConfig model;
    public BaseScreen controller;
    public MediaScreen screen;

    public abstract PersistentConfig loadModel() throws IOException;

    public abstract BaseScreen createController(PersistentConfig model);

    public abstract HttpHeaderSetup createRootScreen();

    protected void startApp() throws MIDletStateChangeException {
        if (screen != null) {
            display.setCurrent(MediaScreen.getDisplayable(screen));
            return;
        }
        instance = this;
        display = Display.getDisplay(this);
        UiDispatcher.init(display);
        try {
            model = loadModel();
            model.openStorage();
        } catch (Exception e) {
            throw new MIDletStateChangeException(e.toString());
        }
        MemoryMonitor.start();
        HttpHeaderSetup root = createRootScreen();
        controller = createController(model);
        screen = new MediaScreen(display, controller);
        display.setCurrent(MediaScreen.getDisplayable(screen));
        display.callSerially(new SizeRefreshRunnable(screen));
        controller.onEvent(root);
    }

    protected void pauseApp() {
        if (controller != null) {
            controller.onPause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        MemoryMonitor.stop();
        if (screen != null) {
            MediaScreen.getPlayer(screen).shutdown();
        }
        if (controller != null && controller.screenListener != null) {
            controller.screenListener.stop();
        }
        UiDispatcher.shutdown();
        try {
            if (model != null) {
                model.closeStorage();
            }
        } catch (IOException e) {
            // the MIDlet ends anyway
        }
    }

    /**
     * Ends the MIDlet as the phone would.
     */
    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
