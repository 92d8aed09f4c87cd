import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game. It sets instance before the canvas is built (the canvas reads
 * its application properties through it) and runs the canvas's game loop on its own thread.
 */
public final class GloftPSDKd extends MIDlet {

    public static GloftPSDKd instance;

    private SudokuCanvas canvas;
    private boolean destroyed;

    public GloftPSDKd() {
        instance = this;
    }

    /** Starts the game, or, back from a pause, shows it again. */
    protected void startApp() {
        if (canvas != null) {
            canvas.showNotify();
            return;
        }
        canvas = new SudokuCanvas();
        new Thread(canvas).start();
    }

    /** Sent to the background, the game is hidden: it pauses and its sound stops. */
    protected void pauseApp() {
        canvas.hideNotify();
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
