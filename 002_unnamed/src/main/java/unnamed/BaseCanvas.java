/*
 * Base for the app's full-screen canvases. It supplies a one-shot timer that re-arms itself before
 * each onTimer callback, and it paints through an offscreen image on devices without double
 * buffering. It also sets up softkey commands that commandAction dispatches to overridable on*
 * hooks, and it tracks idle and deadline times. Repaints requested through repaintDeferred while a
 * busy bracket is open are counted and replaced by one repaint when the outermost endBusy closes
 * it. Subclasses supply paintContent and onTimer and pair startTimer with cancelTimer in their
 * show and hide callbacks.
 */
package unnamed;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import tonemaker.Tn;

public abstract
class BaseCanvas extends Canvas implements CommandListener
{
    private Timer timer = null;
    /**
     * Delay in milliseconds before each timer tick; startTimer overwrites it, and every
     * rescheduled task reads the current value.
     */
    public int refreshInterval = 500;
    public MixSettings settings = new MixSettings();
    private Image offscreenImage = null;
    private Graphics offscreenGraphics = null;
    private Command backCommand = null;
    private Command actionCommand = null;
    /**
     * Shared by every canvas: the first constructor creates it and later ones reuse it.
     */
    public static Command doneCommand = null;
    public boolean busy = false;
    /**
     * Time in milliseconds of the last recorded input, or 0 when no idle check is pending;
     * checkIdle ignores values of 0 or less.
     */
    public long lastInputTime = 0;
    /**
     * Multiplier on a 500 ms idle limit; with 1, checkIdle clears busy once more than 500 ms have
     * passed since recordInput.
     */
    public int idleTimeoutFactor = 1;
    /**
     * Time in milliseconds of the last setBusy(true), or 0 when no deadline is running;
     * checkDeadline measures Tn.timeoutMs from it.
     */
    public long deadline = 0;
    public Tn app = null;
    public static String advancedLabel = "Advanced";
    /**
     * Nesting depth of beginBusy/endBusy brackets; repaints requested while it is above zero are
     * held in pendingRepaints.
     */
    public int busyDepth = 0;
    public int pendingRepaints = 0;

    public
    BaseCanvas( Tn app )
    {
        super();
        this.app = app;
        // Each canvas is its own listener, so every command added to it reaches commandAction.
        this.setCommandListener( this );

        if ( doneCommand == null )
        {
            doneCommand = new Command( "Done", Command.OK, 1 );
        }
    }

    /**
     * Replaces any running timer so only one chain of ticks exists; the first tick fires after
     * delay milliseconds.
     */
    public final synchronized void startTimer(int delay) {
        if (this.timer != null) {
            cancelTimer();
        }
        this.timer = new Timer();
        this.refreshInterval = delay;
        scheduleTimerTask();
    }

    private synchronized void scheduleTimerTask() {
        // Captures the timer this task belongs to, so a task left over from a cancelled or
        // replaced timer sees a different timer and does nothing.
        final Timer owner = this.timer;
        TimerTask t = new TimerTask() {
            public final void run() {
                synchronized (BaseCanvas.this) {
                    if (BaseCanvas.this.timer != owner) {
                        return;
                    }
                    // The next tick is scheduled before onTimer runs, so the chain keeps going
                    // even if onTimer throws; onTimer itself runs after the lock is released.
                    fireTimerTask(BaseCanvas.this);
                }
                onTimer();
            }
        };
        // A single one-shot schedule; repetition comes only from each run scheduling the next one.
        this.timer.schedule(t, this.refreshInterval);
    }

    public final synchronized void cancelTimer() {
        if (this.timer != null) {
            // Timer.cancel discards tasks not yet run, and nulling the field makes a task that is
            // already running fail its owner check and skip the reschedule.
            this.timer.cancel();
            this.timer = null;
        }
    }

    public abstract void onTimer();

    public final void requestRepaint() {
        repaint();
    }

