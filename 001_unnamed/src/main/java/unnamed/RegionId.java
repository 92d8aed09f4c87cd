package unnamed;

/**
 * The region id reply; nothing of it is kept.
 */
public final class RegionId {
}
