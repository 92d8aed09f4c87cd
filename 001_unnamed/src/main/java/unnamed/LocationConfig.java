package unnamed;

/**
 * The location service configuration reply; nothing of it is kept.
 */
public final class LocationConfig {
}
