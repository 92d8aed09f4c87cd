package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A widget that displays a table of text cells, with optional row and
 * column dividers and a highlighted first row or column.
 */
public final class TableView extends FocusGrid {

   /**
    * the vector of rows; the rows are implemented with (String[]) and
    * the columns are elements in the (String[])
    */
   public Vector tableRows;
   /**
    * the number of rows in the vector.
    */
   public int tableRowCount;
   /**
    * the pages to show when a row or column is selected; rows that have
    * one are drawn with the other font.
    */
   public String[] columnHeaders = null;

   /**
    * Number of entries used in columnHeaders, which can be smaller than its length.
    */
   public int headerCount = 0;
   public BitmapFont painter   ;
   /**
    * row height when painting.
    */
   public int rowHeight;
    /**
    * indicates of the table tile has column dividers.
    */
   public boolean hasColumnDividers=false;
    /**
    * indicates of the table tile has row dividers.
    */
   public boolean hasRowDividers=false;
    /**
    * indicates if the first row is filled with the highlight color.
    */
   public boolean hasLeftHighlight=false;
    /**
    * indicates if the first column is filled with the highlight color.
    */
   public boolean hasTopHighlight=false;
    /**
    * what is selected: 3 the whole table, 2 a row, 1 a column.
    */
   public int selectionMode;

   /**
    * number of columns in the rowset (will be the max size of any row in the vector)
    */
   public int maxColumns;
   /**
    * width of columns when painting.
    */
   public int[] columnWidths;
   public int maxColumnWidth ;
   /**
    * index of the selected row or column.
    */
   public int selectedRow;
   /**
    * Despite the name, true means the columns have been laid out. paintSelf lays them out while it
    * is false, and each added row resets it to false.
    */
   public boolean layoutDirty;

   /**
    * number of rows or columns that can be selected.
    */
   public int visibleRows;
    /**
    * creates an empty table; rows are added later through handleCommand.
    */
   public TableView() {
      super();
      layoutDirty = false;
      tableRows = new Vector();
      tableRowCount = 0;
      // Left inset for cell text; layoutHeight also adds it above and below each row.
      padding = 3;
      maxColumns = 0;
      selectedRow = 0;
      visibleRows = 0;
      painter = BaseCanvas.whiteFont;
      // Starts in whole-table selection until RST or CST changes the mode.
      selectionMode = 3;
   }

   /**
    * paint the tile to the screen.
    * @param g Graphics
    */
   public final void paintSelf(Graphics g) {
      // This lays out before the first paint and again after any row is added.
      if (!layoutDirty) {
         layoutColumns();
      }

      // get top-left corner
      int currentX = x + offsetX;
      int currentY = y + offsetY;

      // fill background
      if (normalFillColor >= 0) {
         // A negative backColor means no background is filled.
         g.setColor(normalFillColor);

         int bgX = currentX;
         int bgY = currentY;
         int bgWidth = width;
         int bgHeight = height;

         // take up overlap from headers if doing left highlight
         if (hasLeftHighlight) {
            // This leaves the first row for the highlight fill.
            bgY += rowHeight;
            bgHeight -= rowHeight;
         }

         // take up overlap from headers if doing top highlight
         if (hasTopHighlight && columnWidths != null && columnWidths.length > 0) {
            // This is skipped until layout has produced at least one column.
            bgX += columnWidths[0];
            bgWidth -= columnWidths[0];
         }

         g.fillRect(bgX, bgY, bgWidth, bgHeight);
      }

      // draw highlighted first column
      if (hasTopHighlight && altFillColor >= 0) {
         g.setColor(altFillColor);
         if (maxColumns > 0) {
            g.fillRect(currentX, currentY, columnWidths[0], height);
         }
      }

      // draw highlighted first row
      if (hasLeftHighlight && altFillColor >= 0) {
         g.setColor(altFillColor);
         g.fillRect(currentX, currentY, this.width, rowHeight);
      }

      // find start coordinates for the cells/rows
      int startY = currentY + rowHeight / 2;
      int startX = currentX;

      // draw rows
      int drawY = startY;
      // startY is half a row down so that text drawn with VCENTER sits in the middle of each row;
      // with rowHeight 20, row 0's text is centred at 10.
      for (int rowIndex = 0; rowIndex < tableRowCount; rowIndex++) {
         paintRow(g,startX, drawY , rowIndex);
         drawY = drawY + rowHeight;
      }

      // draw row dividers
      if (hasRowDividers && altFillColor >= 0) {
         startX = currentX;
         // Starting one pixel up puts each divider on the last pixel of the row above: with
         // rowHeight 20, lines fall at offsets 19 and 39, one fewer than the rows.
         startY = currentY - 1;
         int v = 0;
         while (v < tableRowCount - 1) {
            startY += rowHeight;
            g.setColor(altFillColor);
            g.drawLine(startX, startY, startX + this.width - 1,startY);
            v++;
         }
      }

      // draw column dividers
      if (this.hasColumnDividers && altFillColor >= 0) {
         startX = currentX;
         startY = currentY;
         int u = 0;
         while (u < maxColumns - 1 && u < columnWidths.length) {
            startX += columnWidths[u];
            g.setColor(altFillColor);
            // Each divider sits on the last pixel of its column, one fewer than maxColumns.
            g.drawLine(startX - 1, startY, startX - 1,startY + this.height - 1);

            u++;
         }
      }

      // paint the square highlight
      if (selected) {
         int selectedY;

         // selection frame color
         g.setColor(-3355648);
         if (selectionMode == 3) {

            g.drawRect(currentX, currentY, this.width - 1, this.height - 1);
         } 
         else if (selectionMode == 2) {

            // calculate the current Y value for this cell
            selectedY = currentY + (rowHeight * this.selectedRow);

            // The row index is shifted past the header row.
            if (hasLeftHighlight) {
               selectedY += rowHeight;
            }

            g.drawRect(currentX, selectedY, this.width - 1, this.rowHeight);
         }
         else if (selectionMode == 1) {

            // The column index is shifted past the header column.
            int selectedCol = hasTopHighlight ? this.selectedRow + 1 : this.selectedRow;
            if (columnWidths != null && selectedCol < columnWidths.length) {
               int selectedX = currentX;
               for (int c = 0; c < selectedCol; c++) {
                  selectedX += columnWidths[c];
               }
               g.drawRect(selectedX, currentY, columnWidths[selectedCol] - 1, this.height - 1);
            }
         }
      }

      // clears dirty flag
      this.dirtyFlag = false;

   }

