package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scroll bar beside the list it holds (VP): the thumb's place and length are the list's
 * progress and page width, in percent of the height.
 */
public final class ScrWidget extends GridPanel
{
    public final boolean paintChildren(Graphics g, boolean force)
    {
        boolean painted = super.paintChildren(g, force);
        Selectable item = getSelectedItem(false);
        ScrollList list = item instanceof ScrollList ? (ScrollList) item : null;
        if ((painted || force) && null != list && list.getPageWidth() < 100)
        {
            g.setColor(0x666666);
            g.fillRect(x + offsetX + width - 5, y + offsetY, 5, height);
            g.setColor(0xCCCCCC);
            g.fillRect(x + offsetX + width - 4, y + offsetY + height * list.getProgressPercent() / 100, 3, height * list.getPageWidth() / 100);
        }
        return painted;
    }
}
