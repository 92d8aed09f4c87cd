package unnamed;

/**
 * The location agreement reply; nothing of it is kept.
 */
public final class LocationAgreement {
}
