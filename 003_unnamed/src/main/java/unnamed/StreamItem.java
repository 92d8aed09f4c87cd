/*
 * A Node of kind 5 carrying an item type. The two-argument constructor also calls
 * BufferPool.readByte, which may throw IOException, and counts one load.
 */
package unnamed;

import java.io.IOException;

public class StreamItem extends Node {
	public StreamItem(int i)
	{
		itemType = 0;
		updateCount = 0;
		loadCount = 0;
		timestamp = 0L;
		itemType = i;
		kind = 5;
	}

	public StreamItem(int i, int j) throws IOException
	{
		itemType = 0;
		updateCount = 0;
		loadCount = 0;
		timestamp = 0L;
		itemType = i;
		kind = 5;
		BufferPool.readByte(j);
		loadCount++;
	}

	public int itemType;
	public int updateCount;
	public int loadCount;
	public long timestamp;
	public static int instanceCount = 0;
}
