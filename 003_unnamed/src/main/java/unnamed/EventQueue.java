/*
 * A synchronized FIFO of Node items: add appends, addFirst puts an item ahead of all others, and
 * poll removes from the head, returning null when empty.
 */
package unnamed;

import java.util.Vector;

public final class EventQueue {
	public Vector items = new Vector();

	public final synchronized void add(Node n) {
		items.addElement(n);
	}
	
	public final synchronized void addFirst(Node n) {
		items.insertElementAt(n, 0);
	}

	public final synchronized Node poll() {
		if (!items.isEmpty()) {
			Node n = (Node) items.elementAt(0);
			items.removeElementAt(0);
			return n;
		}
		return null;
	}

	public final int size() {
		return items.size();
	}
	
	public final synchronized void clear() {
		items.removeAllElements();
	}

}
