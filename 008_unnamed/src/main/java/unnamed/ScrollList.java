/*
 * A grid panel that scrolls its rows vertically inside its own bounds. handleKey lets GridPanel
 * move the cursor, then scrollToSelection compares the newly focused item with the one saved after
 * the previous key and shifts scrollOffset to bring the new one into view. paintChildren clips to
 * the panel, relocates every child up by scrollOffset, skips items outside the view and draws the
 * hovered item last so it lies on top.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends GridPanel {
  public int scrollOffset = 0;
  public int savedClipX, savedClipY, savedClipW, savedClipH;
  public int savedRow = 0, savedCol = 0;

  public ScrollList() {
    inset = 2;
  }

  /**
   * Passes selection to the item under the cursor, or highlights the panel itself when there is no
   * cursor; a panel that is not selectable returns false.
   */
  public final boolean setSelected(boolean on) {
    boolean result = false;
    if (this.selectable) {
      if (this.cursorCol >= 0 && this.cursorRow >= 0) {
        Selectable item = this.getItem(this.cursorRow, this.cursorCol);
        if (null != item) result = item.setSelected(on);
      } else {
        this.highlighted = on;
        result = true;
      }

      if (false == on)
        this.requestRepaint(true);
    }

    return result;
  }

  public final boolean handleKey(int key) {
    if (super.handleKey(key)) {
      if (this.scrollToSelection())
        this.requestRepaint(true);

      // The two names are swapped here and again in getItem2, so getItem2(savedRow, savedCol)
      // reads rows[cursorRow][cursorCol].
      savedRow = cursorCol;
      savedCol = cursorRow;
      return true;
    }

    return false;
  }

  public final boolean onKeyUp(int key) {
    MainCanvas.toGameAction(key);
    requestRepaint(true);
    // Raw codes -1 to -4 are reported handled and every other release is not, though a repaint is
    // requested either way.
    switch (key) {
      case -4:
        return true;
      case -3:
        return true;
      case -2:
        return true;
      case -1:
        return true;
    }
    return false;
  }

  public final boolean paintChildren(Graphics g, boolean forced) {
    // When the panel is clean and not forced, only a dirty selected item is redrawn.
    if (false == dirty && false == forced) {
      Widget selected = getSelectedItem(true);
      if (null != selected && true == selected.dirty)
        selected.paintChildren(g, forced);
      return forced;
    }

    savedClipX = g.getClipX();
    savedClipY = g.getClipY();
    savedClipW = g.getClipWidth();
    savedClipH = g.getClipHeight();
    g.setClip(this.x + this.offsetX, this.y + this.offsetY, this.width - 1, this.height - 1);

    if (visible) {
      for (int i = 0; i < children.size(); i++) {
        ((Widget)children.elementAt(i)).relocate(this.x + this.offsetX, this.y + this.offsetY - scrollOffset);
        ((Widget)children.elementAt(i)).paintChildren(g, forced);
      }
    }

    Widget zorder = null;
    for (int i = 0; i < rowCount; i++) {
      Vector row = (Vector)rows.elementAt(i);
      for (int j = 0; j < row.size(); j++) {
        // A hovered item, such as an open CarouselMenu, is held back and drawn after the loops; if
        // several are hovered, only the last one is.
        if (((Selectable)row.elementAt(j)).isHovered()) {
          zorder = (Selectable)row.elementAt(j);
          continue;
        }

        Widget item = (Widget)row.elementAt(j);
        item.relocate(this.x + this.offsetX, this.y + this.offsetY - scrollOffset);
        // Draws only items that overlap the window from scrollOffset to scrollOffset plus height.
        if ((item.y + item.height) > scrollOffset && item.y < (scrollOffset + this.height))
          item.paintChildren(g, forced);
      }
    }

    if (null != zorder) {
      zorder.relocate(this.x + this.offsetX, this.y + this.offsetY - scrollOffset);
      zorder.paintChildren(g, forced);
    }

    // The focus ring is drawn after the caller's clip is restored, so it may extend past the list.
    g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    if (this.focusRingVisible)
      paintFocusRing(g);

    dirty = false;
    return true;
  }

  private boolean scrollToSelection() {
    Widget prev = getItem2(this.savedRow, this.savedCol);
    Widget next = null;
    // With no previous item, the view returns to the top and no repaint is requested.
    if (prev == null) {
      this.scrollOffset = 0;
      return false;
    }

    next = getItem2(this.cursorCol, this.cursorRow);

    // negative when the selection moved up
    int delta = next.y - prev.y;

    // scroll only when the new selection is not fully visible
    if (this.scrollOffset > next.y || (this.scrollOffset + this.height) < (next.y + next.height)) {
      int dy;
      // The margin kept between the item and the view edge is inset, or less when the item nearly
      // fills the view. Example: view height 100, an item 30 high at y 120, inset 2, moving down
      // gives scrollOffset 52, leaving the item's bottom 2 pixels above the view's.
      if ((dy = (this.height - next.height)) > this.inset)
        dy = this.inset;
      if (delta < 0)
        this.scrollOffset = next.y - dy;
      else
        this.scrollOffset = next.y + next.height - this.height + dy;
    }

    return true;
  }

  private Widget getItem2(int row, int col) {
    if (row == -1) return null;
    if (col == -1) return null;
    if (rows.isEmpty()) return null;

    Vector line = (Vector)rows.elementAt(col);
    if (null != line)
      return (Widget)line.elementAt(row);

    return null;
  }

  /**
   * Gives the cursor row as a percent, with the last row at 100 minus one page so that a bar of
   * width getPageWidth ends at 100. Example: 4 rows give 0, 25, 50, 75.
   */
  public final int getProgressPercent() {
    if (this.cursorRow < (this.rows.size() - 1))
      return (100 * this.cursorRow) / this.rows.size();
    if (this.cursorRow == (this.rows.size() - 1))
      return 100 - getPageWidth();
    return 0;
  }

  public final int getPageWidth() {
    if (this.rows.size() == 0)
      return 100;
    return 100 / this.rows.size();
  }
};
