package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * "ATR" chunk of the clip stream: a timestamp, a length and that many bytes of "name|value" lines
 * separated by '\n'. Lines without a name are skipped.
 */
public final class ContentUpdate extends ItemSlot
{
    public Vector attributes = new Vector();

    public ContentUpdate(int source) throws IOException
    {
        super(2, source);
        lastTime = ImageCache.readInt(source);
        int length = ImageCache.readInt(source);
        byte[] text = new byte[length];
        ImageCache.readBytes(source, text, 0, length);
        byteCount += 8 + length;

        String lines = new String(text);
        int start = 0;
        while (start < lines.length())
        {
            int end = lines.indexOf('\n', start);
            if (end < 0)
                end = lines.length();
            int bar = lines.indexOf('|', start);
            if (bar > start && bar < end)
                attributes.addElement(new Attribute(lines.substring(start, bar), lines.substring(bar + 1, end)));
            start = end + 1;
        }
    }
}
