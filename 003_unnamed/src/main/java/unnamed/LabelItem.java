/*
 * Draws a text label with optional drop shadows; fonts come from "FNTNM" commands, the shadow
 * shift from "SO", and other commands go to the superclass. paintSelf runs layoutText while
 * layoutDirty is false and keeps a copy of the background behind overflowing selectable text. It
 * aligns by the Graphics anchor bits in stateFlags and draws the shadow font first, at the shadow
 * offset, with the main font on top. Selected, focused or scrolling labels draw name from scrollX
 * under a clip; others draw displayText.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile that slides the label text if too long.
 *
 */
public final class LabelItem extends ScrollableItem
{
    private BitmapFont shadowFont;
    private BitmapFont selectedShadowFont;
    /**
     * Shadow shift in pixels from the main text, set by "SO x,y".
     */
    private int shadowOffsetX = 1;
    private int shadowOffsetY = 1;

    /**
     * FNTNM fills the first empty slot in the order shadowFont, selectedShadowFont, primaryFont,
     * secondaryFont. A name for which fontFor returns null takes no slot, and a fifth font is
     * ignored. Every FNTNM sets layoutDirty false, so the next paint runs layoutText.
     */
    public final void handleCommand(String command, String args)
    {
        if (command.equals("FNTNM"))
        {
            BitmapFont font = BaseCanvas.instance.fontFor(args);
            layoutDirty = false;
            if (null != font)
            {
                if (null == shadowFont)
                {
                    shadowFont = font;
                }
                else if (null == selectedShadowFont)
                {
                    selectedShadowFont = font;
                }
                else if (null == primaryFont)
                {
                    primaryFont = font;
                }
                else if (null == secondaryFont)
                {
                    secondaryFont = font;
                }
            }
        }
        else if (command.equals("SO"))
        {
            int offset;
            // Arguments without a comma are ignored. "2,3" sets offsets 2 and 3, and a non-numeric
            // part throws NumberFormatException.
            if ((offset = args.indexOf(',')) >= 0)
            {
                shadowOffsetX = Integer.parseInt(args.substring(0, offset));
                shadowOffsetY = Integer.parseInt(args.substring(offset + 1));
            }
        }
        else
        {
            super.handleCommand(command, args);
        }
    }

    /**
     * Clearing all four slots lets a new FNTNM sequence fill them again from shadowFont.
     */
    public final void resetFonts()
    {
        primaryFont = null;
        secondaryFont = null;
        shadowFont = null;
        selectedShadowFont = null;
    }

    public final void paintSelf(Graphics g)
    {
        if (!layoutDirty)
        {
            layoutText();
        }

        // A label that is not selectable restarts its scroll from state 0 on every paint while
        // scrollEnabled is set. A selectable label with a background copies its screen area from
        // offscreenBuffer when Widget.anyRepaint is set, and otherwise paints that copy back. Both
        // steps are clamped to the buffer: at x -10 and width 50, the copy starts at 0 and is 40
        // wide.
        if (scrollWidth > 0)
        {
            if (!selectable)
            {
                if (scrollEnabled)
                {
                    scrollState = 0;
                    stepScroll();
                }
            }
            else if (hasBackground)
            {
                if (Widget.anyRepaint)
                {
                    Image bg;

                    if ((bg = BaseCanvas.instance.offscreenBuffer) != null)
                    {
                        if (((x + offsetX + width) > 0) &&
                            ((offsetX + x) < bg.getWidth()) &&
                            (((offsetY + y) + height) > 0) &&
                            ((offsetY + y) < bg.getHeight()))
                        {
                            scrollImage = Image.createImage(bg, Math.max(offsetX + x, 0), Math.max(offsetY + y, 0), Math.min((offsetX + x) + width, bg.getWidth()) - Math.max(offsetX + x, 0), Math.min((offsetY + y) + height, bg.getHeight()) - Math.max(offsetY + y, 0), 0);
                        }
                    }
                }
                else if (scrollImage != null)
                {
                    g.drawImage(scrollImage, Math.max(x + offsetX, 0), Math.max(y + offsetY, 0), Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        paintBackground(g);

        // Overflowing text that is selected or scrolling starts at the scroll position.
        int itemX, itemY;

        itemX = x + offsetX;
        itemY = y + offsetY;

        if ((selected || keepFocus || scrollEnabled) && scrollWidth > 0)
        {
            itemX = super.scrollX;
        }
        else
        {
            // Text that does not scroll is aligned within the tile.
            if ((stateFlags & Graphics.LEFT) > 0)
            {
                itemX += padding;
            }
            else if ((stateFlags & Graphics.HCENTER) > 0)
            {
                itemX += width / 2;
            }
            else if ((stateFlags & Graphics.RIGHT) > 0)
            {
                itemX += width - padding;
            }
        }

        // stateFlags is also the anchor given to drawString, so the point chosen here is the
        // text's left, centre or right edge and its top, centre or bottom. TOP and BOTTOM keep
        // padding from the edge.
        if ((stateFlags & Graphics.TOP) > 0)
        {
            itemY += padding;
        }
        else if ((stateFlags & Graphics.VCENTER) > 0)
        {
            itemY += height / 2;
        }
        else if ((stateFlags & Graphics.BOTTOM) > 0)
        {
            itemY += (height - padding);
        }

        BitmapFont p = null;
        BitmapFont s = null;

        // This branch draws the full name with selectedShadowFont and secondaryFont. While the
        // text overflows, it is clipped to the tile minus its left padding, and the earlier clip
        // is restored afterwards.
        if (selected && enabled || keepFocus || scrollEnabled)
        {
            int clipx = g.getClipX();
            int clipy = g.getClipY();
            int clipw = g.getClipWidth();
            int cliph = g.getClipHeight();

            if (scrollWidth > 0)
            {
                g.setClip(x + offsetX + padding, y + offsetY, width - padding, height);
            }

            if (name != null)
            {
                BitmapFont p2;
                int tx;
                int ty;
                int a;

                if (null != selectedShadowFont)
                {
                    s = selectedShadowFont;
                    p2 = s;
                    tx = itemX + shadowOffsetX;
                    ty = itemY + shadowOffsetY;
                    a = stateFlags;

                    p2.drawString(g, name, tx, ty, a);
                }

                // Without a fourth FNTNM font, BaseCanvas.yellowFont is used.
                p = null != secondaryFont ? secondaryFont : BaseCanvas.yellowFont;
                BitmapFont p1;
                String n;

                p1 = p;
                n = name;
                tx = itemX;
                ty = itemY;
                a = stateFlags;

                p1.drawString(g, n, tx, ty, a);
            }

            if (scrollWidth > 0)
            {
                g.setClip(clipx, clipy, clipw, cliph);
            }
        }
        else
        {
            // Other labels draw displayText with shadowFont and primaryFont, without a clip.
            if (name != null)
            {
                BitmapFont p2;
                String n;
                int tx;
                int ty;
                int a;

                if (null != shadowFont)
                {
                    p2 = shadowFont;
                    n = displayText;
                    tx = itemX + shadowOffsetX;
                    ty = itemY + shadowOffsetY;
                    a = stateFlags;

                    p2.drawString(g, n, tx, ty, a);
                }

                // Without a third FNTNM font, BaseCanvas.whiteFont is used.
                p = null != primaryFont ? primaryFont : BaseCanvas.whiteFont;

                p2 = p;
                n = displayText;
                tx = itemX;
                ty = itemY;
                a = stateFlags;

                p2.drawString(g, n, tx, ty, a);
            }
        }

        paintBorder(g);

        dirtyFlag = false;
    }
}
