/*
 * A wheel entry for CarouselMenu, which places it with setPosition and draws it with paintIcon,
 * passing true only inside the selection band.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconItem extends BaseItem {
  private String imageName;
  private String dimImageName;

  /**
   * The first name is the primary image; any later one is the alternate drawn when dimmed.
   */
  public final void setImageName(String ref) {
    if (null == imageName) {
      imageName = ref;
    } else {
      dimImageName = ref;
    }
  }

  /**
   * These are absolute coordinates; paintIcon draws at them without adding offsetX or offsetY.
   */
  public final void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public final boolean setSelected(boolean on) {
    return super.setSelected(on);
  }

  /**
   * A true dim draws the alternate image. Without a primary image, the area is filled with backgroundColor
   * instead.
   */
  public final boolean paintIcon(Graphics g, boolean dim) {
    if (null != imageName) {
      Image img = loadImage(dim ? dimImageName : imageName);
      if (null != img)
        g.drawImage(img, this.x, this.y, Graphics.TOP | Graphics.LEFT);
    } else {
      g.setColor(backgroundColor);
      g.fillRect(this.x, this.y, this.width, this.height);
    }

    dirty = false;
    return true;
  }
}
