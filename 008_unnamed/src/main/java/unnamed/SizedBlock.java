package unnamed;

import java.io.IOException;

public final class SizedBlock extends ItemSlot {
   public int nextOffset;
   public int nextToken;

   /**
    * Reads the next part's offset and token after the base header; byteCount grows by 8 for them.
    */
   public SizedBlock(int source) throws IOException {
      super(5, source);
      this.nextOffset = ImageCache.readInt(source);
      this.nextToken = ImageCache.readInt(source);
      super.byteCount += 8;
   }
}