   /**
    * paint one row.
    * @param g Graphics
    * @param startX X coord.
    * @param startY Y coord.
    * @param rowIndex index of the row
    */
   private void paintRow(Graphics g, int startX, int startY, int rowIndex) {
      int currentX;
      String[] row = (String[])  this.tableRows.elementAt(rowIndex);
      BitmapFont theFont = painter;
      // Text starts padding pixels in from the left edge.
      currentX = startX + padding;

      // rows that link to a page are drawn with the other font
      if (this.selectionMode == 2) {
         int headerIndex;
         if (this.hasLeftHighlight) {
            // With a header row, row 1 uses link 0.
            headerIndex = rowIndex - 1;
         } 
         else {
            headerIndex = rowIndex;
         }
        if (headerIndex >= 0 && headerIndex < headerCount 
                 && columnHeaders[headerIndex] != null) {
            // Linked rows use yellowFont for drawing, but truncation still measures with
            // painter.
            theFont = BaseCanvas.yellowFont;
         }
      }

      // draw the cells in the row
      for (int col = 0; col < row.length; col++) {
          // Any exception from a cell, such as a null cell or more cells than columnWidths, is
          // dropped; that cell stays blank but currentX still moves past its column.
          try {
                 theFont.drawString(g, this.painter.truncate(row[col],columnWidths[col]), currentX, startY,Graphics.VCENTER | Graphics.LEFT);
               // move to next column
              currentX += columnWidths[col];
          } 
          catch (Exception e) {
              if (col < columnWidths.length) {
                  currentX += columnWidths[col];
              }
          }
      }
   }

   /**
    * Handle a table command.
    * @param t the command.
    * @param s its argument.
    */
    public final void handleCommand(String t , String s){
        if (t.equals("R")) {
            // A new row invalidates the layout.
            layoutDirty = false;
            addRow(s);
        }else if (t.equals("UR")) {
            this.setHeaders(s);
        }else if (t.equals("VD")) {
            this.hasRowDividers = this.parseBoolean(s);
        }else if (t.equals("HD")) {
            this.hasColumnDividers = this.parseBoolean(s);
        }else if (t.equals("VH")) {
            this.hasTopHighlight = this.parseBoolean(s);
        }else if (t.equals("HH")) {
            this.hasLeftHighlight = this.parseBoolean(s);
        }else if (t.equals("RST")) {
            this.selectionMode = 2;
        }else if (t.equals("CST")) {
            this.selectionMode = 1;
        }
    }

