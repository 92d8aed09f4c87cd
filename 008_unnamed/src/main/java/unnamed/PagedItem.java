/*
 * Vertical list panel in which each row holds one Selectable, placed 3 px in and slot * height
 * down. Up and down move cursorRow: they deselect the old cell, select the new one, and step back
 * when the target cell is not selectable. Fire and its release go to the cell under the cursor.
 * Painting draws the background image or colour, then a selection bar at the cursor row, then the
 * children. The PDBC and PDHBC attributes set the background colour and the bar colour.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PagedItem extends GridPanel {
  public int slot;
  public String imageName;
  public int selectionColor;

  public final void addItem(Selectable item) {
    addOptionRow(item);
  }

  private void addOptionRow(Selectable item) {
    addRow();
    super.addItem(item);
    // Rows are spaced by this panel's own height, so the item in slot 2 with height 20 sits at y
    // 40. slot is only ever incremented.
    item.setPosition(3, slot * height);
    slot++;
  }

  public final void setImageName(String imgName) {
    imageName = imgName;
  }

  public final boolean setSelected(boolean isSelected) {
    super.setSelected(isSelected);
    if (isSelected) {
      // Selecting the list resets the cursor to row 0 and skips ahead one row if that cell is not
      // selectable. It never looks past row 1.
      cursorRow = 0;
      GridPanel child = (GridPanel)getItem(cursorRow, cursorCol);
      if (null != child && !child.selectable)
        cursorRow++;
    }
    return true;
  }

  /**
   * Text after the first "0x" is read as hex, otherwise the whole string is read as decimal, and
   * negatives clamp to 0. For example, "0xFF00" gives 65280 and "-5" gives 0. Malformed text
   * throws NumberFormatException.
   */
  private static int parseNumber(String str) {
    int indexOf = str.indexOf("0x");
    int result;
    if (indexOf < 0) {
      result = Integer.parseInt(str);
    } else {
      indexOf += 2;
      result = Integer.parseInt(str.substring(indexOf), 16);
    }
    if (result < 0)
      result = 0;
    return result;
  }

  public final void setAttribute(String key, String val) {
    if (key.equals("PDBC")) {
      backgroundColor = parseNumber(val);
    } else if (key.equals("PDHBC")) {
      selectionColor = parseNumber(val);
    }
  }

  public final boolean handleKey(int k) {
    boolean result;
    switch (MainCanvas.toGameAction(k)) {
      case Canvas.DOWN:
        // Moves only when a row below exists. At the last row this returns false, while UP returns
        // true even at the top.
        if (cursorRow >= 0 && cursorRow < rowCount - 1) {
          GridPanel currentItem = (GridPanel)getItem(cursorRow, cursorCol);
          if (null != currentItem)
            currentItem.setSelected(false);
          cursorRow++;
          Vector itemVector = (Vector)rows.elementAt(cursorRow);
          int row = itemVector.size();
          // Clamps the column to the width of the new row, so column 2 on a two-item row becomes
          // column 1.
          if (cursorCol >= row)
            cursorCol = (row - 1);
          GridPanel nextItem = (GridPanel)getItem(cursorRow, cursorCol);
          // A non-selectable target puts the cursor back on the previous row, and that row's item
          // at the clamped column is reselected.
          if (null != nextItem && !nextItem.selectable) {
            cursorRow--;
            nextItem = (GridPanel)getItem(cursorRow, cursorCol);
          }
          if (null != nextItem && nextItem.selectable)
            nextItem.setSelected(true);
          requestRepaint(false);
          result = true;
          return result;
        }
        result = false;
        return result;
      case Canvas.UP:
        if (cursorRow > 0) {
          GridPanel currentItem = (GridPanel)getItem(cursorRow, cursorCol);
          if (null != currentItem)
            currentItem.setSelected(false);
          cursorRow--;
          Vector itemVector = (Vector)rows.elementAt(cursorRow);
          int row = itemVector.size();
          if (cursorCol >= row)
            cursorCol = (row - 1);
          GridPanel nextItem = (GridPanel)getItem(cursorRow, cursorCol);
          if (null != nextItem && !nextItem.selectable) {
            cursorRow++;
            nextItem = (GridPanel)getItem(cursorRow, cursorCol);
          }
          if (null != nextItem && nextItem.selectable)
            nextItem.setSelected(true);
          requestRepaint(false);
        }
        return true;
      // FIRE goes to the item under the cursor.
      case Canvas.FIRE:
        GridPanel item = (GridPanel)getItem(cursorRow, cursorCol);
        if (null != item)
          return item.handleKey(k);
        result = false;
        break;
      default:
        return super.handleKey(k);
    }
    return result;
  }

  public final boolean handleKeyRelease(int key) {
    boolean result = false;

    switch (MainCanvas.toGameAction(key)) {
    case Canvas.FIRE:
      GridPanel item = (GridPanel)getItem(cursorRow, cursorCol);
      if (null != item)
        result = item.handleKeyRelease(key);
      break;
    default:
      break;
    }
    
    return result;
  }

  public final boolean paintChildren(Graphics g, boolean isHighlighted) {
    GridPanel item = (GridPanel)getItem(cursorRow, cursorCol);
    if (null != item && !item.selectable) {
      // A non-selectable cell under the cursor at paint time makes the cursor jump to row 1, and
      // the item there is selected.
      cursorRow = 1;
      item = (GridPanel)getItem(cursorRow, cursorCol);
      if (null != item)
        item.setSelected(true);
    }

    // pageHeight is half the row height. At row 0 with rounded corners, the two extra rectangles
    // square off the bottom-left corner and the whole right side, so only the top-left corner
    // stays rounded.
    int pageHeight = height / 2;
    Image img = loadImage(imageName);
    if (null != img) {
      g.drawImage(img, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
    } else {
      g.setColor(backgroundColor);
      g.fillRect(x + offsetX, y + offsetY, super.width, height);
    }

    g.setColor(selectionColor);

    if (cursorRow == 0) {
      if (cornerRadius > 0) {
        g.fillRoundRect(x + offsetX, y + offsetY, super.width, height, cornerRadius, cornerRadius);
        g.fillRect(x + offsetX, y + offsetY + pageHeight, height, height - pageHeight);
        g.fillRect(x + offsetX + super.width - pageHeight, y + offsetY, pageHeight, height);
      } else {
        g.fillRect(x + offsetX, y + offsetY, super.width, height);
      }
    } else {
      // Other rows get a plain bar at cursorRow * height, so row 2 with height 20 starts 40 px
      // down.
      g.fillRect(x + offsetX, y + offsetY + (cursorRow * height), super.width, height);
    }

    // Children always paint as highlighted, so the list always reports that it painted.
    super.paintChildren(g, true);
    dirty = false;
    return true;
  }
}
