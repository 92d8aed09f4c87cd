/*
 * Plain data holder pairing a name with an href string.
 */
package unnamed;

public final class ChannelEntry {
	public String name;
	public String href;
}
