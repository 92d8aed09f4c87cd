/*
 * Manages a fixed set of equal-size byte buffers in static arrays, each with its own read position
 * and a use count. allocate must run first, because every other static method indexes buffers or
 * useCounts. acquire hands out indexes round-robin, retain and release move a buffer's count and
 * the shared freeCount, and the read methods pull big-endian data at a buffer's position and
 * advance it.
 */
package unnamed;

public final class BufferPool {
	public static BufferPool[] buffers = null;
	public static int[] useCounts = null;
	public static int cursor = 0;
	public static int totalCount = 0;
	public static int freeCount = 0;
	
	public byte[] data;
	public int position = 0;
	/**
	 * Field initializers run before the constructor body increments totalCount, so after allocate
	 * each buffer's startPosition equals its array index.
	 */
	public int startPosition = totalCount;
		
	private BufferPool (int size) {
		totalCount++;
		freeCount++;
		try {
			data = new byte[size];
		} catch (Exception _ex) {
		}
	}

	public static BufferPool allocate(int number, int bufferSize) {
		try {
			System.gc();
			int i = 0;
			// Zeroed here because each constructor call increments both counters; four buffers
			// leave both at 4.
			totalCount = 0;
			freeCount = 0;
			buffers = new BufferPool[number];
			useCounts = new int[number];
			for (i = 0; i < number; i++ ) {
			    buffers[i] = new BufferPool(bufferSize);
			    useCounts[i] = 0;
			}
			return buffers[0];		
		} catch (Exception _ex) {
	        return null;
	    }
	}
	
	/**
	 * Moves cursor one step, wrapping at length, and returns -1 rather than searching onward if
	 * that buffer is in use. With cursor at 0 and buffer 1 free, it returns 1. It does not retain,
	 * so freeCount is unchanged until retain is called.
	 */
	public static int acquire(int length) throws Exception {
		try {
			if (freeCount <= 0) {
				return -1;

			}
			cursor++;
			if (cursor >= length) {
				cursor = 0;
			}
			if (useCounts[cursor] > 0) {
				return -1;
			}
			BufferPool localBufferPool = buffers[cursor];
			localBufferPool.position = 0;
			useCounts[cursor] = 0;
			return localBufferPool.startPosition;
		} catch (Exception _ex) {
		}
		return -1;
	}
	
	public static BufferPool get(int index) throws Exception {
		try {
			return buffers[index];
		} catch (Exception _ex) {
		}
		throw new Exception("Can't get buffer: " + index);
	}
	
	public static void retain(int index) throws Exception {
		if (useCounts[index] == 0) {
			freeCount--;
		}
		useCounts[index] += 1;
	}

	public static void release(int index) throws Exception {
		useCounts[index] -= 1;
		if (useCounts[index] == 0) {
			freeCount++;
		}
	}
	
	public static void reset() {
		for (int i = 0; i < buffers.length; i++) {
			useCounts[i] = 0;
		}
	    freeCount = totalCount;
	}
	
	public static void readBytes(int index, byte[] dest, int offset, int length) {
		try {
			System.arraycopy(get(index).data, get(index).position, dest, offset, length);
			get(index).position += length;
		}
		catch (Exception localException) {
		}
	}
	
	/**
	 * Big-endian, with each byte masked to unsigned: bytes 0, 0, 1, 2 give 258. A failed read
	 * returns 0 and leaves position unmoved.
	 */
	public static int readInt(int index) {
		byte b1;
		byte b2;
		byte b3;
		byte b4;
		try {
			b1 = get(index).data[get(index).position];
			b2 = get(index).data[(get(index).position + 1)];
			b3 = get(index).data[(get(index).position + 2)];
			b4 = get(index).data[(get(index).position + 3)];
			get(index).position += 4;
		}
		catch (Exception localException) {
			return 0;
		}
		return (b1 & 0xFF) << 24 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 8 | b4 & 0xFF;
	}
	
	public static byte readByte(int index) {
		try {
			byte b = get(index).data[get(index).position];
			get(index).position += 1;
			return b;
		}
		catch (Exception localException) {
		}
		return 0;
	}
}
