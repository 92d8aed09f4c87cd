/*
 * Implements a drop-down list cell: a header tile that, once expanded, shows its children stacked
 * one per row below it, with a movable highlight and an optional scroll window. A FIRE press
 * (canAccept to onFire) shows the pressed image. The FIRE release (onKeyRelease) expands the list,
 * activates the focused child and clears the pressed look. While expanded, UP and DOWN move
 * focusRow and track scrollOffset, shifting every child by one row height when the window must
 * scroll, and paint draws only the window's rows. The list collapses on UP from the first row, on
 * a FIRE release while expanded, or on deactivation.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExpandableCell extends FocusGrid {
	/**
	 * Row capacity of the scroll window; -1 or 0 means no limit, so overflow stays false and every
	 * item is painted.
	 */
	public int maxVisible;
	public boolean expanded;
	/**
	 * itemCount counts children added through addChild; scrollOffset is the focused row's slot
	 * inside the window, 0 at its top and maxVisible-1 at its bottom.
	 */
	public int itemCount, scrollOffset;
	/**
	 * True only when a positive maxVisible is smaller than itemCount; enables scrolling and the
	 * more indicator.
	 */
	public boolean overflow;
	public int backColor, highlightColor;
	/**
	 * Set by a FIRE press and cleared by onSoftKey; selects pressedImage for the header.
	 */
	public boolean highlighted = false;
	public String normalImage, focusedImage = null, pressedImage = null;
	/**
	 * Horizontal offset added to the header's x to give the title's center point.
	 */
	public int textX;
	private BitmapFont font;
	public ExpandableCell() {
		expanded = false;
		maxVisible = -1;
		overflow = false;
		scrollOffset = 0;
	}
	public final void addChild(Tile child) {
		addItemInternal(child);
	}
	/**
	 * Each child gets its own row, so the grid is one column wide and focusRow indexes items
	 * directly. The header counts as slot 0, so with height 20 the first child lands at y 20 and
	 * the second at 40.
	 */
	private void addItemInternal(Tile child)
	{
		addRow();
		//Super call is required to avoid infinite call recursion
		super.addChild(child);
		itemCount++;
		// overflow is only recomputed here once a limit is set; a later PDMX command recomputes it
		// against the count at that time.
		if(maxVisible > 0) {
			overflow = maxVisible < itemCount;
		}
		child.setPosition(0, (itemCount * height));	
	}
	public final void setImageId(String data) {
		normalImage = data;
	}
	public final void setFocusImageId(String data) {
		focusedImage = data;
	}
	public final void setBorderImageId(String data) {
		pressedImage = data;
	}
	private void setExpanded(boolean _expanded) {
		expanded = _expanded;
		markDirty(!expanded);
	}
	/**
	 * Records the new state in selected first, so the header image follows it. While expanded, the
	 * state goes to the focused child, and deactivation also collapses the list. Always returns
	 * true.
	 */
	public final boolean setActive(boolean active) {
		boolean res = true;
		selected = active; //catch state change
		if(expanded) {
			super.setActive(active);
			if(!active) {
				setExpanded(false);
				return true;
			}
			markDirty(false);
		}
		else
			markDirty(!active);
		return res;
	}
	/**
	 * Reads decimal text, or the hex digits after the first "0x" (so "0xFF00" gives 65280).
	 * Negative results become 0. Text that Integer.parseInt rejects, including hex values above
	 * 7FFFFFFF, throws NumberFormatException.
	 */
	private static int parseColor(String val) {
		int ret = -1;
		int hIndex = val.indexOf("0x");
		if(hIndex < 0)
			ret = Integer.parseInt(val);
		else
			ret = Integer.parseInt(val.substring(hIndex+2), 16); //hex color
		if(ret < 0)
			return 0;
		return ret;
	}
	/**
	 * Applies a named setting from string data; unknown commands are ignored here rather than
	 * passed to the superclass. The numeric settings throw NumberFormatException on non-numeric
	 * data.
	 */
	public final void handleCommand(String command, String data) {
		if(command.equals("PDBC")) {
			backColor = parseColor(data);
		}
		else if(command.equals("PDHBC")) {
			highlightColor = parseColor(data);
		}
		else if(command.equals("PDMX")) {
			maxVisible = Integer.parseInt(data);
			overflow = maxVisible < itemCount;
		}
		else if(command.equals("TX")) {
			textX = Integer.parseInt(data);
		}
		else if (command.equals("FNTNM")){
			font = BaseCanvas.instance.fontFor(data);
		}
	}
	/**
	 * Same as FocusGrid's version, except that with topMost set it descends into the focused child
	 * only while expanded, so a collapsed cell reports itself as the focus target.
	 */
	public final Tile getFocusedChild(boolean topMost) {
		Tile ret = this;
		Vector r = null;
		if(focusRow >= 0 && focusCol >= 0 && null != rows && (r = (Vector)rows.elementAt(focusRow)) != null ) {
			if( false == topMost){
				ret = (Tile)r.elementAt(focusCol);
			}
			else {
				FocusGrid g = (FocusGrid)r.elementAt(focusCol);
				if( g != null && expanded) {
					ret = g.getFocusedChild(true);
				}
			}
		}
		return ret;
	}
	/**
	 * Shifts every child by one row height: down when reverse is true (scrolling up), up
	 * otherwise. This keeps the focused child inside the window while scrollOffset stays at the
	 * edge. Always returns false.
	 */
	private boolean scrollItems(boolean reverse) {
		if(reverse == true) {
			for(int i=0; i<rows.size(); ++i) {
				Widget item = getChild(i, 0);
				int extra = item.y + height;
				item.setPosition(0, extra);
			}
		}
		else {
			for(int i=0; i<rows.size(); ++i) {
				Widget item = getChild(i, 0);				
				if(null != item) {
					item.setPosition(0, (item.y - height));
				}
			}
		}
		return false;
	}
	/**
	 * When collapsed, only FIRE is taken, and only to show the pressed look; expansion waits for
	 * the release. When expanded, UP and DOWN are handled here and other keys go to the focused
	 * child or to FocusGrid.
	 */
	public final boolean canAccept(int key) {
		boolean update = false;
		int key_action = BaseCanvas.instance.keyActionFor(key);
		if(!expanded) {
			switch(key_action) {
			case Canvas.FIRE:
				onFire(key);
				update = true;
				break;
			}
		}
		else {
			switch(key_action) {
			case Canvas.UP:
				// Deactivate the old child before moving, so only one child is active at a time.
				if(focusRow > 0) {
					FocusGrid exchanged = (FocusGrid)getChild(focusRow, focusCol);
					if(null != exchanged) {
						exchanged.setActive(false);
					}
					--focusRow;
					int cols = ((Vector)rows.elementAt(focusRow)).size();
					if(focusCol >= cols) {
						focusCol = cols-1;
					}
					exchanged = (FocusGrid)getChild(focusRow, focusCol);
					if(null != exchanged)
						exchanged.setActive(true);
					// At the window's top slot the list scrolls instead of the slot moving.
					if(overflow && scrollOffset == 0) {
						scrollItems(true);
					}
					else {
						--scrollOffset;
					}
				}
				else {
					// UP from the first row leaves the list and collapses it.
					if(super.setActive(false))
						selected = true; //we were deselected by our children
					setExpanded(false);
				}
				markDirty(false);
				update = true;
				break;
			case Canvas.DOWN:
				// At the last row nothing moves, but the cell is still repainted and the key still
				// counts as handled.
				if(focusRow >= 0 && focusRow < rowCount-1) {
					FocusGrid exchanged = (FocusGrid)getChild(focusRow, focusCol);
					if(null != exchanged) {
						exchanged.setActive(false);
					}
					++focusRow;
					int cols = ((Vector)rows.elementAt(focusRow)).size();
					if(focusCol >= cols) {
						focusCol = cols-1;
					}
					exchanged = (FocusGrid)getChild(focusRow, focusCol);
					if(null != exchanged) {
						exchanged.setActive(true);
					}
					// Example with maxVisible 3 and 5 items: DOWN from row 0 gives slots 1 and 2.
					// Rows 3 and 4 keep slot 2 and scroll, so paint then shows rows 1..3 and then
					// rows 2..4.
					if(overflow && scrollOffset == (maxVisible-1)) {
						scrollItems(false);
					}
					else {
						++scrollOffset;
					}
				}
				markDirty(false);
				update = true;
				break;
			// FIRE presses go to the focused child; the collapse itself happens on release.
			case Canvas.FIRE: {
				FocusGrid item = (FocusGrid)getChild(focusRow, focusCol);
				if(null != item) {
					update = item.canAccept(key);
				}
			}
				break;
			default:
				update = super.canAccept(key);
				break;
			}
		}
		return update;
	}
	public final boolean onFire(int key) {
		highlighted = true;
		markDirty(false);
		return true;
	}
	public final boolean onSoftKey(int key) {
		highlighted = false;
		markDirty(false);
		return true;
	}
	/**
	 * The FIRE release toggles the list. When collapsed, it expands, activates the focused child
	 * and clears the pressed look through onSoftKey. When expanded, it deactivates the children,
	 * collapses and hands the release to the focused child, whose result it returns.
	 */
	public final boolean onKeyRelease(int key) {
		boolean update = false;
		int key_action = BaseCanvas.instance.keyActionFor(key);
		if(!expanded) {
			switch(key_action) {
			case Canvas.FIRE:
				setExpanded(true);
				if(super.setActive(true))
					selected = false; //immediately deselect since we are highlighted
				onSoftKey(key);
				return true;
			}
		}
		else {
			switch(key_action) {
			case Canvas.FIRE:
				if(super.setActive(false)) {
					selected = true; //we were deselected by our children
				}
				setExpanded(false);
				FocusGrid item = (FocusGrid)getChild(focusRow, focusCol);
				if(null != item) {
					return item.onKeyRelease(key);
				}
				break;
			}
		}
		return update;
	}
	/**
	 * Returns false without drawing unless dirty or forced. When painted it always returns true.
	 */
	public final boolean paint(Graphics g, boolean force) {
		boolean modified = force;
		
		if( !dirtyFlag && !force)
			return modified;
		
		int base_x = x+offsetX;
		int base_y = y+offsetY;
		int visible = 0;
		int cap_size = this.height / 2;
		
		if(expanded) {
			visible = maxVisible > 0 ? (maxVisible + 1) : itemCount;
			// offset is the highlighted slot among the shown rows: scrollOffset with a window,
			// focusRow without one.
			int offset = maxVisible > 0 ? (scrollOffset) : focusRow;
			int yInc = (visible * height);
			//fill background
			if(backColor >= 0 && highlightColor >= 0) {
				// When the highlight is above the last slot, the bottom slot carries the rounded
				// corners in the back color; otherwise the highlight bar itself is drawn rounded.
				// The extra fillRect squares off the top half of the rounded shape.
				if(offset < (visible-1)) {
					g.setColor(backColor);
					if(cornerRadius > 0) {
						g.fillRoundRect(x+offsetX, y+offsetY + (visible * height), width, height, cornerRadius, cornerRadius);
						g.fillRect(x+offsetX, y+offsetY + cap_size, width, yInc);
					}
					else {
						g.fillRect(x+offsetX, y+offsetY + cap_size, width, yInc+cap_size);
					}
					g.setColor(highlightColor);
					g.fillRect(x+offsetX, y+offsetY + ((offset+1) * height), width, height);
				}
				else {
					g.setColor(backColor);
					g.fillRect(x+offsetX, y+offsetY + cap_size, width, yInc-cap_size);
					g.setColor(highlightColor);
					if(cornerRadius > 0) {
						g.fillRoundRect(x+offsetX, y+offsetY+yInc, width, height, cornerRadius, cornerRadius);
						g.fillRect(x+offsetX, y+offsetY + yInc, width, cap_size);
					}
					else {
						g.fillRect(x+offsetX, y+offsetY + yInc, width, height);
					}
				}
			}
			if(null != rows) {
				// Paints rows start..last-1, where focusRow minus its slot gives the top row. If
				// last runs past the row list, no rows are painted.
				int start = overflow ? (focusRow - scrollOffset) : 0; //calculate overflow scroll offset
				int last = overflow ? (focusRow - scrollOffset + maxVisible) : rows.size(); //catch bottom out condition
				if(last <= rows.size()) {
					for (int row=start; row<last; ++row) {
						Vector r = (Vector)rows.elementAt(row);
						((Widget)r.elementAt(0)).paint(g, true); //we are always at col 0
					}
				}
			}
			//draw more indicator
			if(overflow) {
				// White when the window shows the last item, otherwise the foreground color or
				// yellow.
				if(((focusRow - scrollOffset + maxVisible) == itemCount)) {
					g.setColor(0xFFFFFF);
				}
				else {
					g.setColor(foregroundColor >= 0 ? foregroundColor : 0xFFFF00);
				}
				// Draws a downward-pointing triangle in the slot below the window, inset 4 pixels
				// top and bottom, with one line per pixel row, each 1 pixel shorter at both ends.
				// With height 20 this gives 12 lines, from x_mid-12..x_mid+12 down to
				// x_mid-1..x_mid+1.
				int x_mid = (width / 2) + x+offsetX;
				int f = base_y + ((maxVisible + 1) * height);
				int t = f + height;
				f += 4;
				t -= 4;
				int jdelta = (t - f);
				int leftBound = x_mid - jdelta;
				int rightBound = x_mid + jdelta;
				for(int j=f; j<t; ++j) {
					g.drawLine(leftBound, j, rightBound, j);
					leftBound++;
					rightBound--;
				}
			}
		}
		
		// Header image priority: pressed, then focused (selected or keepFocus), then normal.
		// Without an image the header is filled with backColor.
		Image normal = null;
		if(highlighted)
			normal = findImage(pressedImage);
		else if(selected || keepFocus)
			normal = findImage(focusedImage);
		else
			normal = findImage(normalImage);
		
		if(null != normal)
			g.drawImage(normal, base_x, base_y, Graphics.TOP | Graphics.LEFT);
		else {
			g.setColor(backColor);
			g.fillRect(base_x, base_y, width, height);
		}
		
		//draw title;
		if(null != font && null != text) {
			font.drawString(g, text, base_x + textX, base_y + cap_size, Graphics.VCENTER | Graphics.HCENTER);
		}
		//draw border
		drawBorder(g, base_x-1, base_y-1, width + 1, ((visible * height) + height) + 1);
		
		dirtyFlag = false;
		return true;
	}
}
