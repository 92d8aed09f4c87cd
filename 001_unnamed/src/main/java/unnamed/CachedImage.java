package unnamed;

import javax.microedition.lcdui.Image;

/** LazyImage that loads its Image from a resource path. Instances are
    cached by path. */
public final class CachedImage extends LazyImage {

    private static java.util.Hashtable cache = new java.util.Hashtable();
    public String url;

    private CachedImage(String url) {
        super();
        this.url = url;
    }

    /** Returns the cached instance for the given path, creating and
        caching one if needed.
        @param  url  The location of the Image to load.
        @return The LazyImage for the path, or null if the path is null. */
    public static LazyImage fromUrl(String url) {
        // A null path gives null and is never stored in the table.
        if (url == null)
            return null;

        // Entries are never removed. Every caller with the same path shares one instance and its
        // loaded image.
        if (cache.containsKey(url))
            return (LazyImage)cache.get(url);

        CachedImage ret = new CachedImage(url);
        cache.put(url, ret);
        return ret;
    }

    /** Loads the Image from the path given on construction, if not
        loaded yet. Failures are ignored. */
    public final void load() {
        // A loaded image is kept, so repeat calls do nothing.
        if (image != null)
            return;

        try {
            if (url == null)
                return;

            // If this throws, image stays null and width and height are unchanged. A later call
            // tries again.
            image = Image.createImage(url);
            width = image.getWidth();
            height = image.getHeight();
        } catch (Exception ex) {}
    }
}
