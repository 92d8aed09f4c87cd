/*
 * Reads an image record from a pool buffer: a big-endian timestamp and length, then the encoded
 * bytes, which are decoded in place with Image.createImage.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageChunk extends StreamItem {
    public int dataOffset;
    public int dataLength;
    
    public ImageChunk(int poolIndex) throws IOException {
        super(10, poolIndex);
        loadImage(poolIndex, false);
        instanceCount++;
    }

    private void loadImage(int poolIndex, boolean poolAccess) throws IOException {
    	try {
    		// Retained before any read and not released in this class, so the buffer stays in use
    		// after a successful load.
    		BufferPool.retain(poolIndex);
    		this.timestamp = BufferPool.readInt(poolIndex);
    		this.loadCount += 4;
    		this.dataLength = BufferPool.readInt(poolIndex);
    		this.loadCount += 4;
    		this.loadCount += this.dataLength;
    		// With poolAccess true, position stays just past the eight header bytes.
    		if (poolAccess) return;
    		try {
    			this.dataOffset = BufferPool.get(poolIndex).position;
    			BufferPool buffer = BufferPool.get(poolIndex);
    			buffer.position += this.dataLength;
    			// The decoded image is not stored, and failures here are swallowed, so a bad image
    			// still yields a chunk.
    			Image.createImage(BufferPool.get(poolIndex).data, this.dataOffset, this.dataLength);
    		}
    		catch (Exception exc) {
    		}
    	}
    	catch (Exception localException1) {
    		if (localException1 instanceof IOException) throw (IOException) localException1;
    		throw new IOException(localException1.toString());
    	}
  	}
}
