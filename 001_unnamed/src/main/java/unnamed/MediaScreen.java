/*
 * Puts one page at a time on a canvas, turns device keys into the codes widgets read, and sets up
 * the video player from ConfigLoader values when built. show swaps pages through the
 * ScreenContainer and asks for a full repaint. keyPressed forwards each translated key to that
 * container and then repaints again. The newest instance is published in the static current, so
 * other code can reach the canvas and player through it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Hosts the pages on one canvas and owns the player thread. Keys reach the shown page as the
 * widgets expect them: the soft keys as their key codes, the arrows as 'U', 'D', 'L', 'R' and
 * select as '+'.
 */
public final class MediaScreen implements ContainerListener {
    public static MediaScreen current;
    public final Display display;
    public final FadeBase canvas;
    private final ScreenContainer view;
    private final BaseScreen screen;
    private final MediaPlayerListener player;
    private ScrollManager page;

    public MediaScreen(Display display, BaseScreen screen) {
        // Set first, so current always points at the latest screen built.
        current = this;
        this.display = display;
        this.screen = screen;
        this.view = new ScreenContainer(this);
        // A non-empty canvasClass picks FadingCanvasPainter; a null or empty one picks the plain
        // FadeBase.
        this.canvas = ConfigLoader.canvasClass != null && ConfigLoader.canvasClass.length() > 0
                ? new FadingCanvasPainter(this, null) : new FadeBase(this, null);
        this.player = new MediaPlayerListener(this, display, canvas);
        PlayerThread.setMicrocode(ConfigLoader.videoMicrocode);
        player.hideVideoOnClose = ConfigLoader.mediaHideOnClose;
        player.baseOffsetY = ConfigLoader.videoOffsetY;
        player.setVolume(ConfigLoader.volume);
        // A configured size of zero or less falls back to the canvas size, so canvasWidth 0 on a
        // 176-pixel-wide canvas gives a maximum width of 176.
        player.setMaxSize(ConfigLoader.canvasWidth > 0 ? ConfigLoader.canvasWidth : canvas.getWidth(),
                ConfigLoader.canvasHeight > 0 ? ConfigLoader.canvasHeight : canvas.getHeight());
    }

    public static ScreenContainer getView(MediaScreen s) {
        return s.view;
    }

    public static Canvas getDisplayable(MediaScreen s) {
        return s.canvas;
    }

    public static BaseScreen getScreen(MediaScreen s) {
        return s.screen;
    }

    public static MediaPlayerListener getPlayer(MediaScreen s) {
        return s.player;
    }

    /**
     * Replaces the shown page; the change is reported with both page names.
     */
    public final void show(ScrollManager next) {
        // The first call reports null as the previous name, because no page has been shown yet.
        ReportLog.reportScreenChange(page != null ? page.value : null, next.value);
        if (page != null) {
            page.onHide();
        }
        page = next;
        view.setChild(next);
        // The page is sized to the whole canvas before onShow, so it is laid out at that size when
        // it appears.
        next.setSize(canvas.getWidth(), canvas.getHeight());
        next.onShow();
        onInvalidate();
    }

    public final ScrollManager getPage() {
        return page;
    }

    public final void onInvalidate() {
        canvas.requestRepaint(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public final void onResize(int x, int y, int width, int height) {
        // Only the given rectangle is repainted; unlike onInvalidate, this does not cover the
        // whole canvas.
        canvas.requestRepaint(x, y, width, height);
    }

    public final void keyPressed(int keyCode, Canvas source) {
        if (page == null) {
            return;
        }
        int code = keyCode;
        // Soft keys skip the game-action lookup and reach the page as their raw codes. Any other
        // key with no matching game action is also passed through unchanged.
        if (keyCode != ConfigLoader.softKeyLeft && keyCode != ConfigLoader.softKeyRight) {
            switch (source.getGameAction(keyCode)) {
                case Canvas.UP:
                    code = 'U';
                    break;
                case Canvas.DOWN:
                    code = 'D';
                    break;
                case Canvas.LEFT:
                    code = 'L';
                    break;
                case Canvas.RIGHT:
                    code = 'R';
                    break;
                case Canvas.FIRE:
                    code = '+';
                    break;
            }
        }
        view.handleKey(code);
        // Every key ends in a full repaint, even one that no widget used.
        onInvalidate();
    }
}
