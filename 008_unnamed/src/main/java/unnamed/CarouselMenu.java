/*
 * A vertical wheel of IconItem entries that slides sideways into view and spins up and down under
 * key control. Each move is a timer-driven state machine: setState records a state (1 slide, 2
 * spin, 3 rest) and onTimer sends each callback to advanceStep, advanceCarousel or waitForRelease.
 * The first two reschedule themselves each tick until done, then call resetScroll, which parks the
 * machine in rest state 3. scrollState is both a progress counter and an idle flag (negative when
 * idle), so canSelect, startScroll and yieldSelection act only when idle. A handover of selection
 * to a sibling waits for the closing slide through pendingTarget, and paintChildren draws the
 * wheel from selected and dragOffset, wrapping indices at both ends.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CarouselMenu extends GridPanel {
  private Vector items;
  /**
   * Index into items of the entry in the selection band; advanceCarousel wraps it in both
   * directions.
   */
  private int selected = 0;
  private int itemWidth = 0;
  /**
   * Spin direction: 0x02 after UP (selected decreases), 0x01 after DOWN (selected increases), 0
   * when not spinning.
   */
  private int direction = 0;
  private boolean showArrow = false;
  private boolean layoutDone = false;
  private boolean pendingHint = false;
  private boolean atStart = true;
  /**
   * Progress of the running move: a step index into stepOffsets while sliding, or pixels travelled
   * while spinning; -1 means idle.
   */
  private int scrollState = 0;
  /**
   * True while the menu is open or opening; isHovered reports it.
   */
  public boolean enabled = true;
  private boolean forward = true;
  private String backImage;
  private String frontImage;
  private String hintImage;
  private Font font;
  /**
   * Sibling that gets the selection once the closing slide finishes; set by yieldSelection.
   */
  private Selectable pendingTarget;
  /**
   * Animation state: 0 none, 1 sliding, 2 spinning, 3 resting after a move; onTimer dispatches on
   * it.
   */
  private int state;
  /**
   * Number of slide steps (stepOffsets.length), or the total spin distance in pixels, one
   * itemHeight per key press.
   */
  private int stepCount;
  private int wheelX;
  private int wheelY;
  /**
   * Vertical shift of the wheel in pixels, kept within one itemHeight either way during a spin and
   * 0 at rest.
   */
  private int dragOffset;
  private int itemHeight;
  private int itemCount;
  private int textOffset;
  /**
   * Horizontal pixel steps of the slide; layout makes them add up to width.
   */
  private int[] stepOffsets;
  /**
   * Wheel clip rectangle from the TX attribute: left and top offsets from the panel origin, then
   * width and height.
   */
  private int[] margins;

  public CarouselMenu() {
    Widget.visualsEnabled = true;
    this.items = new Vector();
    this.scrollState = 0;
    // The first slide starts at once; forward is true, so the first timer ticks slide the menu in.
    this.setState(1, 100);
  }

  public final void addItem(Selectable child) {
    this.appendItem(child);
  }

  private void appendItem(Selectable child) {
    this.items.addElement(child);
    itemCount++;
  }

  /**
   * Names are taken in call order: first the back image, then the front image; any later name
   * replaces the hint image.
   */
  public final void setImageName(String imageName) {
    if (null == backImage)
      backImage = imageName;
    else if (null == frontImage)
      frontImage = imageName;
    else
      hintImage = imageName;
  }

  public final boolean usesMode(int mode) {
    if (mode == Selectable.selectionMode)
      return true;
    return false;
  }

  /**
   * Selection may change only while no slide or spin runs, that is, while scrollState is negative.
   */
  public final boolean canSelect() {
    if (scrollState < 0)
      return true;
    return false;
  }

  /**
   * Hands the selection to child; when the menu is open, the closing slide runs first and
   * advanceStep selects child at its end.
   */
  public final boolean yieldSelection(Selectable child) {
    boolean result = false;
    if (this.canSelect() && child.canSelect()) {
      pendingTarget = child;
      if (itemCount > 0) {
        ((IconItem)items.elementAt(selected)).setSelected(false);
      }
      if (false == this.setSelected(false)) {
        // Already collapsed: no closing slide runs, so the target is selected now.
        pendingTarget = null;
        child.setSelected(true);
      }
      result = true;
    }

    return result;
  }

  /**
   * Takes the selection back from child; setSelected(true) only shows the pressed arrow, so the
   * menu does not move until LEFT is released.
   */
  public final boolean claimSelection(Selectable child) {
    // A playing clip is left for the home page before any selection change.
    if (true == MainCanvas.clipPlaying)
      MainCanvas.returnHome();

    boolean result = false;
    if (this.canSelect() && child.canSelect()) {
      this.setSelected(true);
      child.setSelected(false);
      result = true;
    }

    return result;
  }

  /**
   * ScrollList.paintChildren draws a hovered item after its row-mates, so an open menu is painted
   * on top of them.
   */
  public final boolean isHovered() {
    return enabled;
  }

  /**
   * Ignored while a move runs. Opening sets enabled at once; closing leaves it true until
   * advanceStep finishes the slide.
   */
  private void startScroll(boolean dir) {
    if (scrollState < 0) {
      scrollState = 0;
      if (true == dir)
        enabled = true;
      forward = dir;
      setState(1, 100);
    }
  }

  /**
   * Turning on only shows the arrow; the forward slide is started from handleKeyRelease. Turning off
   * starts the closing slide.
   */
  public final boolean setSelected(boolean on) {
    if (enabled == on)
      return false;

    if (true == on) {
      showArrow = true;
      forward = true;
      requestRepaint(true);
    } else {
      startScroll(false);
    }

    return true;
  }

  /**
   * Runs once, on the first slide, and needs at least one item, whose size becomes the size of
   * every wheel row. The loop body runs once, so the two outer steps are 1 pixel each.
   */
  private void layout() {
    if (itemWidth == 0) {
      layoutDone = true;
      itemWidth = ((IconItem)items.elementAt(0)).width;
      itemHeight = ((IconItem)items.elementAt(0)).height;
      int inc = 1;
      int stepWidth = 0;
      int extra = 0;
      int f1 = 7, f2 = 3;
      stepOffsets = new int[4];
      for (int i = 0; i < 1; i++) {
        stepOffsets[i] = inc;
        stepOffsets[stepOffsets.length - i - 1] = inc;
        stepWidth += inc + inc;
        int tmp = (f1 + f2) / 10;
        extra = tmp;
        inc = tmp;
        tmp = f2;
        f2 = f1;
        f1 += tmp;
      }

      // The middle two steps share what is left, the second taking the odd pixel, so all four add
      // up to width. Example: width 41 gives 1, 19, 20, 1.
      extra = (width - stepWidth) / 2;
      stepOffsets[1] = extra;
      extra += (width - stepWidth) % 2;
      stepOffsets[2] = extra;
    }
  }

  /**
   * Callbacks for any state other than the current one are dropped; when the current state is 0
   * the switch returns, so no callback does anything.
   */
  public final void onTimer(int state) {
    if (state != this.state && 0 != this.state)
      return;

    switch (this.state) {
      case 0:
        return;
      case 1:
        atStart = true;
        if (true != layoutDone)
          this.layout();
        stepCount = stepOffsets.length;
        this.advanceStep();
        pendingHint = false;
        return;
      case 2:
        atStart = true;
        this.advanceCarousel();
        pendingHint = false;
        return;
      case 3:
        this.waitForRelease();
        break;
    }
  }

  /**
   * A new state is accepted only from rest (0 or 3) or as a repeat of the current one, so a slide
   * and a spin cannot interrupt each other; a refused request schedules nothing.
   */
  private void setState(int newState, int duration) {
    if (0 == this.state || newState == this.state || 0x03 == this.state) {
      this.state = newState;
      Animator.schedule(this, newState, duration, true);
    }
  }

  /**
   * Ends any move. state is cleared first so that setState's guard accepts rest state 3, whose
   * callback after 500 ms runs waitForRelease.
   */
  private void resetScroll() {
    this.state = 0;
    this.scrollState = -1;
    this.stepCount = 0;
    this.direction = 0;
    // True when the panel's left edge is off screen to the left; the hint is shown only when this
    // is false.
    this.atStart = (0 > (this.x + this.offsetX));
    this.setState(0x03, 500);
  }

  /**
   * One slide tick: moves x by the current step, to the right when forward and to the left
   * otherwise, then schedules the next tick 240 ms later until all steps are done.
   */
  private void advanceStep() {
    // Opening never moves past x 0; reaching it ends the slide at once.
    if (this.x > 0) {
      this.x = 0;
      this.resetScroll();
      this.requestRepaint(false);
      return;
    }

    if (this.scrollState >= 0) {
      if (false == this.forward) {
        if (this.scrollState < this.stepCount) {
          this.setPosition(this.x - this.stepOffsets[this.scrollState], this.y);
          this.scrollState++;
          this.setState(1, 240);
        } else {
          this.resetScroll();
          this.scrollState = -1;
          this.enabled = false;

          // The closing slide completes a handover started by yieldSelection.
          if (null != pendingTarget) {
            pendingTarget.setSelected(true);
            pendingTarget = null;
          }
        }

        this.requestRepaint(true);
        return;
      }

      if (this.scrollState < this.stepCount) {
        this.setPosition(this.x + this.stepOffsets[this.scrollState], this.y);
        this.scrollState++;
        this.setState(1, 240);
      } else {
        this.resetScroll();
        this.scrollState = -1;
        if (itemCount > 0) {
          ((IconItem)items.elementAt(selected)).setSelected(true);
        }
      }

      this.requestRepaint(true);
    }
  }

  /**
   * One spin tick moves the wheel 6 pixels. Each time dragOffset passes a full itemHeight, it
   * wraps back and selected moves by one with wraparound. The last tick covers the remainder and
   * moves selected once more. Example: itemHeight 20 and one UP press give stepCount 20; the ticks
   * bring dragOffset to 6, 12 and 18, then the last adds 2, selected drops by one and dragOffset
   * returns to 0.
   */
  private void advanceCarousel() {
    if (this.scrollState >= 0) {
      if (this.scrollState < this.stepCount - 6) {
        if (this.direction == 0x02) {
          this.dragOffset += 6;
          if (this.dragOffset > this.itemHeight) {
            this.dragOffset -= this.itemHeight;
            this.selected--;
            if (this.selected < 0) this.selected = itemCount - 1;
          }
        } else {
          this.dragOffset -= 6;
          if (this.dragOffset < -this.itemHeight) {
            this.dragOffset += this.itemHeight;
            this.selected++;
            if (this.selected >= itemCount) this.selected = 0;
          }
        }

        this.setState(0x02, 100);
        this.scrollState += 6;
      } else {
        int inc = this.stepCount - this.scrollState;
        if (this.direction == 0x02) {
          this.dragOffset += inc;
          this.selected--;
          if (this.selected < 0) this.selected = itemCount - 1;
        } else {
          this.dragOffset -= inc;
          this.selected++;
          if (this.selected >= itemCount) this.selected = 0;
        }

        this.scrollState = -1;
        this.dragOffset = 0;
        this.resetScroll();
        ((IconItem)items.elementAt(selected)).setSelected(true);
      }

      this.requestRepaint(false);
    }
  }

  /**
   * Runs 500 ms after a move ends and shows the hint only when atStart is false; the next slide or
   * spin tick clears pendingHint again.
   */
  private void waitForRelease()  {
    if (false == atStart) {
      pendingHint = true;
      this.requestRepaint(false);
    }
  }

  /**
   * Values put an 'x' before each number. L gives the wheel origin inside the panel, so "x5,x12"
   * sets wheelX 5 and wheelY 12; a part without 'x' leaves its field unchanged.
   */
  public final void setAttribute(String name, String value) {
    if (name.equals("L")) {
      int pos;

      // TOP LEFT
      if ((pos = value.indexOf(",")) >= 0) {
        String xinfo = value.substring(0, pos);
        if (xinfo.charAt(0) == 'x') {
          wheelX = Integer.parseInt(xinfo.substring(1));
        }

        xinfo = value.substring(pos + 1);
        if (xinfo.charAt(0) == 'x') {
          wheelY = Integer.parseInt(xinfo.substring(1));
        }
      }
      return;
    }

    // TX reads four numbers into margins, so "x2,x4,x30,x60" gives a 30 by 60 clip at offset 2, 4.
    if (name.equals("TX")) {
      int pos;
      int st = -1;
      int etx = 0;

      margins = new int[4];
      for (int i = 0; i < 3; i++) {
        if ((pos = value.indexOf(",", st + 1)) >= 0) {
          String tx = value.substring(st + 1, pos);
          if (tx.charAt(0) == 'x') {
            tx = tx.substring(1);
            margins[i] = Integer.parseInt(tx);
          }
        }

        st = pos;
      }

      // H
      String tx = value.substring(st + 1);
      if (tx.charAt(0) == 'x') {
        tx = tx.substring(1);
        margins[3] = Integer.parseInt(tx);
      }
      return;
    }

    if (name.equals("FNTNM")) {
      this.font = MainCanvas.getStyleByName(value);
      return;
    }

    int pos;
    // S takes plain numbers without 'x'; the first becomes the hint label's offset from the hint
    // image's left edge. Names not listed here are ignored.
    if (name.equals("S")) {
      // LEFT, TOP
      if ((pos = value.indexOf(",")) >= 0) {
        this.textOffset = Integer.parseInt(value.substring(0, pos));
        int ty = Integer.parseInt(value.substring(pos + 1));
      }
      return;
    }
  }

  /**
   * Keys are refused during a slide. FIRE is also refused during a spin and otherwise goes to the
   * selected item.
   */
  public final boolean handleKey(int key) {
    boolean handled = false;
    if (state == 1)
      return false;

    int action = MainCanvas.toGameAction(key);
    switch (action) {
      case Canvas.UP:
        // Pressing against a running DOWN spin stops it on the spot: dragOffset snaps to 0 and the
        // current item is selected.
        if (direction == 0x01) {
          this.scrollState = -1;
          this.dragOffset = 0;
          this.stepCount = 0;
          this.direction = 0;
          ((IconItem)items.elementAt(selected)).setSelected(true);
          this.resetScroll();
          this.requestRepaint(false);
        } else {
          // Each press adds another itemHeight. Only the first press of a spin deselects the item
          // and starts the timer; later presses lengthen the running spin.
          this.stepCount += this.itemHeight;
          if (0x02 != this.state) {
            ((IconItem)items.elementAt(selected)).setSelected(false);
            if (this.scrollState < 0)
              this.scrollState = 0;
            this.direction = 0x02;
            this.setState(0x02, 100);
          }
        }

        handled = true;
        // This comes after resetScroll in the reverse path, so a stopped spin shows no hint.
        atStart = true;
        this.requestRepaint(true);
        break;
      case Canvas.DOWN:
        if (direction == 0x02) {
          this.scrollState = -1;
          this.dragOffset = 0;
          this.stepCount = 0;
          this.direction = 0;
          ((IconItem)items.elementAt(selected)).setSelected(true);
          this.resetScroll();
          this.requestRepaint(false);
        } else {
          this.stepCount += this.itemHeight;
          if (0x02 != this.state) {
            ((IconItem)items.elementAt(selected)).setSelected(false);
            if (this.scrollState < 0)
              this.scrollState = 0;
            this.direction = 0x01;
            this.setState(0x02, 100);
          }
        }

        handled = true;
        atStart = true;
        this.requestRepaint(true);
        break;
      // LEFT only shows the pressed arrow and marks the move as backward; the slide itself starts
      // on release.
      case Canvas.LEFT:
        showArrow = true;
        forward = false;
        this.requestRepaint(true);
        break;
      case Canvas.FIRE:
        if (this.state == 0x02)
          return false;
        handled = ((IconItem)items.elementAt(selected)).onKeyDown(key);
        this.requestRepaint(true);
        break;
      default:
        handled = false;
        break;
    }

    return handled;
  }

  public final boolean handleKeyRelease(int key) {
    int action;
    boolean result = false;

    // Key releases are ignored while anything is moving.
    if (this.state == 0x02 || this.state == 1)
      return false;

    action = MainCanvas.toGameAction(key);

    switch (action) {
      case Canvas.LEFT:
        // When collapsed, the menu slides open; when open, the RIGHT key is passed on.
        if (false == enabled)
          startScroll(true);
        else
          MainCanvas.dispatchKey(MainCanvas.toKeyCode(Canvas.RIGHT));

        showArrow = false;
        break;
      case Canvas.FIRE:
        result = ((IconItem)items.elementAt(selected)).onKeyUp(key);
        break;
    }

    return result;
  }

  /**
   * Despite its name, ignored forces a full repaint; without it nothing is drawn unless dirty.
   * Draw order is front image, side tab, wheel rows, hint, then the back image on top.
   */
  public final boolean paintChildren(Graphics g, boolean ignored) {
    Image img;
    boolean redraw = ignored;

    if (true != ignored && true != this.dirty)
      return redraw;

    redraw = true;

    if (null != frontImage) {
      img = loadImage(frontImage);
      if (null != img)
        if (null != margins)
          g.drawImage(img, this.x + this.offsetX + margins[0], this.y + this.offsetY + margins[1], Graphics.TOP | Graphics.LEFT);
        else
          g.drawImage(img, this.x + this.offsetX, this.y + this.offsetY, Graphics.TOP | Graphics.LEFT);
    }

    // The side tab at the panel's right edge is drawn as two thin lines while the arrow is shown,
    // and otherwise as a filled bar with a dark edge.
    if (showArrow) {
      g.setColor(0xcccccc);
      g.drawLine(this.x + this.offsetX + this.width + 1, this.y + this.offsetY + wheelY + 4, this.x + this.offsetX + this.width + 1, this.y + this.offsetY + wheelY + itemHeight - 4);
      g.setColor(0x999999);
      g.drawLine(this.x + this.offsetX + this.width + 2, this.y + this.offsetY + wheelY + 4, this.x + this.offsetX + this.width + 2, this.y + this.offsetY + wheelY + itemHeight - 4);
    } else {
      g.setColor(0xcccccc);
      g.fillRect(this.x + this.offsetX + this.width + 1, this.y + this.offsetY + wheelY + 4, 3, itemHeight - 8);
      g.setColor(0x999999);
      g.drawLine(this.x + this.offsetX + this.width + 4, this.y + this.offsetY + wheelY + 4, this.x + this.offsetX + this.width + 4, this.y + this.offsetY + wheelY + itemHeight - 4);
    }

    int nextidx = selected + 1;
    if (nextidx >= itemCount) nextidx = 0;

    int x = this.x + this.offsetX + wheelX;
    int y = wheelY + dragOffset;
    // margins is read here, so the TX attribute must be set before the first paint.
    int endItem = this.y + this.offsetY + margins[1] + margins[3];

    // DOWNWARDS: from selected + 1
    y += this.y + this.offsetY + itemHeight;
    int y2 = this.y + this.offsetY + wheelY;
    int viewLeft = g.getClipX();
    int viewTop = g.getClipY();
    int viewWidth = g.getClipWidth();
    int viewHeight = g.getClipHeight();
    g.setClip(this.x + this.offsetX + margins[0], this.y + this.offsetY + margins[1], margins[2], margins[3]);

    // Draws the rows below the band, starting with the item after selected and wrapping to 0,
    // until the bottom of the margins clip. Example: with 5 items and selected 4, it draws items
    // 0, 1, 2 and so on.
    for (int i = nextidx; y < endItem; y += itemHeight, i++) {
      if (i >= itemCount) i = 0;
      ((IconItem)items.elementAt(i)).setPosition(x, y);
      ((IconItem)items.elementAt(i)).paintIcon(g, false);
    }

    // UPWARDS: from selected
    y = wheelY + dragOffset;
    y += this.y + this.offsetY;

    endItem = this.y + this.offsetY + margins[1] - itemHeight;
    // Draws rows from selected upward, wrapping to the last item, until one row above the clip
    // top.
    for (int i = selected; y > endItem; y -= itemHeight, i--) {
      if (i < 0) i = itemCount - 1;
      ((IconItem)items.elementAt(i)).setPosition(x, y);
      ((IconItem)items.elementAt(i)).paintIcon(g, false);
    }

    // Paint Selected
    y = wheelY + dragOffset;
    y += this.y + this.offsetY - itemHeight;

    endItem = this.y + this.offsetY + wheelY + this.itemHeight;
    int i = selected - 1;
    if (i < 0) i = itemCount - 1;

    // The selection band is clipped to one row at wheelY and repainted with dim true, which draws
    // each item's alternate image. Starting one row above covers an item sliding in from either
    // side while dragOffset is nonzero.
    g.setClip(this.x + this.offsetX, y2 + 1, viewWidth, itemHeight - 1);
    for (; y < endItem; y += itemHeight, i++) {
      if (i == itemCount) i = 0;
      ((IconItem)items.elementAt(i)).setPosition(x, y);
      ((IconItem)items.elementAt(i)).paintIcon(g, true);
    }

    g.setClip(viewLeft, viewTop, viewWidth, viewHeight);

    // Hint image with the label of the selected item
    if (true == pendingHint && false == atStart && null != hintImage) {
      int tx = this.x + this.offsetX + this.width + 10;
      int ty = y2 + itemHeight / 2;

      img = loadImage(hintImage);
      if (null != img) {
        g.drawImage(img, tx, ty, Graphics.VCENTER | Graphics.LEFT);
        Widget item = (Widget)items.elementAt(selected);
        if (null != item.label) {
          font.drawString(g, item.label, tx + textOffset, ty, 0x03);
        }
      }
    }

    // Drawn last, over the wheel.
    if (null != backImage) {
      img = loadImage(backImage);
      if (null != img)
        g.drawImage(img, this.x + this.offsetX, this.y + this.offsetY, Graphics.TOP | Graphics.LEFT);
    }

    // A small marker on the tab while the menu is open.
    if (enabled) {
      g.setColor(0xfcf300);
      g.drawRect(this.x + this.offsetX + this.width + 1, this.y + this.offsetY + wheelY, 1, 1);
      g.setColor(0xffff00);
      g.drawRect(this.x + this.offsetX + this.width + 2, this.y + this.offsetY + wheelY, 0, 0);
    }

    dirty = false;
    return redraw;
  }
}
