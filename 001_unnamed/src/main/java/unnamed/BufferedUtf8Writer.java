package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Holds UTF-8 bytes in a 2048-byte buffer. flush and close write the buffered bytes before passing
 * the call on.
 */
public final class BufferedUtf8Writer extends Writer {
  private OutputStream out;
  private byte[] buffer;
  private int count, capacity;

  public BufferedUtf8Writer(OutputStream out) {
    this(out, 2048);
  }

  private BufferedUtf8Writer(OutputStream out, int size) {
    this.out = out;
    this.buffer = new byte[size];
    this.count = 0;
    this.capacity = size;
  }

  public final void close() throws IOException {
    flushBuffer();
    out.close();
  }

  public final void flush() throws IOException {
    flushBuffer();
    out.flush();
  }

  public final void write(char[] buf, int offset, int length) throws IOException {
    for (int n = 0; n < length; ++n)
      write(buf[offset + n]);
  }

  // Encodes a single character as UTF-8
  public final void write(int value) throws IOException {
    // Flushing when fewer than three bytes are free leaves room for the longest sequence written
    // here. With 2048 bytes, this happens at count 2046.
    if (count >= capacity - 2)
      flushBuffer();
    if (value < 0x80)
      buffer[count++] = (byte) value;
    else if (value < 0x800) {
      buffer[count++] = (byte) (0xC0 | 0x1F & value >> 6);
      buffer[count++] = (byte) (0x80 | 0x3F & value);
    }
    else {
      buffer[count++] = (byte) (0xE0 | 0x0F & value >> 12);
      buffer[count++] = (byte) (0x80 | 0x3F & value >> 6);
      buffer[count++] = (byte) (0x80 | 0x3F & value);
    }
  }

  private void flushBuffer() throws IOException {
    if (count > 0) {
      out.write(buffer, 0, count);
      count = 0;
    }
  }
}
