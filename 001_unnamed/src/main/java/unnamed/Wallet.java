package unnamed;

/**
 * The end-session reply; it carries nothing.
 */
public final class Wallet {
}
