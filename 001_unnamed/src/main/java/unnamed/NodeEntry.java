package unnamed;

/**
 * A child of a lineup folder: either a channel (fsItem) or a folder (node).
 */
public final class NodeEntry {
    public Item fsItem;
    public ElementNode node;
}
