package unnamed;

import java.io.IOException;

/**
 * A channel of a lineup. Folders (ElementNode) and the lineup itself (Block) extend it.
 */
public class Item implements Acceptor {
    public int number;
    public int id;
    public int iconId;
    public String displayName;
    public String callSign;
    public boolean hasProgramData;
    public boolean premium;

    public void accept(ResponseParser parser) throws IOException {
        parser.readChannel(this);
    }
}
