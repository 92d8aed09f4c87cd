package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in one of the phone's own fonts and one colour; the renderer used when no bitmap font is
 * set.
 */
public final class TextStyle extends TextRenderer {
    public Font font;
    public int color;

    public TextStyle() {
        this(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF);
    }

    public TextStyle(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    public final int charWidth(char ch) {
        return font.charWidth(ch);
    }

    public final int lineHeight() {
        return font.getHeight();
    }

    public final void drawRange(Graphics g, String text, int begin, int end, int x, int y) {
        g.setFont(font);
        g.setColor(color);
        g.drawSubstring(text, begin, end - begin, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
