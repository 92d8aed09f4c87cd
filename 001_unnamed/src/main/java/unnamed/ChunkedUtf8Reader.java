package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A Reader implementation that converts UTF-8 input to Unicode, reading the
 * underlying stream in chunks of bytes.
 */
public final class ChunkedUtf8Reader extends Reader {
    private final int bufferSize;
    private InputStream stream;
    private byte[] byteBuffer;
    private int bytePos;
    private int byteCount;
    private char[] charBuffer;
    private int charPos;
    private int charCount;

    public ChunkedUtf8Reader(InputStream stream) {
        this(stream, 2048);
    }

    private ChunkedUtf8Reader(InputStream stream, int bufferSize) {
        // At least 4 bytes are needed, because fillBuffer keeps 3 bytes of lookahead for a
        // multi-byte sequence.
        if (bufferSize < 4) {
            throw new IllegalArgumentException();
        }
        this.stream = stream;
        this.bufferSize = bufferSize;
        this.byteBuffer = new byte[this.bufferSize];
        // Each byte decodes to at most one char, so a char buffer the size of the byte buffer
        // holds a whole decoded chunk.
        this.charBuffer = new char[this.bufferSize];
    }

    /**
     * Closes the underlying stream
     *
     * @throws IOException
     *             if an exception occurs while closing
     */
    public final void close() throws IOException {
        stream.close();
    }

    /**
     * Reads characters from the stream and copies them into the supplied
     * character buffer. Returns the number of characters copied, or -1 if the
     * end of the stream has been reached.
     *
     * @throws IOException
     *             if an exception occurs while reading the underlying stream
     */
    public final int read(char[] buffer, int offset, int len) throws IOException {
        int count = len;
        // Returns at most the chars left from one decoded chunk, so fewer than len may come back.
        if (charPos >= charCount) {
            if (fillBuffer()) {
                return -1;
            }
        }
        if (charPos + len > charCount) {
            count = charCount - charPos;
        }
        System.arraycopy(charBuffer, charPos, buffer, offset, count);
        charPos += count;
        return count;
    }

    /**
     * Reads a single character from the stream. Returns the character that was
     * read, or -1 if the end of the stream has been reached.
     *
     * @throws IOException
     *             if an exception occurs while reading the underlying stream
     */
    public final int read() throws IOException {
        if (charPos >= charCount) {
            if (fillBuffer()) {
                return -1;
            }
        }
        return charBuffer[charPos++];
    }

    // Refills the byte buffer if needed and decodes it; returns true at the end of the stream.
    private boolean fillBuffer() throws IOException {
        // Refills only when fewer than 3 unread bytes remain. The unread tail moves to the front
        // first, so a sequence split across reads stays whole.
        if (this.byteCount < this.bytePos + 3) {
            this.byteCount -= this.bytePos;
            System.arraycopy(this.byteBuffer, this.bytePos, this.byteBuffer, 0, this.byteCount);
            this.bytePos = 0;
            int bytesRead;
            // Reads until at least 3 bytes are buffered or the stream ends.
            while ((bytesRead = this.stream.read(this.byteBuffer, this.byteCount, this.bufferSize - this.byteCount)) >= 0) {
                this.byteCount += bytesRead;
                if (this.byteCount < this.bytePos + 3) {
                    continue;
                }
                break;
            }
            if (bytesRead < 0 && this.bytePos >= this.byteCount) {
                return true;
            }
        }
        this.charPos = 0;
        this.charCount = 0;
        // No sequence starts within the last 3 bytes, so a 3-byte read stays inside the buffer.
        // With 2048 bytes, starts stop at 2044, and the tail waits for the next refill.
        final int endPos = this.byteCount - 3;
        do {
            // Only the top three bits are tested: 110xxxxx starts two bytes and 1110xxxx starts
            // three. Everything else is copied as one byte per char.
            switch (this.byteBuffer[this.bytePos] & 0xE0) {
                case 192:
                    // two-byte sequence
                    this.charBuffer[this.charCount++] = (char)((this.byteBuffer[this.bytePos] & 0x1F) << 6 | (this.byteBuffer[this.bytePos + 1] & 0x3F));
                    this.bytePos += 2;
                    break;
                case 224:
                    // three-byte sequence
                    this.charBuffer[this.charCount++] = (char)((this.byteBuffer[this.bytePos] & 0xF) << 12 | (this.byteBuffer[this.bytePos + 1] & 0x3F) << 6 | (this.byteBuffer[this.bytePos + 2] & 0x3F));
                    this.bytePos += 3;
                    break;
                default:
                    this.charBuffer[this.charCount++] = (char)this.byteBuffer[this.bytePos++];
                    break;
            }
        } while (this.bytePos < endPos);
        return false;
    }
}
