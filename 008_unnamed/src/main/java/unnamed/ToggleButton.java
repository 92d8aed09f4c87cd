/*
 * Draws a check box or image toggle with a text label to its right, and changes its on/off state
 * on key release according to mode. Image names and fonts are gathered through setImageName and
 * setAttribute before display. The first paint measures the box or image column and truncates the
 * label to fit. Every paint then draws the background, the box or state image, and the label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ToggleButton extends TextItem {
   private String onImageName;
   private String offImageName;
   private Font primaryFont;
   private Font secondaryFont;
   // 10 = on, 11 = off
   private int state;
   /**
    * In mode 0 a key-up leaves the state alone, mode 1 only switches it on, and mode 2 flips it
    * each time (see toggleState).
    */
   public int mode;
   public int imageWidth = 0;
   /**
    * Stays true until the first paint, which measures the column and truncates the label.
    */
   private boolean needsLayout;

   public ToggleButton() {
      this.backgroundColor = -1;
      this.padding = 2;
      this.state = 11;
      this.mode = 0;
      this.needsLayout = true;
   }

   /**
    * The first name given becomes the off image and any later one the on image. Only the presence
    * of an on image decides whether images are drawn.
    */
   public final void setImageName(String name) {
      if (null == this.offImageName) {
         this.offImageName = name;
      } else {
         this.onImageName = name;
      }

   }

   public final boolean isOn() {
      return this.state == 10;
   }

   public final void setAttribute(String key, String value) {
      Font font;
      if (key.equals("TX")) {
         this.text = value;
      } else if (key.equals("FNTNM")) {
         font = MainCanvas.getStyleByName(value);
         if (null != font) {
            // The first known font draws the X mark and measures the label, and the second draws
            // the X while highlighted. Unknown style names are skipped.
            if (null == this.primaryFont) {
               this.primaryFont = font;
            } else {
               this.secondaryFont = font;
            }
         }
      } else {
         super.setAttribute(key, value);
      }

   }

   public final boolean setSelected(boolean active) {
      return super.setSelected(active);
   }

   public final boolean onKeyDown(int keyCode) {
      this.requestRepaint(false);
      return true;
   }

   public final boolean onKeyUp(int keyCode) {
      this.toggleState();
      // super.onKeyUp may change pressed, so the inverted value is captured first and restored
      // afterwards. As a result, each key-up flips pressed.
      boolean newPressed = !this.pressed;
      super.onKeyUp(keyCode);
      this.pressed = newPressed;
      this.requestRepaint(true);
      return true;
   }

   public final void setOff() {
      this.state = 11;
   }

   public final void setOn() {
      this.state = 10;
   }

   private void toggleState() {
      if (this.mode == 2) {
         if (this.state == 10) {
            this.state = 11;
         } else {
            this.state = 10;
         }
      }

      if (this.mode == 1) {
         this.state = 10;
      }

   }

   public final void paint(Graphics graphics) {
      boolean firstLayout = false;
      // The first paint lays out the label and, at its end, asks for another repaint so the
      // measured sizes are shown. Later paints just clear dirty.
      if (this.needsLayout) {
         firstLayout = true;
         this.needsLayout = false;
         this.layoutLabel();
      }

      int centerY = this.y + this.offsetY + this.height / 2;
      int left = this.x + this.offsetX + 1;
      if (super.highlightColor >= 0 && this.highlighted) {
         graphics.setColor(super.highlightColor);
         graphics.fillRect(left, this.y + this.offsetY, this.width, this.height);
      } else if (this.backgroundColor >= 0) {
         graphics.setColor(this.backgroundColor);
         graphics.fillRect(left, this.y + this.offsetY, this.width, this.height);
      }

      // When an on image exists, only mode 2 draws an image, picked by state and centred in a
      // column imageWidth wide. Otherwise a white box outlines that column, and an X marks the on
      // state in modes 1 and 2.
      if (null != this.onImageName) {
         String imageName;
         if (this.mode == 2) {
            if (this.state == 10) {
               imageName = this.onImageName;
            } else {
               imageName = this.offImageName;
            }

            Image image;
            if (null != (image = this.loadImage(imageName))) {
               graphics.drawImage(image, left + this.imageWidth / 2 + this.padding, centerY, 3);
            }
         }
      } else {
         graphics.setColor(16777215);
         graphics.drawRect(left, this.y + this.offsetY + 1, this.imageWidth, this.height - 3);
         Font font;
         if (this.mode == 2) {
            if (this.state == 10) {
               if (this.highlighted) {
                  if (null != this.secondaryFont) {
                     font = this.secondaryFont;
                  } else {
                     font = MainCanvas.getStyleByName("WHITE");
                  }
               } else if (null != this.primaryFont) {
                  font = this.primaryFont;
               } else {
                  font = MainCanvas.getStyleByName("WHITE");
               }

               font.drawString(graphics, "X", left + this.imageWidth / 2, centerY, 3);
            }
         } else if (this.mode == 1 && this.state == 10) {
            if (this.highlighted) {
               if (null != this.secondaryFont) {
                  font = this.secondaryFont;
               } else {
                  font = MainCanvas.getStyleByName("WHITE");
               }
            } else if (null != this.primaryFont) {
               font = this.primaryFont;
            } else {
               font = MainCanvas.getStyleByName("WHITE");
            }

            font.drawString(graphics, "X", left + this.imageWidth / 2, centerY, 3);
         }
      }

      // The label is centred in the width left after the image column, using the black font when
      // highlighted and the white font otherwise.
      if (this.text != null) {
         (this.highlighted ? MainCanvas.blackFont : MainCanvas.whiteFont).drawString(graphics, this.text, left + this.imageWidth + (this.width - this.imageWidth) / 2, centerY, 3);
      }

      if (firstLayout) {
         this.requestRepaint(firstLayout);
      } else {
         this.dirty = false;
      }

   }

   /**
    * Sets imageWidth to the on image's width, or to the X width plus two paddings. It then
    * truncates text when the label cannot fit beside that column with three paddings. With padding
    * 2, an X 6 wide and width 60, imageWidth is 10 and the label may be 44 wide.
    */
   private void layoutLabel() {
      Image image;
      Font font;
      if (null != this.onImageName) {
         // If the image does not load, imageWidth keeps its previous value.
         if (null != (image = this.loadImage(this.onImageName))) {
            this.imageWidth = image.getWidth();
         }

         if (null != this.primaryFont) {
            if (this.primaryFont.stringWidth(this.text) + this.imageWidth + this.padding * 3 <= this.width) {
               return;
            }

            font = this.primaryFont;
         } else {
            if (MainCanvas.whiteFont.stringWidth(this.text) + this.imageWidth + this.padding * 3 <= this.width) {
               return;
            }

            font = MainCanvas.whiteFont;
         }

         this.text = font.truncate(this.text, this.width - this.imageWidth - 3 * this.padding);
         return;
      }

      this.imageWidth = MainCanvas.whiteFont.stringWidth("X") + 2 * this.padding;
      if (null != this.primaryFont) {
         if (this.primaryFont.stringWidth(this.text) + this.imageWidth + this.padding * 3 <= this.width) {
            return;
         }

         font = this.primaryFont;
      } else {
         if (MainCanvas.whiteFont.stringWidth(this.text) + this.imageWidth + this.padding * 3 <= this.width) {
            return;
         }

         font = MainCanvas.whiteFont;
      }

      this.text = font.truncate(this.text, this.width - this.imageWidth - 3 * this.padding);
   }
}
