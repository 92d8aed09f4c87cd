package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Stacks the first widget of each row vertically at full width and scrolls the stack with UP and
 * DOWN. Widgets after the first in a row are painted but never laid out here.
 */
public final class ScrollBox extends GridPanel
{
    public boolean layoutValid;
    public int savedClipX;
    public int savedClipY;
    public int savedClipWidth;
    public int savedClipHeight;
    public int scrollOffset;
    public int contentHeight;
    public boolean reverseOrder;

    public ScrollBox()
    {
        layoutValid = false;
        scrollOffset = 0;
        contentHeight = 0;
        reverseOrder = false;
    }

    /**
     * NEW appends content and RESIZE forces a relayout. LIFO and FIFO only flip the order flag, so
     * a new order shows up at the next relayout. Unknown names are ignored.
     */
    public final void setAttribute(String name, String value)
    {
        if (name.equals("NEW"))
        {
            PageWidget page = MainCanvas.getCurrentPage();
            page.setBatchMode(true);
            page.appendContent(new StringSpan(value), this, width, height);
            page.setBatchMode(false);
            layoutValid = false;

            return;
        }
        else
        {
            if (name.equals("LIFO"))
            {
                reverseOrder = true;

                return;
            }
            else
            {
                if (name.equals("FIFO"))
                {
                    reverseOrder = false;
                    return;
                }
                else
                {
                    if (!name.equals("RESIZE"))
                    {
                        return;
                    }
                }
            }
        }

        layoutValid = false;
        return;
    }

    /**
     * Lays out once at full width. If the stack is taller than the box, it lays out again 4 pixels
     * narrower to leave room for the scroll bar painted in paint. Rows with no widgets
     * take no space.
     */
    private void layoutItems()
    {
        layoutValid = true;
        contentHeight = 0;

        for (int i = 0; i < rows.size(); i++)
        {
            Vector v = null;

            if (reverseOrder)
            {
                // In reverse order the last row goes on top.
                v = (Vector) rows.elementAt(rows.size() - i - 1);
            }
            else
            {
                v = (Vector) rows.elementAt(i);
            }

            if (v.size() > 0)
            {
                Widget item = (Widget) v.firstElement();
                item.x = 0;
                item.width = width;
                item.computeHeight();
                item.y = contentHeight;
                item.updateOffsets();
                contentHeight += item.height;
            }
        }

        // If content exceeds bounds, enable scroll (reduce width for scrollbar)
        if (contentHeight > height)
        {
            // The narrower width can change item heights, so the total is rebuilt from zero rather
            // than kept from the first pass.
            contentHeight = 0;

            for (int i = 0; i < rows.size(); i++)
            {
                Vector v = null;

                if (reverseOrder)
                {
                    v = (Vector) rows.elementAt(rows.size() - i - 1);
                }
                else
                {
                    v = (Vector) rows.elementAt(i);
                }

                if (v.size() > 0)
                {
                    Widget item = (Widget) v.firstElement();
                    item.x = 0;
                    item.width = width - 4;
                    item.computeHeight();
                    item.y = contentHeight;
                    item.updateOffsets();
                    contentHeight += item.height;
                }
            }
        }
    }

    public final boolean paintChildren(Graphics g, boolean dirtyParent)
    {
        // Save the current clip values, so if another box encloses
        // this one, the clip can be restored properly by simply resetting
        // the clip values to what they were at the start of this method.
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
        // The clip is one pixel smaller than the box in each direction.
        g.setClip(x + offsetX, y + offsetY, width - 1, height - 1);

        // First, paint the children
        if (true == visible)
        {
            if ((true == dirty) || (dirtyParent))
            {
                paint(g);
                // The background was just repainted over the children, so everything below must
                // repaint too.
                dirtyParent = true;
            }

            for (int i = 0; i < children.size(); i++) // for each overlay
            {
                ((Widget) children.elementAt(i)).relocate(x + offsetX, y + offsetY - scrollOffset);
                ((Widget) children.elementAt(i)).paintChildren(g, dirtyParent);
            }
        }

        // Then paint the rows and columns
        for (int i = 0; i < rowCount; i++) // for each row
        {
            // Rows are walked in stored order. Each widget's place comes from the y set in
            // layoutItems, so the reverse flag needs no handling here.
            Vector v = ((Vector) rows.elementAt(i));

            for (int j = 0; j < v.size(); j++) // for each column
            {
                Widget item = ((Widget) v.elementAt(j));
                item.relocate(x + offsetX, y + offsetY - scrollOffset);

                // Only widgets overlapping the visible band are painted. For example, with
                // scrollOffset 40 and height 100, an item at y 30 with height 20 ends at 50 >
                // 40, so it is painted and the clip cuts its top.
                if ((item.y + item.height > scrollOffset) && (item.y - scrollOffset < height))
                {
                    item.paintChildren(g, dirtyParent);
                }
            }
        }

        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);

        return dirtyParent;
    }

    public final boolean setSelected(boolean flag)
    {
        highlighted = flag;

        return highlighted;
    }

    public final void paint(Graphics g)
    {
        // Layout is deferred until the first paint after it was invalidated.
        if (false == layoutValid)
        {
            layoutItems();
        }

        // A negative colour means no background fill.
        if (backgroundColor >= 0)
        {
            g.setColor(backgroundColor);
            g.fillRect(x + offsetX, y + offsetY, width - 1, height - 1);
        }

        // Focus ring
        if ((true == highlighted) && (true == focused))
        {
            drawFrame(g, x + offsetX, y + offsetY, width - 1, height - 1);
        }

        // Scroll bar indicator
        if (contentHeight > height)
        {
            g.setColor(0x666666);
            g.fillRect(x + offsetX + width - 4, y + offsetY, 4, height);
            // Thumb position and size are scaled to the content. For example, with height 100,
            // contentHeight 400 and scrollOffset 150, the thumb starts 150*100/400 + 150/400 = 37
            // + 0 pixels down and is 100*100/400 = 25 high.
            int scrollY = y + offsetY + scrollOffset * height / contentHeight + scrollOffset / contentHeight;
            int scrollH = height * height / contentHeight;
            g.setColor(0xCCCCCC);
            g.fillRect(x + offsetX + width - 4, scrollY, 4, scrollH);
        }

        dirty = false;
    }

    /**
     * Returns true only when the offset actually moved. At either end the key is reported as
     * unconsumed, though the box is still marked dirty.
     */
    public final boolean handleKey(int inputCode)
    {
        int action = MainCanvas.toGameAction(inputCode);

        // Scroll with UP/DOWN
        if (action == Canvas.UP)
        {
            requestRepaint(true);

            if (scrollUp())
            {
                return true;
            }
        }
        else
        {
            if (action == Canvas.DOWN)
            {
                requestRepaint(true);

                if (scrollDown())
                {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean scrollUp()
    {
        if (scrollOffset > 0)
        {
            // The step comes from the font's scrollStep, and the result is clamped at 0.
            scrollOffset -= MainCanvas.whiteFont.scrollStep;

            if (scrollOffset < 0)
            {
                scrollOffset = 0;
            }

            requestRepaint(true);

            return true;
        }

        return false;
    }

    private boolean scrollDown()
    {
        // The largest offset is contentHeight - height. When the content fits, that is zero or
        // less, so the box never scrolls down.
        if (scrollOffset < contentHeight - height)
        {
            scrollOffset += MainCanvas.whiteFont.scrollStep;

            if (scrollOffset > contentHeight - height)
            {
                scrollOffset = contentHeight - height;
            }

            requestRepaint(true);

            return true;
        }

        return false;
    }
}
