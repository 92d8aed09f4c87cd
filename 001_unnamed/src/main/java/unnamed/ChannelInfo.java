package unnamed;

/**
 * An entry of a ChannelList; it carries nothing.
 */
public final class ChannelInfo {
}
