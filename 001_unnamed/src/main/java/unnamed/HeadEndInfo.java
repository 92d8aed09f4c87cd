package unnamed;

/**
 * One head end of the head-end reply; nothing of it is kept.
 */
public final class HeadEndInfo {
}
