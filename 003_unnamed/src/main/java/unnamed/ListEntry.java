package unnamed;

/**
 * limit and count are not set by the constructor and start at 0. hasHandler turns false after
 * clearHandler.
 */
public final class ListEntry {

    public int limit;

    public String url;
    public String title;
    public int count;

    public Registry handler;

    public ListEntry(String aUrl, String aTitle, Registry aHandler) {
        url = aUrl;
        title = aTitle;
        handler = aHandler;
    }

    public final void clearHandler() {
        handler = null;
    }

    public final boolean hasHandler() {
        return (null != handler);
    }
}
