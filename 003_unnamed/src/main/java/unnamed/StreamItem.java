package unnamed;

import java.io.IOException;

public class StreamItem extends Node {
	public StreamItem(int i)
	{
		itemId = 0;
		primaryCount = 0;
		secondaryCount = 0;
		timeValue = 0L;
		itemId = i;
		kind = 5;
	}

	public StreamItem(int i, int j) throws IOException
	{
		itemId = 0;
		primaryCount = 0;
		secondaryCount = 0;
		timeValue = 0L;
		itemId = i;
		kind = 5;
		// Each byte read through this constructor counts one secondary item.
		BufferPool.readByte(j);
		secondaryCount++;
	}

	public int itemId;
	public int primaryCount;
	public int secondaryCount;
	public long timeValue;
	public static int globalCount = 0;
}