    // Draws through an offscreen image when the canvas is not double buffered
    public void paint(final Graphics g) {
        int width = getWidth();
        int height = getHeight();

        if (isDoubleBuffered()) {
            paintContent(g);
        } else {
            // Created once at the size the canvas has on its first paint, then reused for every
            // frame.
            if (offscreenImage == null) {
                offscreenImage = Image.createImage(getWidth(), getHeight());
                offscreenGraphics = offscreenImage.getGraphics();
            }
            paintContent(offscreenGraphics);
            // The finished frame is copied to the screen in one draw, so the screen never shows a
            // half-painted frame.
            g.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawImage(Graphics p, Image img, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        p.drawImage(img, x, y, anchor);
    }

    public static void drawFrame(Graphics p, Image src, int rx, int ry, int frame, int frameCount, int anchor) {
        if (src == null) {
            return;
        }
        // Frames sit side by side in one strip of equal width: a 120-pixel image with frameCount 4
        // gives 30-pixel frames, and frame 2 is copied from x = 60.
        int w = src.getWidth() / frameCount;
        p.drawRegion(src, frame * w, 0, w, src.getHeight(), Sprite.TRANS_NONE, rx, ry, anchor);
    }

    public static void drawImageRegion(Graphics p, Image img, int xSrc, int ySrc, int width, int height, int xDest, int yDest, int anchor) {
        // Any exception from drawRegion, for example a region reaching outside the image, is
        // dropped and nothing is drawn.
        try {
            if (img == null) {
                return;
            }
            p.drawRegion(img, xSrc, ySrc, width, height, 0, xDest, yDest, anchor);
        } catch (Exception ignored) {
        }
    }

    public final void drawBackground(Graphics g) {
        // Falls back to a solid light blue fill when the shared background image is absent.
        if (Tn.emptyScreenImage != null) {
            drawImage(g, Tn.emptyScreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor( 0x8d, 0xaf, 0xcf );
            g.fillRect( 0, 0, this.getWidth(), this.getHeight() );
        }
    }

    /**
     * Draws one frame onto g, which paint passes as either the screen or the offscreen buffer.
     */
    public abstract int paintContent( Graphics g );

    /**
     * Back, Cancel and the left command share the backCommand slot, so adding one removes the
     * other and only one of them is present at a time.
     */
    public final void addBackCommand()
    {
        if ( this.backCommand != null )
        {
            this.removeCommand( this.backCommand );
        }

        this.backCommand = new Command( "Back", Command.EXIT, 1 );
        this.addCommand( this.backCommand );
    }

    public final void addCancelCommand()
    {
        if ( this.backCommand != null )
        {
            this.removeCommand( this.backCommand );
        }

        this.backCommand = new Command( "Cancel", Command.CANCEL, 1 );
        this.addCommand( this.backCommand );
    }

    /**
     * Shares the actionCommand slot with Ok and Tempo; with Tn.altSkin the label is a single
     * blank.
     */
    public final void addSelectCommand()
    {
        if ( this.actionCommand != null )
        {
            this.removeCommand( this.actionCommand );
        }

        if ( Tn.altSkin )
        {
            this.actionCommand = new Command( " ", Command.OK, 0 );
        }
        else
        {
            this.actionCommand = new Command( "Select", Command.OK, 0 );
        }

        this.addCommand( this.actionCommand );
    }

    public final void addOkCommand()
    {
        if ( this.actionCommand != null )
        {
            this.removeCommand( this.actionCommand );
        }

        if ( Tn.altSkin )
        {
            this.actionCommand = new Command( " ", Command.OK, 0 );
        }
        else
        {
            this.actionCommand = new Command( "Ok", Command.OK, 0 );
        }

        this.addCommand( this.actionCommand );
    }

    /**
     * Takes over the backCommand slot. With the advancedLabel label, commandAction reaches
     * onAdvanced before its back check; with altSkin and no swap the label is blank, so the
     * command is treated as back and calls onBack. It is typed OK under swapSoftkeys and CANCEL
     * otherwise.
     */
    public final void addLeftCommand()
    {
        if ( Tn.swapSoftkeys )
        {
            if ( this.backCommand != null )
            {
                this.removeCommand( this.backCommand );
            }

            this.backCommand = new Command( advancedLabel, Command.OK, 0 );
        }
        else
        {
            if ( this.backCommand != null )
            {
                this.removeCommand( this.backCommand );
            }

            if ( Tn.altSkin )
            {
                this.backCommand = new Command( " ", Command.CANCEL, 0 );
            }
            else
            {
                this.backCommand = new Command( advancedLabel, Command.CANCEL, 0 );
            }
        }

        this.addCommand( this.backCommand );
    }

    /**
     * Under swapSoftkeys the type is SCREEN when pause is supported and CANCEL otherwise; without
     * the swap it is OK. commandAction routes it by its "Tempo" label to onTempo in every case.
     */
    public final void addTempoCommand()
    {
        if ( this.actionCommand != null )
        {
            this.removeCommand( this.actionCommand );
        }

        String label = "Tempo";

        if ( Tn.swapSoftkeys )
        {
            if ( Tn.pauseSupported )
            {
                this.actionCommand = new Command( label, Command.SCREEN, 0 );
            }
            else
            {
                this.actionCommand = new Command( label, Command.CANCEL, 0 );
            }

            this.addCommand( this.actionCommand );
        }
        else
        {
            this.actionCommand = new Command( label, Command.OK, 0 );
        }

        this.addCommand( this.actionCommand );
    }

    /**
     * Empty hooks that commandAction and handleKey call; subclasses override the ones they need.
     */
    public void onSave()
    {
    }

    public void onBack()
    {
    }

    public void onAction()
    {
    }

    public void onHelp()
    {
    }

    public void onCancel()
    {
    }

    public void onAdvanced()
    {
    }

    public void onTempo()
    {
    }

    public void keyPressed( int keyCode )
    {
        this.handleKey( keyCode );
    }

    /**
     * Returns 1 when the key was consumed and 0 otherwise; the codes -8, 0xff and 'P' all act as
     * back, followed by a deferred repaint.
     */
    public int handleKey( int keyCode )
    {
        if ( keyCode == -8 || keyCode == 0xff )
        {
            this.onBack();
            this.repaintDeferred();
            return 1;
        }

        if ( keyCode == 'P' )
        {
            this.onBack();
            this.repaintDeferred();
            return 1;
        }

        return 0;
    }

    public void commandAction( Command c, Displayable d )
    {
        // The order of tests matters: a STOP-typed command goes to onHelp whatever its label, and
        // label matches are all tested before the command is compared with the back and action
        // slots.
        if ( c.getCommandType() == Command.STOP )
        {
            this.onHelp();
            return;
        }

        if ( c.getLabel() == "Save" )
        {
            this.onSave();
            return;
        }

        if ( c.getLabel() == advancedLabel )
        {
            this.onAdvanced();
            return;
        }

        if ( c.getLabel() == "Tempo" )
        {
            this.onTempo();
        }
        else
        {
            if ( c.getLabel() == "OK" || c.getLabel() == "Done" )
            {
                this.onAction();
            }
            else
            {
                // A "New Mix" command does nothing here.
                if ( c.getLabel() == "New Mix" )
                {
                }
                else
                {
                    if ( c == this.backCommand )
                    {
                        // On the title screen with pause support, back bypasses the busy bracket.
                        if ( Tn.pauseSupported && Tn.currentScreen == this.app.titleScreen )
                        {
                            this.onBack();
                        }
                        else
                        {
                            // Repaints requested by onCancel or onBack are held until endBusy and
                            // then drawn once; the "Cancel" label picks onCancel and any other
                            // label onBack.
                            this.beginBusy();
                            {
                                if ( c.getLabel() == "Cancel" )
                                {
                                    this.onCancel();
                                }
                                else
                                {
                                    this.onBack();
                                }
                            }
                            this.endBusy();
                        }
                    }
                    else
                    {
                        if ( c == this.actionCommand )
                        {
                            this.onAction();
                        }
                    }
                }
            }
        }
    }

    public final void recordInput()
    {
        // Starts idle timing and, through resetDeadline, clears any deadline and busy state.
        lastInputTime = ( new Date() ).getTime();
        this.resetDeadline();
    }

    public final boolean checkIdle()
    {
        long now;
        long delta;

        if ( this.checkDeadline() == true )
        {
            return true;
        }

        if ( this.lastInputTime <= 0 )
        {
            return false;
        }

        now = ( new Date() ).getTime();
        delta = now - this.lastInputTime;

        // Example: input at t = 10000 ms with a factor of 2 restamps Tn.startTime, stops idle
        // timing and clears busy on the first check after t = 11000.
        if ( delta > ( this.idleTimeoutFactor * 500 ) )
        {
            Tn.startTime = ( new Date() ).getTime();
            this.lastInputTime = 0;
            this.setBusy( false );
        }

        return false;
    }

    public void onIdle() {}

    public final boolean checkDeadline()
    {
        long now;
        long delta;

        if ( this.deadline <= 0 )
        {
            return false;
        }

        now = ( new Date() ).getTime();
        delta = now - this.deadline;

        // Fires onIdle once when more than Tn.timeoutMs has passed since setBusy(true); clearing
        // deadline stops it firing again until the next setBusy(true).
        if ( delta > ( Tn.timeoutMs ) )
        {
            this.onIdle();
            this.deadline = 0;
            return false;
        }

        return false;
    }

    public final void resetDeadline()
    {
        this.deadline = 0;
        // Clearing busy also repaints synchronously through setBusy.
        this.setBusy( false );
    }

    public static boolean
    isSupported()
    {
        return true;
    }

    public static boolean
    isReady()
    {
        return true;
    }

    public final void setBusy( boolean value )
    {
        // Going busy starts the deadline clock and stops idle timing, and leaving busy clears the
        // deadline. In both cases a repaint is requested (held back inside a busy bracket) and
        // serviceRepaints then runs.
        this.busy = value;

        if ( value == true )
        {
            this.lastInputTime = 0;
            this.deadline = ( new Date() ).getTime();
        }
        else
        {
            this.deadline = 0;
        }

        this.repaintDeferred();
        this.flushRepaints();
    }

    public final void beginBusy()
    {
        this.busyDepth++;
    }

    public final void endBusy()
    {
        // Only the outermost close repaints, and only once, however many repaints were requested
        // inside the bracket.
        this.busyDepth--;

        if ( this.busyDepth == 0 && this.pendingRepaints > 0 )
        {
            this.pendingRepaints = 0;
            this.repaint();
        }
    }

    public final void repaintDeferred()
    {
        if ( this.busyDepth > 0 )
        {
            this.pendingRepaints++;
        }
        else
        {
            this.repaint();
        }
    }

    public final void flushRepaints()
    {
        // Blocks until pending repaints have been painted.
        this.serviceRepaints();
    }

    public final void removeCommands()
    {
        // Only the two slot commands are removed; the shared doneCommand is left alone.
        if ( this.backCommand != null )
        {
            this.removeCommand( this.backCommand );
        }

        if ( this.actionCommand != null )
        {
            this.removeCommand( this.actionCommand );
        }
    }

    public final void drawDebugOverlay( Graphics g )
    {
        // Draws only when verbose logging is on and a message exists, as red text on an 8-pixel
        // black strip at the top; the clip is reset first, so the strip covers the full width
        // whatever clip the caller left.
        if ( !Tn.verboseLog || Tn.lastMessage == null )
        {
            return;
        }

        g.setClip( 0, 0, this.getWidth(), this.getHeight() );
        g.setColor( 0x00, 0x00, 0x00 );
        g.fillRect( 0, 0, this.getWidth(), 8 );
        g.setColor( 0xff, 0x37, 0x37 );
        Tn.smallFont.drawText( g, Tn.lastMessage, 0, 0, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Schedules the next tick on the canvas's current timer; the timer task calls it while holding
     * the canvas lock.
     */
    public static void fireTimerTask( BaseCanvas canvas ) {
        canvas.scheduleTimerTask();
    }
};
