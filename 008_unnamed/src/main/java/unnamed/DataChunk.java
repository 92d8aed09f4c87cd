package unnamed;

import java.io.IOException;

/**
 * "QCP" chunk of the clip stream: a timestamp, a length and that many bytes of audio, copied out
 * of the buffer so the buffer can be reused at once.
 */
public final class DataChunk extends ItemSlot
{
    public byte[] data;

    public DataChunk(int source) throws IOException
    {
        super(4, source);
        lastTime = ImageCache.readInt(source);
        int length = ImageCache.readInt(source);
        data = new byte[length];
        ImageCache.readBytes(source, data, 0, length);
        byteCount += 8 + length;
    }

    public final void clearData()
    {
        data = null;
    }
}
