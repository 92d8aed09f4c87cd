package unnamed;

import java.io.IOException;

public class ItemSlot extends Message {
  public int index = 0;
  public int pending = 0;
  public int openCount = 0;
  public long lastTime = 0;

  /**
   * The image is loaded here, so an IOException from the cache aborts construction.
   */
  public ItemSlot(int thidx, int imgid) throws IOException {
    this.index = thidx;
    this.type = 5;
    ImageCache.load(imgid);
    openCount++;
  }

  public ItemSlot(int i) {
    this.index = i;
    this.type = 5;
  }
}
