package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A named text style. The names give the colour (white, yellow, gray, darkgray, black), the
 * weight (bold) and the size (small, large, huge); the text is drawn with the device's system
 * font in that style.
 */
public final class Font
{
    public int height;
    public int scrollStep;
    private int color;
    private javax.microedition.lcdui.Font face;

    private Font(int color, javax.microedition.lcdui.Font face)
    {
        this.color = color;
        this.face = face;
        height = face.getHeight();
        scrollStep = height;
    }

    public static Font load(String name)
    {
        int color = 0xFFFFFF;
        if (name.endsWith("yellow"))
            color = 0xFFFF00;
        else if (name.endsWith("darkgray"))
            color = 0x555555;
        else if (name.endsWith("gray"))
            color = 0x999999;
        else if (name.endsWith("black"))
            color = 0x000000;

        int style = javax.microedition.lcdui.Font.STYLE_PLAIN;
        if (name.startsWith("bold") || name.startsWith("huge"))
            style = javax.microedition.lcdui.Font.STYLE_BOLD;
        int size = javax.microedition.lcdui.Font.SIZE_MEDIUM;
        if (name.startsWith("small"))
            size = javax.microedition.lcdui.Font.SIZE_SMALL;
        else if (name.startsWith("large") || name.startsWith("huge"))
            size = javax.microedition.lcdui.Font.SIZE_LARGE;

        return new Font(color, javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, style, size));
    }

    /**
     * HCENTER and RIGHT move the text left by half or all of its width, VCENTER and BOTTOM move it
     * up by half or all of the height; other anchors draw from the top-left corner. The caller's
     * colour and font are kept.
     */
    public final void drawString(Graphics g, String text, int x, int y, int anchor)
    {
        if (null == text)
            return;
        if ((anchor & Graphics.HCENTER) != 0)
            x -= stringWidth(text) / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= stringWidth(text);
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= height;
        else if ((anchor & Graphics.VCENTER) != 0)
            y -= height / 2;

        int oldColor = g.getColor();
        javax.microedition.lcdui.Font oldFace = g.getFont();
        g.setColor(color);
        g.setFont(face);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        g.setColor(oldColor);
        g.setFont(oldFace);
    }

    public final int stringWidth(String text)
    {
        return null == text ? 0 : face.stringWidth(text);
    }

    /**
     * Positive when the text is wider than width, by that many pixels.
     */
    public final int remainingWidth(String text, int width)
    {
        return stringWidth(text) - width;
    }

    /**
     * Text that fits is returned unchanged. Otherwise characters are dropped from the end until the
     * rest and a marker fit: " " for texts of up to 8 characters, "..." for longer ones.
     */
    public final String truncate(String text, int maxWidth)
    {
        if (stringWidth(text) <= maxWidth)
            return text;
        String marker = text.length() <= 8 ? " " : "...";
        int end = text.length();
        while (end > 0 && face.substringWidth(text, 0, end) + stringWidth(marker) > maxWidth)
            end--;
        return text.substring(0, end) + marker;
    }

    /**
     * A line that fits is returned unchanged; otherwise the longest prefix that fits, without
     * trailing spaces, with one space appended.
     */
    public final String wrap(String line, int maxWidth)
    {
        if (stringWidth(line) <= maxWidth)
            return line;
        int end = line.length();
        while (end > 0 && face.substringWidth(line, 0, end) > maxWidth)
            end--;
        while (end > 0 && line.charAt(end - 1) == ' ')
            end--;
        return line.substring(0, end) + " ";
    }
}
