/*
 * Text widget that draws a string on one line (mode 0) or word-wrapped (mode 1), and animates it
 * in a loop when it does not fit: one line slides left, wrapped text slides up. validate measures
 * the text, decides whether scrolling is needed, and registers with the ScrollManager while it is.
 * Painting derives the offset from the time since startTime, and changing the text or renderer
 * resets that clock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText extends Widget {
    private String text;
    private TextRenderer renderer;
    private int mode;
    private int scrollOffset;
    private boolean scrolling;
    private int scrollDistance;
    /**
     * Time of the first scrolled paint in the current cycle. 0 means not started yet, and the next
     * paint sets it.
     */
    private long startTime = 0L;
    /**
     * Exclusive end indexes of the wrapped lines from wrapLines, used only in mode 1.
     */
    private int[] lineEnds = null;

    public ScrollingText(Widget2 parent, int mode) {
        this(mode);
        setParent(parent);
    }

    private ScrollingText(int mode) {
        this.mode = mode;
        this.renderer = null;
        this.scrollOffset = 0;
    }

    public ScrollingText(String text, TextRenderer renderer) {
        this(1);
        this.text = text;
        this.renderer = renderer;
    }

    /**
     * Wrapping off selects mode 0, one line; on selects mode 1.
     */
    public final void setWrapping(boolean wrapping) {
        mode = wrapping ? 1 : 0;
        invalidate();
    }

    public final void setText(String text) {
        // Identical or equal text returns early, so setting the same string again does not restart
        // the scroll.
        if (this.text == text || (text != null && text.equals(this.text))) {
            return;
        }

        this.text = text;
        resetScroll();
        invalidate();
    }

    public final void setRenderer(TextRenderer renderer) {
        if (this.renderer == renderer) {
            return;
        }

        this.renderer = renderer;
        resetScroll();
        invalidate();
    }

    public final void validate() {
        if (text != null && width > 0) {
            if (renderer == null) {
                renderer = TextRenderer.getInstance();
            }

            switch (mode) {
                case 0: {
                    int textWidth = renderer.stringWidth(text);
                    // In single-line mode the loop distance is the text width plus three spaces,
                    // which is the gap before the repeated copy.
                    scrollDistance = textWidth + (renderer.charWidth(' ') * 3);
                    scrolling = width < textWidth;
                    lineEnds = null;
                    break;
                }
                default: {
                    int lineHeight = renderer.lineHeight();
                    lineEnds = renderer.wrapLines(text, width);
                    // Wrapped text loops over its lines plus two empty lines, and it scrolls only
                    // when all its lines together are taller than the widget.
                    scrollDistance = lineHeight * (lineEnds.length + 2);
                    scrolling = (lineHeight * lineEnds.length) > height;
                    break;
                }
            }

            ScrollManager container = getContainer();
            if (container != null) {
                if (scrolling) {
                    container.register(this);
                } else {
                    container.unregister(this);
                }
            }
        }

        super.validate();
    }

    public final void resetScroll() {
        startTime = 0L;
    }

    public final void paint(Graphics g) {
        paintScrolled(g, 0, 0, index);
    }

    public final void paintAt(Graphics g, int x, int y, int width, int height, int align) {
        setSize(width, height);
        borderWidth = x;
        this.x = x;
        borderHeight = y;
        this.y = y;
        index = 0;
        paintScrolled(g, x, y, align);
    }

    private void paintScrolled(Graphics g, int x, int y, int align) {
        if (text == null || width <= 0) {
            return;
        }

        if (isDirty()) {
            validate();
        }

        int scroll = 0;
        if (scrolling) {
            long now = System.currentTimeMillis();
            if (startTime == 0L) {
                startTime = now;
            }
            long elapsed = now - startTime;
            if (elapsed > 1000L) {
                int speed;
                int size;
                switch (mode) {
                    case 0:
                        speed = 100;
                        size = renderer.charWidth('n');
                        break;
                    default:
                        speed = 50;
                        size = renderer.lineHeight();
                        break;
                }

                // After a one-second hold the text moves 100 'n' widths or 50 lines per minute.
                // For example, with 'n' 6 px wide, 2000 ms after start gives (2000-1000)*600/60000
                // = 10 px. Passing scrollDistance restarts the cycle with a new hold.
                scroll = (int) ((elapsed - 1000L) * (speed * size) / 60000L);
                if (scroll > scrollDistance) {
                    scroll = 0;
                    startTime = now;
                }
            }
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The caller's clip is saved first and restored at the end, so drawing stays inside the
        // widget without changing the caller's clip.
        g.clipRect(x, y, width, height);

        switch (mode) {
            case 0: {
                if (scrolling) {
                    int drawX = x - scroll;
                    renderer.drawString(g, text, drawX, y);
                    // A second copy one scrollDistance further right fills the gap as the first
                    // copy slides out, so the loop looks continuous.
                    renderer.drawString(g, text, drawX + scrollDistance, y);
                } else {
                    // The text fits the width here, so drawTruncated only applies the alignment.
                    renderer.drawTruncated(g, text, x, y, width, align);
                }
                break;
            }
            default: {
                int drawY = y - (scroll - scrollOffset);
                renderer.drawWrapped(g, text, x, drawY, width, lineEnds, align);
                if (scrolling) {
                    renderer.drawWrapped(g, text, x, drawY + scrollDistance, width, lineEnds, align);
                }
                break;
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final String toString() {
        return super.toString();
    }

    public final int getCurrentY() {
        // In mode 0 a value of -1 is replaced by the cached line height; in mode 1 the stored
        // value is returned unchanged.
        if (currentY == -1 && mode == 0) {
            if (renderer == null) {
                renderer = TextRenderer.getInstance();
            }
            currentY = renderer.lineHeight();
        }
        return currentY;
    }

    public final int getCurrentX() {
        if (currentX == -1 && mode == 0) {
            if (renderer == null) {
                renderer = TextRenderer.getInstance();
            }
            currentX = renderer.stringWidth(text);
        }
        return currentX;
    }
}
