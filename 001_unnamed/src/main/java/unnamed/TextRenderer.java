/*
 * Base for text drawing with per-character widths. Subclasses supply char widths, line height and
 * range drawing, and the shared methods build measuring, alignment, word wrapping and ellipsis
 * truncation on those. wrapLines turns a string into exclusive line-end indexes through findBreak
 * and skipSpaces, and drawWrapped replays them, drawing only lines inside the clip. The shared
 * instance is created lazily as a TextStyle unless setInstance replaced it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextRenderer {
    private static TextRenderer instance = null;

    public static TextRenderer getInstance() {
        if (instance == null) {
            instance = new TextStyle();
        }
        return instance;
    }

    public static void setInstance(TextRenderer r) {
        instance = r;
    }

    public abstract int charWidth(char ch);
    public abstract int lineHeight();
    public abstract void drawRange(Graphics g, String text, int begin, int end, int x, int y);

    public final void drawString(Graphics g, String text, int x, int y) {
        if (text == null) {
            return;
        }
        drawRange(g, text, 0, text.length(), x, y);
    }

    public final int rangeWidth(String text, int begin, int end) {
        int width = 0;
        for (int i = begin; i < end; i++) {
            width += charWidth(text.charAt(i));
        }
        return width;
    }

    public int stringWidth(String text) {
        return rangeWidth(text, 0, text.length());
    }

    public final int alignedRangeX(int x, int width, String text, int begin, int end, int align) {
        if (align == 0) {
            return x;
        }
        return alignX(x, width, rangeWidth(text, begin, end), align);
    }

    // align: 1 centers, 2 aligns right, anything else aligns left
    public static int alignX(int x, int width, int textWidth, int align) {
        switch (align) {
            case 1:
                // Example: x 10, width 100, text 40 wide. Centered gives 10+30 = 40 and
                // right-aligned gives 70; text wider than width starts left of x.
                return x + ((width - textWidth) / 2);
            case 2:
                return x + (width - textWidth);
            default:
                return x;
        }
    }

    public final int drawWrapped(Graphics g, String text, int x, int y, int width, int[] lineEnds, int align) {
        if (text == null) {
            return y;
        }

        int clipTop = g.getClipY();
        int visibleBottom = clipTop + g.getClipHeight();
        // Only the low two bits of align carry horizontal alignment here.
        int hAlign = align & 3;
        int textLength = text.length();

        int line = Math.max(0, (clipTop - (y + lineHeight())) / lineHeight());
        y += line * lineHeight();

        int textStart;
        if (line <= 0) {
            textStart = 0;
        } else if (line <= lineEnds.length) {
            // A line starts after the previous line's end, past the spaces or single newline that
            // skipSpaces drops.
            textStart = skipSpaces(text, lineEnds[line - 1], textLength);
        } else {
            return y;
        }

        // Stops at the end of the text, below the clip, or after the last line. The return value
        // is the y just under the last drawn line.
        while (textStart < textLength && y < visibleBottom && line < lineEnds.length) {
            int textEnd = lineEnds[line++];
            drawRange(g, text, textStart, textEnd, alignedRangeX(x, width, text, textStart, textEnd, hAlign), y);
            textStart = skipSpaces(text, textEnd, textLength);
            y += lineHeight();
        }

        return y;
    }

    public final int findBreak(String text, int maxWidth, int begin, int end) {
        boolean found = false;
        int breakAt = begin;
        int i = begin;
        while (i < end && maxWidth >= 0) {
            char ch = text.charAt(i);
            // Any char up to the space code counts as whitespace and a possible break; a newline
            // ends the line at once.
            boolean isSpace = ch <= ' ';
            if (isSpace) {
                breakAt = i;
                found = true;
                if (ch == '\n') {
                    break;
                }
            }
            maxWidth -= charWidth(ch);
            i++;
        }
        // On overflow the line breaks at the last whitespace, or, with none, just before the char
        // that drove the budget negative. breakAt is never begin, so each line holds at least one
        // char. Example: chars 5 wide, budget 12, "ab cd": the space at index 2 takes the budget
        // to -3, so the result is 2 and the line is "ab".
        if (maxWidth < 0 || i > end) {
            if (!found) {
                breakAt = maxWidth < 0 ? i - 1 : i;
            }
            if (breakAt == begin) {
                breakAt = begin + 1;
            }
            return breakAt;
        }
        return i;
    }

    public static int skipSpaces(String text, int textStart, int textLength) {
        // A newline is consumed on its own, so spaces that follow it stay at the start of the next
        // line.
        if (textStart < textLength && text.charAt(textStart) == '\n') {
            return textStart + 1;
        }
        while (textStart < textLength && text.charAt(textStart) == ' ') {
            textStart++;
        }
        return textStart;
    }

    public final int[] wrapLines(String text, int width) {
        int[] lineEnds = new int[4];
        int lineCount = 0;
        int textLength = text.length();
        int lineStart = 0;
        while (lineStart < textLength) {
            int lineEnd = findBreak(text, width, lineStart, textLength);
            if (lineCount == lineEnds.length) {
                // Capacity doubles from 4 as lines are added, and the result is trimmed to the
                // line count, so empty text gives an empty array.
                lineEnds = copyArray(lineEnds, lineCount * 2);
            }
            lineEnds[lineCount++] = lineEnd;
            lineStart = skipSpaces(text, lineEnd, textLength);
        }
        int[] result = lineEnds;
        if (lineCount != lineEnds.length) {
            result = copyArray(lineEnds, lineCount);
        }
        return result;
    }

    private static int[] copyArray(int[] source, int length) {
        int[] result = new int[length];
        System.arraycopy(source, 0, result, 0, Math.min(source.length, length));
        return result;
    }

    public final void drawTruncated(Graphics g, String text, int x, int y, int width, int align) {
        if (text == null) {
            return;
        }

        int textWidth = stringWidth(text);
        int visibleWidth = textWidth;
        int visibleLength = text.length();

        boolean needEllipsis = false;
        if (textWidth > width) {
            int ellipsisWidth = stringWidth("...");
            int availableWidth = width - ellipsisWidth;
            if (availableWidth > 0) {
                int remainingWidth = textWidth;
                int truncatedLength = visibleLength;
                // Drops chars from the end until the rest fits alongside "...". Example: width 50
                // with "..." 9 wide leaves 41 for the text.
                while (truncatedLength > 0 && remainingWidth > availableWidth) {
                    truncatedLength--;
                    remainingWidth -= charWidth(text.charAt(truncatedLength));
                }
                visibleLength = truncatedLength;
                if (truncatedLength > 0) {
                    needEllipsis = true;
                    visibleWidth = remainingWidth + ellipsisWidth;
                }
            }
            // If "..." itself does not fit, the whole text is drawn positioned as if exactly width
            // wide. If "..." fits but no char does, nothing is drawn.
            if (!needEllipsis) {
                visibleWidth = width;
            }
        }

        int drawX = alignX(x, width, visibleWidth, align & 3);
        drawRange(g, text, 0, visibleLength, drawX, y);
        if (needEllipsis) {
            drawString(g, "...", drawX + rangeWidth(text, 0, visibleLength), y);
        }
    }
}
