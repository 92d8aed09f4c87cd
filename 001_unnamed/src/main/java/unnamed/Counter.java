package unnamed;

/**
 * The find-resource reply; nothing of it is kept.
 */
public final class Counter {
}
