/*
 * Wraps another Reader and serves characters from a 2048-char array, with position and limit
 * marking the unread part. fillBuffer refills the array only once every buffered character is
 * used. Both read methods share that state, and skip uses up buffered characters before asking the
 * source to skip the rest.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * A {@link Reader} that buffers reads.
 */
public final class BufferedCharReader extends Reader {
    private final Reader source;
    private final char[] buffer;
    private final int bufferSize;
    private int position;
    private int limit;

    public BufferedCharReader(Reader source) {
        this(source, 2048);
    }

    private BufferedCharReader(Reader source, int bufferSize) {
        this.source = source;
        this.buffer = new char[bufferSize];
        this.bufferSize = bufferSize;
    }

    public final int read() throws IOException {
        if (position >= limit && !fillBuffer()) {
            return -1;
        }
        return buffer[position++];
    }

    public final int read(char[] cbuf, int off, int len) throws IOException {
        if (position >= limit && !fillBuffer()) {
            return -1;
        }

        // Copies only what is already buffered and never refills a second time, so a call can
        // return fewer than len characters.
        if (len > limit - position) {
            len = limit - position;
        }

        System.arraycopy(buffer, position, cbuf, off, len);
        position += len;
        return len;
    }

    /**
     * Keeps reading until the array is full or the source ends, so a short source read does not
     * leave the buffer half used. Returns false only when the source ended before a single
     * character arrived.
     */
    private boolean fillBuffer() throws IOException {
        limit = 0;
        position = 0;
        while (limit < bufferSize) {
            int count = source.read(buffer, limit, bufferSize - limit);
            if (count == -1) {
                if (limit > 0) {
                    return true;
                }
                return false;
            }
            limit += count;
        }
        return true;
    }

    public final void close() throws IOException {
        source.close();
    }

    public final long skip(long n) throws IOException {
        if (n <= 0) {
            return 0;
        }

        long skipped = Math.min(limit - position, n);
        position += (int) skipped;
        return skipped + source.skip(n - skipped);
    }
}
