/*
 * Base of the UI tree: every widget keeps bounds, colour settings, visibility and a vector of
 * child widgets. Drawing goes through paint, which calls paintSelf on a widget that is dirty or
 * forced and then forces all of its children. Most setters change a field and call markDirty,
 * which also sets the class-wide anyChanged and anyRepaint flags. A child's offsetX and offsetY
 * hold its parent's absolute origin, set by addChild and setOffset. Static tables widgetsById and
 * imagesByName, with a Registry kept under "BDID" as fallback, look up widgets and images by key.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget
{
	public boolean hasFocus;
	/**
	 * markDirty raises these for every widget class-wide. It never clears anyRepaint; a call with
	 * false leaves it as it was.
	 */
	public static boolean anyChanged = false;
	public static boolean anyRepaint = false;
	public String text;
	public String id;
	public String name;
	public int x;
	public int y;
	public int width;
	public int height;
	public int type;
	/**
	 * Alignment bits in two groups, horizontal 4, 1, 8 and vertical 16, 2, 32, changed one per
	 * group by applyFlags; the default 6 sets 4 and 2.
	 */
	public int stateFlags;
	public int anchor;
	public int cornerRadius;
	public int offsetX;
	public int offsetY;
	public boolean selectable;
	public boolean visible;
	public boolean dirtyFlag;
	public String alignment;
	public int normalFillColor;
	public int altFillColor;
	public int selectedFillColor;
	public int normalBorderColor;
	public int gap;
	public int altBorderColor;
	public int foregroundColor;
	public int selectedBorderColor;
	public int normalOutlineColor;
	public int altOutlineColor;
	public int selectedOutlineColor;
	public int bottomLineColor = -1;
	public boolean keepFocus;
	public int padding;
	public Vector children;
	public static Hashtable widgetsById = new Hashtable();

	public Widget()
	{
		// Recreates the shared tables if they were set to null, so later lookups find an empty
		// table rather than null.
		if (widgetsById == null)
			widgetsById = new Hashtable();
		if (imagesByName == null)
			imagesByName = new Hashtable();
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		alignment = "V";
		normalFillColor = -1;
		altFillColor = -1;
		selectedFillColor = -1;
		normalBorderColor = -1;
		gap = -1;
		altBorderColor = -1;
		foregroundColor = -1;
		selectedBorderColor = -1;
		normalOutlineColor = -1;
		altOutlineColor = -1;
		selectedOutlineColor = -1;
		padding = 0;
		hasFocus = false;
		type = 0;
		stateFlags = 6;
		anchor = 0;
		offsetX = 0;
		offsetY = 0;
		children = new Vector();
		visible = true;
		selectable = false;
		keepFocus = false;
	}

	public final void markDirty(boolean repaint)
	{
		dirtyFlag = true;
		anyChanged = true;
		anyRepaint = repaint || anyRepaint;
	}

	public final void setPosition(int newX, int newY)
	{
		if (newX == x && newY == y)
			return;
		x = newX;
		y = newY;
		markDirty(false);
	}

	/**
	 * Offsets carry absolute parent origins, so each child gets this widget's x + offsetX. An
	 * unchanged offset returns early and leaves the children untouched.
	 */
	public void setOffset(int ox, int oy)
	{
		if (ox == offsetX && oy == offsetY)
			return;
		offsetX = ox;
		offsetY = oy;
		for (int i = 0; i < children.size(); i++)
			((Widget)children.elementAt(i)).setOffset(x + offsetX, y + offsetY);
		markDirty(false);
	}

	public final void setSize(int newWidth, int newHeight)
	{
		if (newWidth == width && newHeight == height)
			return;
		width = newWidth;
		height = newHeight;
		markDirty(false);
	}

	/**
	 * Input bits 1, 2, 4 map to state bits 4, 1, 8, and 8, 16, 32 map to 16, 2, 32. In each group
	 * only the first input bit set applies, replacing the group's current bit. E.g. stateFlags 6
	 * with flags 2: 4 is cleared and 1 added, giving 3.
	 */
	public final void applyFlags(int flags)
	{
		if (0 < (flags & 1))
		{
			clearHorizontalFlag();
			stateFlags += 4;
		}
		else
		if (0 < (flags & 2))
		{
			clearHorizontalFlag();
			stateFlags += 1;
		}
		else
		if (0 < (flags & 4))
		{
			clearHorizontalFlag();
			stateFlags += 8;
		}
		if (0 < (flags & 8))
		{
			clearVerticalFlag();
			stateFlags += 16;
		}
		else
		if (0 < (flags & 16))
		{
			clearVerticalFlag();
			stateFlags += 2;
		}
		else
		if (0 < (flags & 32))
		{
			clearVerticalFlag();
			stateFlags += 32;
		}
	}

	/**
	 * Removes only the first of 16, 2, 32 that is set. With one bit per group this empties the
	 * group, so applyFlags' addition cannot carry into other bits.
	 */
	public final void clearVerticalFlag()
	{
		if (0 < (stateFlags & 16))
			stateFlags -= 16;
		else
		if (0 < (stateFlags & 2))
			stateFlags -= 2;
		else
		if (0 < (stateFlags & 32))
			stateFlags -= 32;
	}

	public final void clearHorizontalFlag()
	{
		if (0 < (stateFlags & 4))
			stateFlags -= 4;
		else
		if (0 < (stateFlags & 1))
			stateFlags -= 1;
		else
		if (0 < (stateFlags & 8))
			stateFlags -= 8;
	}

	public final void setVisible(boolean isVisible)
	{
		visible = isVisible;
		markDirty(false);
	}

	/**
	 * Only "H" is stored; any other string leaves alignment as it was ("V" by default) yet still
	 * marks the widget dirty.
	 */
	public final void setGradient(String alignmentStr)
	{
		if (alignmentStr.equals("H"))
			alignment = alignmentStr;
		markDirty(false);
	}

	public final void setGradientColor(int newColor)
	{
		normalBorderColor = newColor;
		markDirty(false);
	}

	public final void setGap(int newGap)
	{
		gap = newGap;
		markDirty(false);
	}

	public final void setGradientColorSelected(int newColor)
	{
		altBorderColor = newColor;
		markDirty(false);
	}

	public final void setBackgroundColor(int newColor)
	{
		normalFillColor = newColor;
		markDirty(false);
	}

	public final void setBackgroundColorSelected(int newColor)
	{
		altFillColor = newColor;
		markDirty(false);
	}

	/**
	 * The value goes into selectedFillColor.
	 */
	public final void setBackgroundBorderColor(int newColor)
	{
		selectedFillColor = newColor;
		markDirty(false);
	}

	public final void setGradientBorderColor(int newColor)
	{
		selectedBorderColor = newColor;
		markDirty(false);
	}

	public final void setFrameBorderColor(int newColor)
	{
		bottomLineColor = newColor;
		markDirty(false);
	}

	/**
	 * The argument is not stored; only the dirty flags change.
	 */
	public final void setFrameOuterColor(int k)
	{
		markDirty(false);
	}

	public final void setFrameColor(int newColor)
	{
		normalOutlineColor = newColor;
		markDirty(false);
	}

	public final void setFrameColorSelected(int newColor)
	{
		altOutlineColor = newColor;
		markDirty(false);
	}

	public final void setFrameColorHighlight(int newColor)
	{
		selectedOutlineColor = newColor;
		markDirty(false);
	}

	public final void setForegroundColor(int newColor)
	{
		foregroundColor = newColor;
		markDirty(false);
	}

	/**
	 * Sets the child's offsets directly, without markDirty and without passing them on to the
	 * child's own children.
	 */
	public final void addChild(Widget child)
	{
		children.addElement(child);
		child.offsetX = x + offsetX;
		child.offsetY = y + offsetY;
	}

	/**
	 * Falls back to the Registry stored under "BDID" in the same table and looks the key up in its
	 * objects table. Returns null if neither has it.
	 */
	public static Widget findWidget(String key)
	{
		Widget result = (Widget)widgetsById.get(key);
		if (null == result)
		{
			Registry reg = (Registry)widgetsById.get("BDID");
			if (null != reg)
				result = (Widget)reg.objects.get(key);
		}
		return result;
	}

	public int getValue()
	{
		return 0;
	}

	public int getMaxValue()
	{
		return 0;
	}

	public String getText()
	{
		return "";
	}

	public boolean isEnabled()
	{
		return false;
	}

	public void onActivate()
	{
	}

	public void setImageId(String caption)
	{
	}

	public void setFocusImageId(String caption)
	{
	}

	public void setBorderImageId(String helpText)
	{
	}

	public void setImageMode(int tabIndex)
	{
	}

	public void layoutWidth()
	{
	}

	public void layoutHeight()
	{
	}

	public void setKeepFocus(boolean isKeepFocus)
	{
		keepFocus = isKeepFocus;
	}

	public void updateChildren()
	{
		for (int i = 0; i < children.size(); i++)
			((Widget)children.elementAt(i)).updateChildren();
	}

	/**
	 * Stores into name, which getName reads back; the text field is left unchanged.
	 */
	public void setText(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setDescription(String description)
	{
	}

	public static Hashtable imagesByName = new Hashtable();

	/**
	 * Checks imagesByName first, then the registry's byKey table. A null name, a miss or any
	 * throwable gives null.
	 */
	public final Image findImage(String name)
	{
		Image result = null;
		if (null == name)
			return null;
		try
		{
			if (imagesByName.containsKey(name))
				result = (Image)imagesByName.get(name);
			else
			{
				Registry reg = (Registry)findWidget("BDID");
				if (null != reg)
					result = (Image)reg.byKey.get(name);
			}
		}
		catch (Exception e)
		{
		}
		catch (Throwable e)
		{
		}
		return result;
	}

	/**
	 * Once a widget repaints itself, forcePaint becomes true for all of its children too. Returns
	 * true if this widget or any descendant painted.
	 */
	public boolean paint(Graphics g, boolean forcePaint)
	{
		boolean paintedChild = false;
		if (visible)
		{
			if ((forcePaint) || (dirtyFlag))
			{
				forcePaint = true;
				paintSelf(g);
				paintedChild = true;
			}
			for (int i = 0; i < children.size(); i++)
				paintedChild |= ((Widget)children.elementAt(i)).paint(g, forcePaint);

		}
		return paintedChild;
	}

	/**
	 * Subclasses that override this must clear dirtyFlag themselves, or paint will redraw the
	 * widget on every pass.
	 */
	public void paintSelf(Graphics g)
	{
		dirtyFlag = false;
	}

	public void handleCommand(String cmd, String args)
	{
	}
}
