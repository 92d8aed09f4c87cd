package unnamed;

import java.io.InputStream;

/**
 * Tokenizes a UTF-8 XML reply read from the network.
 */
public final class ResponseStream extends XmlSource {
    public ResponseStream(InputStream in) {
        super(new ChunkedUtf8Reader(in), 2048);
    }
}
