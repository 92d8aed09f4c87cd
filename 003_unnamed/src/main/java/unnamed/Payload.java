/*
 * Passes the fixed code 1 and the given length to StreamItem.
 */
package unnamed;

import java.io.IOException;

public final class Payload extends StreamItem
{
	public Payload(int length) throws IOException
	{
		super(1, length);
	}
};

// vim:et:ts=3:sw=3:nosi:ai
