/*
 * A chain of key/value scopes. lookup walks from this scope through the parent links and returns
 * the value of the first matching key, or null if no scope has it.
 */
package unnamed;

public final class ChannelScope {
	public static final ChannelScope EMPTY;
	public String key;
	public String value;
	public ChannelScope parent;

	public ChannelScope(final ChannelScope parent, final String key, final String value) {
		this.parent = parent;
		this.key = key;
		this.value = value;
	}

	public final String lookup(final String s) {
		ChannelScope channelScope = this;
		// s.equals runs first, so a null s throws NullPointerException.
		while (!s.equals(channelScope.key)) {
			if ((channelScope = channelScope.parent) == null) {
				return null;
			}
		}
		return channelScope.value;
	}

	static {
		EMPTY = new ChannelScope(null, "", "");
	}
}
