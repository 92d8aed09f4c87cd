package unnamed;

/**
 * The head-end reply; nothing of it is kept.
 */
public final class Bitmap {
}
