package unnamed;

/**
 * The current-location reply; nothing of it is kept.
 */
public final class CurrentLocationResponse {
}
