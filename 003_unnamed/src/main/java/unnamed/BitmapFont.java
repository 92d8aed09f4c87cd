/*
 * Draws text from one strip image, using a metrics resource that gives each character's position
 * and width in that strip. loadFont reads "/name.png", then the private constructor reads
 * "/name.mfd" into charMetrics. Each glyph is cut out with drawRegion and the pen moves on by the
 * glyph's width plus one pixel. Every width method uses that same rule, so measured widths match
 * drawn text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    public Image image;
    /**
     * Line height, equal to the image height; it is also the distance moved for a BOTTOM anchor.
     */
    public int height;
    /**
     * Row i holds {x offset in the strip, width} for character 32 + i. It stays null when the
     * metrics could not be read.
     */
    public int[][] charMetrics;

    public BitmapFont()
    {
    }

    private BitmapFont(Image image, String fontName)
    {
        this.image = image;
        height = this.image.getHeight();

        String metricsFileString = null;
        byte[] metricsBytes = null;
        DataInputStream is = null;
        int bytesRead = 0;

        try
        {
            is = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/").append(fontName).append(".mfd").toString()));
            metricsBytes = new byte[32];
            bytesRead = is.read(metricsBytes);

            StringBuffer buffer = new StringBuffer();
            while (bytesRead != -1)
            {
                buffer.append(new String(metricsBytes, 0, bytesRead));
                bytesRead = is.read(metricsBytes);
            }
            is.close();
            metricsFileString = buffer.toString();
        }
        catch (Exception e)
        {
            // A failed read, including a resource that is not found, leaves metricsFileString
            // null, so charMetrics is never created.
            System.out.println("Exception!");
            e.printStackTrace();
        }

        if (metricsFileString != null)
        {
            charMetrics = new int[224][2];
            parseMetricsFile(metricsFileString);
        }
    }

    /**
     * Splits the text at each '|' and passes every piece, with its running index, to parseGlyph.
     * Text after the last '|' is not parsed. Example: "0,5|5,6|" gives ' ' x 0 and width 5, and
     * '!' x 5 and width 6.
     */
    private void parseMetricsFile(String metricsFileString)
    {
        String rembuf = null;
        int index = 0;
        int endIndex = 0;

        for (int i = 0; endIndex < metricsFileString.length() && (endIndex = metricsFileString.indexOf("|", index)) != -1; i++)
        {
            rembuf = metricsFileString.substring(index, endIndex);
            parseGlyph(rembuf, i);
            index = endIndex + 1;
        }
    }

    /**
     * Parses one "x,width" entry into row i. A missing comma or a non-numeric field throws, and
     * the catch returns. A bad entry therefore stays at zero, or keeps only its x value when just
     * the width fails.
     */
    private void parseGlyph(String glyphString, int i)
    {
        try
        {
            String data = null;

            int commaIndex = glyphString.indexOf(",");
            data = glyphString.substring(0, commaIndex);
            if (i < 255)
            {
                charMetrics[i][0] = Integer.parseInt(data.trim());
            }

            data = glyphString.substring(commaIndex + 1, glyphString.length());
            if (i < 255)
            {
                charMetrics[i][1] = Integer.parseInt(data.trim());
            }
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Returns null when the PNG cannot be loaded. If only the metrics fail, it returns a font
     * whose charMetrics is null.
     */
    public static BitmapFont loadFont(String fontName)
    {
        Image image = null;
        try
        {
            image = Image.createImage(new StringBuffer().append("/").append(fontName).append(".png").toString());

        }
        catch (IOException e)
        {
            System.out.println(new StringBuffer().append(fontName).append(".png").toString());
            e.printStackTrace();
            return null;
        }

        BitmapFont font = null;
        if (image != null)
        {
            font = new BitmapFont(image, fontName);
        }
        return font;
    }

    /**
     * Draws only when toX >= left and, if clipWidth is positive, when toX <= clipWidth. The glyph
     * is placed at its top-left corner.
     */
    private void drawGlyph(Graphics g, char c, int toX, int toY, int left, int clipWidth)
    {
        if (toX >= left)
        {
            if (toX <= clipWidth || clipWidth <= 0)
            {
                g.drawRegion(image,
                             glyphX(c), 0, charWidth(c), image.getHeight(), 0, toX, toY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws top-left from toX and ignores anchor. Any exception, such as reading past the array,
     * ends drawing silently.
     */
    public final void drawChars(Graphics g, char[] chars, int offset, int length, int toX, int toY, int anchor)
    {
        try
        {
            int tempX = 0;
            tempX = toX;

            for (int i = 0; i < length; i++)
            {
                drawGlyph(g, chars[i + offset], tempX, toY, 0, 0);
                tempX += charWidth(chars[i + offset]) + 1;
            }
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    public final void drawString(Graphics g, String text, int toX, int toY, int anchor)
    {
        drawStringAligned(g, text, toX, toY, anchor, 0, 0);
    }

    /**
     * Moves the start point before drawing. HCENTER moves left by half the string width and RIGHT
     * by all of it. BOTTOM moves up by height and VCENTER by half of it. Example: a 30-pixel
     * string with HCENTER at x 100 starts at 85.
     */
    private void drawStringAligned(Graphics g, String text, int toX, int toY, int anchor, int left, int clipWidth)
    {
        if (null == text)
        {
            return;
        }

        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
        {
            toX -= stringWidth(text) / 2;
        }
        else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
        {
            toX -= stringWidth(text);
        }

        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
        {
            toY -= height;
        }
        else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
        {
            toY -= height / 2;
        }

        int vertices = toX;
        for (int i = 0; i < text.length(); i++)
        {
            drawGlyph(g, text.charAt(i), vertices, toY, left, clipWidth);
            vertices += charWidth(text.charAt(i)) + 1;
        }
    }

    /**
     * Codes outside 32..255 have width 0. When charMetrics is null, the exception is logged and
     * the width is 0.
     */
    private int charWidth(char charValue)
    {
        try
        {
            if (charValue >= 32 && charValue <= 255)
            {
                return charMetrics[charValue - 32][1];
            }
            else
            {
                return 0;
            }
        }
        catch (NullPointerException e)
        {
            System.out.println(new StringBuffer().append("Character: ").append(charValue).append(" ").append((int) charValue).toString());
            e.printStackTrace();
        }
        return 0;
    }

    private int glyphX(char charValue)
    {
        if (charValue >= 32 && charValue <= 255)
        {
            return charMetrics[charValue - 32][0];
        }
        else
        {
            return 0;
        }
    }

    /**
     * Adds width plus one pixel for each char in [startIndex, startIndex + len); null text gives
     * 0. Example: glyph widths 5 and 6 give 13.
     */
    public final int stringWidthRange(String text, int startIndex, int len)
    {
        int ld = 0;
        if (text != null)
        {
            for (int i = startIndex; i < startIndex + len; i++)
            {
                ld += charWidth(text.charAt(i)) + 1;
            }
        }
        return ld;
    }

    private int stringWidthFrom(String text, int startIndex)
    {
        if (text != null)
        {
            return stringWidthRange(text, startIndex, text.length() - startIndex);
        }
        else
        {
            return 0;
        }
    }

    public final int stringWidth(String text)
    {
        return stringWidthFrom(text, 0);
    }

    /**
     * Gives the pixels by which text exceeds width; zero or less means it fits. Example: an
     * 80-pixel text against width 60 gives 20.
     */
    public final int remainingWidth(String text, int width)
    {
        return stringWidthFrom(text, 0) - width;
    }

    /**
     * Returns text unchanged if it fits. Otherwise the suffix is " " for texts of up to 8 chars
     * and "..." for longer ones. Chars are dropped from the end until prefix plus suffix fits,
     * leaving only the suffix if none fit. Example: 6-pixel steps, "..." measuring 9 and maxWidth
     * 40: 6i + 9 <= 40 first holds at i = 5.
     */
    public final String truncate(String text, int maxWidth)
    {
        if (stringWidthFrom(text, 0) <= maxWidth)
        {
            return text;
        }

        String elipsis = null;
        int available = 0;
        int i = 0;

        if ((available = text.length()) <= 8)
        {
            elipsis = " ";

            int spaceWidth = stringWidth(elipsis);

            for (i = available; i > 0 && stringWidthRange(text, 0, i) + spaceWidth > maxWidth; --i)
            {
                ;
            }

            available = i;
            return new StringBuffer().append(text.substring(0, available)).append(elipsis).toString();
        }
        else
        {
            elipsis = "...";

            int elipsisWidth = stringWidth(elipsis);

            for (i = available; i > 0 && stringWidthRange(text, 0, i) + elipsisWidth > maxWidth; --i)
            {
                ;
            }

            available = i;
            return new StringBuffer().append(text.substring(0, available)).append(elipsis).toString();
        }
    }

    /**
     * Cuts the line to its longest prefix within maxWidth, drops trailing spaces from that prefix
     * and appends one space. A line that already fits is returned as it is.
     */
    public final String wrapLine(String line, int maxWidth)
    {
        if (stringWidth(line) <= maxWidth)
        {
            return line;
        }

        int available = 0;
        int i = 0;

        available = line.length();

        for (i = available; i > 0 && stringWidthRange(line, 0, i) > maxWidth; --i)
        {
            ;
        }

        while (i > 0 && line.charAt(i - 1) == ' ')
        {
            --i;
        }

        available = i;
        return new StringBuffer().append(line.substring(0, available)).append(" ").toString();
    }
}
