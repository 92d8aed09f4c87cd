package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas of the MediaScreen. Repaint requests are gathered: each one grows the saved rectangle
 * and queues this runnable on the UI thread, and only the last queued run draws the view into the
 * offscreen snapshot and repaints. paint copies the snapshot to the screen.
 */
public class FadeBase extends Canvas implements Runnable {
    public final MediaScreen screen;
    public int pending;
    public int savedX;
    public int savedY;
    public int savedW;
    public int savedH;
    public Graphics snapshot;
    private Image buffer;

    public FadeBase(MediaScreen screen, SizeRefreshRunnable marker) {
        this.screen = screen;
        setFullScreenMode(ConfigLoader.fullscreenOn);
        createBuffer(getWidth(), getHeight());
    }

    private void createBuffer(int w, int h) {
        if (w > 0 && h > 0) {
            buffer = Image.createImage(w, h);
            snapshot = buffer.getGraphics();
        }
    }

    protected void sizeChanged(int w, int h) {
        createBuffer(w, h);
        requestRepaint(0, 0, w, h);
    }

    public final void requestRepaint(int x, int y, int w, int h) {
        synchronized (this) {
            if (pending == 0) {
                savedX = x;
                savedY = y;
                savedW = w;
                savedH = h;
            } else {
                int right = Math.max(savedX + savedW, x + w);
                int bottom = Math.max(savedY + savedH, y + h);
                savedX = Math.min(savedX, x);
                savedY = Math.min(savedY, y);
                savedW = right - savedX;
                savedH = bottom - savedY;
            }
            pending++;
        }
        screen.display.callSerially(this);
    }

    public void run() {
        int x;
        int y;
        int w;
        int h;
        synchronized (this) {
            if (--pending > 0) {
                return;
            }
            x = savedX;
            y = savedY;
            w = savedW;
            h = savedH;
        }
        drawFaded(x, y, w, h, snapshot);
        repaint(x, y, w, h);
    }

    /**
     * Draws the view's part in the rectangle on g: the background, then the page.
     */
    public final void drawFaded(int x, int y, int w, int h, Graphics g) {
        g.setClip(x, y, w, h);
        g.setColor(0x000000);
        g.fillRect(x, y, w, h);
        MediaScreen.getView(screen).paint(g);
    }

    protected void paint(Graphics g) {
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void keyPressed(int keyCode) {
        screen.keyPressed(keyCode, this);
    }

    protected void keyRepeated(int keyCode) {
        screen.keyPressed(keyCode, this);
    }

    protected void showNotify() {
        MediaScreen.getScreen(screen).onShow();
    }

    protected void hideNotify() {
        MediaScreen.getScreen(screen).onHide();
    }
}
