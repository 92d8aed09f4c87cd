/*
 * Plain data holder for an array of Channel objects.
 */
package unnamed;

public final class ChannelArray {
	public Channel[] channels;
}
