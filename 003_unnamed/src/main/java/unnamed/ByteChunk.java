/*
 * Parses one record at a pool buffer's current position: a big-endian timestamp, a byte length,
 * then that many bytes, leaving the position just past them.
 */
package unnamed;

import java.io.IOException;

public final class ByteChunk extends StreamItem {
    public byte[] payload = null;
    public int offset;
    public int length;

    public ByteChunk(int poolIndex, boolean clearPayload) throws IOException {
        super(4, poolIndex);
        this.timestamp = BufferPool.readInt(poolIndex);
        this.loadCount += 4;
        this.length = BufferPool.readInt(poolIndex);
        this.loadCount += 4;
        try {
            // The retain is kept only when clearPayload is true, because the bytes then stay in
            // the pool and are reached through offset and length. Otherwise they are copied out
            // and the retain is dropped at once.
            BufferPool.retain(poolIndex);
        
            this.offset = BufferPool.get(poolIndex).position;
            BufferPool buffer = BufferPool.get(poolIndex);
            buffer.position += this.length;
            if (!clearPayload) {
                this.payload = new byte[this.length];
                System.arraycopy(BufferPool.get(poolIndex).data, 
                		this.offset, this.payload, 0, this.length);
                BufferPool.release(poolIndex);
            }
        } catch (Exception exc) {
            // On failure the position is rewound to the payload start and the retain undone before
            // rethrowing as IOException.
            try {
                BufferPool.get(poolIndex).position = this.offset;
                BufferPool.release(poolIndex);
            } catch (Exception ignored) {
            }
            throw new IOException(exc.toString());
        }
        // Counts 8 + length.
        this.loadCount += this.length;
    }

    public final void clearPayload() {
        this.payload = null;
    }
}
