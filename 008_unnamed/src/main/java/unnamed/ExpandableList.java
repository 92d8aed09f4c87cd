/*
 * A drop-down list. Collapsed, it shows one header row: an image, or a fillColor rectangle, with
 * widgetName on top. A FIRE press and release expands it, and UP and DOWN then move cursorRow
 * through one-item rows stacked under the header. When maxVisible is greater than 0 and less than
 * itemCount, only maxVisible rows are painted, with a scroll arrow below them. scrollOffset tracks
 * the cursor's place inside that window, and shiftItems moves every item by one row height when
 * the cursor reaches an edge of the window. setAttribute handles its own keys only and passes
 * nothing to the superclass.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExpandableList extends GridPanel{
	
	public boolean expanded = false;
	
	public boolean scrollable = false;
	public int scrollOffset = 0;
	/**
	 * A value of 0 or less means no limit: every item is painted and scrolling stays off.
	 */
	public int maxVisible = -1;
	
	public String imageName;
	public int fillColor;
	public int borderColor;
	public int textOffset;
		
	/**
	 * Number of appended items, which is also the number of rows appendItem has added.
	 */
	public int itemCount;
	
	private Font font;

	public final void addItem(Selectable item) {
		appendItem(item);
	}
	
	/**
	 * addRow runs first so that super.addItem puts the item into a new row: one item per row,
	 * always in column 0.
	 */
	private void appendItem(Selectable item) {
		addRow();
		
		super.addItem(item);
		
		itemCount++;
		
		// With maxVisible 3, appending the fourth item sets scrollable to true.
		if (maxVisible > 0) 
			scrollable = maxVisible < itemCount;
		// Items stack below the header: with height 20, the first item sits at y 20 and the third
		// at y 60.
		item.setPosition(0, itemCount * this.height);
	}
	
	public final void setImageName(String image) {
		imageName = image;
	}

	private void setExpanded(boolean b) {
		expanded = b;
		
		requestRepaint(!b);
	}

	/**
	 * Collapsed, only the highlighted flag changes. Expanded, the call is forwarded to the item
	 * under the cursor, and deselecting also collapses the list.
	 */
	public final boolean setSelected(boolean b) {
		boolean ret;

		highlighted = b;
		
		ret = false;
		if(expanded) {
			super.setSelected(b);
			if (!b) { // collapse component
				setExpanded(false);
				return true;
			}
			ret = true;
			requestRepaint(false);
		}
		else {
			ret = true;
			requestRepaint(!b);
		}
		
		return ret;
	}	
	
	/**
	 * Parses everything after "0x" as base 16 and any other string as decimal. For example,
	 * "0xFF0000" gives 16711680, and a negative result such as "-5" is clamped to 0.
	 */
	private static int parseColor(String str) {
		int color;
		color = 0;

		int hexNdx = str.indexOf("0x");

		if (hexNdx < 0)
			color = Integer.parseInt(str);
		else
			color = Integer.parseInt(str.substring(hexNdx + 2), 16);

		if (color < 0)
			color = 0;

		return color;
	}		
	
	public final void setAttribute(String key, String value) {
		if (key.equals("PDBC")) {
			fillColor = parseColor(value);
		}
		else if (key.equals("PDHBC")) {
			borderColor = parseColor(value);
		}
		else if (key.equals("PDHC")) {
			selectColor = parseColor(value);
		}
		else if (key.equals("PDMX")) {
			// Checked here as well as in appendItem, so PDMX works whether it comes before or
			// after the items are added.
			maxVisible = Integer.parseInt(value);
			scrollable = maxVisible < itemCount;
		}
		else if (key.equals("TX")) {
			textOffset = Integer.parseInt(value);
		}
		else if (key.equals("FNTNM")) {
			font = MainCanvas.getStyleByName(value);
		}
	}

	/**
	 * Works like GridPanel's version, except that a deep request descends into the current item
	 * only while the list is expanded. Collapsed, it returns the list itself.
	 */
	public final Selectable getSelectedItem(boolean deep) {
		Selectable ret = this;

		if (cursorRow >= 0 && cursorCol >= 0 && null != rows) {
			Vector row = (Vector) rows.elementAt(cursorRow);

			if (row != null) {
				if (false == deep) {
					ret = (Selectable) row.elementAt(cursorCol);
				} else {
					GridPanel current = (GridPanel) row.elementAt(cursorCol);
					if (current == null) {
						return ret;
					}

					if (expanded)
						ret = current.getSelectedItem(true);
				}
			}
		}

		return ret;
	}	

	/**
	 * up true adds one row height to each item's y, and false subtracts one. Either way it returns
	 * false.
	 */
	private boolean shiftItems(boolean up) {
		Widget c;
		if (up) {
			for (int i = 0; i < rows.size(); i++) {
				c = getItem(i, 0);
				c.setPosition(0, c.y + this.height);
			}
		} else {
			for (int i = 0; i < rows.size(); i++) {
				c = getItem(i, 0);
				if (null != c)
					c.setPosition(0, c.y - this.height);
			}
		}
		return false;
	}

	public final boolean handleKey(int b) {
		boolean handled;
		handled = false;
		GridPanel current;
		int ga = MainCanvas.toGameAction(b);
		
		// Collapsed, only FIRE is used: the press goes to onKeyDown, and the list expands on the
		// release.
		if (!expanded) {
			switch (ga) {
				case Canvas.FIRE: {
					onKeyDown(b);
					handled = true;
				}
			}
		} else {
			switch (ga) {
				case Canvas.UP: {
					if (cursorRow > 0) {
						current = (GridPanel) getItem(cursorRow, cursorCol);
						if (null != current)
							current.setSelected(false);
						
						cursorRow--;
						
						int min = ((Vector) rows.elementAt(cursorRow)).size();
						if (cursorCol >= min)
							cursorCol = min-1;
						
						current = (GridPanel) getItem(cursorRow, cursorCol);
						if (null != current)
							current.setSelected(true);
				
						// At the top of the visible window (scrollOffset 0), the items shift down
						// one row and the offset stays the same.
						if (scrollable && 0 == scrollOffset)
							shiftItems(true);
						else
							scrollOffset--;
					} 
					else {
						// UP on the first item collapses the list. The header highlight is set
						// again only if the grid-level deselect returns true.
						if (super.setSelected(false)) {
							highlighted = true;
						}
						setExpanded(false);
					}
					handled = true;
					requestRepaint(false);
					break;
				}
				case Canvas.DOWN: {
					// Bounded by rowCount, so DOWN stops on the last item.
					if (cursorRow >= 0 && cursorRow < rowCount - 1) {
						current = (GridPanel) getItem(cursorRow, cursorCol);
						if (null != current)
							current.setSelected(false);
						
						cursorRow++;
						
						int min = ((Vector) rows.elementAt(cursorRow)).size();
						if (cursorCol >= min)
							cursorCol = min-1;
						
						current = (GridPanel)getItem(cursorRow, cursorCol);
						if (null != current)
							current.setSelected(true);
		
						// With maxVisible 3, scrollOffset 2 means the cursor is on the bottom
						// visible row, so the items shift up instead of the offset growing.
						if (scrollable && maxVisible - 1 == scrollOffset)
							shiftItems(false);
						else
							scrollOffset++;
					}
							
					handled = true;
					requestRepaint(false);
					break;
				}
				
				case Canvas.FIRE: {
					current = (GridPanel) getItem(cursorRow, cursorCol);
					if (null != current)
						handled = current.handleKey(b);
					break;
				}
				// Any other key goes to GridPanel.handleKey, which gives it to the current item
				// first.
				default: {
					handled = super.handleKey(b);
				}
			}
		}
		
		return handled;
	}
	
	public final boolean handleKeyRelease(int b) {
		boolean handled;
		handled = false;
		GridPanel current;
		int ga;
		ga = MainCanvas.toGameAction(b);
		
		// A FIRE release on a collapsed list expands it and selects the current item. The header
		// highlight is cleared only when that grid-level select returns true.
		if (!expanded) {
			switch (ga) {
				case Canvas.FIRE: {
					setExpanded(true);
					if(super.setSelected(true))
						highlighted = false;
					onKeyUp(b);
					handled = true;
					requestRepaint(true);
					break;
				}
			}
		}
		else {
			switch (ga) {
				case Canvas.FIRE: {
					// The list collapses before the release reaches the current item, so the item
					// handles it with the list already closed.
					if(super.setSelected(false))
						highlighted = true;
					setExpanded(false);
					current = (GridPanel) getItem(cursorRow, cursorCol);
					if (null != current)
						handled = current.handleKeyRelease(b);
					break;
				}
			}
		}
		
		return handled;
	}
	
	/**
	 * Does nothing and returns false when the list is neither dirty nor forced.
	 */
	public final boolean paintChildren(Graphics g, boolean force) {
		if (false == dirty && false == force)
			return force;
		
		int hei = 0;
		int mid = this.height / 2;
		
		if (expanded) {
			// hei is the height of the area under the header: count rows of the header's height.
			int count = maxVisible > 0 ? maxVisible + 1 : itemCount; // one extra row for the scroll arrow
			
			int cur = maxVisible > 0 ? scrollOffset : cursorRow;
			
			hei = count * this.height;
			
			// Fills the area with fillColor and paints the row at cur + 1 in borderColor. When cur
			// is on the last of the count rows, that band is drawn at the bottom instead, with
			// rounded corners if cornerRadius is set.
			if (fillColor >= 0 && borderColor >= 0) {
				if (cur < count - 1) {
					g.setColor(fillColor);
					if (0 < cornerRadius) {
						g.fillRoundRect(x + offsetX, y + offsetY + hei, width, height, cornerRadius, cornerRadius);
						g.fillRect(x + offsetX, y + offsetY + mid, width, hei);
					}
					else
						g.fillRect(x + offsetX, y + offsetY + mid, width, hei + mid);
					g.setColor(borderColor);
					g.fillRect(x + offsetX, y + offsetY + (cur+1) * height, width, height);
				}
				else {
					g.setColor(fillColor);
					g.fillRect(x + offsetX, y + offsetY + mid, width, hei - mid);
					g.setColor(borderColor);
					if (0 < cornerRadius) {
						g.fillRoundRect(x + offsetX, y + offsetY + hei, width, height, cornerRadius, cornerRadius);
						g.fillRect(x + offsetX, y + offsetY + hei, width, mid);
					}
					else
						g.fillRect(x + offsetX, y + offsetY + hei, width, height);
				}		
			}
			
			if (null != rows) {
				Vector row;
				Widget item;
				
				int first = 0;
				int end = 0;
				
				// The window starts scrollOffset rows above the cursor: cursorRow 5, scrollOffset
				// 2 and maxVisible 3 paint rows 3 to 5.
				first = scrollable ? cursorRow - scrollOffset : 0;
				end = scrollable ? (cursorRow - scrollOffset) + maxVisible : rows.size();
				
				// If the window would run past the last row, no items are painted.
				if (end <= rows.size()) {
					for (int i = first; i < end; i++) {
						row = (Vector) rows.elementAt(i);
						item = (Widget) row.elementAt(0);
						item.paintChildren(g, true);
					}
				}
			}
			if (scrollable) {
				// The arrow turns white once the window's end reaches itemCount; otherwise it uses
				// selectColor, or yellow when selectColor is negative.
				if ((cursorRow - scrollOffset) + maxVisible == itemCount) // already at the last item
					g.setColor(0xFFFFFF);
				else		
					if (selectColor >= 0) {
						g.setColor(selectColor);
					} else {
						g.setColor(0xFFFF00);
					}	
					
				int xStart;
				int yStart;
				int xEnd;
				int yEnd;
				
				xStart = width / 2 + x + offsetX;
				// The arrow fills the row below the maxVisible + 1 rows, inset 4 pixels at top and
				// bottom. With height 20 and maxVisible 3 it spans 12 lines, starting 25 pixels
				// wide.
				yStart = y + offsetY + (maxVisible + 1) * this.height + 4;
				xEnd = xStart;
				yEnd =  y + offsetY + (maxVisible + 2) * this.height - 4;
				
				int leny = yEnd - yStart;
				int left = xStart - leny;
				int right = xEnd + leny;

				// narrowing lines form a downward arrow
				for (int i = yStart; i < yEnd; i++) {
					g.drawLine(left, i, right, i);
					left++;
					right--;
				}
			}
		}
		
		Image image;
		// The header is drawn after the list so that it covers the top of the area.
		image = loadImage(imageName);
		
		if (null != image) 
			g.drawImage(image, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
		else {
			g.setColor(fillColor);
			g.fillRect(x + offsetX, y + offsetY, width, height);
		}
		
		if (null != font && null != widgetName) {
			font.drawString(g, widgetName, x + offsetX + textOffset, y + offsetY + mid, Graphics.VCENTER | Graphics.HCENTER);
		}
		
		if (highlighted) {
			// The frame covers the header and the expanded area; hei is 0 when the list is
			// collapsed.
			drawFrame(g, x + offsetX - 1, y + offsetY - 1, width + 1, hei + this.height + 1);
		}

		dirty = false;
		return true;
	}
}
