package unnamed;

public class PageWidget extends GridPanel
{
    public String pageUrl;

    public PageWidget(String url)
    {
        pageUrl = url;
    }

    public final void setup(StringSpan block) {}
    public final void applyContent(StringSpan block) {}
    public final void appendContent(StringSpan block, Widget parent, int maxWidth, int maxHeight) {}
    public final void setBatchMode(boolean on) {}
    public final void applyData(StringSpan block) {}
    public final void applyResponse(StringSpan block, int offset, int cacheId) {}
    public final void reset() {}
    public final void setLookup(LookupTables lookup) {}
    public final String getPageUrl() { return ""; }
    public final void setPageTitle(String title) {}
    public final boolean hasPendingLoad() { return false; }
    public final void loadPage() {}
    public final void showPage() {}
    public final void finishPage() {}
    public final void applyEvent(int event) {}
    public static String getUpgradeUrl() { return null; }
    public static void releaseAll() {}
}
