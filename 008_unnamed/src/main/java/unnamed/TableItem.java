/*
 * Builds a text table from repeated R attributes, each split on '|' into one row. Layout runs
 * lazily, on first paint or in computeHeight: rows get equal heights, and each column gets the
 * width of its widest cell plus an even share of the spare width. paint fills the background and
 * header bands, draws each row through drawRow, then draws dividers and a selection frame. In row
 * or column mode the arrow keys move selectedRow within maxSelect, and fire loads the URL at that
 * index from the UR list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Table of text cells from "R" attributes split on '|', with optional URLs from "UR".
 * selectMode is 3 for the whole box (default), 2 for rows, 1 for columns.
 */
public final class TableItem extends GridPanel {
  /**
   * Each element is the String[] for one R row. Cells for empty fields stay null.
   */
  public Vector textRows;
  public String []urls = null;
  public int urlCount = 0;
  public int textRowCount;
  public int maxCols;
  public int selectedRow;
  /**
   * Count of selectable rows or columns with the header excluded. layout sets it, and box mode
   * leaves it at 0.
   */
  public int maxSelect;
  public int rowHeight;
  public int []columnWidths;
  public int maxColWidth;
  public int selectMode;
  public Font font;
  public boolean showVDividers = false;
  public boolean showHDividers = false;
  public boolean headerRow = false;
  public boolean headerColumn = false;
  /**
   * Each new R row clears this flag, so the next paint runs layout again.
   */
  public boolean layoutDone = false;

  public TableItem() {
    textRows = new Vector();
    textRowCount = 0;
    super.padding = 3;
    maxCols = 0;
    selectedRow = 0;
    maxSelect = 0;
    font = MainCanvas.whiteFont;
    selectMode = 3;
  }

  public final void paint(Graphics g) {
    if (!layoutDone)
      layout();

    if (backgroundColor >= 0) {
      g.setColor(backgroundColor);

      int rectX = x + offsetX;
      int rectY = y + offsetY;
      int rectWidth = super.width;
      int rectHeight = height;

      // The header row and header column are filled with the highlight colour next, so the
      // background fill skips them.
      if (headerRow) {
        rectY += rowHeight;
        rectHeight -= rowHeight;
      }

      if (headerColumn) {
        rectX += columnWidths[0];
        rectWidth -= columnWidths[0];
      }

      g.fillRect(rectX, rectY, rectWidth, rectHeight);
    }

    if (headerColumn && super.highlightColor >= 0) {
      g.setColor(super.highlightColor);

      if (maxCols > 0) {
        int headerWidth = columnWidths[0];
        g.fillRect(x + offsetX, y + offsetY, headerWidth, height);
      }
    }

    if (headerRow && super.highlightColor >= 0) {
      g.setColor(super.highlightColor);
      g.fillRect(x + offsetX, y + offsetY, super.width, rowHeight);
    }

    // rowY starts half a row down, at the vertical middle of the first row, and then moves one
    // rowHeight per row.
    int rowY = y + offsetY + (rowHeight / 2);
    
    for (int i = 0; i < textRowCount; i++) {
      drawRow(g, rowY, i);
      rowY += rowHeight;
    }

    if (showHDividers && super.highlightColor >= 0) {
      // Because this starts one pixel above the top, each line falls on the last pixel of a row.
      // With rowHeight 20, lines land at 19, 39 and so on.
      int lineY = y + offsetY - 1;
      for (int row = 0; row < textRowCount - 1; row++) {
        lineY += rowHeight;
        
        g.setColor(super.highlightColor);
        g.drawLine(x + offsetX, lineY, x + offsetX + super.width - 1, lineY);
      }
    }

    if (showVDividers && super.highlightColor >= 0) {
      int lineX = x + offsetX;
      for (int col = 0; col < maxCols - 1; col++) {
        lineX += columnWidths[col];
        
        g.setColor(super.highlightColor);
        g.drawLine(lineX - 1, y + offsetY, lineX - 1, y + offsetY + height - 1);
      }
    }

    if (highlighted) {
      g.setColor(0xFFCCCC00);
      
      if (selectMode == 3) {
        g.drawRect(x + offsetX, y + offsetY, super.width - 1, height - 1);
      } else if (selectMode == 2) {
        // The frame sits selectedRow rows down, shifted one more row when a header occupies row 0.
        // Column mode draws no frame.
        int selectionY = y + offsetY + rowHeight * selectedRow;
        
        if (headerRow) {
          selectionY += rowHeight;
        }
        
        g.drawRect(x + offsetX, selectionY, super.width - 1, rowHeight);
      }
    }

    dirty = false;
  }

