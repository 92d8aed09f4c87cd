/*
 * Plain holder for an array of channels currently in use.
 */
package unnamed;

public final class ActiveChannels {
	public Channel[] items;
}
