/*
 * Single-method callback that hands a ResponseParser to the implementing object.
 */
package unnamed;

import java.io.IOException;

public interface Acceptor
{
    void accept(ResponseParser parser) throws IOException;
}
