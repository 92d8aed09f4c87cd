/*
 * Paints list rows one per call into a Graphics kept for a single pass, adding the owner's row
 * height to y after each row. drawColumns paints the optional count, title and trailing columns
 * from x = 0 and returns where content starts. drawRow then fills one cell to the right of that
 * point. drawItem either fills one cell or, for spanning rows outside fixed layout, shifts the
 * origin and draws each span or gap between firstIndex and lastIndex. Layout values, fonts and
 * selection state come from static accessors on ItemListView.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws the rows of a list view, clipping spanning segments to
    the visible range. */
public final class ItemRenderer {

    private final ItemListView owner;
    private RowInfo currentRow;
    /**
     * Top of the next row to draw; each drawItem or drawRow call adds one row height to it.
     */
    public int y;
    private int left, right;
    private int firstIndex, lastIndex;
    private Graphics graphics;

    private ItemRenderer(ItemListView owner, Graphics g, int firstIndex, int lastIndex,
                         int left, int right) {
        this.owner = owner;
        this.currentRow = null;
        this.y = 0;
        this.graphics = g;
        this.left = left;
        this.right = right;
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
    }

    /**
     * Turns a span's start and length into pixels, clips the result to the visible range, and
     * marks each edge that was cut.
     */
    private void drawSegment(ImageStore.Item.Segment parent, Span segment) {
        int segmentX = ItemListView.offsetOf(owner, segment.getStart());
        int segmentWidth = ItemListView.offsetOf(owner, segment.getLength());
        boolean clipLeft = false;
        boolean clipRight = false;
        boolean selected = ItemListView.isActive(owner) && segment == ItemListView.selectedSpan(owner);

        // Clip example: left 20, x 10 and width 30 become x 20 and width 20; with right 35, 20+20
        // exceeds it, so the width becomes 15.
        if (segmentX < left) {
            segmentWidth -= (left - segmentX);
            segmentX = left;
            clipLeft = true;
        }

        if ((segmentX + segmentWidth) > right) {
            segmentWidth = right - segmentX;
            clipRight = true;
        }

        ItemListView.fillCell(owner, graphics, segmentX, y, segmentWidth, ItemListView.rowHeight(owner), selected, parent.isSelected());

        // Marker kind 1 goes on a cut left edge and kind 2 on a cut right edge.
        if (clipLeft)
            ItemListView.drawMarker(owner, graphics, segmentX, y, 1);

        if (clipRight)
            ItemListView.drawMarker(owner, graphics, segmentX + segmentWidth, y, 2);

        ItemListView.drawCellText(owner, graphics, segmentX, y, segmentWidth, ItemListView.rowHeight(owner),
                                  selected, segment.getText());
    }

    private static Image loadIcon(RowInfo item, int type) {
        ImageStore store = ImageStore.getInstance();
        int state;

        // A non-zero state uses the two-argument icon lookup; zero uses the type alone.
        if ((state = item.getState()) != 0)
            return store.getIcon(state, type);
        else
            return store.getIcon(type);
    }

    /**
     * Returns the x where row content begins, which is the sum of the enabled column widths, e.g.
     * count 20 plus title 30 gives 50.
     */
    private int drawColumns(Graphics g, RowInfo item, String text, int type) {
        TextRenderer sub;
        int curRight = 0;

        if (ItemListView.hasCountColumn(owner)) {
            BorderPainter.drawBevel(g, 0, y, ItemListView.countColumnWidth(owner),
                               ItemListView.rowHeight(owner), ItemListView.bevelColors());

            int count;

            // A zero count leaves the bevel empty.
            if ((count = item.getHeight()) != 0) {
                String txt = Integer.toString(count);
                sub = ItemListView.countFont(owner) != null ? ItemListView.countFont(owner) : ItemListView.defaultFont(owner);
                // delta moves the smaller font down to the default font's line, e.g. line heights
                // 16 and 12 give 4; offset centres the text, e.g. a column of 30 and text of 10
                // give 10.
                int delta = ItemListView.defaultFont(owner).lineHeight() - sub.lineHeight();
                int offset = (ItemListView.countColumnWidth(owner) - sub.stringWidth(txt)) / 2;
                sub.drawString(g, txt, 0 + offset, y + ItemListView.topPadding(owner) + delta);
            }

            curRight = 0 + ItemListView.countColumnWidth(owner);
        }

        if (ItemListView.hasTitleColumn(owner)) {
            if (text != null) {
                sub = ItemListView.titleFont(owner) != null ? ItemListView.titleFont(owner) : ItemListView.defaultFont(owner);
                BorderPainter.drawBevel(g, curRight, y, ItemListView.titleColumnWidth(owner),
                                    ItemListView.rowHeight(owner), ItemListView.bevelColors());
                int length;
                // At most the first five characters are measured and drawn.
                if ((length = text.length()) > 5)
                    length = 5;

                int offset = (ItemListView.titleColumnWidth(owner) - sub.rangeWidth(text, 0, length)) / 2;
                int delta = ItemListView.defaultFont(owner).lineHeight() - sub.lineHeight();
                sub.drawRange(g, text, 0, length, curRight + offset, y + ItemListView.topPadding(owner) + delta);
            } else {
                // Without a label, the title column shows the row's icon instead.
                ItemListView.drawIcon(owner, g, curRight, y, ItemListView.titleColumnWidth(owner),
                                  ItemListView.rowHeight(owner), loadIcon(item, type));
            }

            curRight += ItemListView.titleColumnWidth(owner);
        }

        if (ItemListView.hasTrailingColumn(owner)) {
            ItemListView.drawIcon(owner, g, curRight, y, ItemListView.trailingColumnWidth(owner),
                              ItemListView.rowHeight(owner), loadIcon(item, type));
            curRight += ItemListView.trailingColumnWidth(owner);
        }

        return curRight;
    }

