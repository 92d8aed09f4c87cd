/*
 * Shows rows of '^'-separated cells as a scrollable table with a highlighted row, built from text
 * commands given to handleCommand. A "TX" command appends rows and marks the layout stale. The
 * next paintSelf then runs layout, which counts columns from the first row, calls
 * computeColumnWidths to share the usable width among the columns, and calls buildCellTable to
 * store each cell truncated to its column. canAccept turns key presses into moveUp, moveDown or
 * opening the row's action page, and navigate forwards cursor moves to the widget found by title.
 * While the table has focus, the selected row's sort column scrolls sideways on a timer when its
 * text is cut off.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DataTable  extends ActionItem{
    private String title;
    /**
     * Text of the row at selectedIndex; layout does no work while it is null or empty.
     */
    private String selectedText;
    private Vector actions;
    private Vector widthFlags;
    private Vector spacingFlags;
    private Vector alignFlags;
    /**
     * Cell text per row and column, truncated to columnWidths by buildCellTable; drawRows paints
     * from it.
     */
    private String[][] cellText;
    private boolean flashing;
    /**
     * setActive only starts or stops the timer when this is positive.
     */
    private int modeCount;
    /**
     * Pixel shift of the scrolling cell, advanced by 2 per paint and reset to 0 whenever the
     * highlighted row changes.
     */
    public int scrollOffset;
    /**
     * Stays equal to selectedRow times the normal font height while the row moves only through
     * moveUp and moveDown; drawScrollbar places the thumb from it.
     */
    public int scrollPosition;
    public int totalHeight;
    /**
     * Pixels the rows are shifted up so the highlighted row stays in view.
     */
    public int scrollY;
    public int columnCount;
    /**
     * Inclusive range of rows that drawRows paints, clamped there to the rows that exist; moveUp
     * and moveDown shift it by one along with scrollY.
     */
    public int firstVisibleRow;
    public int lastVisibleRow;
    public int pageCount;
    /**
     * Pixel width of each column; -1 marks a column not yet sized while computeColumnWidths runs.
     */
    public int[] columnWidths;
    /**
     * Column whose cell scrolls in the focused highlighted row when truncated; -1 means none. Set
     * by "UDSS".
     */
    public int sortColumn;
    /**
     * False makes paintSelf rerun layout; it is cleared whenever rows arrive or the cursor moves.
     */
    private boolean layoutReady;
    /**
     * Highlighted row, moved by the UP and DOWN keys. selectedIndex is a separate cursor, moved by
     * "R" and "L", that picks selectedText.
     */
    public int selectedRow;
    private int selectedIndex;
    /**
     * Starts as the white font and switches to the black font the first time a filled highlight is
     * drawn.
     */
    private BitmapFont selectedFont;
    private BitmapFont normalFont;
    /**
     * Row count taken at the last "TX"; "FSN" stops advancing one short of it.
     */
    private int tableRowCount;
    private Vector tableRows;
    private int repeatCount;

    public DataTable() {
        title = "";
        selectedText = "";
        actions = null;
        widthFlags = null;
        spacingFlags = null;
        alignFlags = null;
        cellText = null;
        flashing = false;
        modeCount = 0;
        scrollOffset = 0;
        scrollPosition = 0;
        totalHeight = 0;
        scrollY = 0;
        columnCount = 0;
        firstVisibleRow = 0;
        lastVisibleRow = 50;
        pageCount = 0;
        sortColumn = -1;
        layoutReady = false;
        selectedRow = 0;
        selectedIndex = 0;
        tableRows = new Vector();
        repeatCount = 0;

        selectedFont = BaseCanvas.whiteFont;
        normalFont = BaseCanvas.whiteFont;
    }

    /**
     * Paints a 4-pixel track on the right edge and a thumb scaled by scrollPosition over the whole
     * content height. Example: 20 rows of 10 px give totalHeight 200. With height 50 and
     * scrollPosition 30, the thumb starts 30*50/200 = 7 px down (the second term adds 30/200 = 0).
     * It is 50/20 = 2 px tall, rounded up to 3 because 50 % 20 is not 0. paintSelf only calls this
     * when there is at least one row.
     */
    private void drawScrollbar(final Graphics g) {
        g.setColor(6710886);
        g.fillRect(x + offsetX + width - 4, y + offsetY, 4, height);
        totalHeight = normalFont.height * tableRows.size();
        final int scrollTop = y + offsetY + scrollPosition * height / totalHeight
                + scrollPosition / totalHeight;
        int barHeight = height / tableRows.size();
        if (height % tableRows.size() != 0) {
            barHeight+=1;
        }
        g.setColor(13421772);
        g.fillRect(x + offsetX + width - 4, scrollTop, 4, barHeight);
    }

    /**
     * Paints the rows from firstVisibleRow to lastVisibleRow, each at its offset from the top
     * minus scrollY. Rows scrolled out of view fall outside the clip that paintSelf set.
     */
    private void drawRows(final Graphics g) {
        if (tableRows.size() <= 0) {
            return;
        }
        int startRow = firstVisibleRow;
        int endRow = lastVisibleRow;
        if (startRow < 0) {
            startRow = 0;
        }
        if (endRow > tableRows.size() - 1) {
            endRow = tableRows.size() - 1;
        }
        int rowY = startRow * normalFont.height;
        for (int r = startRow; r <= endRow; ++r) {
            // With focus, the highlighted row is filled with altFillColor in the black font, then
            // outlined in normalOutlineColor; either step is skipped when its colour is -1.
            if (r == selectedRow && super.selected) {
                if (altFillColor != -1) {
                    g.setColor(altFillColor);
                    selectedFont = BaseCanvas.blackFont;
                    g.fillRect(x + offsetX, y + offsetY + rowY - scrollY,
                            width - 4, selectedFont.height);
                }
                if (normalOutlineColor != -1) {
                    g.setColor(normalOutlineColor);
                    g.drawRect(x + offsetX, y + offsetY + rowY - scrollY,
                            width - 4 - 1, selectedFont.height - 1);
                }
            } else if (r == selectedRow) {

                // Without focus, the highlighted row only gets a grey outline.
                g.setColor(10066329);
                g.drawRect(x + offsetX, y + offsetY + rowY - scrollY,
                        width - 4 - 1, selectedFont.height - 1);
            }
            int columnX = 0;
            for (int col = 0; col < columnCount; ++col) {
                int alignOffset = 0;
                BitmapFont font;
                // In the focused highlighted row, the sort column becomes a looping marquee when
                // its stored text is narrower than the full text, that is, when buildCellTable had
                // to truncate it. Each paint moves it 2 px and re-arms the timer for the next
                // frame.
                if (r == selectedRow && super.selected) {
                    if (col == sortColumn
                            && selectedFont.stringWidth(cellText[r][col]) < selectedFont.stringWidth(getCell(r, col))) {
                        drawClipped(getCell(r, col), g,
                                x + offsetX + 2 + columnX, y + offsetY + rowY - scrollY,
                                columnWidths[col] - 4);
                        scheduleUpdate();
                        flashing = true;
                        scrollOffset += 2;
                        // Wrapping at the width of the text plus two spaces brings the second copy
                        // drawn by drawClipped exactly to where the first began. Example: a 90 px
                        // repeat unit at offset 89 steps to 91 and wraps to 1.
                        scrollOffset = scrollOffset
                                % selectedFont.stringWidth(getCell(r, col) + "  ");
                        columnX += columnWidths[col];
                        continue;
                    }
                    // Alignment codes 0 and 1 keep text at the left, 2 centres it and 3
                    // right-aligns it, but only when the column is wider than the text. Example: a
                    // 60 px column with 40 px of text gives offset 10 for code 2 and 20 for code
                    // 3. Here, text ending in "..." stays left-aligned.
                    if (alignFlags != null && !cellText[r][col].endsWith("...")) {
                        final int align = Integer.parseInt((String) alignFlags.elementAt(col));
                        final int cellWidth = selectedFont.stringWidth(cellText[r][col]);
                        final int colWidth = columnWidths[col];
                        switch (align) {
                            case 0:
                            case 1:
                                alignOffset = 0;
                                break;
                            case 2:
                                int diff;
                                if ((diff = colWidth - cellWidth) > 0) {
                                    alignOffset = diff / 2;
                                    break;
                                }
                                break;
                            case 3:
                                if ((diff = colWidth - cellWidth) > 0) {
                                    alignOffset = diff;
                                    break;
                                }
                                break;
                        }
                    }
                    font = selectedFont;
                } else {
                    // The other rows follow the same alignment rules, measured in the normal font
                    // and without the "..." exception.
                    if (alignFlags != null) {
                        final int align = Integer.parseInt((String) alignFlags.elementAt(col));
                        final int cellWidth = normalFont.stringWidth(cellText[r][col]);
                        final int colWidth = columnWidths[col];
                        switch (align) {
                            case 0:
                            case 1:
                                alignOffset = 0;
                                break;
                            case 2:
                                int diff;
                                if ((diff = colWidth - cellWidth) > 0) {
                                    alignOffset = diff / 2;
                                    break;
                                }
                                break;
                            case 3:
                                if ((diff = colWidth - cellWidth) > 0) {
                                    alignOffset = diff;
                                    break;
                                }
                                break;
                        }
                    }
                    font = normalFont;
                }
                font.drawString(g, cellText[r][col], x + offsetX + 2 + columnX
                        + alignOffset, y + offsetY + rowY - scrollY, Graphics.TOP | Graphics.LEFT);
                columnX += columnWidths[col];
            }
            // The next row starts below this one by the height of the font this row was drawn in.
            rowY += ((r == selectedRow && super.selected) ? selectedFont : normalFont).height;
        }
    }

    /**
     * Clips to the cell box and draws the text twice, two spaces apart, shifted left by
     * scrollOffset. It then restores the caller's clip. Anchor 20 is TOP|LEFT.
     */
    private void drawClipped(final String text, final Graphics g,
                             final int x, final int y, final int width) {
        final int cx = g.getClipX();
        final int cy = g.getClipY();
        final int ch = g.getClipHeight();
        final int cw = g.getClipWidth();
        g.setClip(x, y, width, selectedFont.height);
        selectedFont.drawString(g, text + "  " + text, x - scrollOffset, y, 20);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Returns false without any change when disabled, otherwise true. A change of focus asks for a
     * full repaint. With modeCount positive, gaining focus restarts the timer with repeatCount 0
     * and losing focus removes the timer. Asserting focus again while already focused, with
     * modeCount positive, re-arms the timer and calls markDirty(false) instead.
     */
    public final boolean setActive(final boolean mode) {
        if (!super.enabled) {
            return false;
        }
        if (super.selected != mode) {
            super.selected = mode;
            if (modeCount > 0) {
                if (true == mode) {
                    repeatCount = 0;
                    scheduleUpdate();
                } else {
                    TimerManager.removeEntry(this);
                }
            }
            markDirty(true);
        } else if (super.selected && modeCount > 0) {
            if (true == mode) {
                scheduleUpdate();
            }
            markDirty(false);
        }
        return true;
    }

    /**
     * Dispatches on the command name. Unknown names, and a "CMD" other than "R" or "L", do
     * nothing.
     */
    public final void handleCommand(final String command, final String data) {
        // For "TX", text before the first '|' becomes title and each later '|'-separated part is
        // appended as a row, so rows accumulate over repeated commands. Example: "T|a^1|b^2" sets
        // title "T" and adds rows "a^1" and "b^2". A trailing '|' adds an empty row.
        if (command.equals("TX")) {
            int offset = data.indexOf("|");
            if (offset == -1) {
                offset = data.length();
            }
            title = data.substring(0, offset).trim();
            if (offset >= data.length()) {
                return;
            }
            while (true) {
                final int idx = offset + 1;
                offset = data.indexOf("|", idx);
                if (offset == -1) {
                    tableRows.addElement(new StringSlice(data.substring(idx, data.length())));
                    tableRowCount = tableRows.size();
                    if (tableRowCount > 0) {
                        // Takes selectedText from the current selectedIndex, which "TX" does not
                        // reset.
                        selectedText = ((StringSlice) tableRows.elementAt(selectedIndex)).asString();
                    }
                    layoutReady = false;
                    return;
                }
                tableRows.addElement(new StringSlice(data.substring(idx, offset)));
            }
        }
        // "UR" replaces the action list, which holds one page name per row and is used when FIRE
        // is pressed.
        if (command.equals("UR")) {
            parseLinks(data);
            return;
        }
        if (command.equals("FSN")) {
            // "FSN" advances the cursor up to the given count through navigate, so the linked
            // widget follows, and stops once selectedIndex reaches the last row.
            for (int len = Integer.parseInt(data), i = 0; i < len; ++i) {
                if (selectedIndex >= tableRowCount - 1) {
                    break;
                }
                navigate("R");
            }
            return;
        }
        if (command.equals("CMD")) {
            // "CMD" moves only this table's cursor and does not forward the move again.
            if (data.equals("R")) {
                moveCursor(data);
                return;
            }
            if (data.equals("L")) {
                moveCursor(data);
                return;
            }
        } else {
            // Each "UD" list command replaces its previous list. Width and spacing flags take
            // effect only at the next layout, because none of these commands clears layoutReady.
            if (command.equals("UDFS")) {
                widthFlags = new Vector();
                parseWidthFlags(data);
                return;
            }
            if (command.equals("UDNE")) {
                spacingFlags = new Vector();
                parseSpacingFlags(data);
                return;
            }
            if (command.equals("UDSS")) {
                sortColumn = Integer.parseInt(data);
                return;
            }
            if (command.equals("UDJ")) {
                alignFlags = new Vector();
                parseAlignFlags(data);
                return;
            }
            if (command.equals("FRMC")) {
                normalOutlineColor = Integer.parseInt(data);
            }
        }
    }

    /**
     * Collects tokens up to the first null or empty one and stores each as its integer value
     * rewritten as a string. So "07" is stored as "7", and a non-numeric token throws
     * NumberFormatException.
     */
    private void parseWidthFlags(final String params) {
        final Tokenizer t = new Tokenizer(params, "|");
        String s;
        while ((s = t.nextToken()) != null && !s.equals("")) {
            widthFlags.addElement("" + Integer.parseInt(s));
        }
    }

    /**
     * Same parsing as parseWidthFlags; each value is an alignment code read by drawRows on every
     * paint.
     */
    private void parseAlignFlags(final String params) {
        final Tokenizer t = new Tokenizer(params, "|");
        String s;
        while ((s = t.nextToken()) != null && !s.equals("")) {
            alignFlags.addElement("" + Integer.parseInt(s));
        }
    }

    /**
     * Same parsing again; computeColumnWidths reads these values when sizing the last flexible
     * column.
     */
    private void parseSpacingFlags(final String params) {
        final Tokenizer t = new Tokenizer(params, "|");
        String s;
        while ((s = t.nextToken()) != null && !s.equals("")) {
            spacingFlags.addElement("" + Integer.parseInt(s));
        }
    }

    /**
     * Keeps tokens as given, up to the first null or empty one; entry i is the page opened for row
     * i.
     */
    private void parseLinks(final String links) {
        final Tokenizer t = new Tokenizer(links, "|");
        actions = new Vector();
        String s;
        while ((s = t.nextToken()) != null && !s.equals("")) {
            actions.addElement(s);
        }
    }

    /**
     * Only "R" and "L" move; other directions return unchanged. Callers must keep the new index
     * inside tableRows, as elementAt is called with it.
     */
    private void moveCursor(final String direction) {
        if (direction.equals("R")) {
            ++selectedIndex;
        } else if (direction.equals("L")) {
            --selectedIndex;
        } else {
            return;
        }
        // Refreshes selectedText and clears layoutReady so the next paint lays out again.
        selectedText = ((StringSlice) tableRows.elementAt(selectedIndex)).asString();
        repeatCount = 0;
        layoutReady = false;
        markDirty(true);
    }

    public final void onActivate() {
        scheduleUpdate();
    }

    /**
     * Returns the number of fields that target splits s into, one more than the number of times
     * target occurs. Example: "a^b^c" with '^' gives 3, and a string without '^' gives 1.
     */
    private static int countChar(final String s, final char target) {
        int count = 1;
        for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) == target) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Measures the widest cell of each column. Columns flagged "1" in widthFlags then get their
     * natural width when it fits. After that, the narrowest unsized column repeatedly gets its
     * natural width while that is below an equal share of the width left. Once none is, the rest
     * is split equally.
     */
    private void computeColumnWidths() {
        if (tableRows.size() <= 0) {
            return;
        }
        final int[] maxWidths = new int[columnCount];
        columnWidths = null;
        columnWidths = new int[columnCount];
        Tokenizer t;
        for (int i = 0; i < maxWidths.length; ++i) {
            maxWidths[i] = 0;
            columnWidths[i] = -1;
        }
        for (int row = 0; row < tableRows.size(); ++row) {
            final String rowData = ((StringSlice) tableRows.elementAt(row)).asString();
            t = new Tokenizer(rowData, "^");
            for (int col = 0; col < columnCount; ++col) {
                final String cell = t.nextToken();
                int w;
                if ((w = normalFont.stringWidth(cell)) > maxWidths[col]) {
                    maxWidths[col] = w;
                }
            }
        }
        int flexibleCols = columnCount;
        // The usable width leaves out the 4 px scrollbar and 2 px of margin.
        int remainingWidth = width - 4 - 2;
        int usedWidth = 0;
        if (widthFlags != null) {
            for (int i = 0; i < columnCount; ++i) {
                final boolean shouldSnug = ((String) widthFlags
                        .elementAt(i)).equals("1");
                // A snug column is fixed only if its natural width is strictly less than the width
                // still free.
                if (shouldSnug && remainingWidth - maxWidths[i] > 0) {
                    final int[] widths = columnWidths;
                    final int snugCol = i;
                    final int snugWidth = maxWidths[i];
                    widths[snugCol] = snugWidth;
                    --flexibleCols;
                    remainingWidth -= columnWidths[i];
                }
            }
        }
        // Example: three columns with natural widths 20, 30 and 80, and 100 px free. The shares
        // are 33 and then 40, so columns 0 and 1 get 20 and 30. Next, 80 is not under the share of
        // 50, so column 2 gets 50. Later passes find no column at -1 and change nothing.
        for (int i = 0; i < columnCount; ++i) {
            int minWidth = Integer.MAX_VALUE;
            int minCol = -1;
            boolean constrained = false;
            for (int j = 0; j < columnCount; ++j) {
                if (columnWidths[j] == -1 && maxWidths[j] < remainingWidth / flexibleCols) {
                    constrained = true;
                }
                if (columnWidths[j] == -1 && maxWidths[j] < minWidth) {
                    minWidth = maxWidths[j];
                    minCol = j;
                }
            }
            if (!constrained) {
                for (int j = 0; j < columnCount; ++j) {
                    if (columnWidths[j] == -1) {
                        columnWidths[j] = remainingWidth / flexibleCols;
                    }
                }
            } else {
                // When one flexible column remains and is narrower than its share, its spacing
                // flag decides whether it takes all the remaining width or only its natural width.
                if (flexibleCols == 1) {
                    if (spacingFlags != null
                            && ((String) spacingFlags.elementAt(minCol)).equals("1")) {
                        columnWidths[minCol] = minWidth;
                        final int[] widths = columnWidths;
                        final int fillCol = usedWidth;
                        final int[] targetWidths = widths;
                        final int targetCol = fillCol;
                        // the leftover width goes to the remembered fill column
                        targetWidths[targetCol] += remainingWidth - minWidth;
                    } else {
                        columnWidths[minCol] = remainingWidth;
                    }
                } else {
                    if (spacingFlags != null
                            && ((String) spacingFlags.elementAt(minCol)).equals("0")) {
                        // usedWidth holds a column index, not a width: the last column sized here
                        // whose spacing flag is "0", or column 0 if there is none.
                        usedWidth = minCol;
                    }
                    columnWidths[minCol] = minWidth;
                }
                --flexibleCols;
                remainingWidth -= minWidth;
            }
        }
    }

    /**
     * Returns the untruncated text of one cell by splitting the row on '^' again and skipping col
     * fields, so each call costs a tokenizer pass. drawRows compares the result with cellText to
     * detect truncation.
     */
    private String getCell(final int row, final int col) {
        final String rowData = ((StringSlice) tableRows.elementAt(row)).asString();
        final Tokenizer t = new Tokenizer(rowData, "^");
        String cell = t.nextToken();
        int i = 0;
        while (i != col) {
            cell = t.nextToken();
            ++i;
        }
        return cell;
    }

    /**
     * Fills cellText with each cell fitted to its column width by normalFont.truncate, so it must
     * run after computeColumnWidths, as layout does.
     */
    private void buildCellTable() {
        cellText = new String[tableRows.size()][columnCount];
        for (int i = 0; i < tableRows.size(); ++i) {
            final String s = ((StringSlice) tableRows.elementAt(i)).asString();
            final Tokenizer t = new Tokenizer(s, "^");
            for (int j = 0; j < columnCount; ++j) {
                final String tok = t.nextToken();
                cellText[i][j] = normalFont.truncate(tok, columnWidths[j]);
            }
        }
    }

    /**
     * Returns early when there are no rows or selectedText is empty. layoutReady then stays false,
     * so the next paint tries again.
     */
    private void layout() {
        if (tableRows != null && tableRows.size() <= 0) {
            return;
        }
        columnCount = countChar(((StringSlice) tableRows.elementAt(0)).asString(), '^');
        if (null == selectedText || selectedText.equals("")) {
            return;
        }
        // Rows per visible page, rounded up. Example: height 50 and font height 12 give 4
        // remainder 2, so 5.
        pageCount = height / normalFont.height;
        if (height % normalFont.height != 0) {
            ++pageCount;
        }
        // The window starts at -1, which drawRows clamps to 0, and ends at pageCount + 1, so a
        // little more than a page is drawn and the clip hides the excess.
        firstVisibleRow = -1;
        lastVisibleRow = pageCount + 1;
        computeColumnWidths();
        buildCellTable();
        layoutReady = true;
    }

    /**
     * Handles the FIRE, UP and DOWN game actions and returns whether the key was consumed; that
     * result is also the markDirty argument.
     */
    public final boolean canAccept(final int keyCode) {
        boolean handled = false;
        switch (BaseCanvas.instance.keyActionFor(keyCode)) {
            case Canvas.FIRE: {
                // FIRE opens the page listed for the highlighted row, but only when an action list
                // exists and that entry is non-empty.
                if (actions != null && selectedRow < actions.size()
                        && actions.elementAt(selectedRow) != null
                        && !((String) actions.elementAt(selectedRow)).equals("")) {
                    handled = true;
                    BaseCanvas.showPage((String) actions.elementAt(selectedRow));
                    break;
                }
                break;
            }
            case Canvas.UP: {
                if (moveUp()) {
                    handled = true;
                    // moveCursor ignores "U" and "D", so navigate here leaves selectedIndex alone
                    // and only forwards the direction to the linked widget.
                    navigate("U");
                    break;
                }
                break;
            }
            case Canvas.DOWN: {
                if (moveDown()) {
                    handled = true;
                    navigate("D");
                    break;
                }
                break;
            }
        }
        markDirty(handled ? true : false);
        return handled;
    }

    /**
     * Moves the cursor, then sends the same direction as a "CMD" to the widget found by title, if
     * there is one.
     */
    private void navigate(final String direction) {
        moveCursor(direction);
        final Widget control;
        if ((control = Widget.findWidget(title)) != null) {
            control.handleCommand("CMD", direction);
        }
    }

    /**
     * Registers this table with TimerManager for its next tick, 80 ms away. When repeatCount has
     * reached 4, the delay is 1000 ms and the count is reset to 0.
     */
    private void scheduleUpdate() {
        int delay = 80;
        switch (repeatCount) {
            case 4: {
                delay = 1000;
                repeatCount = 0;
                break;
            }
        }
        TimerManager.addEntry(this, repeatCount, delay, false);
        markDirty(false);
    }

    /**
     * Lays out lazily and paints the background panel once the marquee has started. It then draws
     * rows and scrollbar clipped to the widget's box and restores the caller's clip afterwards.
     */
    public final void paintSelf(final Graphics g) {
        if (!layoutReady) {
            layout();
        }
        if (flashing) {
            BaseCanvas.drawPanel(g, x + offsetX, y + offsetY, width, height);
        }
        final int cx = g.getClipX();
        final int cy = g.getClipY();
        final int ch = g.getClipHeight();
        final int cw = g.getClipWidth();
        g.setClip(x + offsetX, y + offsetY, width, height);
        if (tableRows != null && tableRows.size() > 0) {
            drawRows(g);
            drawScrollbar(g);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Moves the highlight up one row and, if the row's top is above the view, scrolls so the row
     * sits at the top edge. Example: font height 10, scrollY 30, row 3 to row 2: 30 > 20, so
     * scrollY becomes 20 and the row window shifts up by one. Returns false at row 0.
     */
    private boolean moveUp() {
        if (selectedRow > 0) {
            --selectedRow;
            scrollOffset = 0;
            if (scrollY > selectedRow * normalFont.height) {
                scrollY -= scrollY - selectedRow * normalFont.height;
                --firstVisibleRow;
                --lastVisibleRow;
            }
            markDirty(true);
            scrollPosition -= normalFont.height;
            return true;
        }
        return false;
    }

    /**
     * Moves the highlight down and scrolls just enough for the new row's bottom to fit. Example:
     * height 50, font height 10, scrollY 0, row 4 to row 5: the bottom at 60 exceeds 50, so
     * scrollY becomes 10. Returns false on the last row.
     */
    private boolean moveDown() {
        if (selectedRow < tableRows.size() - 1) {
            ++selectedRow;
            scrollOffset = 0;
            if (normalFont.height * (selectedRow + 1) - scrollY > height) {
                scrollY += normalFont.height * (selectedRow + 1) - scrollY - height;
                ++lastVisibleRow;
                ++firstVisibleRow;
            }
            markDirty(true);
            scrollPosition += normalFont.height;
            return true;
        }
        return false;
    }
}
