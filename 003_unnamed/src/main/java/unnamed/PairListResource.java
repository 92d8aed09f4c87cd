/*
 * Loads a resource from a BufferPool handle as key/value pairs. The constructor reads a timestamp,
 * a byte length and then that many bytes, adding each read's size to loadCount. parsePairs then
 * splits the text into lines of the form key|value.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class PairListResource extends StreamItem
{
	public Vector pairs;
	public int dataLength;

	public PairListResource(int handle)
			throws IOException
	{
		super(2, handle);
		timestamp = BufferPool.readInt(handle);
		loadCount += 4;
		dataLength = BufferPool.readInt(handle);
		loadCount += 4;
		try
		{
			BufferPool.get(handle);
		}
		catch (Exception localException)
		{
		}
		byte[] data = new byte[dataLength];
		BufferPool.readBytes(handle, data, 0, dataLength);
		loadCount += dataLength;
		parsePairs(data);
	}

	private void parsePairs(byte[] data)
	{
		String input = new String(data);
		int index = 0;
		pairs = new Vector();

		while (index < input.length())
		{
			int newline = input.indexOf('\n', index);
			int start = index;
			int end = newline == -1 ? input.length() : newline;
			// A '|' past this line's end belongs to a later line. Lines without one, or starting
			// with one, add nothing; e.g. "a|b\nc\n|d" yields only (a, b).
			int colon = input.indexOf('|', index);
			if (colon > end)
			{
				colon = -1;
			}

			if (colon != -1 && colon != start)
			{
				int valueStart = colon + 1 <= end ? colon + 1 : end;
				int keyEnd = colon;

				try
				{
					String key = input.substring(start, keyEnd);
					String value = input.substring(valueStart, end);
					pairs.addElement(new KeyValuePair(key, value));
				}
				catch (IndexOutOfBoundsException e)
				{
					// Skip malformed pair
				}
			}

			index = end + 1;
		}
	}
}