    /**
     * Sets currentRow first because drawCell reads the title from it.
     */
    public final void drawItem(int count, ImageStore.Item.Segment item) {
        currentRow = item;
        int midX = drawColumns(graphics, item, item.getLabel(), item.isSpanning() ? -2 : -3);

        if (!ItemListView.isFixedLayout(owner) && item.isSpanning()) {
            // The origin moves by midX - left, so an offset equal to left lands at midX, e.g. midX
            // 50 and left 20 give a shift of 30.
            int moveX = midX - left;
            graphics.translate(moveX, 0);
            int index = firstIndex;
            ItemSource seg = item.itemsBetween(firstIndex, lastIndex);

            // index jumps to seg.getCount() after each step; a non-null item is a Span, and a null
            // one is a gap drawn as a plain cell from index to getCount(). The loop ends only once
            // that count reaches lastIndex.
            for (; index < lastIndex; index = seg.getCount()) {
                Object data;
                if ((data = seg.getItem()) != null) {
                    drawSegment(item, (Span)data);
                } else {
                    drawCell(count, item, index, seg.getCount());
                }
            }

            // Undoes the shift so the following rows use the unshifted origin.
            graphics.translate(-moveX, 0);
        } else {
            int width = ItemListView.rowWidth(owner) - midX;
            boolean selected = ItemListView.isActive(owner) && ItemListView.selectedRow(owner) == item;
            // In fixed layout, the selected span's text replaces the row title.
            String text = ItemListView.isFixedLayout(owner) && ItemListView.selectedSpan(owner) != null ? ItemListView.selectedSpan(owner).getText() : item.getTitle();
            ItemListView.fillCell(owner, graphics, midX, y, width, ItemListView.rowHeight(owner), selected, item.isSelected());
            ItemListView.drawCellText(owner, graphics, midX, y, width, ItemListView.rowHeight(owner), selected, text);
        }

        y += ItemListView.rowHeight(owner);
    }

    public final void drawRow(RowInfo item) {
        currentRow = item;
        // Plain rows pass no label, so the title column gets an icon; the fill runs to
        // contentRight, while the text stops at lineRight.
        int x = drawColumns(graphics, item, null, -1);
        boolean selected = ItemListView.isActive(owner) && item == ItemListView.selectedRow(owner);
        ItemListView.fillCell(owner, graphics, x, y, ItemListView.contentRight(owner) - x, ItemListView.rowHeight(owner),
                        selected, item.isSelected());
        ItemListView.drawCellText(owner, graphics, x, y, ItemListView.lineRight(owner) - x, ItemListView.rowHeight(owner),
                        selected, item.getTitle());
        y += ItemListView.rowHeight(owner);
    }

    private void drawCell(int index, ImageStore.Item.Segment item, int start, int limit) {
        TextRenderer font;
        int x = ItemListView.offsetOf(owner, start);
        int width = ItemListView.offsetOf(owner, limit - start);
        // The cell is selected only when the cursor row equals this row index and the cursor item
        // lies in [start, limit).
        boolean selected = ItemListView.isActive(owner) && index == ItemListView.cursorRow(owner) && ItemListView.cursorItem(owner) >= start && ItemListView.cursorItem(owner) < limit;
        font = (selected) ? ItemListView.selectedFont(owner) : ItemListView.defaultFont(owner);
        ItemListView.fillCell(owner, graphics, x, y, width, ItemListView.rowHeight(owner), selected, item.isSelected());
        font.drawString(graphics, currentRow.getTitle(), x + 3, y + ItemListView.topPadding(owner));
    }

    /**
     * The ListViewHelper argument only picks this public constructor; it is not stored.
     */
    public ItemRenderer(ItemListView owner, Graphics g, int firstIndex, int lastIndex,
                        int left, int right, ListViewHelper marker) {
        this(owner, g, firstIndex, lastIndex, left, right);
    }
}
