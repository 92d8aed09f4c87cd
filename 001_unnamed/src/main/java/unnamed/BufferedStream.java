/*
 * Wraps a stream so that single-byte reads come from a 1024-byte array rather than the source.
 * Each refill reads one block into the array. pos and count mark the unread part of that block.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads its source in blocks of 1024 bytes; CLDC has no BufferedInputStream.
 */
public final class BufferedStream extends InputStream {
    private final InputStream in;
    private final byte[] buffer = new byte[1024];
    private int pos;
    private int count;

    public BufferedStream(InputStream in) {
        this.in = in;
    }

    /**
     * Returns false at the end of the source.
     */
    private boolean fill() throws IOException {
        pos = 0;
        // A short read is allowed; count holds however many bytes the source returned.
        count = in.read(buffer, 0, buffer.length);
        // A negative count means the source has ended. It is reset to 0 so that count - pos stays
        // non-negative.
        if (count < 0) {
            count = 0;
            return false;
        }
        return true;
    }

    public final int read() throws IOException {
        // The buffer is refilled only when every byte in it has been consumed.
        if (pos >= count && !fill()) {
            return -1;
        }
        return buffer[pos++] & 0xFF;
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (pos >= count && !fill()) {
            return -1;
        }
        // A bulk read never goes past the bytes already buffered. It can return fewer than len
        // bytes even when the source has more.
        int n = Math.min(len, count - pos);
        System.arraycopy(buffer, pos, b, off, n);
        pos += n;
        return n;
    }

    public final int available() throws IOException {
        // Adds the unread buffered bytes to whatever the source itself reports.
        return (count - pos) + in.available();
    }

    public final void close() throws IOException {
        in.close();
    }
}
