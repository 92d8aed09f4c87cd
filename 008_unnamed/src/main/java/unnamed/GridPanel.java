/*
 * A container that keeps Selectable items in a Vector of row Vectors, with a cursor (cursorRow,
 * cursorCol) that stays -1 until the first row or item is added. Selection, key presses and key
 * releases go first to the item under the cursor. Only a key the item leaves unhandled moves the
 * cursor, and the move is kept only if resolveSelection accepts the new and old items; otherwise
 * the cursor is put back. A panel with no cursor acts as a leaf: it toggles its own highlighted
 * flag and sends FIRE to onKeyDown and onKeyUp. Painting, height calculation, relocation and
 * offset updates walk both the inherited children and every item in rows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GridPanel extends Selectable {
	/**
	 * Each element is a Vector holding one row's items, and rows may differ in length.
	 */
	public Vector rows;
	/**
	 * Counts calls to addRow.
	 */
	public int rowCount;
	public int cursorCol;
	public int cursorRow;

	public GridPanel() {
		panelType = 1;
		// A cursor of -1 marks a panel with no items, which the selection and key methods treat as
		// a leaf.
		cursorCol = -1;
		cursorRow = -1;
		rowCount = 0;
		backgroundColor = -1;

		rows = new Vector();
	}

	/**
	 * Adds the item to the last row, creating the first row if there is none; later rows need an
	 * explicit addRow. The first item sets cursorCol to 0.
	 */
	public void addItem(Selectable item) {
		if (rowCount == 0)
			addRow();
		
		if (cursorCol < 0)
			cursorCol = 0;
		
		((Vector) rows.elementAt(rowCount - 1)).addElement(item);		
	}
	
	public void addRow() {
		Vector row;
	
		row = new Vector();
		rows.addElement(row);
		rowCount++;
		
		if (cursorRow < 0)
			cursorRow = 0;
	}	
	
	public boolean canSelect() {
		return true;
	}
	
	/**
	 * Returns null when r or c is past the end instead of throwing; negative indexes are not
	 * checked.
	 */
	public final Selectable getItem(int r, int c) {
		Vector  row;
		Selectable item;
		
		item = null;
		if (null != rows && rows.size() > r) {
			row = ((Vector)rows.elementAt(r));
			if (null != row && row.size() > c) {
				item = (Selectable) row.elementAt(c);
			}
		}
		return item;
	}

	/**
	 * Deselects the current item, moves the cursor to (0, 0) and recurses into that item. If the
	 * item is missing or not selectable, this panel highlights itself instead.
	 */
	public final void focusFirst() {
		if (selectable) {
			if (cursorCol < 0 || cursorRow < 0) {
				highlighted = true;
			}
			else {
				GridPanel current;
				current = (GridPanel) getItem(cursorRow, cursorCol);
	
				if (null != current) {
					current.setSelected(false);
					
					cursorCol = 0;
					cursorRow = 0;
			
					GridPanel newSelected;
					newSelected = (GridPanel) getItem(cursorRow, cursorCol);
					if (null != newSelected && newSelected.selectable)
					{
						newSelected.focusFirst();
					} else {
						highlighted = true;
					}
				} 
				else {
					highlighted = true;
				}
			}
			
			requestRepaint(false);
		}
	}
	
	/**
	 * Moves the cursor to the first column of the last row and recurses into that item. Unlike
	 * focusFirst, it does not check the item's selectable flag.
	 */
	public final void focusLast() {
		if (selectable) {
			if (cursorCol < 0 || cursorRow < 0) {
				highlighted = true;
			}
			else {
				GridPanel current;
				current = (GridPanel) getItem(cursorRow, cursorCol);
	
				if (null != current) {
					current.setSelected(false);

					if (null != rows) {
						cursorCol = 0;
						cursorRow = rows.size() - 1;
				
						GridPanel newSelected;
																	 
						Vector row = (Vector) rows.elementAt(cursorRow);
						
						if (null != row && row.size() > 0) {
							newSelected = (GridPanel) row.elementAt(cursorCol);
							newSelected.focusLast();
						}
					}
				}
			}
			
			requestRepaint(false);
		}
	}
	
	/**
	 * Returns true only for a leaf; a container forwards to its current item and returns false
	 * whatever the item does. Deselecting a leaf forces a full repaint when it has a highlight
	 * colour and no background colour to paint over it.
	 */
	public boolean setSelected(boolean b) {
		boolean ret;
		ret = false;	
		
		if (selectable) {
			if (cursorCol < 0 || cursorRow < 0) {
				if (b != highlighted) {				
					if (highlightColor >= 0 && backgroundColor < 0 && b == false) {
						requestRepaint(true);
					}
					
					highlighted = b;
				}

				ret = true;
			}
			else {
				Selectable current = getItem(cursorRow, cursorCol);
				
				if (null != current)
					current.setSelected(b);
			}
	
			requestRepaint(false);
		}	
		return ret;
	}	

	public boolean isHovered() {
		return highlighted;
	}
	
	public void relocate(int xx, int yy) {
		super.relocate(xx, yy);
		
		if (null != rows) {
			Vector row;
			GridPanel item;
			
			for (int x = 0; x < rows.size(); x++) {
				row = (Vector) rows.elementAt(x);
				
				for (int y = 0; y < row.size(); y++) {
					item = (GridPanel) row.elementAt(y);
					
					if (null != item) {
						// Each item gets this panel's absolute position. this is needed because
						// the loop variables x and y hide the fields.
						item.relocate(this.x + offsetX, this.y + offsetY);
					}
				}
			}
		}
	}
	
	public boolean handleKey(int b) {
		boolean handled;
		Vector row;
		handled = false;
		int ga = MainCanvas.toGameAction(b);
		
		if (cursorRow < 0 || cursorCol < 0) {
			switch (ga) {
			case Canvas.FIRE:
				handled = onKeyDown(b);
				break;
			}
		} else {
			// The current item gets the key first, and the cursor moves only when the item returns
			// false.
			row = (Vector)rows.elementAt(cursorRow);
			Selectable current;
			
			current = (Selectable) row.elementAt(cursorCol);
	
			handled = current.handleKey(b);
			
			if (false == handled) {
				switch (ga) {
					case Canvas.UP: {
						if (cursorRow > 0) {
							int prevPos = cursorCol;
							
							cursorRow--;
														
							// Moving UP from column 3 into a row of 2 items clamps cursorCol to 1;
							// an empty row leaves cursorCol as it is.
							int endSize = ((Vector)rows.elementAt(cursorRow)).size();
							
							if (cursorCol >= endSize && endSize > 0)
								cursorCol = endSize - 1;
							
								Selectable a1;
								Selectable a2;
								
								a1 = getItem(cursorRow, cursorCol);
								a2 = getItem(cursorRow + 1, prevPos);
								
							// resolveSelection receives the new item and then the old one. If it
							// refuses, or either item is missing, the cursor goes back to its
							// previous row and column.
							if (null != a1  && null != a2)
								handled = resolveSelection(a1, a2);
							
							if (false == handled) {
								cursorRow++;			
								cursorCol = prevPos;
							}
						}
						break;
					}
						
					case Canvas.LEFT: {
						if (cursorCol > 0) {
							cursorCol--;
							
							Selectable a1;
							Selectable a2;
							
							a1 = getItem(cursorRow, cursorCol);
							a2 = getItem(cursorRow , cursorCol + 1);
							
							if (null != a1 && null != a2) {
								handled = resolveSelection(a1, a2);
							}
							
							if (false == handled)
								cursorCol++;
						}
						break;
					}
	
					case Canvas.RIGHT: {
						// size is the last valid column index of the current row.
						int size = ((Vector)rows.elementAt(cursorRow)).size() - 1;
						if (cursorCol >= 0 && cursorCol < size) {
							cursorCol++;
							
							Selectable a1;
							Selectable a2;
							
							a1 = getItem(cursorRow, cursorCol);
							a2 = getItem(cursorRow, cursorCol - 1);
							
							if (null != a1 && null != a2) {
								handled = resolveSelection(a1, a2);
							}
							
							if (false == handled)
								cursorCol--;
						}
						break;
					}
					
					case Canvas.DOWN: {
						// Works like UP in the other direction, checked against rowCount.
						if (cursorRow >= 0 && cursorRow < rowCount - 1) {
							int prevPos = cursorCol;
							
							cursorRow++;
							
							int endSize;
							endSize = ((Vector)rows.elementAt(cursorRow)).size();
							
							if (cursorCol >= endSize && endSize > 0)
								cursorCol = endSize - 1;
	
							Selectable a1;
							Selectable a2;
							
							a1 = getItem(cursorRow, cursorCol);
							a2 = getItem(cursorRow - 1, prevPos);
							
							if (null != a1 && null != a2) {
								handled = resolveSelection(a1, a2);
							}
							
							if (false == handled) {
								cursorRow--;						
								cursorCol = prevPos;
							}
						}
						break;
					}
					
					case Canvas.FIRE: {
						handled = onKeyDown(b);
						break;
					}
				}
			}
		}
		
		return handled;
	}
	
	/**
	 * Key releases go to the current item first. An unhandled FIRE falls back to onKeyUp.
	 */
	public boolean handleKeyRelease(int b) {
		boolean handled;
		handled = false;
		Vector row;
		int ga = MainCanvas.toGameAction(b);
		
		if (cursorRow < 0 || cursorCol < 0) {
			switch (ga) {
			case Canvas.FIRE:
				handled = onKeyUp(b);
				break;
			}
		} else {
			row = (Vector)rows.elementAt(cursorRow);
			Selectable current;
			
			current = (Selectable) row.elementAt(cursorCol);
	
			handled = current.handleKeyRelease(b);
			
			if (false == handled) {
				switch (ga) {
					case Canvas.FIRE: {
						handled = onKeyUp(b);
						break;
					}
				}
			}
		}
		
		return handled;
	}
	
	public boolean paintChildren(Graphics g, boolean force) {	
		Selectable focused;
		boolean didRepaint;
		focused = null;
		didRepaint = false;

		if (true == visible) {
			// If this panel repainted itself, force becomes true so that every item paints over
			// it.
			force = didRepaint = super.paintChildren(g, force);
		}
		
		if (null != rows) {
			Vector row;
			Widget item;
			
			for (int x = 0; x < rows.size(); x++) {
				row = (Vector) rows.elementAt(x);
				
				for (int y = 0; y < row.size(); y++) {
					
					item = (Widget) row.elementAt(y);
					
					// Items reporting isHovered are skipped here, and the last one found is
					// painted after all the others.
					if (((Selectable) row.elementAt(y)).isHovered())
						focused = (Selectable) row.elementAt(y);
					else
						didRepaint |= item.paintChildren(g, force);
				}
			}
				
			// the hovered item is painted last so it stays on top
			if (null != focused) {
				item = focused;			
				didRepaint |= item.paintChildren(g, force);
			}
		}
		
		return didRepaint;		
	}
	
	public void paint(Graphics g) {
		if (true == this.focusRingVisible) 
			paintFocusRing(g);
		
		// When not highlighted, a non-negative backgroundColor is used as the background fill
		// colour. The -1 set in the constructor disables this fill.
		if (highlightColor >= 0 && true == highlighted) {
			g.setColor(highlightColor);
			g.fillRect(x + offsetX, y + offsetY, width, height);
		}
		else if (backgroundColor >= 0) {
			g.setColor(backgroundColor);
			g.fillRect(x + offsetX, y + offsetY, width, height);			
		}
		
		dirty = false;
	}
	
	/**
	 * By default a key press counts as handled; subclasses override this.
	 */
	public boolean onKeyDown(int b) {
		return true;
	}
	
	public boolean onKeyUp(int b) {
		return true;
	}
	
	/**
	 * With deep set, follows the cursor down through nested panels to a leaf, casting each item to
	 * GridPanel.
	 */
	public Selectable getSelectedItem(boolean deep) {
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

					ret = current.getSelectedItem( true);
				}
			}
		}

		return ret;
	}
	
	/**
	 * height becomes the lowest bottom edge (y + height) among children and items, after each has
	 * computed its own. Items at y 0 and y 20, each 20 high, give 40; with nothing inside, height
	 * is 0.
	 */
	public void computeHeight() {
		Widget widget;
		int range;
		int temp;
		range = 0;
		temp = 0;
		
		for (int x = 0; x < children.size(); x++) {
			widget = (Widget) children.elementAt(x);
			widget.computeHeight();
			
			temp = widget.y + widget.height;

			if (temp > range) {
				range = temp;								
			}
		}
		
		if (null != rows) {
			Vector row;
			Widget item;
			
			for (int i = 0; i < rows.size(); i++) {
				row = (Vector) rows.elementAt(i);
				
				for (int j = 0; j < row.size(); j++) {
					item = (Widget) row.elementAt(j);
					item.computeHeight();
					
					temp = item.y + item.height;
		
					if (temp > range) {
						range = temp;								
					}
				}
			}
		}
		
		height = range;
	}
	
	/**
	 * Sets only offsetY: each child and item gets this panel's offsetY + y and then recurses;
	 * offsetX is left unchanged.
	 */
	public final void updateOffsets() {
		for (int x = 0; x < children.size(); x++) {
			Widget child = (Widget) children.elementAt(x);
			child.offsetY = offsetY + y;
			child.updateOffsets();
		}

		if (null != rows) {
			Vector row;
			Widget item;
			
			for (int x = 0; x < rows.size(); x++) {
				row = (Vector) rows.elementAt(x);
				
				for (int y = 0; y < row.size(); y++) {
					item = (Widget) row.elementAt(y);
					item.offsetY = offsetY + this.y;
					item.updateOffsets();
				}
			}
		}
	}
}
