/*
 * Collects every written byte in memory and passes the whole collection to the wrapped stream in
 * one write when closed; until then the wrapped stream receives nothing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BufferingOutputStream
extends OutputStream {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream(4092);
    private final OutputStream target;

    public BufferingOutputStream(OutputStream target) {
        this.target = target;
    }

    public final void write(int b) throws IOException {
        this.buffer.write(b);
    }

    public final void write(byte[] b, int off, int len) throws IOException {
        this.buffer.write(b, off, len);
    }

    public final void write(byte[] b) throws IOException {
        this.buffer.write(b);
    }

    /**
     * Does nothing, so flushing never moves buffered bytes to the target; they leave only on
     * close.
     */
    public final void flush() throws IOException {
    }

    public final void close() throws IOException {
        byte[] array = this.buffer.toByteArray();
        try {
            this.target.write(array);
            this.buffer.close();
        } finally {
            // Runs whether or not the write succeeded, so the target is closed either way.
            this.target.close();
        }
    }
}
