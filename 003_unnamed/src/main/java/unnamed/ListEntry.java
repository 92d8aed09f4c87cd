package unnamed;

/**
 * limit and count are not set by the constructor and start at 0. hasHandler turns false after
 * clearHandler.
 */
public final class ListEntry {

    public int limit;

    public String title;
    public String url;
    public int count;

    public Registry handler;

    public ListEntry(String aTitle, String aUrl, Registry aHandler) {
        title = aTitle;
        url = aUrl;
        handler = aHandler;
    }

    public final void clearHandler() {
        handler = null;
    }

    public final boolean hasHandler() {
        return (null != handler);
    }
}
