package unnamed;

import java.util.Hashtable;

/**
 * Server pages that do not change during a run (the JS... help pages), by URL. Wiped when the
 * device identity or the server changes.
 */
public final class UrlFileCache {
    private final Hashtable pages = new Hashtable();

    public String get(String url) {
        return (String) pages.get(url);
    }

    public void put(String url, String page) {
        pages.put(url, page);
    }

    public void clear() {
        pages.clear();
    }
}
