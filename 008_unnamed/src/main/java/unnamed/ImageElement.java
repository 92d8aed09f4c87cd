package unnamed;

import java.io.IOException;

/**
 * "IMG" chunk of the clip stream. The image bytes stay in the buffer, which is kept in use until
 * the GUI has decoded them: width is where they start and height how many there are.
 */
public final class ImageElement extends ItemSlot
{
    public int cacheId;
    public int width;
    public int height;

    public ImageElement(int source) throws IOException
    {
        super(3, source);
        cacheId = source;
        lastTime = ImageCache.readInt(source);
        height = ImageCache.readInt(source);
        width = ImageCache.get(source).position;
        ImageCache.get(source).position += height;
        ImageCache.retain(source);
        openCount += 8 + height;
    }
}
