/*
 * Shows the first widget of each row stacked vertically in a clipped view that scrolls by one font
 * line on up and down keys. Layout runs lazily from paintSelf while dirty is false, and
 * handleCommand's NEW and RESIZE clear it to force a new layout. When content is taller than the
 * view, items are narrowed by 4 pixels and paintSelf draws a scroll bar in that strip. paint saves
 * the caller's clip, shifts every row widget up by scrollOffset, skips those wholly outside the
 * view and then restores the clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollContainer extends FocusGrid
{
	/**
	 * True once layoutItems has run; paintSelf lays items out again only while it is false.
	 */
	public boolean dirty;
	public int savedClipX;
	public int savedClipY;
	public int savedClipW;
	public int savedClipH;
	public int scrollOffset;
	public int contentHeight;
	public boolean lifo;

	public ScrollContainer()
	{
		dirty = false;
		scrollOffset = 0;
		contentHeight = 0;
		lifo = false;
	}

	/**
	 * NEW parses args as child markup sized to this container inside body scope, then falls
	 * through to clearing dirty. LIFO and FIFO return without forcing a new layout, and unknown
	 * commands do nothing.
	 */
	public final void handleCommand(String cmd, String args)
	{
		if (cmd.equals("NEW"))
		{
			PageView gs = BaseCanvas.getPageView();
			gs.setBodyScope(true);
			StringSlice stream = new StringSlice(args);
			gs.parseChildren(stream, this, width, height);
			gs.setBodyScope(false);
		}
		else if (cmd.equals("LIFO"))
		{
			lifo = true;
			return;
		}
		else if (cmd.equals("FIFO"))
		{
			lifo = false;
			return;
		}
		else if (!cmd.equals("RESIZE"))
			return;
		dirty = false;
	}

	/**
	 * Places each item at x 0, directly below the one before. If the total overflows the view, a
	 * second pass at width - 4 leaves room for the 4-pixel bar and recomputes heights, since
	 * narrower items may grow. E.g. height 100 with items of 60 and 50 totals 110, which forces
	 * the second pass.
	 */
	private void layoutItems()
	{
		Vector row = null;
		dirty = true;
		contentHeight = 0;
		for (int i = 0; i < rows.size(); i++)
		{
			row = lifo ? (Vector)rows.elementAt(rows.size() - i - 1) : (Vector)rows.elementAt(i);
			if (row.size() > 0)
			{
				Widget item = (Widget)row.firstElement();
				item.x = 0;
				item.width = width;
				item.layoutWidth();
				item.y = contentHeight;
				item.layoutHeight();
				contentHeight += item.height;
			}
		}
		if (contentHeight > height)
		{
			contentHeight = 0;
			for (int i = 0; i < rows.size(); i++)
			{
				row = lifo ? (Vector)rows.elementAt(rows.size() - i - 1) : (Vector)rows.elementAt(i);
				if (row.size() > 0)
				{
					Widget item = (Widget)row.firstElement();
					item.x = 0;
					item.width = width - 4;
					item.layoutWidth();
					item.y = contentHeight;
					item.layoutHeight();
					contentHeight += item.height;
				}
			}
		}
	}

	public final boolean paint(Graphics g, boolean force)
	{
		boolean painted = force;
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipW = g.getClipWidth();
		savedClipH = g.getClipHeight();
		g.setClip(x + offsetX, y + offsetY, width - 1, height - 1);
		if (visible)
		{
			if ((force) || (dirtyFlag))
			{
				painted = true;
				paintSelf(g);
			}
			for (int i = 0; i < children.size(); i++)
			{
				((Widget)children.elementAt(i)).setOffset(x + offsetX, y + offsetY - scrollOffset);
				((Widget)children.elementAt(i)).paint(g, painted);
			}
		}
		for (int i = 0; i < rowCount; i++)
		{
			Vector row = (Vector)rows.elementAt(i);
			for (int j = 0; j < row.size(); j++)
			{
				Widget item = (Widget)row.elementAt(j);
				item.setOffset(x + offsetX, y + offsetY - scrollOffset);
				// Items wholly outside the view are skipped. With scrollOffset 40 and height 100,
				// an item spanning 20 to 40 ends at the offset, and one at 140 starts 100 below
				// it.
				if ((item.y + item.height <= scrollOffset) || (item.y - scrollOffset >= height))
					continue;
				item.paint(g, painted);
			}
		}
		g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
		return painted;
	}

	public final boolean setActive(boolean a)
	{
		selected = a;
		for (int i = 0; i < children.size(); i++)
		{
			Widget w = (Widget)children.elementAt(i);
			if (null != w)
				w.setKeepFocus(selected);
		}
		return selected;
	}

	public final void paintSelf(Graphics g)
	{
		if (!dirty)
			layoutItems();
		paintBackground(g);
		if (contentHeight > height)
		{
			g.setColor(0x666666);
			g.fillRect(x + offsetX + width - 4, y + offsetY, 4, height);
			// The thumb's position and size scale with the view: height 100, contentHeight 250 and
			// scrollOffset 60 give a thumb 24 pixels down and 40 tall.
			int myScrollY = y + offsetY + height * scrollOffset / contentHeight;
			int myScrollH = height * height / contentHeight;
			g.setColor(0xcccccc);
			// While height is positive, scrollOffset / contentHeight adds 0 by integer division,
			// because scrolling keeps scrollOffset below contentHeight.
			g.fillRect(x + offsetX + width - 4, myScrollY + scrollOffset / contentHeight, 4, myScrollH);
		}
		paintBorder(g);
		dirtyFlag = false;
	}

	public final boolean canAccept(int actionCode)
	{
		// UP and DOWN count as handled only when the offset actually moved, so at either end the
		// key is passed on. markDirty runs in both cases.
		int action = BaseCanvas.instance.keyActionFor(actionCode);
		switch (action)
		{
			case Canvas.UP:
				markDirty(true);
				if (scrollUp())
					return true;
				break;

			case Canvas.DOWN:
				markDirty(true);
				if (scrollDown())
					return true;
				break;
		}
		return false;
	}

	private boolean scrollUp()
	{
		if (scrollOffset > 0)
		{
			scrollOffset -= BaseCanvas.whiteFont.height;
			if (scrollOffset < 0)
				scrollOffset = 0;
			markDirty(true);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Steps by one whiteFont line, clamped to contentHeight - height: with contentHeight 250,
	 * height 100 and a 14-pixel font, offset 140 becomes 150, not 154.
	 */
	private boolean scrollDown()
	{
		if (scrollOffset < contentHeight - height)
		{
			scrollOffset += BaseCanvas.whiteFont.height;
			if (scrollOffset > contentHeight - height)
				scrollOffset = contentHeight - height;
			markDirty(true);
			return true;
		}
		else
		{
			return false;
		}
	}
}
