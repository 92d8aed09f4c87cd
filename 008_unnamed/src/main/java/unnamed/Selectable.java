/*
 * Base for widgets that can hold selection, with the key, hover and selection hooks left to
 * subclasses. resolveSelection moves selection between two items: it lets a take over if a uses
 * the static selectionMode, else lets b hand over if b uses it, else swaps when both canSelect.
 * drawFrame and paintOutline draw a rectangle or rounded rectangle in a set colour, or in yellow
 * when highlighted and white otherwise, then restore the caller's colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Selectable extends Widget
{
    // ##### Static Members #####
    public static int selectionMode = 1;

    public boolean highlighted;
    public boolean selectable;
    public abstract boolean handleKeyRelease(int keyCode);
    public abstract boolean handleKey(int keyCode);
    public abstract boolean isHovered();
    public abstract boolean setSelected(boolean flag);
    public abstract boolean canSelect();

    // ##### Constructor #####
    public Selectable()
    {
        // ##### Instance Members #####
        selectable = true;
        highlighted = false;
    }

    /**
     * Returns false when no branch applies or the chosen hand-over fails.
     */
    public static boolean resolveSelection(Selectable a, Selectable b)
    {
        boolean res = false;

        // usesMode is false in this class, so a subclass must override it to take part.
        if (a.usesMode(Selectable.selectionMode))
        {
            res = a.claimSelection(b);
        }
        else if (b.usesMode(Selectable.selectionMode))
        {
            res = b.yieldSelection(a);
        }
        else if (a.canSelect() && b.canSelect())
        {
            a.setSelected(true);
            b.setSelected(false);
            res = true;
        }

        return res;
    }

    /**
     * Frames the widget one pixel outside its bounds.
     */
    public final void paintFocusRing(Graphics g)
    {
        drawFrame(g, x + offsetX - 1, y + offsetY - 1, width + 1, height + 1);
    }

    public final void drawFrame(Graphics g, int x, int y, int w, int h)
    {
        // The caller's colour is restored at the end, so the frame leaves no colour change behind.
        int tempColor = g.getColor();

        // A negative frameColor falls back to the highlight colours.
        if (0 <= frameColor)
        {
            g.setColor(frameColor);
        }
        else
        {
            if (highlighted == true)
            {
                g.setColor(0xFFFF00);
            }
            else
            {
                g.setColor(0xFFFFFF);
            }
        }

        if (cornerRadius > 0)
        {
            g.drawRoundRect(x, y, w, h, cornerRadius, cornerRadius);
        }
        else
        {
            g.drawRect(x, y, w, h);
        }

        g.setColor(tempColor);
    }

    public final void paintOutline(Graphics g, int color)
    {
        int tempColor = g.getColor();

        // Only -1 selects the highlight colours; any other value, even a negative one, is passed
        // to setColor.
        if (-1 != color)
        {
            g.setColor(color);
        }
        else
        {
            if (highlighted == true)
            {
                g.setColor(0xFFFF00);
            }
            else
            {
                g.setColor(0xFFFFFF);
            }
        }

        if (cornerRadius > 0)
        {
            g.drawRoundRect(x + offsetX - 1, y + offsetY - 1, width + 1, height + 1, cornerRadius, cornerRadius);
        }
        else
        {
            g.drawRect(x + offsetX - 1, y + offsetY - 1, width + 1, height + 1);
        }

        g.setColor(tempColor);
    }

    public boolean claimSelection(Selectable other)
    {
        // The selectable flags are checked before canSelect, so an explicitly unselectable item
        // fails whatever canSelect says.
        if ((false == selectable) || (false == other.selectable))
        {
            return false; // if either item is explicitly unselectable, always fail
        }

        if (canSelect() && other.canSelect())
        {
            setSelected(true);
            other.setSelected(false);

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Mirror of claimSelection: this item drops selection and other gains it.
     */
    public boolean yieldSelection(Selectable other)
    {
        if ((false == selectable) || (false == other.selectable))
        {
            return false; // if either item is explicitly unselectable, always fail
        }

        if (canSelect() && other.canSelect())
        {
            setSelected(false);
            other.setSelected(true);

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Default is false; a subclass returns true for the modes it handles.
     */
    public boolean usesMode(int mode)
    {
        return false;
    }
}
