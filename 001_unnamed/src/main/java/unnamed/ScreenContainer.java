/*
 * Widget2 that holds at most one ScrollManager child. It forwards painting, keys, show and hide to
 * that child, and passes region repaints on to the host listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenContainer extends Widget2
{
    private ContainerListener host;
    private ScrollManager child;

    public ScreenContainer(ContainerListener host)
    {
        this.host = host;
    }

    public final void paint(Graphics g)
    {
        if(child != null)
        {
            child.paint(g);
        }
    }

    /**
     * The region reaches the host as an onResize call with the same rectangle.
     */
    public final void repaintRegion(int x, int y, int width, int height)
    {
        host.onResize(x, y, width, height);
    }

    /**
     * Anything other than a ScrollManager, null included, is ignored. The old child is detached
     * before the new one is attached, so only one child ever points back here.
     */
    public final void setChild(Widget widget)
    {
        if(widget instanceof ScrollManager)
        {
            if(child != null)
            {
                child.setParent((Widget2) null);
            }

            child = (ScrollManager) widget;
            if(child != null)
            {
                child.setParent(this);
            }
        }
    }

    /**
     * Does not check for null, so a child must be set before keys arrive.
     */
    public final boolean handleKey(int key)
    {
        return child.handleKey(key);
    }

    public final void onHide()
    {
        if(child != null)
        {
            child.onHide();
        }
    }

    public final void onShow()
    {
        if(child != null)
        {
            child.onShow();
        }
    }
}