  private void drawRow(Graphics g, int rowY, int row) {
    String[] rowData = (String[])textRows.elementAt(row);
    Font font = this.font;
    int drawX = x + offsetX + super.padding;

    // In row mode, a row whose URL is non-null draws in the yellow font. The URL index is the row
    // number minus one when row 0 is a header.
    if (selectMode == 2) {
      int urlIndex = row;
      if (headerRow) urlIndex--;

      if (urlIndex >= 0 && urlIndex < urlCount && urls[urlIndex] != null) {
        font = MainCanvas.yellowFont;
      }
    }

    for (int col = 0; col < rowData.length; col++) {
      try {
        // Truncation always measures with the table font, even when the yellow font draws. An
        // exception in a cell, such as a column index past columnWidths, is swallowed, and that
        // cell's width is not added to drawX.
        String cellText = this.font.truncate(rowData[col], columnWidths[col]);
        int drawY = rowY;

        font.drawString(g, cellText, drawX, drawY, 6);
        drawX += columnWidths[col];
      } catch (Exception e) {
      }
    }
  }

  public final void setAttribute(String key, String val) {
    if (key.equals("R")) {
      layoutDone = false;
      addRow(val);
      return;
    }
    if (key.equals("UR")) {
      setUrls(val);
      return;
    }
    // VD sets the horizontal dividers and HD the vertical ones.
    if (key.equals("VD")) {
      showHDividers = parseBool(val);
      return;
    }
    if (key.equals("HD")) {
      showVDividers = parseBool(val);
      return;
    }
    if (key.equals("VH")) {
      headerColumn = parseBool(val);
      return;
    }
    if (key.equals("HH")) {
      headerRow = parseBool(val);
      return;
    }
    // RST selects row mode and CST column mode. Their values are ignored, and unknown keys do
    // nothing.
    if (key.equals("RST")) {
      selectMode = 2;
    } else {
      if (!key.equals("CST")) {
        return;
      }

      selectMode = 1;
    }
  }

  private static boolean parseBool(String str) {
    // Only the exact string "T" counts as true.
    if (str.equals("T"))
      return true;
    return false;
  }

