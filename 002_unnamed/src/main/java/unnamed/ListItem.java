package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation on a page: a horizontal strip of frameCount frames of the page image imageId.
 * Kind 0 stands in the page flow (element 17/4: [4][image][frames][0][width:2][height:2], the
 * width being the whole strip's). Kind 1 is drawn over the page (element 17/5:
 * [5][image][frames][dx][x:2][y:2][width:2][height:2], the width of one frame) and moves dx
 * pixels a frame, coming back in at the left once it has left the screen.
 */
public final class ListItem
{
    public static int screenWidth = 240;

    public int width;
    public int height;
    public int frameCount = 1;
    public int frame = 0;
    public int imageId;
    private byte kind;
    private int dx;
    private int x;
    private int y;

    /** The item at index idx of the list, created when missing, with its fields read from the record at pos. */
    public static ListItem create(Vector list, int idx, byte[] b, int pos, byte kind)
    {
        ListItem item;
        if (idx < list.size())
        {
            item = (ListItem) list.elementAt(idx);
        }
        else
        {
            item = new ListItem();
            list.addElement(item);
            if (kind == 1)
            {
                item.x = ((b[pos + 7] & 0xFF) << 8) | (b[pos + 8] & 0xFF);
            }
        }
        item.kind = kind;
        item.imageId = b[pos + 4] & 0xFF;
        item.frameCount = (b[pos + 5] & 0xFF) > 0 ? (b[pos + 5] & 0xFF) : 1;
        if (kind == 1)
        {
            item.dx = b[pos + 6];
            item.y = ((b[pos + 9] & 0xFF) << 8) | (b[pos + 10] & 0xFF);
            item.width = ((b[pos + 11] & 0xFF) << 8) | (b[pos + 12] & 0xFF);
            item.height = ((b[pos + 13] & 0xFF) << 8) | (b[pos + 14] & 0xFF);
        }
        return item;
    }

    public final void nextFrame()
    {
        frame = (frame + 1) % frameCount;
        if (kind == 1)
        {
            x += dx;
            if (x > screenWidth)
            {
                x = -width;
            }
            else if (x < -width)
            {
                x = screenWidth;
            }
        }
    }

    public final void draw(Graphics g, Image img)
    {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.setClip(x, y, width, height);
        g.drawImage(img, x - width * frame, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }
}
