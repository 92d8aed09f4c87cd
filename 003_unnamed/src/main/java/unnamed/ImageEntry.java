/*
 * Builds a kind-3 stream item from pool buffer pid by reading a timestamp and a byte length, then
 * skipping the image bytes and adding 8 plus that length to loadCount.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageEntry extends StreamItem {
	public int imageWidth;
	public int dataLength;
	public int index;

	public ImageEntry(int pid) throws IOException {
		super(3, pid);
		index = 0;
		index = pid;
		readImage(pid);
		instanceCount++;
	}

	private void readImage(int pid) throws IOException {
		timestamp = BufferPool.readInt(pid);
		loadCount += 4;
		dataLength = BufferPool.readInt(pid);
		loadCount += 4;
		try {
			BufferPool.retain(pid);
			// imageWidth holds the buffer offset where the image bytes start, not a width.
			imageWidth = BufferPool.get(pid).position;
			BufferPool.get(pid).position += dataLength;
			if (ServerConfig.noneTag.equals("NEXTEL")) {
				Image.createImage(BufferPool.get(pid).data, imageWidth, dataLength);
				BufferPool.release(pid);
			}
		} catch (Exception err) {
		}
		loadCount += dataLength;
	}
}
