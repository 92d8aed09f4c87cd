package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A text box: the message is wrapped at spaces and line breaks to the width, UP and DOWN scroll it
 * a line at a time, and a bar on the right shows where when it does not fit.
 */
public final class MessageWidget extends GridPanel
{
    private String message = "";
    private Vector lines = null;
    private int scrollOffset = 0;
    private Font font = MainCanvas.whiteFont;

    public final void setMessage(String text)
    {
        message = text;
        lines = null;
        scrollOffset = 0;
        requestRepaint(true);
    }

    public final void setAttribute(String key, String val)
    {
        if (key.equals("TX"))
            setMessage(val);
        else if (key.equals("FNTNM") && null != MainCanvas.getStyleByName(val))
            font = MainCanvas.getStyleByName(val);
        else
            super.setAttribute(key, val);
    }

    /**
     * Each line takes whole words while they fit in the width less padding and bar; a word wider
     * than that is cut.
     */
    private void wrap()
    {
        lines = new Vector();
        int maxWidth = width - 2 * padding - 4;
        int start = 0;
        while (start <= message.length())
        {
            int end = message.indexOf('\n', start);
            String paragraph = message.substring(start, end < 0 ? message.length() : end);
            do
            {
                int cut = paragraph.length();
                while (font.stringWidth(paragraph.substring(0, cut)) > maxWidth && cut > 1)
                {
                    int space = paragraph.lastIndexOf(' ', cut - 1);
                    cut = space > 0 ? space : cut - 1;
                }
                lines.addElement(paragraph.substring(0, cut));
                paragraph = paragraph.substring(cut).trim();
            }
            while (paragraph.length() > 0);
            if (end < 0)
                break;
            start = end + 1;
        }
    }

    private int visibleLines()
    {
        return (height - 2 * padding) / font.height;
    }

    public final void paint(Graphics g)
    {
        if (null == lines)
            wrap();
        int left = x + offsetX;
        int top = y + offsetY;
        if (backgroundColor >= 0)
        {
            g.setColor(backgroundColor);
            g.fillRect(left, top, width, height);
        }
        for (int i = scrollOffset; i < lines.size() && i < scrollOffset + visibleLines(); i++)
            font.drawString(g, (String) lines.elementAt(i), left + padding, top + padding + (i - scrollOffset) * font.height, Graphics.TOP | Graphics.LEFT);
        if (lines.size() > visibleLines())
        {
            g.setColor(0x666666);
            g.fillRect(left + width - 4, top, 4, height);
            g.setColor(0xCCCCCC);
            g.fillRect(left + width - 4, top + height * scrollOffset / lines.size(), 4, height * visibleLines() / lines.size());
        }
        dirty = false;
    }

    /**
     * UP and DOWN scroll while there is more to see; other keys go to the grid.
     */
    public final boolean handleKey(int keyCode)
    {
        int action = MainCanvas.toGameAction(keyCode);
        if (Canvas.UP == action && scrollOffset > 0)
            scrollOffset--;
        else if (Canvas.DOWN == action && null != lines && scrollOffset + visibleLines() < lines.size())
            scrollOffset++;
        else
            return super.handleKey(keyCode);
        requestRepaint(false);
        return true;
    }

    /**
     * Tall enough for every line.
     */
    public final void computeHeight()
    {
        wrap();
        height = lines.size() * font.height + 2 * padding;
    }
}
