/*
 * Draws a vertically scrolling list of strings over screen-specific artwork and turns key presses
 * into selection moves and overridable hooks. paintContent picks the artwork by the runtime
 * subclass and sets the list rectangle. It then trims the list to whole rows, stores pageSize and
 * calls drawList. drawList keeps the firstVisible..endVisible window around selected, draws a
 * scroll bar when items overflow, and slides an overlong selected row sideways 12 pixels per
 * paint. setItems and drawList hold the object's lock while they read or change items and
 * selected.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import tonemaker.Tn;

public class ListCanvas extends BaseCanvas
{
  /**
   * Text shown by drawErrorScreen; it may be replaced there by a shorter wording when it is too
   * wide to fit.
   */
  public String message = null;

  public boolean enabled = true;
  /**
   * Extra pixels added to the font height when drawList works out how many rows fit in the box.
   */
  public int rowGap = 2;

  /**
   * List rectangle, rebuilt on every paintContent call and passed to drawList; ToneEditorScreen
   * sets all four values to zero.
   */
  public int listHeight = 0;
  public int listWidth = 0;
  public int listX = 0;
  public int listY = 0;

  /**
   * Font last set by a paint method; textWidth measures with it, so widths depend on which method
   * painted last.
   */
  public Font font = null;

  /**
   * Number of spinning-record frames shown while busy; frame runs from 0 to frameCount - 1.
   */
  public static int frameCount = 4;
  public int frame = 0;
  /**
   * Position in the idle hint animation: steps 0 to 11 draw hints two paints each, and 12 restarts
   * the cycle.
   */
  public int animStep = 0;

  public String[] items = null;
  public int selected = 0;
  /**
   * Sideways pixel offset of the overlong selected row. Each paint adds 12 before drawing, so -12
   * makes the next paint show the text unshifted.
   */
  private int scrollOffset = -12;
  /**
   * Sideways pixel offset for drawMarquee, stepped the same way as scrollOffset; -12 restarts it
   * from the left edge.
   */
  public int marqueeOffset = -12;
  /**
   * Rows of listFont height + 2 that fit the list area, computed in paintContent before drawList
   * uses it.
   */
  public int pageSize;
  /**
   * Half-open range of item indices drawList shows; it is kept across paints so the list scrolls
   * one row at a time.
   */
  public int firstVisible = 0, endVisible = 0;

  /**
   * Fixed pixel positions of the rhythm hint and the spinning-record image.
   */
  public static int rhythmY = 178;
  public static int recordX = 19;
  public static int recordY = 71;

  public ListCanvas(Tn app, String[] items)
  {
    this(app, items, 0);
  }

  /**
   * The starting selection is used as given; only setItems brings an out-of-range selection back
   * to 0.
   */
  public ListCanvas(Tn app, String[] items, int index)
  {
    super(app);
    this.items = items;
    super.busy = false;
    this.selected = index;
    super.refreshInterval = 500;
  }

  /**
   * Falls back to the first row when the new array is null or too short for the current selection;
   * drawList recomputes the visible window on the next paint.
   */
  public final void setItems(String[] items)
  {
    synchronized (this)
    {
      this.items = items;
      if (this.items == null || selected >= this.items.length)
      {
        selected = 0;
      }
    }
  }

  /**
   * Returns 20 as a fixed width when the string or the cached font is null.
   */
  public int textWidth(String str)
  {
    if (str == null)
    {
      return 20;
    }

    if (font == null)
    {
      return 20;
    }

    return font.stringWidth(str);
  }

  /**
   * Left edge is (canvas width - text width) / 2, clamped to 0, so text wider than the canvas
   * starts at the left and runs off the right. Example: canvas 240, text 100 gives x 70. Returns y
   * plus the renderer height, the y of the next line, or 0 when there is no renderer.
   */
  public final int drawCenteredText(final String text, final TextRenderer r,
                                    int y, final Graphics g)
  {
    if (r == null)
    {
      return 0;
    }
    int height = y;
    int width = getWidth();
    int x = (width - r.textWidth(text));
    x = x / 2;
    if (x < 0)
    {
      x = 0;
    }
    r.drawText(g, text, x, y,
               Graphics.TOP | Graphics.LEFT);
    height += r.height;

    return height;
  }

  /**
   * Marquee in the default bold small system font.
   */
  public final void drawMarquee(String line, int left, int top,
                                int maxWidth, int boxHeight, Graphics g)
  {
    drawMarqueeWithRenderer(line, left, top, maxWidth, boxHeight, null, g);
  }

  /**
   * Each call moves the text 12 pixels left. Text that fits is drawn once at left + 2. Wider text
   * is drawn at left + 2 - offset, with a second copy at left + width + 36 - offset + 2, so the
   * copies are 36 pixels apart. Example: width 300 in a 240 box: the offset climbs 0, 12, … 300,
   * then 312 exceeds 302 and it wraps to -12.
   */
  public final void drawMarqueeWithRenderer(String line, int left,
                                            int top, int maxWidth,
                                            int boxHeight, TextRenderer r, Graphics g)
  {
    int width = textWidth(line);
    int txtHeight = 0;
    // The step comes before the wrap and fit checks, so every call advances exactly once.
    marqueeOffset += 12;

    // Without a renderer the method sets its own color and font and caches the font, which changes
    // later textWidth results.
    if (r == null)
    {
      g.setColor(0xffc97c);
      g.setFont(Font.getFont(Font.FACE_SYSTEM,
                             Font.STYLE_BOLD,
                             Font.SIZE_SMALL));
      font = g.getFont();
      width = font.stringWidth(line);
      txtHeight = font.getHeight();
    }
    else
    {
      width = r.textWidth(line);
    }
    // Clipping to the box cuts off both copies at its edges. The clip is then reset to the whole
    // canvas, not to the caller's clip.
    g.setClip(left, top, maxWidth, boxHeight);
    if (marqueeOffset > width + 2)
    {
      marqueeOffset = -12;
    }
    // Text that fits never scrolls and gets no trailing copy.
    if (width < maxWidth)
    {
      marqueeOffset = 0;
    }
    else
    {
      if (r != null)
      {
        r.drawText(g, line, left + width + 36 - marqueeOffset + 2,
                   top, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.drawString(line, left + width + 36 - marqueeOffset + 2, top,
                     Graphics.TOP | Graphics.LEFT);
      }
    }

    if (r != null)
    {
      // A negative offset is drawn as 0, so after a wrap the text rests unshifted for one step.
      r.drawText(g, line, (left - (marqueeOffset < 0 ? 0 : marqueeOffset) + 2),
                 top, Graphics.TOP | Graphics.LEFT);
    }
    else
    {
      g.drawString(line, (left - (marqueeOffset < 0 ? 0 : marqueeOffset) + 2),
                   top, Graphics.TOP | Graphics.LEFT);
    }

    g.setClip(0, 0, getWidth(), getHeight());
  }

  /**
   * Updates the visible window, draws a scroll bar if needed, then draws each visible row with the
   * selected one highlighted.
   */
  public final void drawList(int left, int top, int boxWidth,
                             int boxHeight, int stringWidth, Graphics g)
  {

    synchronized (this)
    {
      int maxHeight = 0, maxWidth = 0;
      g.setFont(Font.getFont(Font.FACE_SYSTEM,
                             Font.STYLE_PLAIN,
                             Font.SIZE_SMALL));
      font = g.getFont();
      int height = font.getHeight();
      // Example: box 120, font height 14, rowGap 2 gives 7 rows.
      int rows = boxHeight / (height + rowGap);
      int scrollBarLeft = 0;

      int vis = rows;

      if (items.length > rows)
      {
        vis = rows;
        // Forces the window to span exactly rows entries, whatever it held before.
        if (endVisible - firstVisible < rows || endVisible - firstVisible > rows)
        {
          endVisible = firstVisible + rows;
        }
        // Selection inside the first page but outside the window. If it sits just above the window
        // it slides up one row; otherwise, as after wrapping from last to first, the window jumps
        // to the top.
        if (selected < pageSize && (selected >= endVisible || selected < firstVisible))
        {
          if (selected + 1 == firstVisible)
          {
            firstVisible--;
            endVisible--;
          }
          else
          {
            firstVisible = 0;
            endVisible = rows;
          }
        }
        else if (selected < firstVisible)
        {
          // Selection above the window: it slides up one row when the selection is just above it,
          // otherwise it restarts with the selection as its first row.
          if (endVisible == selected + rows + 1 && firstVisible == selected + 1)
          {
            firstVisible--;
            endVisible--;
          }
          else
          {
            firstVisible = selected;
            endVisible = firstVisible + rows;
          }
        }
        else if (selected >= endVisible)
        {
          // Selection below the window: it scrolls so the selection is the last row. Example: 7
          // rows, selected 10 gives rows 4 to 10.
          firstVisible = selected - rows + 1;
          endVisible = selected + 1;
        }

      }
      else
      {
        // Every item fits, so all are shown from index 0.
        vis = items.length;

        firstVisible = 0;
        endVisible = items.length;
      }

      // Returning here when no row fits also keeps the later boxHeight / vis division from
      // dividing by zero.
      if (vis < 1)
      {
        return;
      }
      if (items.length > vis)
      {
        g.setColor(0x000000);
        g.drawLine(left + boxWidth - 2, top, left + boxWidth - 2, top + boxHeight - 1);

        int x1, thickness;
        // The rows are narrowed by 4 pixels to leave room for the bar.
        scrollBarLeft = 4;

        {
          x1 = top;

          // Thumb positions are items.length - pageSize + 1, at least 1. The thumb is boxHeight /
          // positions tall, at least 1, with its top at top + boxHeight * firstVisible /
          // positions. Example: 20 items, pageSize 7, box 120 gives 14 positions, an 8-pixel
          // thumb, and top + 60 when firstVisible is 7.
          int y = items.length - pageSize + 1;

          if (y < 1)
          {
            y = 1;
          }

          int h = boxHeight / y;

          int divisor = y;
          int posNum = (firstVisible < 0 ? 0 : firstVisible);

          thickness = (h > 0 ? h : 1);
          g.setColor(0x787878);
          g.drawRect(left + boxWidth - 2, top, 2, boxHeight);
          g.setColor(0xFFFFFF);
          // Three adjacent 1-pixel white lines make a 3-pixel-wide thumb over the gray track.
          g.drawLine(left + boxWidth, x1 + (boxHeight * posNum) / divisor,
                     left + boxWidth, x1 + (boxHeight * posNum) / divisor + thickness);
          g.drawLine(left + boxWidth - 1, x1 + (boxHeight * posNum) / divisor,
                     left + boxWidth - 1, x1 + (boxHeight * posNum) / divisor + thickness);
          g.drawLine(left + boxWidth - 2, x1 + (boxHeight * posNum) / divisor,
                     left + boxWidth - 2, x1 + (boxHeight * posNum) / divisor + thickness);
        }
      }

      // Rows share the box height equally, so a row can be taller or shorter than the font line.
      int h = boxHeight / vis;
      int index = 0;
      int vOffset = 0;

      if (h < height)
      {
        // A row shorter than the font moves its text up. Example: h 12, font 14 gives vOffset -2.
        vOffset = ( (h - height) / 2) - 1;
      }

      index = 0;
      // the row index advances even for entries outside the item array
      for (int i = firstVisible; i < endVisible; i++, index++)
      {
        // The window can extend past the array end, so indices outside it are skipped while index
        // still counts the row slot.
        if (i >= items.length || i < 0)
        {
          continue;
        }

        int w = textWidth(items[i].toString());

        // The selected row is filled orange with blue text; the others get white text.
        if (i == selected)
        {
          g.setColor(0xff9800);
          g.fillRect(left, top + (index * h), ( (boxWidth - scrollBarLeft)), h);
          g.setColor(0x0000ff);
        }
        else
        {
          g.setColor(0xffffff);
        }

        // Only the selected row scrolls, using the same two-copy, 36-pixel-gap scheme as
        // drawMarquee; other overlong rows are cut at the clip.
        if (w > (boxWidth - scrollBarLeft) && i == selected)
        {
          scrollOffset += 12;
          if (scrollOffset > w + 2)
          {
            scrollOffset = -12;
          }
          g.setClip(left, top + 1 + (index * h), (boxWidth - scrollBarLeft) - 2, h);
          g.drawString(items[i], left - (scrollOffset < 0 ? 0 : scrollOffset) + 2,
                       top + 1 + (index * h) + vOffset,
                       Graphics.TOP | Graphics.LEFT);
          g.drawString(items[i], left + w + 36 - scrollOffset + 2, top + 1 + (index * h) + vOffset,
                       Graphics.TOP | Graphics.LEFT);
          // Puts back the list-wide clip that the next row expects.
          g.setClip(left, top, (boxWidth - scrollBarLeft), boxHeight);
        }
        else
        {
          g.setClip(left, top, (boxWidth - scrollBarLeft), boxHeight);
          g.drawString(items[i], left, top + 1 + (index * h) + vOffset,
                       Graphics.TOP | Graphics.LEFT);
        }
      }
    }
  }

  /**
   * Centers the text with the shared Tn.tmdjFont renderer; null text draws nothing.
   */
  public final void drawCenteredLine(final String text, int y, final Graphics g)
  {
    if (text != null)
    {
      // Find the width of the text and center it
      drawCenteredText(text, Tn.tmdjFont, y, g);
    }
  }

  public final void drawErrorScreen(final Graphics g)
  {
    int y = 56;
    Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    // When message is that exact literal and wider than the canvas in either the renderer or the
    // bold medium font, the shorter wording is kept in message for later paints too.
    if (message == "Network Not Available"
        && (Tn.tmdjFont.textWidth(message) > getWidth()
            ||
            f.stringWidth(message) > getWidth()))
    {
      message = "Network Error";
    }

    drawCenteredLine(message, y, g);
  }

  /**
   * Draws the top menu image centered at top. Bottom tiles follow from 5 pixels lower, each
   * overlapping the one before by 5, while a whole tile still fits. A last tile aligned to the
   * canvas bottom covers the rest. Example: tile 40, canvas 320, top 98: tiles at 103, 138 … 278,
   * then one at 280.
   */
  private void drawBackground(Graphics g, int top)
  {

    int canvasWidth = getWidth();
    int canvasHeight = getHeight();

    int menuImageBottomHeight = Tn.menuBottomImage.getHeight();
    int menuImageTopWidth = Tn.menuTopImage.getWidth();

    int x;

    x = ( (canvasWidth / 2));

    drawImage(g, Tn.menuTopImage, x, top, Graphics.TOP | Graphics.HCENTER);

    top = top + 5;

    for (top = top; (top + menuImageBottomHeight) < canvasHeight;
         top = top + (menuImageBottomHeight - 5))
    {
      drawImage(g, Tn.menuBottomImage, x, top, Graphics.TOP | Graphics.HCENTER);
    }

    drawImage(g, Tn.menuBottomImage, x, canvasHeight - menuImageBottomHeight,
              Graphics.TOP | Graphics.HCENTER);

  }

  /**
   * Returns the y just below the drawn list, or 0 when items is null.
   */
  public int paintContent(Graphics g)
  {
    Font listFont = Font.getFont(Font.FACE_SYSTEM,
                                 Font.STYLE_PLAIN,
                                 Font.SIZE_SMALL);
    g.setFont(listFont);

    font = g.getFont();

    int bottom = 0;
    int top = 0;

    // Row height used for pageSize; drawList uses rowGap for its own row count.
    int height = listFont.getHeight() + 2;

    int canvasWidth = this.getWidth();
    int canvasHeight = this.getHeight();

    int menuImageBottomHeight = Tn.menuBottomImage.getHeight();
    int menuImageTopWidth = Tn.menuTopImage.getWidth();

    int x;
    int y;

    // clip to the whole canvas
    g.setClip(0, 0, canvasWidth, canvasHeight);

    // Widest non-null item plus 6 pixels; stays 0 when there are no items.
    int stringWidth = 0; // max string width
    // find the widest item

    if (items != null)
    {
      for (int i = 0; i < items.length; i++)
      {
        if (items[i] != null && listFont.stringWidth(items[i]) > stringWidth)
        {
          stringWidth = listFont.stringWidth(items[i]);
        }
      }

      stringWidth += 6;
    }

    // Default list rectangle: x 8, y 93, width canvas - 16, height down to 8 pixels above the
    // bottom. The subclass branches below may override it.
    listX = 0;
    listY = 0;
    listWidth = canvasWidth;
    listY = 93;
    listHeight = (canvasHeight - listY - 8);

    listX = 8;
    listWidth = (canvasWidth - 16);

    // An exception in any artwork branch ends that branch silently, and the list is still drawn
    // afterwards.
    try
    {
      // With the list rectangle zeroed, listHeight later becomes 8. drawList then gets zero rows
      // and returns, so only the artwork shows.
      if (this instanceof ToneEditorScreen)
      {
        drawImage(g, Tn.jamModeDpadImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        listHeight = 0;
        listWidth = 0;
        listY = 0;
        listX = 0;

        // While the mix screen is paused, the options menu is centered at the canvas bottom over a
        // blank screen.
        if (Tn.mixScreen.paused)
        {
          drawImage(g, Tn.emptyScreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          int ofs = (canvasWidth - Tn.optionsMenuImage.getWidth()) / 2;
          int y2 = canvasHeight - Tn.optionsMenuImage.getHeight();

          drawImage(g, Tn.optionsMenuImage, ofs, y2, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
          int tempoIndex = super.app.toneModel.tempoIndex;
          if (tempoIndex == ScreenState.TEMPO_25)
          {
            drawImage(g, Tn.tempoImage25, 173, 219, Graphics.TOP | Graphics.LEFT);
          }
          else if (tempoIndex == ScreenState.TEMPO_50)
          {
            // no tempo image is drawn for this tempo
          }
          else if (tempoIndex == ScreenState.TEMPO_75)
          {
            drawImage(g, Tn.tempoImage75, 173, 219, Graphics.TOP | Graphics.LEFT);
          }
          else if (tempoIndex == ScreenState.TEMPO_100)
          {
            drawImage(g, Tn.tempoImage100, 173, 219, Graphics.TOP | Graphics.LEFT);
          }

          if (Tn.mixScreen.statusText != null)
          {
            // Status text scrolls across the full width at y 43, one font line tall, using the
            // first renderer in Tn.fonts.
            drawMarqueeWithRenderer(Tn.mixScreen.statusText, 0, 43, canvasWidth,
                                    font.getHeight(), Tn.fonts[0],
                                    g);
          }
          if (busy && Tn.musicLoadingWhite != null)
          {
            g.setClip(0, 0, canvasWidth, canvasHeight);
            // One record frame per paint, cycling 0 to 3.
            frame = (frame + 1) % frameCount;

            drawImage(g, Tn.musicLoadingWhite, 0, 0, Graphics.TOP | Graphics.LEFT);

            // The yellow bar is the loader's percent of the image width. Example: progress 50 on a
            // 200-pixel image shows 100 pixels.
            int offset = ( (NetworkLoader.getProgress()) * Tn.musicLoadingYellow.getWidth()) / 100;

            if (offset > 0)
            {
              g.drawRegion(Tn.musicLoadingYellow, 0, 0, offset,
                           Tn.musicLoadingYellow.getHeight(), 0, 0, 0,
                           Graphics.TOP | Graphics.LEFT);
            }

            // Four separate record images are used when record2Image exists. Otherwise a strip
            // more than twice as wide as it is tall is treated as 4 frames, and anything else is
            // drawn whole.
            if (Tn.record2Image != null)
            {
              if (frame == 3)
              {
                drawImage(g, Tn.record4Image, recordX, recordY,
                          Graphics.TOP | Graphics.LEFT);
              }
              else if (frame == 2)
              {
                drawImage(g, Tn.record3Image, recordX, recordY,
                          Graphics.TOP | Graphics.LEFT);
              }
              else if (frame == 1)
              {
                drawImage(g, Tn.record2Image, recordX, recordY,
                          Graphics.TOP | Graphics.LEFT);
              }
              else
              {
                drawImage(g, Tn.recordSpinImage, recordX, recordY,
                          Graphics.TOP | Graphics.LEFT);
              }
            }
            else
            {
              if (Tn.recordSpinImage.getWidth() > Tn.recordSpinImage.getHeight() * 2)
              {
                drawFrame(g, Tn.recordSpinImage, recordX, recordY, frame, 4, Graphics.TOP | Graphics.LEFT);
              }
              else
              {
                drawImage(g, Tn.recordSpinImage, recordX, recordY,
                          Graphics.TOP | Graphics.LEFT);
              }
            }
          }
          else if (! Tn.mixKeyPressed)
          {
            // After more than 2000 ms since Tn.startTime with no mix key pressed, each paint shows
            // the next hint step: d-pad, lead, drums, bass, rhythm and save, two frames each. Step
            // 12 resets the timer, so the 2-second pause comes back before the cycle repeats.
            long sec = (new Date()).getTime();
            long ctime = (sec - Tn.startTime);
            if (ctime > 2000)
            {
              if (animStep < 2)
              {
                drawImage(g, Tn.miniDpadImage, 173, 0, Graphics.TOP | Graphics.LEFT);
                animStep++;
              }
              else if (animStep < 4)
              {
                drawFrame(g, Tn.changeLeadMovie, 0, 121, animStep - 2, 2,
                          Graphics.TOP | Graphics.LEFT);
                animStep++;
              }
              else if (animStep < 6)
              {
                drawFrame(g, Tn.changeDrumsMovie, 79, 51, animStep - 4, 2,
                          Graphics.TOP | Graphics.LEFT);
                animStep++;
              }
              else if (animStep < 8)
              {
                drawFrame(g, Tn.changeBassMovie, 161, 121, animStep - 6, 2,
                          Graphics.TOP | Graphics.LEFT);
                animStep++;
              }
              else if (animStep < 10)
              {
                drawFrame(g, Tn.changeRhythmMovie, 79, rhythmY, animStep - 8, 2,
                          Graphics.TOP | Graphics.LEFT);
                animStep++;
              }
              else if (animStep < 12)
              {
                drawFrame(g, Tn.saveMovie, 79, 121, animStep - 10, 2,
                          Graphics.TOP | Graphics.LEFT);
                animStep++;
              }
              else
              {
                Tn.startTime = (new Date()).getTime();
                animStep = 0;
              }
            }
          }
        }
      }
      else if (this instanceof StyleScreen)
      {
        drawImage(g, Tn.emptyScreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Copies strips two header-heights tall from the top and bottom menu images, then draws
        // the style title centered below them.
        drawImageRegion(g, Tn.menuTopImage, 0, 0, menuImageTopWidth,
                        2 * Tn.musicStyleMenuTop.getHeight(), 0, 0,
                        Graphics.TOP | Graphics.LEFT);
        drawImageRegion(g, Tn.menuBottomImage, 0,
                        menuImageBottomHeight -
                        2 * Tn.musicStyleMenuTop.getHeight(),
                        menuImageTopWidth,
                        2 * Tn.musicStyleMenuTop.getHeight(),
                        0, Tn.musicStyleMenuTop.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
        x = (canvasWidth - Tn.musicStyleMenuTop.getWidth()) / 2;
        y = Tn.musicStyleMenuTop.getHeight();

        drawImage(g, Tn.musicStyleMenuTop, x, y,
                  Graphics.TOP | Graphics.LEFT);

        // Background and list begin just under three header heights plus 3 pixels.
        top = 3 * Tn.musicStyleMenuTop.getHeight() + 3;
        drawBackground(g, top);

        listY = top + 5;
        listHeight = (canvasHeight - listY - 5);

      }
      else if (this instanceof SettingsScreen)
      {
        int ofs;
        drawImage(g, Tn.emptyScreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // The top menu image is shown down to 93 pixels at most.
        int h = (Tn.menuTopImage.getHeight() > 93 ? 93 : Tn.menuTopImage.getHeight());

        drawImageRegion(g, Tn.menuTopImage, 0, 0, menuImageTopWidth, h, 0, 0,
                        Graphics.TOP | Graphics.LEFT);
        Tn.menuTopImage.getHeight();

        // listY still holds the default 93 here, so the strip of the bottom image is at most 88
        // pixels tall and ends at listY.
        ofs = (listY - 5);

        h = (ofs < menuImageBottomHeight ? ofs : menuImageBottomHeight);
        drawImageRegion(g, Tn.menuBottomImage, 0,
                        menuImageBottomHeight - h, menuImageTopWidth, h, 0,
                        listY - h, Graphics.TOP | Graphics.LEFT);
        ofs = 7;

        // The hint image is drawn whole when the tone model is on; otherwise its top 15 pixels are
        // left out and less space is reserved.
        if (super.app.toneModel.isOn())
        {
          drawImage(g, Tn.clickLeftOrRightHint, (canvasWidth - Tn.clickLeftOrRightHint.getWidth()) / 2, ofs,
                    Graphics.TOP | Graphics.LEFT);
          ofs += Tn.clickLeftOrRightHint.getHeight() + 5;
        }
        else
        {
          drawImageRegion(g, Tn.clickLeftOrRightHint, 0, 15,
                          Tn.clickLeftOrRightHint.getWidth(),
                          Tn.clickLeftOrRightHint.getHeight() - 15, (canvasWidth - Tn.clickLeftOrRightHint.getWidth()) / 2, ofs,
                          Graphics.TOP | Graphics.LEFT);
          ofs += 20;
        }

        if (Tn.styleImage != null)
        {
          drawImage(g, Tn.styleImage, 4, ofs,
                    Graphics.TOP | Graphics.LEFT);
          ofs += Tn.styleImage.getHeight();
        }

        String currentValue = super.app.toneModel.currentValueText();
        int styleId = super.app.toneModel.styleId;

        g.setColor(0xffffff);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        // h becomes the x of the value marquee: 7 plus the style image width, or 30 without one.
        h = 7;

        if (Tn.styleImage != null)
        {
          h += Tn.styleImage.getWidth();
        }
        else
        {
          h += 23;
        }

        // Moving up one font line lines the marquee up with the bottom of the style image.
        ofs = (ofs - font.getHeight());
        // Shows "style name: current value", scrolling within the width left of the image plus a
        // 10-pixel margin.
        drawMarquee (new StringBuffer().append((new StringBuffer().append(ScreenState.describe(styleId)).append(": ")).toString()).append(currentValue).toString(), h, ofs, (canvasWidth - h - 10), font.getHeight(), g);

        top = 93;
        drawBackground(g, top);
        listY = top + 5;
        listHeight = (canvasHeight - listY - 5);
      }
      else if (this instanceof PhoneSelectScreen)
      {
        drawImage(g, Tn.emptyScreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawImageRegion(g, Tn.menuTopImage, 0, 0, menuImageTopWidth,
                        2 * Tn.musicStyleMenuTop.getHeight(), 0, 0,
                        Graphics.TOP | Graphics.LEFT);
        drawImageRegion(g, Tn.menuBottomImage, 0,
                        menuImageBottomHeight -
                        2 * Tn.musicStyleMenuTop.getHeight(),
                        menuImageTopWidth,
                        2 * Tn.musicStyleMenuTop.getHeight(),
                        0, Tn.musicStyleMenuTop.getHeight(),
                        Graphics.TOP | Graphics.LEFT);

        top = 3 * Tn.musicStyleMenuTop.getHeight() + 3;
        drawBackground(g, top);
        listY = top + 5;
        listHeight = (canvasHeight - listY - 5);
        drawCenteredLine("Select Phone",
                         Tn.musicStyleMenuTop.getHeight(),
                         g);
      }
      else if (this instanceof ToneMakerCanvas)
      {
        ( (ToneMakerCanvas) this).paintScreen(g);

      }
    }
    catch (Exception ex)
    {}

    if (items != null)
    {
      // Example: listHeight 219 and row height 16 give pageSize 13. With 5 items the list shrinks
      // to 5 * 16 + 8 = 88, and it is capped at 5 pixels above the canvas bottom.
      pageSize = listHeight / height;

      listHeight = (pageSize > items.length ? items.length : pageSize) *
          height + 8;

      if ( (listY + listHeight) > canvasHeight - 5)
      {
        listHeight = (canvasHeight - listY - 5);
      }

      drawList(listX, listY, listWidth, listHeight, stringWidth, g);

      bottom = listY + listHeight;
    }

    drawDebugOverlay(g);

    return bottom;
  }

  /**
   * Hooks that do nothing here; subclasses override them to react to selection, actions,
   * left/right and digit keys.
   */
  public void onIndexChanged(int index)
  {}

  public void onSelectionChanged()
  {}

  public void onLeft()
  {}

  public void onRight()
  {}

  /**
   * Wraps from the first row to the last and does nothing while items is null.
   */
  public void moveUp()
  {
    if (items != null)
    {
      selected--;

      if (selected < 0)
      {
        selected = items.length - 1;
      }
      onSelectionChanged();
      repaintDeferred();
    }
  }

  /**
   * Wraps from the last row back to row 0.
   */
  public void moveDown()
  {
    if (items != null)
    {
      selected++;

      if (items != null && selected > (items.length - 1))
      {
        selected = 0;
      }
      onSelectionChanged();
      repaintDeferred();
    }
  }

  public void onDigitKey(int digit)
  {}

  /**
   * Hands the selected index to onIndexChanged.
   */
  public void onAction()
  {
    if (items != null)
    {
      onIndexChanged(selected);
      repaintDeferred();
    }
  }

  /**
   * Returns 1 when the key is consumed, 0 otherwise, and gives the base class the first chance.
   * The switch compares keyCode itself against both raw negative codes and Canvas constants. Star
   * sends 11, pound sends 12, and digits send 0 to 9.
   */
  public int handleKey(int keyCode)
  {
    if (super.handleKey(keyCode) != 0)
    {
      return 1;
    }

    int action = getGameAction(keyCode);

    // Any key the base class did not take restarts both marquees from their left edge.
    scrollOffset = -12;
    marqueeOffset = -12;

    switch (keyCode)
    {
      case Canvas.UP:
      case -1:
        moveUp();
        return 1;
      case Canvas.DOWN:
      case -2:
        moveDown();
        return 1;
      case Canvas.KEY_STAR:
        onDigitKey(11);
        return 1;
      case Canvas.KEY_POUND:
        onDigitKey(12);
        return 1;
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
        onDigitKey(keyCode - '0');
        return 1;
      case Canvas.RIGHT:
      case -4:
        onRight();
        repaintDeferred();
        return 1;
      case Canvas.LEFT:
      case -3:
        onLeft();
        repaintDeferred();
        return 1;
      case -5:
      case Canvas.FIRE:
        onAction();
        return 1;
      case 255:
      case -8:

        onBack();
        repaintDeferred();
        return 1;
    }
    return 0;
  }

  /**
   * A repaint on every tick is what advances the marquees and animations.
   */
  public void onTimer()
  {
    repaintDeferred();
  }

  public final void resetMarquee()
  {
    scrollOffset = -12;
    marqueeOffset = -12;
  }
}
