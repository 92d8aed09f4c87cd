package unnamed;

import java.io.IOException;

/**
 * "IMG" chunk of the clip stream. The image bytes stay in the buffer, which is kept in use until
 * the GUI has decoded them: offset is where they start and length how many there are.
 */
public final class ImageElement extends ItemSlot
{
    public int cacheId;
    public int offset;
    public int length;

    public ImageElement(int source) throws IOException
    {
        super(3, source);
        cacheId = source;
        lastTime = ImageCache.readInt(source);
        length = ImageCache.readInt(source);
        offset = ImageCache.get(source).position;
        ImageCache.get(source).position += length;
        ImageCache.retain(source);
        byteCount += 8 + length;
    }
}
