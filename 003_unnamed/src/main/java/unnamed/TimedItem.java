package unnamed;

/**
 * A widget entry with a countdown.
 */
public final class TimedItem {

    public Widget item;
    public int remaining;
    public int slot;
    public boolean repeating;


    public TimedItem(Widget wid, int aSlot, int aCount, boolean periodic) {
        item = wid;
        slot = aSlot;
        remaining = aCount;
        repeating = periodic;
    }

    /**
     * Counts down by delta; returns true once the time is up.
     */
    public final boolean tick(int delta) {
        // remaining may go below zero. Example: 300, tick(200) gives 100 and false; another
        // tick(200) gives -100 and true.
        remaining -= delta;
        return (remaining <= 0);
    }
}
