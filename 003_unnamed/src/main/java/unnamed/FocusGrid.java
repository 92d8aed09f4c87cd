/*
 * Implements a container that holds child tiles in rows of a Vector of Vectors and keeps a focus
 * cursor (focusRow, focusCol) on one of them. Key presses and releases go to the focused cell
 * first. Only when that cell declines does the grid handle arrows itself: it moves the cursor,
 * calls Tile.exchange on the new and old cell, and restores the cursor if exchange returns false.
 * Activation, offsets, layout and focus queries recurse through the cells, several of them casting
 * to FocusGrid, so cells are expected to be FocusGrid instances. A grid with no cells has no
 * cursor and takes activation itself, as a leaf.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class FocusGrid extends Tile {
	/**
	 * One Vector per row, each holding that row's tiles; separate from the inherited children
	 * list, which holds plain widgets.
	 */
	public Vector rows;
	/**
	 * Both indices stay -1 until the first row and cell are added; -1 is what marks the grid as a
	 * leaf in setActive, canAccept and onKeyRelease.
	 */
	public int focusCol;
	public int focusRow;
	public int rowCount;
	public FocusGrid() {
		type = 1;
		focusCol = -1;
		focusRow = -1;
		rowCount = 0;
		normalFillColor = -1;
		rows = new Vector();
	}
	/**
	 * Appends to the last row, creating the first row on demand; call addRow to start a new row.
	 */
	public void addChild(Tile instance) {
		if(rowCount == 0)
			addRow();
		if (focusCol < 0) {
			focusCol = 0;
		}
		((Vector)rows.elementAt(rowCount-1)).addElement(instance);
	}
	public void addRow() {
		Vector cur = new Vector();
		rows.addElement(cur);
		rowCount++;
		if (focusRow < 0) {
			focusRow = 0;
		}
	}
	public final boolean canAct() {
		return true;
	}
	public void updateChildren() {
		super.updateChildren();
		for (int r=0; r<rows.size(); ++r) {
			Vector row = (Vector)rows.elementAt(r);
			for (int c=0; c<row.size(); ++c) {
				((FocusGrid)row.elementAt(c)).updateChildren();
			}
		}
	}
	/**
	 * Returns null instead of throwing when row or col is past the end.
	 */
	public final Tile getChild(int row, int col) {
		Tile cur = null;
		if (null != rows && rows.size() > row) {
			Vector curRow = (Vector)rows.elementAt(row);
			if (null != curRow && curRow.size() > col) {
				cur = (Tile)curRow.elementAt(col);
			}
		}
		return cur;
	}
	/**
	 * Deactivates the focused cell, moves the cursor back to cell (0,0) and descends into it if
	 * that cell is enabled. When there is no cursor, no focused cell, or the first cell is
	 * disabled, the grid marks itself selected instead.
	 */
	public final void moveFocusNext() {
		if(enabled) {
			if (focusCol >= 0 && focusRow >= 0) {
				FocusGrid curItem = (FocusGrid)getChild(focusRow, focusCol);
				if (null != curItem) {
					curItem.setActive(false);
					focusCol = 0;
					focusRow = 0;
					FocusGrid next = (FocusGrid)getChild(focusRow, focusCol);
					if (null != next && (next.enabled == true)) {
						next.moveFocusNext();
					}
					else
						selected = true;
				}
				else
					selected = true;
			} else {
				selected = true;
			}
			markDirty(false);
		}
	}
	/**
	 * Points the cursor at the first cell of the last row and recurses into it; a grid without a
	 * cursor marks itself selected.
	 */
	public final void moveFocusToLast() {
		if(enabled) {
			if (focusCol >= 0 && focusRow >= 0) {
				FocusGrid curItem = (FocusGrid)getChild(focusRow, focusCol);
				if (null != curItem) {
					curItem.setActive(false);
					//find last item
					if (null != rows) {
						focusCol = 0;
						focusRow = rows.size() - 1;
						Vector curRow = (Vector)rows.elementAt(focusRow);
						if (null != curRow && curRow.size() > 0) {
							FocusGrid last = (FocusGrid)curRow.elementAt(focusCol);
							last.moveFocusToLast();
						}
					}
				}
			} else {
				selected = true;
			}
			markDirty(false);
		}
	}
	/**
	 * With a cursor, the state goes to the focused cell and false is returned; only a leaf grid
	 * records the state in selected and returns true. On a real change, a leaf also sets keepFocus
	 * on its plain children, and a leaf that uses only the alternate fill marks itself dirty with
	 * true when deactivated.
	 */
	public boolean setActive(boolean active) {
		boolean res = false;
		if (enabled) {
			if (focusCol >= 0 && focusRow >= 0) {
				Tile curItem = getChild(focusRow, focusCol);
				if (null != curItem) {
					curItem.setActive(active);
				}
			} else {
				 if (active != selected) {
					for(int i = 0; i < children.size(); i++) {
						Widget item = null;
						if( (item = ((Widget)children.elementAt(i))) != null)
							item.setKeepFocus(active);
					}
					if(altFillColor >= 0 && normalFillColor < 0) {
						if(!active) {
							markDirty(true);
						}
					}
				}
				selected = active;
				res = true;
			}
			markDirty(false);
		}
		return res;
	}
	/**
	 * Reports selected; paint uses it to find the focused cell.
	 */
	public final boolean isReady() {
		return selected;
	}
	/**
	 * Each cell gets this grid's absolute origin, x+offsetX and y+offsetY, as its offset.
	 */
	public final void setOffset(int x, int y) {
		super.setOffset(x, y);
		if (null != rows) {
			for (int r=0; r<rows.size(); ++r) {
				Vector row = (Vector)rows.elementAt(r);
				for (int c=0; c<row.size(); ++c) {
					FocusGrid instance = (FocusGrid)row.elementAt(c);
					if (null != instance) {
						instance.setOffset(this.x + this.offsetX, this.y + this.offsetY);
					}
				}
			}
		}
	}
	/**
	 * The focused cell sees the key first; the grid handles it only when that call returns false.
	 * Returns true when something changed.
	 */
	public boolean canAccept(int key) {
		boolean update = false;
		int key_action = BaseCanvas.instance.keyActionFor(key);
		if (focusRow >= 0 && focusCol >= 0) {
			Vector row = (Vector)rows.elementAt(focusRow);
			Tile item = (Tile)row.elementAt(focusCol);
			if (false == (update = item.canAccept(key))) {
				switch (key_action) {
				case Canvas.LEFT:
					// Steps one column left and tries the exchange with that cell, stepping back
					// if it fails or either cell is missing.
					if (focusCol > 0) {
						--focusCol;
						Tile item1 = getChild(focusRow, focusCol);
						Tile item2 = getChild(focusRow, focusCol+1);
						if (null != item1 && null != item2) {
							update = Tile.exchange(item1, item2);
						}
						if (false == update) {
							++focusCol;
						}
					}
					break;
				case Canvas.RIGHT: {
					// cols becomes the last valid column index.
					int cols = ((Vector)rows.elementAt(focusRow)).size();
					cols--;
					if (focusCol >= 0 && focusCol < cols) {
						++focusCol;
						Tile item1 = getChild(focusRow, focusCol);
						Tile item2 = getChild(focusRow, focusCol-1);
						if (null != item1 && null != item2) {
							update = Tile.exchange(item1, item2);
						}
						if (false == update) {
							--focusCol;
						}
					}
				}
				break;
				case Canvas.UP:
					// savedcol keeps the old column so that a failed exchange restores both
					// coordinates; the column is clamped to a shorter target row. Example: from
					// row 1, column 3 into a 2-cell row 0, focusCol becomes 1.
					if (focusRow > 0) {
						int savedcol = focusCol;
						--focusRow;
						int cols = ((Vector)rows.elementAt(focusRow)).size();
						if (focusCol >= cols && cols > 0) {
							focusCol = cols-1;
						}
						Tile item1 = (Tile)getChild(focusRow, focusCol);
						Tile item2 = (Tile)getChild(focusRow+1, savedcol);
						if (null != item1 && null != item2) {
							update = Tile.exchange(item1, item2);
						}
						if (false == update) {
							++focusRow;
							focusCol = savedcol;
						}
					}
					break;
				case Canvas.DOWN:
					if (focusRow >= 0 && focusRow < rowCount-1) {
						int savedcol = focusCol;
						++focusRow;
						int cols = ((Vector)rows.elementAt(focusRow)).size();
						// As in UP, an empty target row is not clamped, so focusCol may point
						// past its end.
						if (focusCol >= cols && cols > 0) {
							focusCol = cols-1;
						}
						Tile item1 = (Tile)getChild(focusRow, focusCol);
						Tile item2 = (Tile)getChild(focusRow-1, savedcol);
						
						if (null != item1 && null != item2) {
							update = Tile.exchange(item1, item2);
						}
						if (false == update) {
							--focusRow;
							focusCol = savedcol;
						}
					}
					break;
				case Canvas.FIRE:
					update = onFire(key);
					break;
				}
			}
		}
		else if (key_action == Canvas.FIRE) {
			update = onFire(key);
		}
		return update;
	}
	public boolean onKeyRelease(int key) {
		boolean update = false;
		int key_action = BaseCanvas.instance.keyActionFor(key);
		if (focusRow >= 0 && focusCol >=0) {
			Tile item = (Tile)((Vector)rows.elementAt(focusRow)).elementAt(focusCol);
			if (false == (update = item.onKeyRelease(key))) {
				switch (key_action) {
				case Canvas.FIRE:
					update = onSoftKey(key);
					break;
				}
			}
		}
		else if (key_action == Canvas.FIRE) {
			update = onSoftKey(key);
		}
		return update;
	}
	/**
	 * Paints the grid itself first when visible; its result replaces dirty, so a repainted grid
	 * forces every cell to repaint. Ready (selected) cells are held back and drawn after the rest,
	 * so the focused cell ends up on top. If several are ready, each earlier one is painted when
	 * the next is found.
	 */
	public boolean paint(Graphics g, boolean dirty) {
		Tile focused = null;
		boolean modified = false;
		if (true == visible) {
			modified = dirty = super.paint(g, dirty);
		}
		if (null != rows) {
			for (int r=0; r<rows.size(); ++r) {
				Vector row = (Vector)rows.elementAt(r);
				for (int c=0; c < row.size(); ++c) {
					if (((Tile)row.elementAt(c)).isReady()) {
						if (null != focused) {
							modified |= focused.paint(g, dirty);
						}
						focused = (Tile)row.elementAt(c);
					}
					else {
						modified |= ((Widget)row.elementAt(c)).paint(g, dirty);
					}
				}
			}
		}
		if (null != focused) {
			modified |= focused.paint(g, dirty);
		}
		return modified;
	}
	/**
	 * Draws background, then border, and clears the dirty flag.
	 */
	public void paintSelf(Graphics g) {
		paintBackground(g);
		paintBorder(g);
		dirtyFlag = false;
	}
	/**
	 * The default handlers consume FIRE press and release; subclasses override them.
	 */
	public boolean onFire(int key) {
		return true;
	}
	public boolean onSoftKey(int key) {
		return true;
	}
	/**
	 * topMost false returns the cell under the cursor; true follows cursors down to the deepest
	 * focused grid. With no cursor the grid returns itself.
	 */
	public Tile getFocusedChild(boolean topMost) {
		Tile ret = this;
		Vector r = null;
		if(focusRow >= 0 && focusCol >= 0 && null != rows && (r = (Vector)rows.elementAt(focusRow)) != null ) {
			if( false == topMost){
				ret = (Tile)r.elementAt(focusCol);
			}
			else {
				FocusGrid g = (FocusGrid)r.elementAt(focusCol);
				if( g != null) {
					ret = g.getFocusedChild(true);
				}
			}
		}
		return ret;
	}
	/**
	 * Sets height to the lowest bottom edge (y + height) among plain children and cells after
	 * laying each out, or 0 when there are none. Example: cells at y 0 and y 20, both 20 high,
	 * give 40.
	 */
	public void layoutHeight() {
		int lowest=0, bot = 0;
		Widget child;
		for(int i = 0; i < children.size(); i++) {
			child = (Widget)children.elementAt(i);
			child.layoutHeight();
			//save the lowest child
			if((bot = (child.y + child.height)) > lowest)
				lowest = bot;
		}
		if(null != rows) {
			for (int r=0; r<rows.size(); ++r) {
				Vector row = (Vector)rows.elementAt(r);
				for (int c=0; c < row.size(); ++c) {
					child = (Widget)row.elementAt(c);
					child.layoutHeight();
					if((bot = (child.y + child.height)) > lowest)
						lowest = bot;
				}
			}
		}
		height = lowest;
	}
	/**
	 * Pushes this grid's absolute y down as each child's offsetY before that child lays out its
	 * width.
	 */
	public final void layoutWidth() {
		int i=0;
		for(Widget child ;i < children.size(); i++) {
			child = (Widget)children.elementAt(i);
			//propagate offsets
			child.offsetY = offsetY + y;
			child.layoutWidth();
		}
		if(null != rows) {
			for (int r=0; r<rows.size(); ++r) {
				Vector row = (Vector)rows.elementAt(r);
				for (int c=0; c < row.size(); ++c) {
					Widget grid = (Widget)row.elementAt(c);
					//propagate offsets
					grid.offsetY = offsetY + y;
					grid.layoutWidth();
				}
			}
		}
	}	
}
