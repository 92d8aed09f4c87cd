/*
 * Reads a point record from a pool buffer as two big-endian ints, left then top, and counts the
 * eight bytes.
 */
package unnamed;

import java.io.IOException;

public final class PointChunk extends StreamItem {
    public int left;
    public int top;

    public PointChunk(int poolIndex) throws IOException {
        super(5, poolIndex);
        this.left = BufferPool.readInt(poolIndex);
        this.top = BufferPool.readInt(poolIndex);
        this.loadCount += 8;
    }
}
