package unnamed;

import java.io.IOException;

/** A node holding a count, blocks and groups; it accepts a visitor. */
public class Block extends ElementNode {

    public int count; 
    public Section[] blocks;
    public StringPair[] groups;

    /**
     * Dispatches to readLineupResponse, while Node uses readLineupRequest.
     */
    public final void accept(ResponseParser visitor)
        throws IOException {
        visitor.readLineupResponse(this);
    }
}
