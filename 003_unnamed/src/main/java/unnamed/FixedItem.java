/*
 * Final StreamItem whose two constructors both pass 6 to the parent, one with an id.
 */
package unnamed;

import java.io.IOException;

public final class FixedItem extends StreamItem {

    public FixedItem(int id) throws IOException {
        super(6, id);
    }

    public FixedItem() {
        super(6);
    }
}
