package unnamed;

/**
 * The licence configuration reply; nothing of it is kept.
 */
public final class LicenseConfig {
}
