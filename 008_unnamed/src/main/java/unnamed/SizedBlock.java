package unnamed;

import java.io.IOException;

public final class SizedBlock extends ItemSlot {
   public int offsetX;
   public int offsetY;

   /**
    * Reads two int offsets after the base header, and openCount grows by 8 for them.
    */
   public SizedBlock(int source) throws IOException {
      super(5, source);
      this.offsetX = ImageCache.readInt(source);
      this.offsetY = ImageCache.readInt(source);
      super.openCount += 8;
   }
}
