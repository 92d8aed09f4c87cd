package unnamed;

/**
 * refreshInterval and refreshSegment are not set by the constructor and start at 0. hasBody turns
 * false after clearBody.
 */
public final class ListEntry {

    public int refreshInterval;

    public String title;
    public String url;
    public int refreshSegment;

    public Registry body;

    public ListEntry(String aTitle, String aUrl, Registry aBody) {
        title = aTitle;
        url = aUrl;
        body = aBody;
    }

    public final void clearBody() {
        body = null;
    }

    public final boolean hasBody() {
        return (null != body);
    }
}