   /**
    * parses the T/F into a boolean.
    * @param s T or F (should be)
    * @return true when T, false F or anything else
    */
   private static boolean parseBoolean(String s) {
      // Only an exact "T" is true; a null argument throws NullPointerException.
      if (s.equals("T")) {
         return true;
      } 
      else {
         return false;
      }
   }

   /**
    * Add one to the end of an array of strings.
    * @param old array of strings
    * @return a copy of the array that is one element longer
    */
   private static String[] growArray(String[] old) {
      String[] another = null;
      try {
         // If copying throws, for example on a null array, the trace is printed and null is
         // returned.
         another = new String[old.length + 1];
         for (int i = 0; i < old.length; i++) {
            another[i] = old[i];
        }
      } 
      catch (Exception e) {
         e.printStackTrace();
      }
      return another;
   }

   /** 
    * Breaks a '|'-separated line into its cells and adds them as a row
    * (String[]) to the vector of rows.
    * @param s the single line to break into sub strings for each row
    */
   private void addRow(String s) {
      String val = null;
      try {
         String[] preRow = null;             // row from tableRowCount-1
         String[] row = null;             // row as built up in this method

         if (this.tableRowCount > 0) {
            // A row starts as long as the previous one, so it never has fewer cells than the row
            // before; unfilled cells stay null.
            preRow = (String[]) this.tableRows.elementAt(this.tableRowCount - 1);
            row = new String[preRow.length];
         } 
         else {
            row = new String[1];
         }

         int startCursor = 0;
         int endCursor = s.indexOf("|");
         int column = 0;

         // break out the columns from this row
         while (endCursor != -1) {                                                            
            if (row.length <= column) {
               row = growArray(row);
            }

            // An empty cell is left null: "a||c" gives {"a", null, "c"}.
            if (startCursor < endCursor) {
               val = s.substring(startCursor, endCursor);
               row[column] = val;
            } 
            startCursor = endCursor + 1;
            endCursor = s.indexOf("|", startCursor);
            column++;
         }                                                                       

         // do the last column from this row
         if (startCursor < s.length()) {
            // Text after the last '|' becomes the final cell, and a trailing '|' adds nothing:
            // "a|b|" gives {"a", "b"}.
            if (column >= row.length) {
               row = growArray(row);
            }

            val = s.substring(startCursor);
            row[column] = val;
         } 

         // add this row
         tableRows.addElement(row);

         // keep track of the max number of columns
         if (row.length > maxColumns) {
            maxColumns = row.length;
         }
         tableRowCount++;
      } 
      catch (Exception e) {
         // On an exception the trace is printed and the row is not added.
         e.printStackTrace();
      }
   }

   /**
    * Sets the pages linked to the rows or columns.
    * @param s the '|'-separated page names.
    */
   private void setHeaders(String s) {
      // look for the first delimiter
      int startCursor = 0;
      int endCursor = s.indexOf("|");

      // if no delimiters, use the whole string as a single title
      if (endCursor < 0) {
         // Without a '|', the whole string becomes the single entry.
         this.columnHeaders = new String[1];
         this.columnHeaders[0] = s;
         headerCount = 1;
         return;
      }

      // start with one entry per column
      if (this.maxColumns > 0) {
         // The array starts at maxColumns, or at 4 with no rows yet, and grows by one slot at a
         // time.
         this.columnHeaders = new String[this.maxColumns];
      }
      else {
         // just guess on the number of columns to start
         this.columnHeaders = new String[4];
      }
      headerCount = 0;
      // Unlike addRow, an empty entry is stored as "" rather than null.
      while (endCursor != -1) {
         // make sure the array is big enough
         if (headerCount >= this.columnHeaders.length) {
            this.columnHeaders = growArray(this.columnHeaders);
         }

         // store the entry
         this.columnHeaders[headerCount] = s.substring(startCursor, endCursor);
         headerCount++;
         startCursor = endCursor + 1;
         endCursor = s.indexOf("|", startCursor);
      }

      // capture the last header
      if (startCursor < s.length()) {
         // make sure the array is big enough
         if (headerCount >= this.columnHeaders.length) {
            this.columnHeaders = growArray(this.columnHeaders);
         }

         this.columnHeaders[headerCount] = s.substring(startCursor);
         headerCount++;
      }
   }

