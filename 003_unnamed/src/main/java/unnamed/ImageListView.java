package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of items drawn over background images or a colored focus bar.
 */
public final class ImageListView extends FocusGrid {

   /**
    * The images of the list: the focused images for the first, middle and
    * last item, followed by the unfocused images for the first, middle and
    * last item. Without dynamic layout only the first one is used.
    */
   private String[] imageUrls = new String[6];

   /**
    * The number of URLs that were specified in the image list.
    */
   private int urlCount = 0;

   /**
    * <code>true</code> if the image list is set up to do dynamic layout,
    * <code>false</code> if it doesn't.
    */
   private boolean dynamicLayout = false;

   /**
    * The number of list items that can be shown in the view at once. This
    * number will only be meaningful if dynamic layout is being done.
    */
   private int pageSize = 0;

   /**
    * The number of items added so far, which is also the row of the next
    * item to be added.
    */
   public int drawIndex;

   /**
    * The color to use for the focused background of the list.
    */
   public int focusColor;

   /*
    * Overridden - add the item in a new row and place it below the
    * previous items.
    */
   public final void addChild(Tile child) {
      // Each child gets its own row, so the list is always a single column.
      addRow();
      super.addChild(child);

      // Items are indented 3 pixels unless coreTag is "PV" or "MCA".
      int xOffset = 3;
      if (ServerConfig.coreTag.equals("PV") || ServerConfig.coreTag.equals("MCA"))
    	  xOffset = 0;
      
      // This view's own height is the row height: with height 20, the third item (drawIndex 2)
      // goes to y 40.
      child.setPosition(xOffset, drawIndex * height);
      drawIndex++;
   }


   public final void setImageId(String imgUrl) {
      // At most six URLs fit; a seventh call throws ArrayIndexOutOfBoundsException.
      imageUrls[urlCount] = imgUrl;
      urlCount++;
   }


   /*
    * Overridden - when activated, start on the first row and skip it
    * if its item is disabled.
    */
   public final boolean setActive(boolean active) {
      super.setActive(active);
      if (active) {
         // Activation always starts at the top. At most one disabled row is skipped here; paint
         // moves past any further disabled rows.
         focusRow = 0;

         // make sure the item we're starting on is enabled
         Tile focused = (FocusGrid)getChild(focusRow, focusCol);
         if (null != focused && !focused.enabled)
            focusRow++;
      }

      // This always reports true, whatever the superclass returned.
      return true;
   }


   /*
    * Parse a decimal or 0x-style hex number to an integer color.
    */
   private static int parseColor(String colorString) {
      // "0x" may appear anywhere; the digits after it are read as hex, so "0xFF0000" gives
      // 16711680. Malformed text throws NumberFormatException.
      int valueStart = colorString.indexOf("0x");
      int value = 0;
      if (valueStart < 0)
         value = Integer.parseInt(colorString);
      else
         value = Integer.parseInt(colorString.substring(valueStart+2), 16);
      // A negative result is clamped to 0.
      if (value < 0)
         value = 0;

      return value;
   }


   /**
    * Handle a command that belongs to the image list.
    * @param cmd the command
    * @param args the command's arguments
    */
   public final void handleCommand(String cmd, String args) {
      // Unknown commands are ignored. A non-numeric NUMOP argument throws NumberFormatException.
      if (cmd.equals("DYN"))
         dynamicLayout = "T".equals(args);
      else if (cmd.equals("NUMOP"))
         pageSize = Integer.parseInt(args);
      else if (cmd.equals("PDBC"))
         normalFillColor = parseColor(args);
      else if (cmd.equals("PDHBC"))
         focusColor = parseColor(args);
   }


   /**
    * Handle a key: up and down move the focus between rows, select is
    * passed to the focused child, anything else to the superclass.
    * @param keyCode the user's input
    * @return <code>true</code> if the key was handled
    */
   public final boolean canAccept(int keyCode) {
      boolean handled = false;

      int key = BaseCanvas.instance.keyActionFor(keyCode);
      switch (key) {
         case Canvas.UP:
            // disallow if we're already at the top
            if (focusRow > 0) {

               FocusGrid focused = (FocusGrid)getChild(focusRow, focusCol);
               if (null != focused)
                  focused.setActive(false);

               focusRow--;

               // go back to the right column if too far right
               int row = ((Vector)super.rows.elementAt(focusRow)).size();
               // This clamps the column to the last one in the target row.
               if (focusCol >= row)
                  focusCol = row - 1;

               // if the focus was moved to a disabled tile, move it back down
               focused = (FocusGrid)getChild(focusRow, focusCol);
               // This steps back only once. If the new row is disabled, focus returns to the row
               // it came from.
               if (null != focused && !focused.enabled) {
                  focusRow++;
                  focused = (FocusGrid)getChild(focusRow, focusCol);
               }
               if (null != focused && focused.enabled)
                  focused.setActive(true);

               markDirty(false);
            }
            // Up is reported as handled even on the top row; down on the bottom row is reported as
            // unhandled.
            handled = true;
            break;
         case Canvas.DOWN:
            // disallow if we're already at the bottom
            if (focusRow >= 0 && focusRow < rowCount - 1) {

               FocusGrid focused = (FocusGrid)getChild(focusRow, focusCol);
               if (null != focused)
                  focused.setActive(false);

               focusRow++;

               // go back to the right column if too far right
               int row = ((Vector)super.rows.elementAt(focusRow)).size();
               if (focusCol >= row)
                  focusCol = row - 1;

               // if the focus was moved to a disabled tile, move it back up
               focused = (FocusGrid)getChild(focusRow, focusCol);
               if (null != focused && !focused.enabled) {
                  focusRow--;
                  focused = (FocusGrid)getChild(focusRow, focusCol);
               }
               if (null != focused && focused.enabled)
                  focused.setActive(true);

               markDirty(false);
               handled = true;
            }
            break;
         // Select is passed to the focused child, and the child's result is returned.
         case Canvas.FIRE:
            // transparent to selected subchild
            FocusGrid child = ((FocusGrid)getChild(focusRow, focusCol));
            if (null != child)
               handled = child.canAccept(keyCode);
            break;
         default:
            handled = super.canAccept(keyCode);
            break;
      }

      return handled;
   }


