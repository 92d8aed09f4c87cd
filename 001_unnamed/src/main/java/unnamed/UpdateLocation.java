package unnamed;

/**
 * The update-location reply; nothing of it is kept.
 */
public final class UpdateLocation {
}
