/*
 * Shows a channel-by-time program grid and moves a cursor over it. paint works out how many whole
 * rows fit, starts each visible row's one-time program load, and has an ItemRenderer draw those
 * rows between firstSlot and firstSlot plus visibleSlots. The renderer reads layout and cursor
 * state back through the static accessors below. handleKey moves cursorRow and cursorItem cell by
 * cell, scrolls firstRow and firstSlot to keep the cursor in view, and restarts the name-scroll
 * clock. Load results come back through onLoaded and onFailed, which repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The program guide grid: one row per channel with the channel number and call sign (or icon) in
 * the leading columns, then the programs as cells over time slots. UP and DOWN move between rows,
 * LEFT and RIGHT from cell to cell, and SELECT hands the program under the cursor to style. The
 * name of the selected program scrolls when it does not fit, until 5 seconds after the last key.
 */
public final class ItemListView extends Widget implements ItemLoadListener {
    /**
     * One entry per channel row; cursorRow and firstRow index this array.
     */
    private final ImageStore.Item[] rows;
    /**
     * visibleSlots must be positive because slotWidth divides by it.
     */
    private final int slotCount;
    private final int visibleSlots;
    public int countColumnWidth = 24;
    public int titleColumnWidth = 40;
    public int trailingColumnWidth = 0;
    public boolean fixedLayout;
    public boolean active = true;
    public TextRenderer font = TextRenderer.getInstance();
    public TextRenderer selectedFont = font;
    public TextRenderer countFont;
    public TextRenderer titleFont;
    private int firstRow;
    private int firstSlot;
    private int cursorRow;
    private int cursorItem;
    /**
     * Time of the last cursor key in milliseconds; stopScroll sets it to 0, which makes the
     * elapsed time far exceed 5000, so names are truncated again.
     */
    private long lastActivity;
    private int scrollOffset;
    /**
     * The span selected at the last key; drawCellText scrolls only a name that is this span's own
     * string, compared by reference.
     */
    private Span scrollTarget;
    private static final int[] BEVEL = BorderPainter.createBevelColors(0x334466);
    private static final int[] SELECTED_BEVEL = BorderPainter.createBevelColors(0x6688CC);
    private static final int[] MARKED_BEVEL = BorderPainter.createBevelColors(0x664433);

    public ItemListView(ImageStore.Item[] rows, int slotCount, int visibleSlots) {
        this.rows = rows;
        this.slotCount = slotCount;
        this.visibleSlots = visibleSlots;
    }

    public static int rowHeight(ItemListView v) {
        return v.font.lineHeight() + 4;
    }

    public static int topPadding(ItemListView v) {
        return 2;
    }

    public static int rowWidth(ItemListView v) {
        return v.width;
    }

    public static int contentRight(ItemListView v) {
        return v.width;
    }

    public static int lineRight(ItemListView v) {
        return v.width - 2;
    }

    public static boolean hasCountColumn(ItemListView v) {
        return v.countColumnWidth > 0;
    }

    public static int countColumnWidth(ItemListView v) {
        return v.countColumnWidth;
    }

    public static boolean hasTitleColumn(ItemListView v) {
        return v.titleColumnWidth > 0;
    }

    public static int titleColumnWidth(ItemListView v) {
        return v.titleColumnWidth;
    }

    public static boolean hasTrailingColumn(ItemListView v) {
        return v.trailingColumnWidth > 0;
    }

    public static int trailingColumnWidth(ItemListView v) {
        return v.trailingColumnWidth;
    }

    public static boolean isFixedLayout(ItemListView v) {
        return v.fixedLayout;
    }

    public static boolean isActive(ItemListView v) {
        return v.active;
    }

    public static TextRenderer defaultFont(ItemListView v) {
        return v.font;
    }

    public static TextRenderer selectedFont(ItemListView v) {
        return v.selectedFont;
    }

    public static TextRenderer countFont(ItemListView v) {
        return v.countFont;
    }

    public static TextRenderer titleFont(ItemListView v) {
        return v.titleFont;
    }

    public static RowInfo selectedRow(ItemListView v) {
        return v.rows.length > 0 ? v.rows[v.cursorRow].row : null;
    }

    /**
     * Null when the cursor slot lies in a gap between programs or the row has not loaded yet.
     */
    public static Span selectedSpan(ItemListView v) {
        return v.rows.length > 0 ? v.rows[v.cursorRow].spanAt(v.cursorItem) : null;
    }