   /**
    * Computes the row height, the column widths from the widest cell of
    * each column, and the number of selectable rows or columns.
    */
   private void layoutColumns() {
      String[] header = null;
      // Layout the table and display it in the tile
      int columnCount = 0;
      maxColumnWidth = 0;

      if (this.tableRows.size() > 0) {
         header = (String[]) this.tableRows.elementAt(0);

         if (header != null) {
            // The column count comes from the first row only.
            columnCount = header.length;
         }
         
         if (this.tableRowCount > 0) {
         	// Integer division: height 100 with 3 rows gives rowHeight 33.
         	this.rowHeight = this.height / this.tableRowCount;
         } else {
         	this.rowHeight = 1;
         }
         this.columnWidths = new int[columnCount];

         // find max width of cells in each column
         if (this.tableRowCount > 0 && columnCount > 0) {
            // start with the width of the header
            header = (String[]) this.tableRows.firstElement();
            for (int c = 0; c < columnCount; c++) {
                    // Header cells get 2 pixels of slack; data cells get 4.
                    this.columnWidths[c] = painter.stringWidth(header[c]) + 2;

            }

            // look at the data rows
            for (int r = 1; r < this.tableRows.size(); r++) {
               String[] currentRow = (String[]) this.tableRows.elementAt(r);         

               for (int c = 0; c < columnCount; c++) {
                  int cellWidth = painter.stringWidth(currentRow[c]) + 4;
                  if (cellWidth > columnWidths[c]) {
                     this.columnWidths[c] = cellWidth;
                     // maxColumnWidth is only raised by data rows, never by the header.
                     if (cellWidth > maxColumnWidth)
                         maxColumnWidth = cellWidth;
                  }
               }
            }
         }

         // find the net amount of extra width and distribute it

         // add up how much width we're using
         int totalWidth = this.padding;
         for (int c2 = 0; c2 < columnCount; c2++) {
            totalWidth += columnWidths[c2];
         }

         // split the difference equally between the columns
         int extraSpacePerColumn = (this.width - totalWidth) / columnCount;
         // The leftover width is split evenly: width 120, total 90 and 3 columns gives 10 more
         // each. A negative leftover shrinks the columns.
         for (int c2 = 0; c2 < columnCount; c2++) {
            columnWidths[c2] += extraSpacePerColumn;
         }

         // checking what mode the table is in
         if (this.selectionMode == 2) {
             // The header row or column is not counted as selectable.
             this.visibleRows = this.tableRowCount;
             if (this.hasLeftHighlight)
                 this.visibleRows--;
         }else {
             if (this.selectionMode == 1) {
                this.visibleRows = columnCount;
                if (this.hasTopHighlight) {
                    this.visibleRows--;
                }
            }
        }

      }
      // Set even with no rows, so layout is not retried until a row is added.
      this.layoutDirty = true;
   }

   /**
    * Moves the selection with the arrow keys and shows the page linked to
    * the selection on select.
    * @param keyCode the user input
    * @return true if the selection moved
    */
   public final boolean canAccept(int keyCode){
    
      int action;

      action = BaseCanvas.instance.keyActionFor(keyCode);
      // selectedRow holds a row index in mode 2 and a column index in mode 1. Up and down act only
      // in mode 2; left and right act only in mode 1.
      switch (action) {

         case Canvas.UP:
            if (selectionMode == 2 && this.selectedRow > 0) {
                selectedRow--;
                this.dirtyFlag = true;
                return true;
            }
            break;

         case Canvas.DOWN:
            if (selectionMode == 2 && selectedRow < this.visibleRows - 1) {
                  selectedRow++;
                  this.dirtyFlag = true;
                  return true;
            }
            break;

         case Canvas.LEFT:
            if (selectionMode == 1 && selectedRow > 0) {
                selectedRow--;
                  this.dirtyFlag = true;
                  return true;
            }
            break;
         case Canvas.RIGHT:
             if (selectionMode == 1 && selectedRow < this.visibleRows - 1) {
                  selectedRow++;
                  this.dirtyFlag = true;
                  return true;
             }
            break;
         case Canvas.FIRE:
            if (columnHeaders != null && selectedRow < columnHeaders.length && columnHeaders[selectedRow] != null) {
            	// show the page linked to the selection
                BaseCanvas.showPage(columnHeaders[selectedRow]);
           
            }
            break;
      }
      // Select and any key that does not move the selection return false, even when a page was
      // shown.
      return false;
   }

   /**
    * Sets the height from the font height, the padding and the number of
    * rows, then lays out the columns.
    */
   public final void layoutHeight() {
      // Row height is the font height plus padding above and below: font 12 and padding 3 give 18,
      // so 4 rows make 72, and layoutColumns then gets rowHeight 18.
      this.height = painter.height + this.padding + this.padding;
      this.height = this.tableRowCount * this.height;
      layoutColumns();
   }
}
