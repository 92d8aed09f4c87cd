package unnamed;

/**
 * A stream of a lineup detail: its bit rate, locator and lifetime.
 */
public final class ContentUrl {
    public int bitRate;
    public String url;
    public int lifetime;
}
