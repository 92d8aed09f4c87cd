package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Decoded clip frames waiting for their time: three parallel first-in first-out queues of image,
 * timestamp and session id. init() must run before any frame is added.
 */
public final class FrameSync
{
    private static Vector images;
    private static Vector times;
    private static Vector ids;

    public static void init()
    {
        images = new Vector();
        times = new Vector();
        ids = new Vector();
    }

    public static void addFrame(Image image)
    {
        images.addElement(image);
    }

    public static void addFrame(long time)
    {
        times.addElement(new Long(time));
    }

    public static void addFrame(int id)
    {
        ids.addElement(new Integer(id));
    }

    /**
     * The time of the oldest frame, or Long.MAX_VALUE when none waits.
     */
    public static long position()
    {
        return times.isEmpty() ? Long.MAX_VALUE : ((Long) times.firstElement()).longValue();
    }

    public static Image currentImage()
    {
        Image image = null;
        if (!images.isEmpty())
        {
            image = (Image) images.firstElement();
            images.removeElementAt(0);
        }
        return image;
    }

    public static void advance()
    {
        if (!times.isEmpty())
            times.removeElementAt(0);
    }

    /**
     * Removes and returns the session id of the oldest frame, 0 when none waits.
     */
    public static int frameId()
    {
        int id = 0;
        if (!ids.isEmpty())
        {
            id = ((Integer) ids.firstElement()).intValue();
            ids.removeElementAt(0);
        }
        return id;
    }

    public static void reset()
    {
        images.removeAllElements();
        times.removeAllElements();
        ids.removeAllElements();
    }
}
