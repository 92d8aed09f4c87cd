package unnamed;

/**
 * Static pool of byte buffers that the network thread fills and the GUI reads pages and frames
 * from. A buffer stays in use while its count is above zero; init() replaces the whole pool.
 */
public final class ImageCache
{
    public static ImageCache[] buffers = null;
    public static int[] useCounts = null;
    public static int cursor = 0;

    public byte[] data;
    public int position = 0;

    private ImageCache(int size)
    {
        data = new byte[size];
    }

    public static void init()
    {
        buffers = new ImageCache[2];
        useCounts = new int[2];
        for (int i = 0; i < buffers.length; i++)
            buffers[i] = new ImageCache(32 * 1024);
    }

    /**
     * Steps round-robin to the next buffer and returns its index with the read position at 0, or
     * -1 while that buffer is still in use.
     */
    public static int acquire()
    {
        cursor = (cursor + 1) % buffers.length;
        if (useCounts[cursor] > 0)
            return -1;
        buffers[cursor].position = 0;
        return cursor;
    }

    public static ImageCache get(int index)
    {
        return buffers[index];
    }

    public static void retain(int index)
    {
        useCounts[index]++;
    }

    public static void release(int index)
    {
        if (useCounts[index] > 0)
            useCounts[index]--;
    }

    public static void clear()
    {
        for (int i = 0; i < useCounts.length; i++)
            useCounts[i] = 0;
    }

    public static void readBytes(int index, byte[] dest, int offset, int length)
    {
        System.arraycopy(buffers[index].data, buffers[index].position, dest, offset, length);
        buffers[index].position += length;
    }

    public static byte readByte(int index)
    {
        return buffers[index].data[buffers[index].position++];
    }

    /**
     * Big-endian: the bytes 0x01 0x02 0x03 0xFF give 0x010203FF.
     */
    public static int readInt(int index)
    {
        int value = 0;
        for (int i = 0; i < 4; i++)
            value = (value << 8) | (readByte(index) & 0xFF);
        return value;
    }
}
