package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows one item of a list between "<<" and ">>", an arrow only where there are more items.
 * TX gives "title|item|item..."; LEFT and RIGHT step through the items and send CMD L or R to the
 * widget whose id is the title, and CMD L or R from that widget steps this one along.
 */
public final class ArrowScrollText extends GridPanel
{
    private String title = "";
    private Vector items = new Vector();
    public int selectedIndex = 0;

    public final void setAttribute(String key, String value)
    {
        if (key.equals("TX"))
        {
            int bar = value.indexOf('|');
            title = value.substring(0, bar < 0 ? value.length() : bar).trim();
            while (bar >= 0)
            {
                int next = value.indexOf('|', bar + 1);
                items.addElement(value.substring(bar + 1, next < 0 ? value.length() : next));
                bar = next;
            }
        }
        else if (key.equals("CMD"))
        {
            move(value);
        }
        else
        {
            super.setAttribute(key, value);
        }
    }

    private void move(String direction)
    {
        if (direction.equals("R") && selectedIndex < items.size() - 1)
            selectedIndex++;
        else if (direction.equals("L") && selectedIndex > 0)
            selectedIndex--;
        requestRepaint(true);
    }

    public final boolean handleKey(int keyCode)
    {
        int action = MainCanvas.toGameAction(keyCode);
        String direction = Canvas.LEFT == action && selectedIndex > 0 ? "L" : Canvas.RIGHT == action && selectedIndex < items.size() - 1 ? "R" : null;
        if (null == direction)
            return super.handleKey(keyCode);
        move(direction);
        Widget target = find(title);
        if (null != target)
            target.setAttribute("CMD", direction);
        return true;
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        Font font = highlighted ? MainCanvas.yellowFont : MainCanvas.whiteFont;
        int middle = y + offsetY + height / 2;
        if (selectedIndex < items.size())
            font.drawString(g, (String) items.elementAt(selectedIndex), x + offsetX + width / 2, middle, Graphics.HCENTER | Graphics.VCENTER);
        if (selectedIndex > 0)
            font.drawString(g, "<<", x + offsetX + padding, middle, Graphics.LEFT | Graphics.VCENTER);
        if (selectedIndex < items.size() - 1)
            font.drawString(g, ">>", x + offsetX + width - padding, middle, Graphics.RIGHT | Graphics.VCENTER);
    }
}
