package unnamed;

/**
 * Part of an McdDocument; it carries nothing.
 */
public final class Bookmark {
}