    public static int cursorRow(ItemListView v) {
        return v.cursorRow;
    }

    public static int cursorItem(ItemListView v) {
        return v.cursorItem;
    }

    /**
     * The width of n time slots, also the x of slot n.
     */
    public static int offsetOf(ItemListView v, int n) {
        // Measured from slot 0, without the leading columns. With width 176, columns 24 + 40 + 0
        // and 4 visible slots, each slot is 112 / 4 = 28 pixels, so offsetOf(v, 3) is 84.
        return n * slotWidth(v);
    }

    private static int slotWidth(ItemListView v) {
        return (v.width - v.countColumnWidth - v.titleColumnWidth - v.trailingColumnWidth) / v.visibleSlots;
    }

    public static int[] bevelColors() {
        return BEVEL;
    }

    public static void fillCell(ItemListView v, Graphics g, int x, int y, int w, int h, boolean selected, boolean marked) {
        BorderPainter.drawBevel(g, x, y, w, h, selected ? SELECTED_BEVEL : marked ? MARKED_BEVEL : BEVEL);
    }

    /**
     * The text is inset 3 pixels. The selected program's name scrolls while it does not fit.
     */
    public static void drawCellText(ItemListView v, Graphics g, int x, int y, int w, int h, boolean selected, String text) {
        if (text == null) {
            return;
        }
        TextRenderer f = selected ? v.selectedFont : v.font;
        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();
        g.clipRect(x + 3, y, w - 6, h);
        int textWidth = f.stringWidth(text);
        long elapsed = System.currentTimeMillis() - v.lastActivity;
        // Scrolling applies only to the selected cell, only when its text overflows the 6-pixel
        // inset, and only within 5 seconds of the last key.
        if (selected && textWidth > w - 6 && elapsed <= 5000 && v.scrollTarget != null && v.scrollTarget.getText() == text) {
            // The text holds still for the first second, then moves 1 pixel every 50 ms and wraps
            // after textWidth + 20. At elapsed 3000 with textWidth 100, the offset is 2000 / 50 =
            // 40, and 40 % 120 = 40.
            v.scrollOffset = elapsed < 1000 ? 0 : (int) ((elapsed - 1000) / 50 % (textWidth + 20));
            f.drawString(g, text, x + 3 - v.scrollOffset, y + topPadding(v));
        } else {
            f.drawTruncated(g, text, x + 3, y + topPadding(v), w - 6, 0);
        }
        // Restores the caller's clip, since clipRect only narrowed it and later cells would
        // otherwise be cut.
        g.setClip(cX, cY, cW, cH);
    }