   /**
    * Pass a select key to the focused child.
    * @param keyCode the user's input
    * @return the focused child's result, <code>false</code> for other keys
    * or without a focused child
    */
   public final boolean onKeyRelease(int keyCode) {
      boolean handled = false;

      int key = BaseCanvas.instance.keyActionFor(keyCode);
      switch (key) {
         case Canvas.FIRE:
            // transparent to selected subchild
            FocusGrid child = ((FocusGrid)getChild(focusRow, focusCol));
            if (null != child)
               handled = child.onKeyRelease(keyCode);
            break;
      }

      return handled;
   }


   /**
    * Paint the image list.
    * @param g the graphics context to paint to
    * @param ignored not used for painting, returned as is
    * @return the value of <code>ignored</code>
    */
   public final boolean paint(Graphics g, boolean ignored) {
      // move the focus to the first enabled tile (in dynamic layout,
      // the first one that is shown)
      FocusGrid focused = (FocusGrid)getChild(focusRow, focusCol);
      // This advances focus past disabled rows and, in dynamic layout, past rows above the visible
      // window. It stops once getChild returns null past the last row.
      while ((focused = (FocusGrid)getChild(focusRow, focusCol)) != null) {
         // found a valid item - see if we should be active
         if (!focused.enabled || (dynamicLayout && focusRow < drawIndex - pageSize)) {
            focusRow++;
         }
         else {
            focused.setActive(true);
            break;
         }
      }

      // Half the view height, used to square off part of the rounded focus bar on the top row.
      int halfRadius = height / 2;
      Image bgImage;

      // draw the unfocused images
      if (dynamicLayout) {
         // draw each image individually so we don't have to read in
         // ones that won't be displayed
         for (int row = drawIndex - pageSize; row < drawIndex; row++) {
            // The window shows the last pageSize items: with drawIndex 10 and pageSize 4, rows 6
            // to 9 are drawn. pageSize must not exceed drawIndex.
            if ((bgImage = getItemImage(row, false)) != null)
               g.drawImage(bgImage, x+offsetX, y+offsetY+(row*height), Graphics.TOP | Graphics.LEFT);
            else {
               g.setColor(normalFillColor);
               g.fillRect(x+offsetX, y+offsetY+(row*height), width, height);
            }
         }
      }
      else if ((bgImage = findImage(imageUrls[0])) != null) {
         // Without dynamic layout, one image, imageUrls[0], covers the whole view.
         g.drawImage(bgImage, x+offsetX, y+offsetY, Graphics.TOP | Graphics.LEFT);
      }
      else {
         g.setColor(normalFillColor);
         g.fillRect(x+offsetX, y+offsetY, width, height);
      }

      // draw the focused image
      if (dynamicLayout) {
         if ((bgImage = getItemImage(focusRow, true)) != null) {
            int drawY = y+offsetY+(focusRow*height);
            g.drawImage(bgImage, x+offsetX, drawY, Graphics.TOP | Graphics.LEFT);
         }
      }
      else {
         g.setColor(focusColor);
         // Only the first row gets a rounded focus bar; other rows get a plain rectangle.
         if (cornerRadius > 0 && focusRow == 0) {
            g.fillRoundRect(x+offsetX, y+offsetY, width, height, cornerRadius, cornerRadius);
            g.fillRect(x+offsetX, y+offsetY+halfRadius, width, height-halfRadius);
            g.fillRect((x+offsetX)+width-halfRadius, y+offsetY, halfRadius, height);
         }
         else {
            int focusY = y+offsetY+(focusRow*height);
            g.fillRect(x+offsetX, focusY, width, height);
         }
      }

      // draw the tiles
      if (dynamicLayout) {
         // draw each tile individually so we don't draw ones that won't
         // be displayed
         for (int row = drawIndex - pageSize; row < drawIndex; row++) {
            // A pageSize larger than drawIndex makes this index negative and elementAt throws.
            Vector r = (Vector)super.rows.elementAt(row);
            for (int col = 0; col < r.size(); col++) {
               Widget child = (Widget)r.elementAt(col);
               child.paint(g, true);
            }
         }
      }
      else {
         // Without dynamic layout, every child is painted through the superclass.
         super.paint(g, true);
      }

      // clear dirty flag
      dirtyFlag = false;

      // The argument is returned unchanged.
      return ignored;
   }


   /**
    * Get the image to use for one of the items.
    * @param row the index of the item
    * @param focused <code>true</code> if the item currently has focus
    * @return the image for the item
    */
   private Image getItemImage(int row, boolean focused) {
      // Index layout: the first visible row uses 0 or 3, the last row uses 2 or 5, and middle rows
      // use 1 or 4 (focused or not).
      if (row == (drawIndex - pageSize))
         return findImage(imageUrls[focused ? 0 : 3]);
      else if (row == (drawIndex - 1))
         return findImage(imageUrls[focused ? 2 : 5]);
      else
         return findImage(imageUrls[focused ? 1 : 4]);
   }
}
