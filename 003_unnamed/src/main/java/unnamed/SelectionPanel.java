/*
 * A FocusGrid variant whose column choices follow ServerConfig.isOffline: getFirstItem and
 * removeSelected use column 1 offline and column 0 otherwise. addRow refuses any row after the
 * first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Single-row panel holding at most two items.
 */
public final class SelectionPanel extends FocusGrid {
	public int selectedIndex = 0;
	public int maxPerRow = 1;

	/**
	 * When ServerConfig.isOffline is set, the selection sits in column 1 and removeSelected needs
	 * two items in the row.
	 */
	public SelectionPanel() {
		if (ServerConfig.isOffline) {
			selectedIndex = 1;
		}
		if (ServerConfig.isOffline) {
			maxPerRow = 2;
		}
	}

	public final void addChild(Tile t) {
		// Creates the single row on first use so the add below has a row to index.
		if (rowCount == 0) {
			addRow();
		}
		if (focusCol < 0) {
			focusCol = 0;
		}
		// Tiles past the second are dropped without notice.
		if (((Vector) rows.elementAt(rowCount - 1)).size() < 2) {
			((Vector) rows.elementAt(rowCount - 1)).addElement(t);
		}
	}

	public final void addRow() {
		if (rowCount < 1) {
			Vector row = new Vector();
			rows.addElement(row);
			rowCount += 1;
			if (focusRow < 0) {
				focusRow = 0;
			}
		}
		return;
	}

	public final Registry getFirstItem() {
		Registry selection = null;
		Tile t = null;
		int colIndex = 0;
		if (ServerConfig.isOffline) {
			colIndex = 1;
		}
		t = getChild(0, colIndex);
		if (null != t) {
			selection = (Registry) t;
		}
		return selection;
	}

	/**
	 * Removes only when the row holds exactly maxPerRow items. Offline that means two items, and
	 * the second is removed; online it means one item, and that item is removed. Otherwise it
	 * returns null.
	 */
	public final Registry removeSelected() {
		Registry removed = null;

		if ((rowCount == 1) && (maxPerRow == ((Vector) rows.elementAt(0)).size())) {
			removed = (Registry) ((Vector) rows.elementAt(0))
					.elementAt(selectedIndex);
			((Vector) rows.elementAt(0)).removeElementAt(selectedIndex);
		}
		return removed;
	}

	public final void paintSelf(Graphics g) {
		super.paintSelf(g);
		dirtyFlag = false;
		return;
	}
}
