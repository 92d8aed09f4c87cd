package unnamed;

/** Receives the result of loading an item, or the failure to load it. */
public interface ItemLoadListener {

    /**
     * start and size are passed through as given; value is untyped.
     */
    public void onLoaded(ImageStore.Item item, int start, int size,
                         Object value);

    /**
     * Gets the exception that ended the load, with the item's start.
     */
    public void onFailed(ImageStore.Item item, int start, Exception e,
                         Row defaultValue);

}