  /**
   * Returns a copy one element longer, with its new last slot null.
   */
  private static String[] growArray(String[] str) {
    String[] result = null;
    try {
      result = new String[str.length + 1];

      for (int i = 0; i < str.length; i++) {
        result[i] = str[i];
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  private void addRow(String str) {
    String[] row = null;
    try {
      // A new row starts with as many cells as the previous row, or 1 for the first, and grows one
      // cell at a time. For example, "a||c" sets cell 0 to "a", leaves cell 1 null because start
      // equals idx, and sets cell 2 to "c", for length 3.
      row = new String[(textRowCount > 0) ? ((String[])textRows.elementAt(textRowCount - 1)).length : 1];
      int start = 0;
      int idx = str.indexOf("|");
      int index = 0;

      while (idx != -1) {
        if (row.length <= index)
          row = growArray(row);
        if (start < idx)
          row[index] = str.substring(start, idx);
        start = idx + 1;
        idx = str.indexOf("|", start);
        index++;
      }

      // Only trailing text adds a cell, so "a|b|" yields two cells when the array started at
      // length 1. When the previous row was wider, the array keeps that length and the extra cells
      // stay null.
      if (start < str.length()) {
        if (index >= row.length) {
          row = growArray(row);
        }
        row[index] = str.substring(start);
      }

      textRows.addElement(row);

      // maxCols tracks the longest row array seen, which sets the initial size of the URL array.
      if (row.length > maxCols) {
        maxCols = row.length;
      }
      textRowCount++;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Unlike addRow, empty fields become "". A value without '|' becomes a single URL.
   */
  private void setUrls(String str) {
    int idx = 0;
    int index = str.indexOf("|");

    if (index < 0) {
      urls = new String[1];
      urls[0] = str;
      urlCount = 1;
      return;
    }

    // The URL array starts with maxCols slots, or 4 before any R row, and grows one slot at a
    // time.
    if (maxCols > 0)
      urls = new String[maxCols];
    else
      urls = new String[4];

    while (index != -1) {
      if (urlCount >= urls.length) {
        urls = growArray(urls);
      }

      // For example, "u1||u3" stores "u1" and "" inside the loop and "u3" after it, for a urlCount
      // of 3.
      urls[urlCount] = str.substring(idx, index);
      urlCount++;

      idx = index + 1;
      index = str.indexOf("|", idx);
    }

    if (idx < str.length()) {
      if (urlCount >= urls.length) {
        urls = growArray(urls);
      }

      urls[urlCount] = str.substring(idx);
      urlCount++;
    }
  }

  /**
   * The column count comes from the first row's array length alone, and later rows are measured
   * over that many cells.
   */
  private void layout() {
    int columnCount = 0;
    maxColWidth = 0;

    if (textRows.size() > 0) {
      String[] firstRow = (String[])textRows.elementAt(0);

      if (firstRow != null)
        columnCount = firstRow.length;

      // The panel height is split evenly across rows, so height 60 over 3 rows gives 20. Integer
      // division drops any remainder.
      rowHeight = (textRowCount > 0) ? (height / textRowCount) : 1;
      columnWidths = new int[columnCount];

      if (textRowCount > 0 && columnCount > 0) {
        firstRow = (String[])textRows.firstElement();

        for (int i = 0; i < columnCount; i++) {
          // First-row cells get 2 px of slack and later rows 4, and each column keeps its widest
          // cell. maxColWidth only counts widths from rows after the first.
          columnWidths[i] = font.stringWidth(firstRow[i]) + 2;
        }

        for (int i = 1; i < textRows.size(); i++) {
          String[] row = (String[])textRows.elementAt(i);
          for (int j = 0; j < columnCount; j++) {
            int cellWidth = font.stringWidth(row[j]) + 4;
            if (cellWidth > columnWidths[j]) {
              columnWidths[j] = cellWidth;
              if (cellWidth > maxColWidth) {
                maxColWidth = cellWidth;
              }
            }
          }
        }
      }

      int totalWidth = super.padding;

      for (int i = 0; i < columnCount; i++) {
        totalWidth += columnWidths[i];
      }

      // Spare width is shared equally: width 100, padding 3 and columns of 20 and 27 give a total
      // of 50, so each column gains 25. A table wider than the panel gets a negative share, which
      // narrows every column.
      int extraSpace = (super.width - totalWidth) / columnCount;
      for (int i = 0; i < columnCount; i++) {
        columnWidths[i] += extraSpace;
      }

      // maxSelect leaves out the header row or header column. Box mode leaves it unchanged.
      if (selectMode == 2) {
        maxSelect = textRowCount;
        if (headerRow) maxSelect--;
      } else if (selectMode == 1) {
        maxSelect = columnCount;
        if (headerColumn) maxSelect--;
      }
    }

    layoutDone = true;
  }

  public final boolean handleKey(int k) {
    switch (MainCanvas.toGameAction(k)) {
      case Canvas.UP:
        // Up and down act only in row mode, and left and right only in column mode, all with
        // selectedRow as the index. A move marks the item dirty and consumes the key; otherwise
        // the method returns false.
        if (selectMode == 2 && selectedRow > 0) {
          selectedRow--;
          dirty = true;
          return true;
        }
        break;

      case Canvas.LEFT:
        if (selectMode == 1 && selectedRow > 0) {
          selectedRow--;
          dirty = true;
          return true;
        }
        break;

      case Canvas.DOWN:
        if (selectMode == 2 && selectedRow < maxSelect - 1) {
          selectedRow++;
          dirty = true;
          return true;
        }
        break;

      case Canvas.RIGHT:
        if (selectMode == 1 && selectedRow < maxSelect - 1) {
          selectedRow++;
          dirty = true;
          return true;
        }
        break;

      case Canvas.FIRE:
        // selectedRow counts from the first non-header row, matching the urls index used by
        // drawRow.
        if (urls != null && selectedRow < urls.length && urls[selectedRow] != null)
          MainCanvas.loadUrl(urls[selectedRow]);
        // Fire still returns false after a URL is loaded.
        break;
    }

    return false;
  }

  public final void computeHeight() {
    // Each row is one font line plus padding above and below, so font height 12, padding 3 and 4
    // rows give 72. layout then runs at once with that height.
    height = font.height + padding + padding;
    height *= textRowCount;
    layout();
  }
}
