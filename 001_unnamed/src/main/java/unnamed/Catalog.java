package unnamed;

/**
 * The <catalog> element of an MCD; nothing of it is kept.
 */
public final class Catalog {
}
