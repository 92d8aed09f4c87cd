/*
 * Paints a pressable item in one of three ways, chosen by how many image keys setImageId has
 * received. No keys gives centred text only. One or two keys give a single image, with an optional
 * pressed variant, plus a caption. Three or more give a horizontal bar built from a left cap, a
 * right cap and a repeated middle tile. onFire sets the pressed flag and onSoftKey clears it, and
 * both mark the item dirty so paintSelf picks the matching frame set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageTextItem extends ActionItem {
   public String currentImageKey;
   public String pressedImageKey;
   /**
    * Up to nine keys in three sets of left, right and tile: normal in 0-2, selected in 3-5,
    * pressed in 6-8.
    */
   public String[] frameKeys;
   public int frameCount;
   public String caption;
   public boolean pressed;
   public BitmapFont font;

   public ImageTextItem()
   {
      this.frameKeys = new String[9];
      this.frameCount = 0;
      this.anchor = Graphics.TOP | Graphics.LEFT;
      this.caption = "";
      this.pressed = false;
      this.font = BaseCanvas.boldWhiteFont;
   }

   public boolean setActive(boolean active) {
      boolean result = super.setActive(active);
      this.markDirty(!active);
      return result;
   }

   /**
    * The first key becomes the single image and later keys become the pressed image, until the
    * third key clears both so paintSelf switches to slices. Example: A, B gives image A pressed to
    * B; A, B, C leaves both null with three slice keys stored. Keys past the ninth are not kept in
    * frameKeys.
    */
   public void setImageId(String frameKey)
   {
      if(this.currentImageKey == null && this.frameCount < 3)
         this.currentImageKey = frameKey;
      else
         pressedImageKey = frameKey;

      if(this.frameCount < 9)
      {
         this.frameKeys[this.frameCount] = frameKey;
         ++this.frameCount;
      }

      if(this.frameCount == 3)
      {
         this.currentImageKey = null;
         this.pressedImageKey = null;
      }
   }

   /**
    * An unknown font name keeps the current font; other commands go to the superclass.
    */
   public void handleCommand(String cmdName, String cmdValue)
   {
      if(cmdName.equals("TX"))
      {
         this.caption = cmdValue;
      }
      else if(cmdName.equals("FNTNM"))
      {
         BitmapFont newfont = BaseCanvas.instance.fontFor(cmdValue);
         if(null != newfont)
            this.font = newfont;
      }
      else
      {
         super.handleCommand(cmdName, cmdValue);
      }
   }

   public boolean onFire(int keyCode)
   {
      this.pressed = true;
      super.onFire(keyCode);
      this.markDirty(false);
      return true;
   }

   public boolean onSoftKey(int keyCode)
   {
      this.pressed = false;
      super.onSoftKey(keyCode);
      this.markDirty(false);
      return true;
   }

   /**
    * Reports the pressed flag that onFire sets and onSoftKey clears.
    */
   public final boolean isEnabled()
   {
      return this.pressed;
   }

   public void paintSelf(Graphics g)
   {
      int centerX;
      Image img;
      // With no frames, only the text is drawn, centred, using BaseCanvas.blackFont rather than
      // this.font.
      if(this.frameCount <= 0)
      {
         centerX = this.x + this.offsetX + this.width / 2;
         int midY = this.y + this.offsetY + this.height / 2;
         this.paintBackground(g);
         BaseCanvas.blackFont.drawString(g, this.caption, centerX, midY, 3);
      }
      else if(this.currentImageKey != null)
      {
         // The pressed image is used only while pressed and only if one was supplied.
         String imgKey;
         if(this.pressed && null != this.pressedImageKey)
         {
            imgKey = this.pressedImageKey;
         }
         else
         {
            imgKey = this.currentImageKey;
         }

         img = this.findImage(imgKey);
         if(null != img)
         {
            int drawAnchor;
            // The anchor bits are the MIDP Graphics constants, so the draw point is moved to match
            // them. LEFT or TOP adds padding, HCENTER or VCENTER adds half the size, and RIGHT or
            // BOTTOM stops padding short of the far edge. With the default TOP|LEFT the image sits
            // padding pixels in from the corner; anchor -1 draws at the corner itself.
            if(this.anchor != -1)
            {
               int drawX = this.x + this.offsetX;
               int drawY = this.y + this.offsetY;
               if(0 < (this.anchor & 4))
                  drawX += this.padding;
               else if(0 < (this.anchor & 1))
                  drawX += this.width / 2;
               else if(0 < (this.anchor & 8))
                  drawX += this.width - this.padding;

               if(0 < (this.anchor & 16))
                  drawY += this.padding;
               else if(0 < (this.anchor & 2))
                  drawY += this.height / 2;
               else if(0 < (this.anchor & 32))
                  drawY += this.height - this.padding;

               drawAnchor = this.anchor;
               g.drawImage(img, drawX, drawY, drawAnchor);
            }
            else
            {
               g.drawImage(img, this.x + this.offsetX, this.y + this.offsetY, 20);
            }

            // Text is drawn here only when an image was found; slice mode draws no caption.
            if(this.caption != null && !this.caption.equals(""))
            {
               centerX = this.x + this.offsetX + this.width / 2;
               int midY = this.y + this.offsetY + this.height / 2;
               this.font.drawString(g, this.caption, centerX, midY, 3);
            }
         }
      }
      else
      {
         Image left = null;
         Image right = null;
         Image tile = null;
         // Pressed slices need all nine keys, and second-set slices at least six. Otherwise
         // slots 0-2 are used.
         if(this.pressed && this.frameCount >= 9)
         {
            if(this.frameCount >= 6)
               left = this.findImage(this.frameKeys[6]);

            if(this.frameCount >= 7)
               right = this.findImage(this.frameKeys[7]);

            if(this.frameCount >= 8)
               tile = this.findImage(this.frameKeys[8]);
         }
         else if((this.selected || this.keepFocus) && this.frameCount >= 6)
         {
            if(this.frameCount >= 3)
               left = this.findImage(this.frameKeys[3]);

            if(this.frameCount >= 4)
               right = this.findImage(this.frameKeys[4]);

            if(this.frameCount >= 5)
               tile = this.findImage(this.frameKeys[5]);
         }
         else
         {
            if(this.frameCount >= 0)
               left = this.findImage(this.frameKeys[0]);

            if(this.frameCount >= 1)
               right = this.findImage(this.frameKeys[1]);

            if(this.frameCount >= 2)
               tile = this.findImage(this.frameKeys[2]);
         }

         if(left != null)
            g.drawImage(left, this.x + this.offsetX, this.y + this.offsetY, 20);

         // Anchor 24 is TOP|RIGHT, so the right cap's right edge meets the item's right edge.
         if(right != null)
            g.drawImage(right, this.x + this.offsetX + this.width, this.y + this.offsetY, 24);

         // Tiles fill the gap between the caps, and any leftover gap gets one more tile
         // right-aligned to tileEnd, overlapping its neighbour. Example: width 100, caps 10 wide,
         // tile 30: tiles at 10 and 40, then one covering 60-90.
         if(tile != null && right != null && left != null)
         {
            int tileStart = this.x + this.offsetX + left.getWidth();//start area
            int tileEnd = this.x + this.offsetX + this.width - right.getWidth();//end area
            int tileX = 0;
            for(tileX = tileStart; tileX + tile.getWidth() <= tileEnd; tileX += tile.getWidth())
               g.drawImage(tile, tileX, this.y + this.offsetY, 20);

            if(tileX < tileEnd)
               g.drawImage(tile, tileEnd, this.y + this.offsetY, 24);
         }
      }

      this.paintBorder(g);
      this.dirtyFlag = false;
   }
}