    public static void drawIcon(ItemListView v, Graphics g, int x, int y, int w, int h, Image icon) {
        if (icon != null) {
            g.drawImage(icon, x + w / 2, y + h / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * An arrow at a cut edge of a program: 1 on the left pointing left, 2 on the right pointing
     * right.
     */
    public static void drawMarker(ItemListView v, Graphics g, int x, int y, int type) {
        int mid = y + rowHeight(v) / 2;
        g.setColor(0xFFFFFF);
        if (type == 1) {
            // Type 1 has its tip at x + 1 and its base 4 pixels to the right, so it points left;
            // any other type has its tip at x - 2 and points right.
            g.fillTriangle(x + 1, mid, x + 5, mid - 4, x + 5, mid + 4);
        } else {
            g.fillTriangle(x - 2, mid, x - 6, mid - 4, x - 6, mid + 4);
        }
    }

    public static long lastActivityTime(ItemListView v) {
        return v.lastActivity;
    }

    public static void stopScroll(ItemListView v) {
        // Resets both values so the next paint truncates the name instead of scrolling it.
        v.scrollOffset = 0;
        v.lastActivity = 0L;
        if (v.getContainer() != null) {
            v.getContainer().unregister(v);
        }
    }

    public static Span getScrollTarget(ItemListView v) {
        return v.scrollTarget;
    }

    public static int getScrollOffset(ItemListView v) {
        return v.scrollOffset;
    }

    public static ItemListView getView(ItemListView v) {
        return v;
    }

    public final void paint(Graphics g) {
        // Integer division, so a partly visible last row is not drawn.
        int visibleRows = height / rowHeight(this);
        ItemRenderer renderer = new ItemRenderer(this, g, firstSlot, firstSlot + visibleSlots, offsetOf(this, firstSlot),
                offsetOf(this, firstSlot + visibleSlots), null);
        for (int i = firstRow; i < rows.length && i < firstRow + visibleRows; i++) {
            // Each visible row asks for all slotCount slots; after the first call, load returns at
            // once because the row is already requested.
            rows[i].load(0, slotCount, this);
            renderer.drawItem(i, rows[i].row);
        }
    }

    /**
     * The first slot of the cell that covers slot in row r; a row without programs is one cell.
     */
    private int cellStart(int r, int slot) {
        // A channel without program data forms one cell covering the whole row.
        if (!rows[r].channel.hasProgramData) {
            return 0;
        }
        Span span = rows[r].spanAt(slot);
        if (span != null) {
            return span.getStart();
        }
        // For a gap, the cell starts where the latest program ending at or before slot ends, or at
        // 0. With spans covering slots 0–2 and 5–6, slot 4 gives 3.
        int start = 0;
        for (int i = 0; rows[r].spans != null && i < rows[r].spans.length; i++) {
            int end = rows[r].spans[i].getStart() + rows[r].spans[i].getLength();
            if (end <= slot && end > start) {
                start = end;
            }
        }
        return start;
    }

    private int cellEnd(int r, int slot) {
        if (!rows[r].channel.hasProgramData) {
            return slotCount;
        }
        Span span = rows[r].spanAt(slot);
        // In the same rows, cellEnd(r, 4) is nextStart(4, slotCount), which is 5, where the next
        // program begins.
        return span != null ? span.getStart() + span.getLength() : rows[r].nextStart(slot, slotCount);
    }

    public final boolean handleKey(int code) {
        if (rows.length == 0) {
            return false;
        }
        int row = cursorRow;
        int item = cursorItem;
        if (code == 'U' && row > 0) {
            row--;
        } else if (code == 'D' && row < rows.length - 1) {
            row++;
        } else if (code == 'L' && cellStart(row, item) > 0) {
            // Steps to the slot just before the current cell, then to that cell's start. From the
            // span starting at 5, slot 4 lies in the gap, so the cursor goes to 3.
            item = cellStart(row, cellStart(row, item) - 1);
        } else if (code == 'R' && cellEnd(row, item) < slotCount) {
            item = cellEnd(row, item);
        } else if (code == '+') {
            Span span = selectedSpan(this);
            if (span != null && style != null) {
                style.onItemAction(this, span);
            }
            // The select key is consumed even when no program is under the cursor.
            return true;
        } else {
            return false;
        }
        cursorRow = row;
        // A cursor that entered a cell left of the view goes to the first visible slot of that
        // cell. For item 10, firstSlot 8 and a cell starting at 6, the cursor becomes 8; for a
        // cell starting at 9, it becomes 9.
        cursorItem = Math.max(cellStart(row, item), Math.min(item, firstSlot));
        // At least 1, so a widget shorter than one row still scrolls row by row.
        int visibleRows = Math.max(1, height / rowHeight(this));
        if (cursorRow < firstRow) {
            firstRow = cursorRow;
        } else if (cursorRow >= firstRow + visibleRows) {
            firstRow = cursorRow - visibleRows + 1;
        }
        // Scrolls the time window just far enough that the cursor slot is visible.
        if (cursorItem < firstSlot) {
            firstSlot = cursorItem;
        } else if (cursorItem >= firstSlot + visibleSlots) {
            firstSlot = cursorItem - visibleSlots + 1;
        }
        // Each moving key restarts the scroll from offset 0 on the newly selected span.
        lastActivity = System.currentTimeMillis();
        scrollOffset = 0;
        scrollTarget = selectedSpan(this);
        if (getContainer() != null) {
            getContainer().register(this);
        }
        // Posts a ScrollTimer to run after 5 seconds, the same period for which drawCellText
        // scrolls.
        UiDispatcher.postDelayed(new ScrollTimer(this, null), 5000L);
        repaint();
        return true;
    }

    public final void onLoaded(ImageStore.Item item, int start, int size, Object value) {
        repaint();
    }

    /**
     * A failed load leaves the row's spans null, so the repaint shows it without programs.
     */
    public final void onFailed(ImageStore.Item item, int start, Exception e, Row defaultValue) {
        repaint();
    }
}
