package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The live status line of a refreshing page: its text, and "Updating..." while a refresh is on
 * its way. When the connection fails, MainCanvas goes back and clicks it, which opens its page
 * (UR) again.
 */
public final class TrackerWidget extends BaseItem
{
    public boolean updating = false;

    public final void refresh()
    {
        updating = true;
        requestRepaint(true);
    }

    public final void finish()
    {
        updating = false;
        requestRepaint(true);
    }

    public final void click()
    {
        onKeyUp(0);
    }

    public final void paint(Graphics g)
    {
        if (backgroundColor >= 0)
        {
            g.setColor(backgroundColor);
            g.fillRect(x + offsetX, y + offsetY, width, height);
        }
        (updating ? MainCanvas.yellowFont : MainCanvas.whiteFont).drawString(g, updating ? "Updating..." : label, x + offsetX + padding, y + offsetY + height / 2, Graphics.LEFT | Graphics.VCENTER);
        dirty = false;
    }
}
