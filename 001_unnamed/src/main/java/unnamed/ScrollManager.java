package unnamed;

import java.util.Vector;

/**
 * The root of a page: a vertical panel with a name for the reports. Widgets that animate (scrolling
 * text) register here; while any is registered and the page is shown, they are repainted every
 * 100 ms.
 */
public class ScrollManager extends LayoutPanel implements Runnable {
    public String value;
    private final Vector animated = new Vector();
    private boolean shown;
    private boolean scheduled;

    public ScrollManager(String value) {
        this.value = value;
    }

    public final ScrollManager getContainer() {
        return this;
    }

    public final boolean isRegistered(Widget widget) {
        return animated.contains(widget);
    }

    public final void register(Widget widget) {
        if (!animated.contains(widget)) {
            animated.addElement(widget);
        }
        schedule();
    }

    public final void unregister(Widget widget) {
        animated.removeElement(widget);
    }

    public void onShow() {
        shown = true;
        super.onShow();
        schedule();
    }

    public void onHide() {
        shown = false;
        super.onHide();
    }

    private synchronized void schedule() {
        if (!scheduled && shown && !animated.isEmpty()) {
            scheduled = UiDispatcher.postDelayed(this, 100L);
        }
    }

    public final void run() {
        synchronized (this) {
            scheduled = false;
        }
        if (!shown) {
            return;
        }
        for (int i = 0; i < animated.size(); i++) {
            ((Widget) animated.elementAt(i)).repaint();
        }
        schedule();
    }
}
