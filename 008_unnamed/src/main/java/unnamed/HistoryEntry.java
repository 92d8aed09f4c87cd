package unnamed;

/**
 * A page left behind: its title, its URL, its session value and refresh interval, and while memory
 * allows, its body (lookup), so it can come back without a reload.
 */
public final class HistoryEntry
{
    public String title;
    public String url;
    public LookupTables lookup;
    public int ttl;
    public int refreshMs;

    public HistoryEntry(String title, String url, LookupTables lookup)
    {
        this.title = title;
        this.url = url;
        this.lookup = lookup;
    }

    public final boolean isReady()
    {
        return null != lookup;
    }

    /**
     * Gives up the body to free memory; the page is then reloaded by URL.
     */
    public final void release()
    {
        lookup = null;
    }

    /**
     * Called on the entry a reload replaces: its body is not kept.
     */
    public final void discardBody()
    {
        lookup = null;
    }
}
