/*
 * Node of kind 1 carrying a given id, plus a count, label and size that start out empty.
 */
package unnamed;

public final class NumberNode extends Node {
    public int id;
    public int count;
    public String label;
    public long size;

    public NumberNode(int id) {
        count = 0;
        label = null;
        size = 0L;
        kind = 1;
        this.id = id;
    }
}
