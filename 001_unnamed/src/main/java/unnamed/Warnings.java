package unnamed;

/**
 * The break timer configuration reply; nothing of it is kept.
 */
public final class Warnings {
}
