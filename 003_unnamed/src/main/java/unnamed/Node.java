/*
 * Base node with a kind tag, 0 unless a subclass sets it.
 */
package unnamed;

public class Node {
    public int kind = 0;

    public Node() {
        kind = 0;
    }
}
