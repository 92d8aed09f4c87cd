package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The app's fonts by name. No font files ship with the app, so each name is drawn with an lcdui
 * system font: "genetica_10" small plain, any other name medium bold. Like a bitmap font, each
 * draws in its own colour (white, or the tint it was loaded with), whatever colour the Graphics
 * has.
 */
public final class TextRenderer
{
    public int height;
    private Font font;
    private int color;

    private TextRenderer(String name, int color)
    {
        if ("genetica_10".equals(name))
        {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        else
        {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        this.color = color;
        height = font.getHeight();
    }

    public static TextRenderer load(String name)
    {
        return new TextRenderer(name, 0xFFFFFF);
    }

    public static TextRenderer loadTinted(String name, int rgb)
    {
        return new TextRenderer(name, rgb);
    }

    public final int textWidth(String s)
    {
        return font.stringWidth(s);
    }

    /** Width of the characters from begin up to end; max is the room the caller has left. */
    public final int substringWidth(String s, int begin, int end, int max)
    {
        return font.substringWidth(s, begin, end - begin);
    }

    public final void drawText(Graphics g, String s, int x, int y, int anchor)
    {
        drawSubstring(g, s, 0, s.length(), x, y, anchor);
    }

    public final void drawSubstring(Graphics g, String s, int offset, int length, int x, int y, int anchor)
    {
        int oldColor = g.getColor();
        Font oldFont = g.getFont();
        g.setFont(font);
        g.setColor(color);
        g.drawSubstring(s, offset, length, x, y, anchor);
        g.setColor(oldColor);
        g.setFont(oldFont);
    }
}
