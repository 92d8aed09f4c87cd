/*
 * Keeps its elements in a Vector and copies the element count into the public size field. Every
 * add, removeAt and clear updates the field after changing the Vector.
 */
package unnamed;

import java.util.Vector;

/**
 * A list whose size is a field, as GameScene and Unit read it.
 */
public final class ItemList {

    /**
     * Assigning size from outside leaves the Vector unchanged.
     */
    public int size;
    private final Vector elements = new Vector();

    public ItemList(Object[] initial) {
        if (initial != null) {
            for (int a = 0; a < initial.length; a++) {
                add(initial[a]);
            }
        }
    }

    public final void add(Object element) {
        elements.addElement(element);
        size = elements.size();
    }

    public final Object get(int index) {
        return elements.elementAt(index);
    }

    public final Object removeAt(int index) {
        Object element = elements.elementAt(index);
        elements.removeElementAt(index);
        size = elements.size();
        return element;
    }

    public final void clear() {
        elements.removeAllElements();
        size = 0;
    }
}
