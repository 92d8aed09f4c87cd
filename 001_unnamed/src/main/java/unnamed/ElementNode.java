/*
 * A folder node with a name, label, enabled flag and an array of child entries. The static
 * factories wrap either a single item or a nested node in a new entry, and accept passes the node
 * to the parser's folder-reading method.
 */
package unnamed;

import java.io.IOException;

public class ElementNode extends Item {
    public String name;
    public String label;
    public boolean enabled;
    public NodeEntry[] children;
    public boolean noChildren;
    public String externalLineupUrl;
    public String externalLineupUrlType;

    public static NodeEntry createChannelEntry(Item fsItem) {
        NodeEntry entry = new NodeEntry();
        entry.fsItem = fsItem;
        return entry;
    }

    public static NodeEntry createFolderEntry(ElementNode node) {
        NodeEntry entry = new NodeEntry();
        entry.node = node;
        return entry;
    }

    public void accept(ResponseParser parser) throws IOException {
        parser.readFolderRequest(this);
    }

}
