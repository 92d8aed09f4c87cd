/*
 * Scrolls a focus grid vertically inside a fixed-height viewport by drawing every child and tile
 * shifted up by scrollOffset pixels. Key input goes to the superclass first. When that moves the
 * focus, scrollToSelection compares the new cell with the previous one and shifts the viewport
 * just enough to show it; otherwise DOWN and UP jump to the bottom or top. paint recomputes
 * contentHeight while layoutDone is false, clips drawing to the panel, skips tiles outside the
 * visible band and draws the last ready tile on top of the others. getValue and getMaxValue report
 * the offset and the viewport height as percentages of contentHeight.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// ScrollPanel - scrollable panel widget
public final class ScrollPanel extends FocusGrid {
	/**
	 * padding is the margin, in pixels, kept between the focused item and the viewport edge after
	 * scrolling, and added below the content when jumping to the bottom.
	 */
	public ScrollPanel() {
		scrollOffset = 0;
		prevCol = 0;
		prevRow = 0;
		layoutDone = false;
		padding = 2;
		contentHeight = 0;
	}

	/**
	 * With no focused cell (either index negative), the panel takes the selection itself and
	 * passes the flag to each child's setKeepFocus. Otherwise the focused tile decides, and its
	 * result is returned. A disabled panel returns false and is not repainted.
	 */
	public final boolean setActive(boolean flag) {
		boolean flag1 = false;
		if(super.enabled) {
			if(focusCol < 0 || focusRow < 0) {
				super.selected = flag;
				for(int i = 0; i < children.size(); i++) {
					Widget widget;
					if((widget = (Widget)children.elementAt(i)) != null)
						widget.setKeepFocus(flag);
				}

				flag1 = true;
			} else {
				Tile tile = getChild(focusRow, focusCol);
				if(null != tile)
				{
					flag1 = tile.setActive(flag);
				}
			}
			markDirty(true);
		}
		return flag1;
	}


	/**
	 * A key the superclass accepts moved the focus, so the viewport follows it and the new cell is
	 * remembered as the previous position for the next comparison.
	 */
	public final boolean canAccept(int i) {
		if(super.canAccept(i)) {
			if(scrollToSelection()) markDirty(true);
			prevCol = focusCol;
			prevRow = focusRow;
			return true;
		}
		int action = BaseCanvas.instance.keyActionFor(i);

		switch(action)
		{
			case Canvas.DOWN:
			{
				// Bottom offset example: contentHeight 300, height 100, padding 2 gives 202. If
				// the content fits in the panel, the result is not positive and the key is refused
				// without a repaint.
				int scrollDown = contentHeight - height + padding;
				if(scrollDown > 0)
				{
					scrollOffset = scrollDown;
				}
				else
				{
					return false;
				}

				break;
			}
			case Canvas.UP:
			{
				scrollOffset = 0;
				break;
			}
			default:
			{
				return false;
			}
		}
		markDirty(true);
		// The method returns false even after scrolling, so the caller still treats the key as not
		// consumed.
		return false;
	}

	/**
	 * This matches on the raw key code rather than the mapped action: codes -1 to -4 are reported
	 * as handled. The panel is marked dirty for every key.
	 */
	public final boolean onSoftKey(int inputKey)
	{
		int action = BaseCanvas.instance.keyActionFor(inputKey);
		markDirty(true);
		switch(inputKey)
		{
			case -1:
				return true;
			case -2:
				return true;
			case -3:
				return true;
			case -4:
				return true;
		}
		return false;
	}

	public final boolean paint(Graphics graphics, boolean forcePaint)
	{
		boolean flag1;
		if(!layoutDone)
		{
			computeContentHeight();
		}
		// In a clean, unforced paint, only a dirty focused child is redrawn. The return value
		// tells whether anything was painted.
		if(false == dirtyFlag && false == forcePaint)
		{
			Widget focusedWidget = getFocusedChild(true);
			flag1 = false;
			if(null != focusedWidget && focusedWidget.dirtyFlag)
			{
				focusedWidget.paint(graphics, forcePaint);
				flag1 = true;
			}
			if(flag1 || forcePaint)
			{
				flag1 = true;
			}
			else
			{
				flag1 = false;
			}
			return flag1;
		}
		// The caller's clip is saved so that it can be restored after the children have been
		// confined to the panel rectangle, which is one pixel short on each side.
		iClipX = graphics.getClipX();
		iClipY = graphics.getClipY();
		iClipW = graphics.getClipWidth();
		iClipH = graphics.getClipHeight();
		graphics.setClip(x + offsetX, y + offsetY, width - 1, height - 1);
		if(visible)
		{
			for(int i = 0; i < children.size(); i++)
			{
				((Widget)children.elementAt(i)).setOffset(x + offsetX, y + offsetY - scrollOffset);
				((Widget)children.elementAt(i)).paint(graphics, forcePaint);
			}

		}
		Tile tile = null;
		// A tile reporting isReady is held back and painted after all the others so it appears on
		// top. If several are ready, only the last one found is drawn.
		for(int widgetY = 0; widgetY < rowCount; widgetY++)
		{
			Vector rowWidgets = (Vector)rows.elementAt(widgetY);
			for(int widgetX = 0; widgetX < rowWidgets.size(); widgetX++)
			{
				if(((Tile)rowWidgets.elementAt(widgetX)).isReady())
				{
					tile = (Tile)rowWidgets.elementAt(widgetX);
					continue;
				}

				Widget widget = (Widget)rowWidgets.elementAt(widgetX);
				widget.setOffset(x + offsetX, y + offsetY - scrollOffset);
				// A tile is drawn only if its span [y, y+height) overlaps [scrollOffset,
				// scrollOffset+height). For example, with offset 50 and height 100, a tile at y
				// 140 that is 20 high is drawn, but one at y 160 is not.
				if(widget.y + widget.height > scrollOffset && widget.y < scrollOffset + height)
				{
					widget.paint(graphics, forcePaint);
				}
			}
		}

		if(null != tile)
		{
			tile.setOffset(x + offsetX, y + offsetY - scrollOffset);
			tile.paint(graphics, forcePaint);
		}

		// The clip is restored before paintBorder, so the border is not cut off by the panel clip.
		graphics.setClip(iClipX, iClipY, iClipW, iClipH);
		paintBorder(graphics);
		dirtyFlag = false;
		return true;
	}

	/**
	 * Scrolls only when the focused item sticks out of the viewport. Moving up puts its top a
	 * margin below the top edge, and moving down puts its bottom a margin above the bottom edge.
	 * The margin is padding, or less if the item is nearly as tall as the panel. Example: height
	 * 100, item at y 180 that is 20 high, padding 2, moving down gives 180+20-100+2 = 102. Returns
	 * true whenever a previous item exists; with no previous item it resets to the top and returns
	 * false.
	 */
	private boolean scrollToSelection()
	{
		Widget prevWidget = getItemAt(prevCol, prevRow);
		Widget currentWidget = null;
		if(prevWidget != null)
		{
			currentWidget = getItemAt(focusCol, focusRow);
			int dY = currentWidget.y - prevWidget.y;
			if(scrollOffset > currentWidget.y || scrollOffset + height < currentWidget.y + currentWidget.height)
			{
				int halfHeight;
				if((halfHeight = height - currentWidget.height) > padding)
				{
					halfHeight = padding;
				}
				if(dY < 0)
				{
					scrollOffset = currentWidget.y - halfHeight;
				}
				else
				{
					scrollOffset = currentWidget.y + currentWidget.height - height + halfHeight;
				}
			}
			return true;
		}
		else
		{
			scrollOffset = 0;
			return false;
		}
	}

	/**
	 * Returns null for a column or row of -1, and for a row beyond the row list.
	 */
	private Widget getItemAt(int col, int row)
	{
		if(col == -1)
		{
			return null;
		}
		if(row == -1)
		{
			return null;
		}
		Vector rowVector = null;
		if(rows != null && rows.size() > row)
		{
			rowVector = (Vector)rows.elementAt(row);
		}

		if(rowVector != null)
		{
			return (Widget)rowVector.elementAt(col);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Offset as a percentage of content height, capped so that value plus getMaxValue stays at or
	 * below 100. Example: offset 202 and content 300 give 67, with a max of 33, so the result is
	 * 67.
	 */
	public final int getValue()
	{
		int i = (scrollOffset * 100) / contentHeight;
		if(i + getMaxValue() > 100)
		{
			return 100 - getMaxValue();
		}
		else
		{
			return i;
		}
	}

	/**
	 * Viewport height as a percentage of content height, raised to at least 4. For example, height
	 * 100 against content 3000 gives 3, which becomes 4.
	 */
	public final int getMaxValue()
	{
		int j;
		if((j = (height * 100) / contentHeight) < 4)
		{
			j = 4;
		}
		return j;
	}

	/**
	 * contentHeight becomes the lowest bottom edge (y + height) among children and grid tiles, or
	 * -1 if there are none.
	 */
	private void computeContentHeight()
	{
		Widget widget = null;
		contentHeight = -1;
		Tile tile = null;
		for(int i = 0; i < children.size(); i++)
		{
			widget = (Widget)children.elementAt(i);
			int j;
			if((j = widget.y + widget.height) > contentHeight)
			{
				contentHeight = j;
			}
		}

		for(int y = 0; y < rowCount; y++)
		{
			Vector rowVector = (Vector)rows.elementAt(y);
			for(int x = 0; x < rowVector.size(); x++)
			{
				Widget tile1;
				int k;
				if((k = (tile1 = (Widget)rowVector.elementAt(x)).y + tile1.height) > contentHeight)
				{
					contentHeight = k;
				}
			}

		}

	}

	/**
	 * Pixels by which content is shifted up. It is 0 at the top.
	 */
	public int scrollOffset;
	/**
	 * Caller clip rectangle saved during paint.
	 */
	public int iClipX;
	public int iClipY;
	public int iClipW;
	public int iClipH;
	public int contentHeight;
	/**
	 * Focus cell before the last accepted move, used by scrollToSelection to tell the direction.
	 */
	public int prevCol;
	public int prevRow;
	/**
	 * While false, each paint recomputes contentHeight.
	 */
	public boolean layoutDone;
}
