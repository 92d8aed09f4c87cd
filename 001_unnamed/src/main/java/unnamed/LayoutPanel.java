/*
 * Container widget that keeps its children in a Vector, lays them out, paints them and routes keys
 * and focus among them. In the two flow layouts, focusable children are sized by distributeSpace
 * and stacked end to end. In LAYOUT_NONE, each child is sized by sizeItems and aligned from bits
 * in its index field. Layout runs from paint through onHide2, and its results land in each child's
 * width, height, borderWidth and borderHeight, the last two being the offsets paint translates to.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LayoutPanel extends Widget2 {
    /**
     * Created on the first add or insert; until then the lookup methods return null, -1 or false.
     */
    public Vector children;
    public int childCount = 0;

    /**
     * The selected child, or null; setFocus deselects the previous child before selecting the new
     * one.
     */
    public Widget focused;

    public LayoutPanel() {
        childCount = 0;
        // 0xFFFFFFFF means no background fill, and paint skips the fill for this value.
        backgroundColor = 0xFFFFFFFF;
        layoutMode = LAYOUT_VERTICAL;
        horizontalKeys = true;
        verticalKeys = true;
        focused = null;
    }

    public final void setVisible(final boolean visible) {
        super.setVisible(visible);
        for(int i = 0; i < childCount; i++) {
            getItem(i).setVisible(visible);
        }
    }

    /**
     * True for both flow layouts; onHide2 and positionItems use it to choose flow layout over
     * aligned placement.
     */
    public final boolean isFocusable2() {
        return layoutMode != LAYOUT_NONE;
    }

    /**
     * Null and already present items are ignored. The first focusable child added takes focus
     * automatically, and the panel is invalidated so that layout runs again.
     */
    public final void addItem(final Widget item) {
        if(item == null) return;
        if(children == null) children = new Vector();
        if(children.contains(item)) return;
        children.addElement(item);
        item.setParent(this);
        childCount = children.size();
        if(focused == null && item.isFocusable()) {
            setFocus(item);
        }
        invalidate();
        repaint();
    }

    public final void insertItem(final Widget item, final int index) {
        if(item == null) return;
        if(children == null) children = new Vector();
        if(children.contains(item)) return;
        children.insertElementAt(item, index);
        item.setParent(this);
        childCount = children.size();
        if(focused == null && item.isFocusable()) {
            setFocus(item);
        }
        invalidate();
        repaint();
    }

    public final void removeItem(final Widget item) {
        if(item != null && children != null) {
            children.removeElement(item);
            item.setParent((Widget2) null);
            childCount = children.size();
            // The removed child is no longer in children, so indexOf returns -1 and focusNext
            // scans from index 0. It picks the first focusable child, so removing focused B from
            // [A, B, C] focuses A. If no child is focusable, the old item is deselected and
            // focused is cleared.
            if(item == focused) {
                if(!focusNext() && !focusPrevious()) {
                    focused.setSelected(false);
                    focused = null;
                }
            }
            invalidate();
            repaint();
        }
    }

    public final boolean contains(final Widget item) {
        if(children != null) {
            return children.contains(item);
        }
        return false;
    }

    public final int indexOf(final Widget item) {
        if(children != null) {
            return children.indexOf(item);
        }
        return -1;
    }

    public final Widget getItem(final int index) {
        if(children != null) {
            return (Widget) children.elementAt(index);
        }
        return null;
    }

    public final void setBackgroundColor(final int color) {
        this.backgroundColor = color;
        repaint();
    }

    public final void setBackground(final LazyImage image) {
        this.background = image;
        repaint();
    }

    /**
     * Recomputes layout only while the panel is dirty: it sizes the children, positions them, then
     * recurses into nested Widget2 children and validates each child.
     */
    public void onHide2() {
        if(!isDirty()) return;
        if(isFocusable2()) {
            distributeSpace();
        } else {
            sizeItems();
        }
        positionItems();
        for(int i = 0; i < childCount; i++) {
            if(getItem(i) instanceof Widget2) {
                ((Widget2) getItem(i)).onHide2();
            }
            getItem(i).validate();
        }
    }

    /**
     * Used in LAYOUT_NONE. A positive preferred size is used as it is; otherwise the child fills
     * from its own position to the panel edge, so a child at x 40 in a 240-wide panel gets width
     * 200.
     */
    public final void sizeItems() {
        for(int i = 0; i < childCount; i++) {
            Widget item = getItem(i);
            int wantCX = item.getCurrentX();
            int wantCY = item.getCurrentY();
            if(wantCX > 0) {
                item.width = wantCX;
            } else {
                item.width = width - item.x;
            }
            if(wantCY > 0) {
                item.height = wantCY;
            } else {
                item.height = height - item.y;
            }
        }
    }

    /**
     * Sizes focusable children for the flow layouts and skips non-focusable ones. A preferred size
     * of -1 on the stacking axis makes a child stretchable. Each other child takes its preferred
     * size, clipped to the space still left on that axis and to the panel size across it, and uses
     * up that space.
     */
    private void distributeSpace() {
        int myLeftoverSpaceY = height;
        int myLeftoverSpaceX = width;
        Widget[] stretchableItemsX = new Widget[childCount];
        Widget[] stretchableItemsY = new Widget[childCount];
        int stretchableCountX = 0;
        int stretchableCountY = 0;
        if(layoutMode == LAYOUT_VERTICAL) {
            for(int i = 0, total = 0; i < childCount; i++) {
                Widget item = getItem(i);
                if(!item.focusable) continue;
                item.resetPosition();
                int wantCX = item.getCurrentX();
                int wantCY = item.getCurrentY();
                // Only the preferred height decides stretching here; a child with a fixed height
                // but width -1 gets that height and the full panel width.
                if(wantCX == -1 || wantCY == -1) {
                    if(wantCY == -1) {
                        stretchableItemsX[stretchableCountX++] = item;
                    } else {
                        total = Math.min(wantCY, myLeftoverSpaceY);
                        item.height = total;
                        item.width = width;
                        item.currentX = width;
                        myLeftoverSpaceY -= total;
                    }
                } else {
                    total = Math.min(wantCY, myLeftoverSpaceY);
                    item.height = total;
                    total =  Math.min(wantCX, width);
                    item.width = total;
                    myLeftoverSpaceY -= item.height;
                }
            }
            if(stretchableCountX > 0) {
                int spaceOnX = stretchableItemsX[0].getCurrentX() != -1 ? Math.min(stretchableItemsX[0].getCurrentX(), width) : width;
                stretchableItemsX[0].width = spaceOnX;
                // Leftover height is split evenly among the stretchable children, and the first
                // also takes the remainder: 70 pixels over three children gives 24, 23 and 23.
                stretchableItemsX[0].height = (myLeftoverSpaceY / stretchableCountX) + (myLeftoverSpaceY % stretchableCountX);
                stretchableItemsX[0].currentX = stretchableItemsX[0].width;
                stretchableItemsX[0].currentY = stretchableItemsX[0].height;
                for(int i = 1, width2 = 0; i < stretchableCountX; i++) {
                    width2 = stretchableItemsX[i].getCurrentX() != -1 ? Math.min(stretchableItemsX[i].getCurrentX(), width) : width;
                    stretchableItemsX[i].width = width2;
                    stretchableItemsX[i].height = myLeftoverSpaceY / stretchableCountX;
                    stretchableItemsX[i].currentX = stretchableItemsX[i].width;
                    stretchableItemsX[i].currentY = stretchableItemsX[i].height;
                }
            }
        } else if(layoutMode == LAYOUT_HORIZONTAL) {
            // Mirror of the vertical case with the axes swapped: width -1 makes a child
            // stretchable, and the leftover width is shared out.
            for(int i = 0, total = 0; i < childCount; i++) {
                Widget item = getItem(i);
                if(!item.focusable) continue;
                item.resetPosition();
                int wantCX = item.getCurrentX();
                int wantCY = item.getCurrentY();
                if(wantCX == -1 || wantCY == -1) {
                    if(wantCX == -1) {
                        stretchableItemsY[stretchableCountY++] = item;
                    } else {
                        total = Math.min(wantCX, myLeftoverSpaceX);
                        item.width = total;
                        item.height = height;
                        item.currentY = height;
                        myLeftoverSpaceX -= total;
                    }
                } else {
                    total = Math.min(wantCX, myLeftoverSpaceX);
                    item.width = total;
                    total = Math.min(wantCY, height);
                    item.height = total;
                    myLeftoverSpaceX -= item.width;
                }
            }
            if(stretchableCountY > 0) {
                int spaceOnY = stretchableItemsY[0].getCurrentY() != -1 ? Math.min(stretchableItemsY[0].getCurrentY(), height) : height;
                stretchableItemsY[0].height = spaceOnY;
                stretchableItemsY[0].width = (myLeftoverSpaceX / stretchableCountY) + (myLeftoverSpaceX % stretchableCountY);
                stretchableItemsY[0].currentX = stretchableItemsY[0].width;
                stretchableItemsY[0].currentY = stretchableItemsY[0].height;
                for(int i = 1, height2 = 0; i < stretchableCountY; i++) {
                    height2 = stretchableItemsY[i].getCurrentY() != -1 ? Math.min(stretchableItemsY[i].getCurrentY(), height) : height;
                    stretchableItemsY[i].height = height2;
                    stretchableItemsY[i].width = myLeftoverSpaceX / stretchableCountY;
                    stretchableItemsY[i].currentX = stretchableItemsY[i].width;
                    stretchableItemsY[i].currentY = stretchableItemsY[i].height;
                }
            }
        }
    }

    private void positionItems() {
        if(!isFocusable2()) {
            for(int i = 0; i < childCount; i++) {
                Widget item = getItem(i);
                // In a 240-wide panel, a 40-wide child at x 0 with index 1 gets borderWidth 0 +
                // 200 * 1 / 2 = 100, which centres it, and 2 gives 200, which right-aligns it; the
                // vertical bits work the same way, with 4 or 8 dividing by 8.
                int layout = item.index;
                // low bits align horizontally, next bits vertically
                item.borderWidth = item.x + (width - item.width) * (layout & 3) / 2;
                item.borderHeight = item.y + (height - item.height) * (layout & 0xc) / 8;
            }
            return;
        }
        // Each focusable child is placed straight after the child before it, whether or not that
        // one is focusable, and the first child keeps its own x and y. A first child at y 0 and 24
        // high puts the second at y 24.
        for(int i = 1; i < childCount; i++) {
            Widget item = getItem(i);
            if(!item.focusable) continue;
            if(layoutMode == LAYOUT_HORIZONTAL) {
                item.x = getItem(i - 1).x + getItem(i - 1).width;
            } else if(layoutMode == LAYOUT_VERTICAL) {
                item.y = getItem(i - 1).y + getItem(i - 1).height;
            }
        }
        for(int i = 0; i < childCount; i++) {
            Widget item = getItem(i);
            if(!item.isDirty()) continue;
            int layout = item.index;
            item.borderWidth = item.x + (width - item.width) * (layout & 3) / 2;
            item.borderHeight = item.y + (height - item.height) * (layout & 0xc) / 8;
        }
    }

    /**
     * Ignores the already focused child and items not in the panel; otherwise it deselects the old
     * focus and selects the new one.
     */
    public void setFocus(final Widget item) {
        if(focused == item) return;
        if(children.contains(item)) {
            if(focused != null) {
                focused.setSelected(false);
            }
            item.setSelected(true);
            focused = item;
        }
    }

    /**
     * Walks back from the focused child to the nearest focusable one; returns false when focus is
     * on the first child or nothing earlier is focusable.
     */
    private boolean focusPrevious() {
        int i = childCount - 1;
        if(i >= 0) {
            if(focused != null && (i = children.indexOf(focused)) == 0) {
                return false;
            }
            for(--i; i > -1; --i) {
                if(((Widget) children.elementAt(i)).isFocusable()) {
                    setFocus((Widget) children.elementAt(i));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks forward to the next focusable child; returns false when focus is on the last child or
     * nothing later is focusable.
     */
    private boolean focusNext() {
        int i = 0;
        if(childCount > 0) {
            if(focused != null && (i = children.indexOf(focused)) == childCount - 1) {
                return false;
            }
            for(++i; i < childCount; ++i) {
                if(((Widget) children.elementAt(i)).isFocusable()) {
                    setFocus((Widget) children.elementAt(i));
                    return true;
                }
            }
        }
        return false;
    }

    public void paint(final Graphics g) {
        // Layout runs first, so the children's sizes and offsets are current before drawing.
        onHide2();
        final int cX = g.getClipX();
        final int cY = g.getClipY();
        final int cW = g.getClipWidth();
        final int cH = g.getClipHeight();
        g.clipRect(0, 0, width, height);
        if(backgroundColor != 0xFFFFFFFF) {
            int oldColor = g.getColor();
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);
            g.setColor(oldColor);
        }
        if(background != null && background.getImage() != null) {
            g.drawImage(background.getImage(), width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        // The caller's clip comes back before the children paint, so the panel-bounds clip applies
        // only to the background.
        g.setClip(cX, cY, cW, cH);
        int dX, dY;
        for(int i = 0; i < childCount; i++) {
            Widget item = getItem(i);
            dX = item.borderWidth;
            dY = item.borderHeight;
            // Each child paints in its own coordinates at the offset stored by positionItems, and
            // the translation is undone afterwards.
            g.translate(dX, dY);
            item.paint(g);
            g.translate(-dX, -dY);
        }
    }

    public void onShow() {
        for(int i = 0; i < childCount; i++) {
            getItem(i).onShow();
        }
    }

    public void onHide() {
        for(int i = 0; i < childCount; i++) {
            getItem(i).onHide();
        }
    }

    /**
     * The focused child gets the key first, then every child from last to first, the focused one
     * included again. Only when none takes the key do navigation keys move focus, and a move past
     * either end returns false.
     */
    public boolean handleKey(final int code) {
        if(focused != null && focused.handleKey(code)) return true;
        for(int i = childCount - 1; i >= 0; i--) {
            if(getItem(i).handleKey(code)) return true;
        }
        // key codes 'U', 'D', 'L', 'R'
        if(horizontalKeys) {
            if(code == 85) return focusPrevious();
            if(code == 68) return focusNext();
        }
        if(verticalKeys) {
            if(code == 76) return focusPrevious();
            if(code == 82) return focusNext();
        }
        return false;
    }

    public int backgroundColor;

    public LazyImage background;

    protected static final int LAYOUT_VERTICAL = 1;
    protected static final int LAYOUT_HORIZONTAL = 2;
    protected static final int LAYOUT_NONE = 0;

    public int layoutMode;

    public boolean horizontalKeys;
    public boolean verticalKeys;

}
