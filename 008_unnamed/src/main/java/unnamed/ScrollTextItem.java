package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Single-line text item. While highlighted and overflowWidth is positive, it scrolls its full label
 * sideways as a marquee driven by Animator callbacks.
 */
public final class ScrollTextItem extends BaseItem {
  private String text = "";
  private int overflowWidth = 0;
  private Font font;
  private Font altFont;
  private String mediaUrl;
  private String mediaTitle;
  private int state = 0;
  public int tick = 0;
  public int scrollX = 0;
  public boolean ready = false;

  public ScrollTextItem() {
    overflowWidth = 0;
  }

  /**
   * Rebuilds the clipped text and overflowWidth from the label and current width. With no label or no
   * font, ready stays false, so paint tries again.
   */
  private void wrapText() {
    if (null == super.label)
      return;

    Font f = MainCanvas.whiteFont;
    if (null != font)
      f = font;
    if (null == f)
      return;

    if (super.width > 0) {
      f.stringWidth(super.label);
      // A positive value turns on scrolling in paint and sets the run length: state 3 ends after
      // overflowWidth + 10 one-pixel steps.
      overflowWidth = f.remainingWidth(super.label, super.width);
      if (overflowWidth > 0 && (flags & 2) > 0)
        setAlignment(1);
      text = f.truncate(super.label, super.width);
    } else {
      // With no width known yet, the whole label is drawn without truncation.
      text = super.label;
    }

    ready = true;
  }

  public final void setText(String text) {
    super.label = text;
    wrapText();
  }

  public final String getText() {
    return super.label;
  }

  /**
   * Returns true only when this item takes the highlight itself. Forwarding to a child under the
   * cursor returns false.
   */
  public final boolean setSelected(boolean isSelected) {
    boolean result = false;
    if (selectable) {
      wrapText();
      if (cursorCol >= 0 && cursorRow >= 0) {
        Selectable child = getItem(cursorRow, cursorCol);
        if (null != child) {
          child.setSelected(isSelected);
        }
      } else {
        if (highlighted != isSelected) {
          highlighted = isSelected;
          if (highlighted != true) {
            Animator.stop(this);
          } else if (overflowWidth > 0) {
            state = 0;
            advance();
          }
        } else if (highlighted && overflowWidth > 0 && highlighted == true) {
          advance();
        }
        result = true;
      }
      requestRepaint(false);
    }
    return result;
  }

  public final void onTimer(int delay) {
    advance();
  }
  
  // Marquee cycle: pause, scroll one pixel per tick, pause, restart.
  private void advance() {
    // State 0 resets to the left edge and waits 1000 ms. State 3 moves one pixel every 200 ms.
    // State 4 holds 1000 ms. Example: overflowWidth 30 gives 41 steps, about 8.2 s of scrolling.
    int delay = 1000;
    
    switch (state) {
    case 0:
      state = 3;
      // Starts at the same x as left-aligned padded text, so scrolling begins where the static
      // text sat.
      scrollX = x + offsetX + padding;
      tick = 0;
      break;
    case 3:
      scrollX--;
      tick++;
      if (tick > overflowWidth + 10) state = 4;
      delay = 200;
      break;
    case 4:
      state = 0;
      break;
    }
    
    // The flag is true only when the current state has no fill color (negative).
    requestRepaint((highlightColor < 0 && highlighted) || (backgroundColor < 0 && !highlighted));
    // Each step schedules the next, so the cycle continues until Animator.stop is called on
    // unhighlight.
    Animator.schedule(this, state, delay, false);
  }

  public final void setAttribute(String key, String val) {
    if (key.equals("TX")) {
      super.label = val;
      // Wrapping is deferred to the next paint.
      ready = false;
    } else if (key.equals("F")) {
      selectable = (!val.equals("F"));
    } else if (key.equals("FNTNM")) {
      Font f = MainCanvas.getStyleByName(val);
      ready = false;
      if (null != f) {
        // The first FNTNM sets the normal font and any later one the highlighted font. clearFonts
        // restarts this order.
        if (null == font) {
          font = f;
        } else {
          altFont = f;
        }
      }
    } else if (key.equals("PURL")) {
      mediaUrl = val;
    } else if (key.equals("TMT")) {
      mediaTitle = val;
    } else {
      super.setAttribute(key, val);
    }
  }

  public final void clearFonts() {
    font = null;
    altFont = null;
  }

  public final boolean onKeyDown(int gameKey) {
    if (!selectable)
      return true;
    return true;
  }

  public final boolean onKeyUp(int k) {
    if (!selectable)
      return true;

    // Only with both a UR page and a PURL are the PURL and optional TMT title handed to VideoWidget
    // before the page loads.
    if (value != null && mediaUrl != null) {
      VideoWidget.setMediaUrl(mediaUrl);
      if (null != mediaTitle)
        VideoWidget.setMediaTitle(mediaTitle);
      MainCanvas.loadUrl(value);
    } else {
      super.onKeyUp(k);
    }

    requestRepaint(false);
    return true;
  }

  public final void paint(Graphics g) {
    if (!ready)
      wrapText();

    int drawX = x + offsetX;
    int drawY = y + offsetY;

    // While scrolling, the horizontal alignment flags are ignored.
    if (highlighted && overflowWidth > 0) {
      drawX = scrollX;
    } else {
      if (0 < (4 & flags)) {
        drawX += padding;
      } else if (0 < (1 & flags)) {
        drawX += super.width / 2;
      } else if (0 < (8 & flags)) {
        drawX += super.width - padding;
      }
    }

    if (0 < (0x10 & flags)) {
      drawY += padding;
    } else if (0 < (2 & flags)) {
      drawY += height / 2;
    } else if (0 < (0x20 & flags)) {
      drawY += height - padding;
    }

    if (highlighted && selectable) {
      if (highlightColor >= 0) {
        g.setColor(highlightColor);
        g.fillRect(x + offsetX, y + offsetY, super.width, height);
      }

      // The clip is narrowed to the item box only while scrolling, so the moving label stays
      // inside it, and is restored afterwards.
      int originalClipX = g.getClipX();
      int originalClipY = g.getClipY();
      int originalClipWidth = g.getClipWidth();
      int originalClipHeight = g.getClipHeight();
      if (overflowWidth > 0)
        g.setClip(x + offsetX, y + offsetY, super.width, height);
      
      if (super.label != null) {
        Font f = (null != altFont) ? altFont : MainCanvas.yellowFont;
        // The highlighted state draws the full label, not the truncated text.
        f.drawString(g, super.label, drawX, drawY, flags);
      }

      if (overflowWidth > 0)
        g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
      if (focusRingVisible) {
        paintOutline(g, frameColor);
      }
    } else {
      if (backgroundColor >= 0) {
        g.setColor(backgroundColor);
        g.fillRect(x + offsetX, y + offsetY, super.width, height);
      }
      if (super.label != null) {
        Font f = (null != font) ? font : MainCanvas.whiteFont;
        f.drawString(g, text, drawX, drawY, flags);
      }
      if (focusRingVisible) {
        paintOutline(g, -1);
      }
    }

    dirty = false;
  }

  public final void computeHeight() {
    // Height is computed only while still 0: font height plus padding on both sides, e.g. 12 + 2*2
    // = 16.
    if (height == 0) {
      height = (2 * padding);
      if (null != font) {
        height += font.height;
      } else {
        height += MainCanvas.whiteFont.height;
      }
    }
    ready = false;
  }
}
