/*
 * Posted through UiDispatcher, it runs under the owner's lock and ends scrolling once more than 5
 * seconds have passed since the last activity, repainting if a scroll target remains. While the
 * scroll offset is non-zero, it reposts itself for the remaining time.
 */
package unnamed;

/** Stops the list view's scrolling once 5 seconds have passed since
    the last activity; otherwise reschedules itself while scrolling. */
public final class ScrollTimer implements Runnable {

    private final ItemListView owner;

    private ScrollTimer(ItemListView owner) {
        this.owner = owner;
    }

    public final void run() {
        synchronized (owner) {
            long startTime = System.currentTimeMillis();
            long endTime;

            if ((endTime = ItemListView.lastActivityTime(owner) + 5000L) < startTime) {
                ItemListView.stopScroll(owner);
                if (ItemListView.getScrollTarget(owner) != null)
                    ItemListView.getView(owner).repaint();
            } else if (ItemListView.getScrollOffset(owner) != 0) {
                // The delay is the time left before the deadline, e.g. activity 2000 ms ago gives
                // 3000 ms.
                UiDispatcher.postDelayed(this, endTime - startTime);
            }
        }
    }

    public ScrollTimer(ItemListView owner, ListViewHelper marker) {
        this(owner);
    }
}
