package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every element of a page. x and y are relative to the parent, whose absolute origin is
 * offsetX and offsetY. Colours are -1 when unset. The id and image tables are static and shared by
 * the page and its dialogs; the body's own tables live in its LookupTables ("BDID").
 */
public abstract class Widget
{
    public static Hashtable widgets = new Hashtable();
    public static Hashtable images = new Hashtable();
    public static boolean visualsEnabled = false;

    public int x;
    public int y;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int padding;
    public int inset;
    public int gap;
    public int cornerRadius;
    public int highlightColor = -1;
    public int backgroundColor = -1;
    public int frameColor = -1;
    public int selectColor = -1;
    /**
     * One horizontal bit (Graphics LEFT, HCENTER or RIGHT) and one vertical bit (TOP, VCENTER or
     * BOTTOM); the default is LEFT | VCENTER.
     */
    public int flags = Graphics.LEFT | Graphics.VCENTER;
    /** 0 plain, 1 grid of selectable items, 2 grid that holds the body's own tables. */
    public int panelType = 0;
    public boolean dirty = true;
    public boolean visible = true;
    public boolean focusRingVisible = false;
    public boolean focused = false;
    public String label;
    public String widgetName;
    public Vector children = new Vector();

    /**
     * Looks the id up in the page table, then in the body's.
     */
    public static Widget find(String id)
    {
        Widget result = (Widget) widgets.get(id);
        if (null == result)
        {
            LookupTables lookup = (LookupTables) widgets.get("BDID");
            if (null != lookup)
                result = (Widget) lookup.nameTable.get(id);
        }
        return result;
    }

    /**
     * The image of that name from the page table, then from the body's; null while it has not
     * arrived.
     */
    public final Image loadImage(String name)
    {
        if (null == name)
            return null;
        Object image = images.get(name);
        if (null == image)
        {
            LookupTables lookup = (LookupTables) widgets.get("BDID");
            if (null != lookup)
                image = lookup.valueTable.get(name);
        }
        return image instanceof Image ? (Image) image : null;
    }

    public final void requestRepaint(boolean full)
    {
        dirty = true;
        MainCanvas.requestRepaint(full);
    }

    /**
     * Paints this widget when forced or dirty, and then its children, forced once this one painted.
     * Returns true when anything was painted.
     */
    public boolean paintChildren(Graphics g, boolean force)
    {
        boolean painted = false;
        if (visible)
        {
            if (force || dirty)
            {
                force = true;
                paint(g);
                painted = true;
            }
            for (int i = 0; i < children.size(); i++)
                painted |= ((Widget) children.elementAt(i)).paintChildren(g, force);
        }
        return painted;
    }

    /**
     * Paints this widget alone. Overrides must clear dirty.
     */
    public void paint(Graphics g)
    {
        dirty = false;
    }

    /**
     * Moves this widget's origin to the parent's absolute position and its children with it.
     */
    public void relocate(int originX, int originY)
    {
        if (originX == offsetX && originY == offsetY)
            return;
        offsetX = originX;
        offsetY = originY;
        for (int i = 0; i < children.size(); i++)
            ((Widget) children.elementAt(i)).relocate(x + offsetX, y + offsetY);
        requestRepaint(false);
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
        requestRepaint(false);
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
        requestRepaint(false);
    }

    public void computeHeight()
    {
    }

    public void updateOffsets()
    {
    }

    /**
     * A page attribute this widget type knows; others are ignored.
     */
    public void setAttribute(String key, String value)
    {
    }

    public void setImageName(String name)
    {
    }

    public void onTimer(int slot)
    {
    }

    /**
     * What a submit button sends for this widget.
     */
    public String getValue()
    {
        return "";
    }

    /**
     * Input bits 1, 2 and 4 pick LEFT, HCENTER or RIGHT and bits 8, 16 and 32 TOP, VCENTER or
     * BOTTOM, replacing the current bit of that group; 9 gives LEFT | TOP.
     */
    public final void setAlignment(int bits)
    {
        int h = (0 != (bits & 1)) ? Graphics.LEFT : (0 != (bits & 2)) ? Graphics.HCENTER : (0 != (bits & 4)) ? Graphics.RIGHT : 0;
        int v = (0 != (bits & 8)) ? Graphics.TOP : (0 != (bits & 16)) ? Graphics.VCENTER : (0 != (bits & 32)) ? Graphics.BOTTOM : 0;
        if (0 != h)
            flags = (flags & ~(Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | h;
        if (0 != v)
            flags = (flags & ~(Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) | v;
    }
}
