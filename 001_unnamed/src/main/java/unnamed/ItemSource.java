package unnamed;

/** Supplies a row and a count to the list view while drawing. */
public interface ItemSource {

    /**
     * drawItem draws a span when this is non-null, else a plain cell.
     */
    public Row getItem();

    /**
     * drawItem takes this as the next index, so it must grow to end its loop.
     */
    public int getCount();

}
