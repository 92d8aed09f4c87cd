package unnamed;

/**
 * The licence acceptance reply; nothing of it is kept.
 */
public final class LicenseAcceptance {
}
