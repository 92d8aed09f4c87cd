/*
 * setAttribute picks the draw mode ("IMMD") or switches the image ("NIID"), and paint fetches the
 * image by name on each call. In mode 0 with focus or selectable hover, the frame is fitted to the
 * drawn image; otherwise it surrounds the whole widget. Key handlers swallow keys while the widget
 * is not selectable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a named image. Mode 0 places one copy by its alignment flags and mode 2 tiles it. Other modes draw
 * no image, though the focus frame is still drawn.
 */
public final class ImageWidget extends BaseItem
{
    /**
     * Name handed to loadImage on every paint.
     */
    public String imageName;
    public int imageMode;

    /**
     * Sets the name without calling loadImage, unlike the "NIID" attribute.
     */
    public final void setImageName(String displayName)
    {
        imageName = displayName;
    }

    public final void setImageMode(int entryPos)
    {
        imageMode = entryPos;
    }

    public ImageWidget()
    {
        // With flags 0 no alignment bit matches, so the image anchors at the top-left corner. MIDP
        // treats anchor 0 as TOP | LEFT.
        flags = 0;
    }

    /**
     * "IMMD" goes through Integer.parseInt with no catch, so a non-numeric value throws; names not
     * handled here go to the superclass.
     */
    public final void setAttribute(String name, String value)
    {
        if (name.equals("IMMD"))
        {
            imageMode = Integer.parseInt(value);
        }
        else
        {
            if (name.equals("NIID"))
            {
                // Request the old and the new image from the loader
                loadImage(imageName);
                loadImage(value);
                imageName = value;

                loadImage(imageName);
            }
            else
            {
                super.setAttribute(name, value);
            }
        }
    }

    /**
     * An unselectable widget reports the key as handled, so it never reaches the base handler.
     */
    public final boolean onKeyDown(int code)
    {
        if (false == selectable)
        {
            return true;
        }

        return super.onKeyDown(code);
    }

    public final boolean onKeyUp(int code)
    {
        if (false == selectable)
        {
            return true;
        }

        return super.onKeyUp(code);
    }

    public final void paint(Graphics g)
    {
        // When the image cannot be loaded, the widget's bounds are filled with backgroundColor
        // instead.
        Image img = loadImage(imageName);
        int x = this.x + offsetX;
        int y = this.y + offsetY;

        // Focus ring
        int frameX = x;
        // The frame defaults to the widget's bounds and is narrowed to the image only in mode 0
        // when a frame will be drawn.
        int frameY = y;
        int frameW = width;
        int frameH = height;
        
        if (null == img)
        {
            g.setColor(backgroundColor);
            g.fillRect(x, y, width, height);
        }
        else
        {
            switch (imageMode)
            {
                case 0:
                    // Flags -1 skips alignment and draws at the top-left corner.
                    if (flags == -1)
                    {
                        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
                        
                        if ((true == focused) || ((true == isHovered()) && (true == selectable)))
                        {
                            frameX = x;
                            frameY = y;
                            frameW = img.getWidth();
                            frameH = img.getHeight();
                        }
                    }
                    else
                    {
                        // One horizontal and one vertical alignment bit are used, inset by gap
                        // from the edge or centred; e.g. width 100, gap 3 and RIGHT give an anchor
                        // 97 px in, with the image's right edge placed there.
                        int anchorX = this.x + offsetX;
                        int anchorY = this.y + offsetY;
        
                        if (0 < (flags & Graphics.LEFT))
                        {
                            anchorX += gap;
                        }
                        else if (0 < (flags & Graphics.HCENTER))
                        {
                            anchorX += width / 2;
                        }
                        else if (0 < (flags & Graphics.RIGHT))
                        {
                            anchorX += width - gap;
                        }
        
                        if (0 < (flags & Graphics.TOP))
                        {
                            anchorY += gap;
                        }
                        else if (0 < (flags & Graphics.VCENTER))
                        {
                            anchorY += height / 2;
                        }
                        else if (0 < (flags & Graphics.BOTTOM))
                        {
                            anchorY += height - gap;
                        }

                        g.drawImage(img, anchorX, anchorY, flags);
        
                        if ((true == focused) || ((true == isHovered()) && (true == selectable)))
                        {
                            frameX = anchorX;
                            frameY = anchorY;
            
                            // Turns the anchor back into the image's top-left corner; e.g. an
                            // HCENTER anchor at 150 with a 40 px image gives frameX 130.
                            if (0 != (flags & Graphics.HCENTER))
                            {
                                frameX -= img.getWidth() / 2;
                            }
                            else if (0 != (flags & Graphics.RIGHT))
                            {
                                frameX -= img.getWidth();
                            }
                            
                            if (0 != (flags & Graphics.VCENTER))
                            {
                                frameY -= img.getHeight() / 2;
                            }
                            else if (0 != (flags & Graphics.BOTTOM))
                            {
                                frameY -= img.getHeight();
                            }
                           
                            frameW = img.getWidth();
                            frameH = img.getHeight();
                        }
                    }
                    
                    break;

                case 2:

                    // Tiles from the top-left corner in image-sized steps; e.g. width 100 and a 30
                    // px image place copies at 0, 30, 60 and 90, the last running past the edge.
                    int imgW = img.getWidth();
                    int imgH = img.getHeight();
                    int maxX = x + width;
                    int maxY = y + height;

                    for (int i = y; i < maxY; i = i + imgH)
                    {
                        for (int j = x; j < maxX; j = j + imgW)
                        {
                            g.drawImage(img, j, i, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
                
        if ((true == focused) || ((true == isHovered()) && (true == selectable)))
        {
            // The frame is drawn one pixel outside the chosen rectangle.
            drawFrame(g, frameX - 1, frameY - 1, frameW + 1, frameH + 1);
        }

        dirty = false;
    }
}
