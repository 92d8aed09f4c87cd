/*
 * Shows word-wrapped, scrollable text with an optional "More..." link. Text arrives through
 * setText or handleCommand, which only set flags. paintSelf calls layout when layoutDone is false,
 * and layout sizes the scrollbar and calls wrapText to split content into lineStarts and
 * lineLengths. Up and down keys move scrollOffset one line at a time, and fire opens url when one
 * is set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextListBox extends FocusGrid {
    public int marginX;
    public int lineSpacing;
    public int alignFlags;
    public boolean layoutDone;
    public boolean textChanged;
    public String content;

    /**
     * Parallel arrays: line i is lineLengths[i] chars of content starting at lineStarts[i]. Only
     * the first lineCount entries are valid.
     */
    public int[] lineStarts;
    public int[] lineLengths;
    public int lineCount;
    public int scrollOffset;
    public int visibleLines;

    public int barX;
    public int barWidth;
    public int barHeight;
    public int scrollPercent;
    /**
     * The width wrapText last wrapped the text to.
     */
    public int wrapWidth;
    public String url;
    public int gap;
    public BitmapFont font;

    /**
     * After these assignments, marginX ends as 0 and content as "".
     */
    public TextListBox() {
        wrapWidth = 0;
        url = null;
        marginX = 5;
        alignFlags = 0;
        layoutDone = false;
        textChanged = true;
        gap = 2;
        content = null;
        marginX = 0;
        barWidth = 5;
        lineSpacing = 1;
        content = "";
        if (ServerConfig.coreTag.equals("PV") || ServerConfig.coreTag.equals("MCA"))
            font = BaseCanvas.blackFont;
        else
            font = BaseCanvas.whiteFont;
    }

    /**
     * Scrolling returns to the top, and the flags make the next paint rewrap and relayout.
     */
    public final void setText(String text) {
        content = text;
        scrollOffset = 0;
        textChanged = true;
        layoutDone = false;
    }

    /**
     * Splits content into lines no wider than width minus margin (plus 3 under one coreTag value).
     * It breaks at the last space that still fits, or at a newline. A line with no break point is
     * cut where the measured text first exceeds the wrap width. For example, with 5-pixel
     * characters and a wrap width of 12, "ab cd" gives lines (0,2) "ab" and (3,2) "cd".
     */
    private void wrapText(int margin) {
        int margin2 = 0;
        if (ServerConfig.coreTag.equals("NFL"))
            margin2 = 3;
        if ((wrapWidth != width - margin + margin2) || textChanged) {
            wrapWidth = width - margin + margin2;
            boolean forceBreak = false;
            int endOfLine = 0;
            int lastBreak = -1;
            int nextLineStart = 0;
            int totalChars = content.length();
            lineCount = 0;
            lineStarts = new int[5];
            lineLengths = new int[5];
            boolean tooWide = false;
            try {
                while (endOfLine < totalChars) {
                    int nextBreak = content.indexOf('\n', endOfLine);
                    int nextSpace = content.indexOf(' ', endOfLine);
                    // When both a newline and a space lie ahead, the scan jumps straight to the
                    // nearer one.
                    if (nextBreak >= 0 && nextSpace >= 0)
                        endOfLine = nextBreak >= nextSpace ? nextSpace : nextBreak;
                    char nextChar = content.charAt(endOfLine);
                    // At the start of a line, one leading newline or space is skipped, so the
                    // break that ended the previous line is not drawn.
                    if (nextLineStart == endOfLine && endOfLine < content.length())
                        switch (nextChar) {
                            case 10: // '\n'
                            case 32: // ' '
                                endOfLine++;
                                if (endOfLine < content.length()) {
                                    nextLineStart++;
                                    nextChar = content.charAt(endOfLine);
                                }
                                break;
                        }

                    if (endOfLine < content.length()) {
                        tooWide = false;
                        int currentLineWidth =
                                font.stringWidthRange(content, nextLineStart,
                                        endOfLine - nextLineStart);

                        if (currentLineWidth > wrapWidth)
                            tooWide = true;
                        switch (nextChar) {
                            // A newline that fits forces a break and falls through to record
                            // itself as the break point.
                            case 10: // '\n'
                                if (!tooWide) {
                                    forceBreak = true;
                                    lastBreak = endOfLine;
                                }
                            case 32: // ' '
                                if (!tooWide) {
                                    lastBreak = endOfLine;
                                }
                                break;
                        }

                        if (tooWide || forceBreak) {
                            // Grows while one free slot remains, keeping room for the final line
                            // stored after the loop.
                            if (lineCount >= lineStarts.length - 1) {
                                lineStarts = growArray(lineStarts);
                                lineLengths = growArray(lineLengths);
                            }
                            // With a recorded break, the line ends there and scanning resumes from
                            // it; otherwise the cut falls at the current position.
                            if (lastBreak > -1) {
                                lineStarts[lineCount] = nextLineStart;
                                lineLengths[lineCount] = lastBreak - nextLineStart;
                                endOfLine = lastBreak;
                            } else {
                                lineStarts[lineCount] = nextLineStart;
                                lineLengths[lineCount] = endOfLine - nextLineStart;
                            }
                            lineCount++;
                            lastBreak = -1;
                            nextLineStart = endOfLine;
                            forceBreak = false;
                        } else
                            endOfLine++;
                    }
                }
                if (lineCount >= lineStarts.length - 1) {
                    lineStarts = growArray(lineStarts);
                    lineLengths = growArray(lineLengths);
                }
                // Whatever follows the last break becomes the final line, so empty content still
                // yields one line of length 0.
                lineStarts[lineCount] = nextLineStart;
                lineLengths[lineCount] = content.length() - nextLineStart;
                lineCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            textChanged = false;
        }
    }

    private static int[] growArray(int[] old) {
        int[] newArr = new int[old.length + 5];
        for (int i = 0; i < old.length; i++) {

            newArr[i] = old[i];
        }
        return newArr;
    }

    public final void paintSelf(Graphics g) {
        if (!layoutDone)
            layout();
        paintBackground(g);
        int totalLines = lineCount;
        if (url != null)
            totalLines++;
        // The bar appears only when the lines, plus one for "More...", exceed what fits. For
        // example, height 100, 20 lines and offset 18 put the thumb at 90, which is pulled back to
        // 60 for a 40-high thumb.
        if (visibleLines < totalLines) {
            g.setColor(0x666666);
            g.fillRect(barX, y + offsetY, barWidth, height - 1);
            int thumbTop = (scrollOffset * height) / totalLines;
            if (thumbTop + barHeight > height)
                thumbTop = height - barHeight;
            g.setColor(0xcccccc);
            g.fillRect(barX + 1, y + offsetY + thumbTop, barWidth - 2, barHeight);
        }
        int drawY = y + offsetY + lineSpacing;
        char textChars[] = content.toCharArray();
        content.length();
        for (int i = scrollOffset; i < scrollOffset + visibleLines && i < lineCount; i++) {
            int lineStart = lineStarts[i];
            int lineLen = lineLengths[i];
            if (lineLen > 0)
                if (0x1 == (alignFlags & 0x1)) // centered
                    font.drawChars(g, textChars, lineStart, lineLen, (width / 2) + x + offsetX + gap, drawY, 0x11);
                else
                    font.drawChars(g, textChars, lineStart, lineLen, marginX + x + offsetX + gap, drawY, 0);
            drawY += font.height + lineSpacing;
        }

        // "More..." follows the text only once the remaining lines leave room for it, and is
        // underlined for the width of "More" while selected.
        if (url != null && lineCount - scrollOffset < visibleLines) {
            BaseCanvas.yellowFont.drawString(g, "More...", marginX + x + offsetX + gap, drawY, Graphics.TOP | Graphics.LEFT);
            drawY += font.height;
            if (selected) {
                g.setColor(0xFCF300);
                g.drawLine(marginX + x + offsetX + gap, drawY, marginX + x + offsetX + gap + BaseCanvas.yellowFont.stringWidth("More"), drawY);
            }
        }

        paintBorder(g);
        dirtyFlag = false;
    }


    /**
     * Returns true only when the key was used: UP or DOWN that actually scrolled, or FIRE with a
     * url set.
     */
    public final boolean canAccept(int eventType) {
        switch (BaseCanvas.instance.keyActionFor(eventType)) {
            case Canvas.UP:
                if (scrollUp()) {
                    setActive(true);
                    return true;
                }
                break;
            case Canvas.DOWN:
                if (scrollDown()) {
                    setActive(true);
                    return true;
                }
                break;
            case Canvas.FIRE:
                if (url != null) {
                    BaseCanvas.showPage(url);
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean scrollUp() {
        if (scrollOffset > 0) {
            scrollOffset--;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scrolling stops once the last line, or the "More..." row when url is set, is in view.
     */
    private boolean scrollDown() {
        if (url == null) {
            if (scrollOffset < lineStarts.length - 1 && scrollOffset + visibleLines < lineCount) {
                scrollOffset++;
                return true;
            }
        } else if (scrollOffset < lineStarts.length && scrollOffset + visibleLines < lineCount + 1) {
            scrollOffset++;
            return true;
        }
        return false;
    }

    /**
     * For example, height 100, lineSpacing 1 and an 11-high font give (100-2)/12 = 8 visible
     * lines. Wrapping leaves 2 * barWidth = 10 for the bar, and 8 of 20 lines gives scrollPercent
     * 40 and a 40-high thumb; no lines gives 100.
     */
    private void layout() {
        marginX = 0;
        barWidth = 5;
        barX = (width - barWidth) + x + offsetX;
        visibleLines = (height - 2 * lineSpacing) / (font.height + lineSpacing);
        wrapText(2 * barWidth);
        int nl = lineCount;
        if (url != null)
            nl++;
        if (nl > 0)
            scrollPercent = (100 * visibleLines) / nl;
        else
            scrollPercent = 100;
        barHeight = (height * scrollPercent) / 100;
        layoutDone = true;
    }

    /**
     * Sizes the height to hold every line, so nothing scrolls. With lineSpacing 1, 3 lines of
     * height 11 give 36 + 5 = 41.
     */
    public final void layoutHeight() {
        // A box that was laid out before is rewrapped with margin 0, using the full width;
        // otherwise layout wraps with room for the bar.
        if (!layoutDone)
            layout();
        else
            wrapText(0);
        int nl = lineCount;
        if (url != null)
            nl++;
        height = (nl * (font.height + lineSpacing));
        height += (5 * lineSpacing);
        // visibleLines equals the total, so paintSelf draws no scrollbar.
        visibleLines = nl;
    }

    /**
     * Applies one markup key: TX sets the text, UR the link, and FNTNM a font by name; other keys
     * change nothing. Unlike setText, TX keeps scrollOffset. An unknown font name keeps the
     * current font.
     */
    public final void handleCommand(String k, String v) {
        if (k.equals("TX")) {
            content = v;
            layoutDone = false;
            textChanged = true;
        } else if (k.equals("UR")) {
            url = v;
            layoutDone = false;
        } else if (k.equals("NOS")) ;
        else if (k.equals("ALS")) ;
        else if (k.equals("FNTNM")) {
            BitmapFont cf = BaseCanvas.instance.fontFor(v);
            layoutDone = false;
            if (null != cf)
                font = cf;
        }
    }
}
