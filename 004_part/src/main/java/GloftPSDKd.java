import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game. It sets instance before the canvas is built (the canvas reads
 * its application properties through it) and runs the canvas's game loop on its own thread.
 */
public final class GloftPSDKd extends MIDlet {

    public static GloftPSDKd instance;

    private boolean started;
    private boolean destroyed;

    public GloftPSDKd() {
        instance = this;
    }

    protected void startApp() {
        // startApp also runs when the MIDlet comes back from a pause; the game starts only once.
        if (started)
            return;
        started = true;
        new Thread(new SudokuCanvas()).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        destroyed = true;
        SudokuCanvas.state = -1;
    }

    /**
     * Ends the game. Called while the loop still runs (from paint), it only ends the loop; the
     * loop then releases the game and calls this again, which ends the MIDlet.
     */
    public static void quitApp() {
        if (SudokuCanvas.state != -1) {
            SudokuCanvas.state = -1;
            return;
        }
        if (!instance.destroyed) {
            instance.destroyed = true;
            instance.notifyDestroyed();
        }
    }
}
