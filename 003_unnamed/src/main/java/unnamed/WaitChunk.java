/*
 * Builds a kind-8 stream item holding one int read through BufferPool, then adds 4 to loadCount.
 */
package unnamed;

import java.io.IOException;

public final class WaitChunk extends StreamItem {

	public int encodedValue=0;
	
	public WaitChunk(int firstByte) throws IOException {
		super(8, firstByte);
		
		encodedValue = BufferPool.readInt(firstByte);
		loadCount += 4;
	}
}
