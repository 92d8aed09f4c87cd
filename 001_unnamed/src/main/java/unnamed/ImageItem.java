/*
 * Widget that draws a lazily loaded image centred in its bounds and reports the image's size as
 * its preferred size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Widget {

    public ImageItem(final LazyImage image) {
        this.imageSource = image;
    }

    private Image getImage() {
        if(imageSource != null) {
            return imageSource.getImage();
        }
        return null;
    }

    public int getCurrentX() {
        // -1 marks an uncomputed size. The first call caches the image width, or 0 if no image is
        // available yet, and later calls return the cached value.
        if(currentX == -1) {
            currentX = (getImage() != null) ? getImage().getWidth() : 0;
        }
        return currentX;
    }

    public int getCurrentY() {
        if(currentY == -1) {
            currentY = (getImage() != null) ? getImage().getHeight() : 0;
        }
        return currentY;
    }

    public void paint(final Graphics g) {
        if(getImage() != null) {
            final int clipX = g.getClipX();
            final int clipY = g.getClipY();
            final int clipW = g.getClipWidth();
            final int clipH = g.getClipHeight();
            // Clips to the widget's own bounds so a larger image cannot draw outside it; the
            // caller's clip is restored afterwards.
            g.setClip(0, 0, width, height);
            g.drawImage(getImage(), width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public LazyImage imageSource;

}
