/*
 * Base for images fetched on first use. Each getter calls the subclass's load while its value is
 * still unset (image null, or width or height 0), so load must set all three fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class LazyImage
{
    public Image image;
    public int width;
    public int height;

    public final boolean hasImage()
    {
        if (image != null)
        {
            return true;
        }
        return false;
    }

    public final Image getImage()
    {
        if (!hasImage())
        {
            load();
        }
        return image;
    }

    public final int getHeight()
    {
        if (height == 0)
        {
            load();
        }
        return height;
    }

    public final int getWidth()
    {
        if (width == 0)
        {
            load();
        }
        return width;
    }

    public abstract void load();
}
