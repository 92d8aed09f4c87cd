package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The popup menu of a soft key: one ListItem per option, sized by the item images. A chosen item
 * reports its value to style. With a visible count, at most that many items show and the list
 * scrolls with the focus; the arrow icons mark hidden items above and below.
 */
public final class ListMenu extends LayoutPanel implements ItemCallback {
    private TextRenderer font;
    private LazyImage itemIcon;
    private LazyImage focusIcon;
    private LazyImage upArrow;
    private LazyImage downArrow;
    private int visibleCount;

    public ListMenu() {
        backgroundColor = 0x333333;
    }

    public final void addItem(String label, String value) {
        ListItem item = new ListItem(itemIcon, label, font);
        item.tag = value;
        item.setFocusImage(focusIcon);
        item.style = this;
        addItem(item);
    }

    public final void clear() {
        while (childCount > 0) {
            removeItem(getItem(childCount - 1));
        }
        focused = null;
    }

    public final int size() {
        return childCount;
    }

    /**
     * A ListItem draws in one font, so the focused font is not used.
     */
    public final void setFonts(TextRenderer normal, TextRenderer focused) {
        this.font = normal;
    }

    public final void setItemIcons(LazyImage normal, LazyImage focus) {
        this.itemIcon = normal;
        this.focusIcon = focus;
    }

    public final void setArrowIcons(LazyImage up, LazyImage down) {
        this.upArrow = up;
        this.downArrow = down;
    }

    public final void setVisibleCount(int count) {
        this.visibleCount = count;
        invalidate();
    }

    private int itemHeight() {
        return childCount > 0 ? getItem(0).getCurrentY() : 0;
    }

    private int shownCount() {
        return visibleCount > 0 && visibleCount < childCount ? visibleCount : childCount;
    }

    public final int getCurrentX() {
        int w = 0;
        for (int i = 0; i < childCount; i++) {
            w = Math.max(w, getItem(i).getCurrentX());
        }
        return w;
    }

    public final int getCurrentY() {
        return shownCount() * itemHeight();
    }

    /**
     * The items are laid out on the full list height; the shown window follows the focus.
     */
    public final void paint(Graphics g) {
        int shownHeight = height;
        int first = 0;
        if (shownCount() < childCount) {
            height = childCount * itemHeight();
            first = Math.max(0, indexOf(focused) - shownCount() + 1);
        }
        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();
        g.clipRect(0, 0, width, shownHeight);
        int dy = first * itemHeight();
        g.translate(0, -dy);
        super.paint(g);
        g.translate(0, dy);
        height = shownHeight;
        if (first > 0 && upArrow != null && upArrow.getImage() != null) {
            g.drawImage(upArrow.getImage(), width / 2, 0, Graphics.TOP | Graphics.HCENTER);
        }
        if (first + shownCount() < childCount && downArrow != null && downArrow.getImage() != null) {
            g.drawImage(downArrow.getImage(), width / 2, shownHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }
        g.setClip(cX, cY, cW, cH);
    }

    public final void onItemAction(Widget item, Object tag) {
        if (style != null) {
            style.onItemAction(this, tag);
        }
    }
}
