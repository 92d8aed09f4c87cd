package unnamed;

import java.io.IOException;

public class ItemSlot extends Message {
  public int index = 0;
  public int pending = 0;
  public int byteCount = 0;
  public long lastTime = 0;

  /**
   * Reads the chunk's one header byte from the buffer, which byteCount counts.
   */
  public ItemSlot(int index, int bufferId) throws IOException {
    this.index = index;
    this.type = 5;
    ImageCache.readByte(bufferId);
    byteCount++;
  }

  public ItemSlot(int i) {
    this.index = i;
    this.type = 5;
  }
}
