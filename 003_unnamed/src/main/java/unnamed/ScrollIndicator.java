/*
 * Paints a FocusGrid as its parent does. When dirty or forced, and the focused child's getMaxValue
 * is under 100, it adds a 5-pixel track at the right edge and a thumb placed and sized by getValue
 * and getMaxValue as percentages of height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollIndicator extends FocusGrid
{
	public final boolean canAccept(int action)
	{
		boolean accepted = super.canAccept(action);
		return accepted;
	}

	public final void paintSelf(Graphics g)
	{
	}

	public final boolean paint(Graphics g, boolean force)
	{
		boolean repainted = super.paint(g, force);
		if ((dirtyFlag) || (force))
		{
			if (getFocusedChild(false).getMaxValue() < 100)
			{
				paintFill(g, x + offsetX + width - 5, y + offsetY, 5, height);
				// E.g. height 200, value 30 and max 50 give a thumb 60 pixels down and 100 tall.
				int y1 = y + (height * getFocusedChild(false).getValue() / 100) + offsetY;
				int h = height * getFocusedChild(false).getMaxValue() / 100;
				// A non-negative foregroundColor is used as the thumb colour.
				if (foregroundColor >= 0)
					g.setColor(foregroundColor);
				else
					g.setColor(0xcccccc);
				g.fillRect(x + offsetX + width - 4, y1, 3, h);
			}
			paintBorder(g);
		}
		dirtyFlag = false;
		return repainted;
	}
}
