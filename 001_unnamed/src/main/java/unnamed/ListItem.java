package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item within a list.
 */
public final class ListItem extends Widget2 {
  public LazyImage defaultImage;
  public LazyImage focusImage;
  public Widget content;
  public Object tag;
  public int marginLeft, marginRight;
  public int marginTop, marginBottom;

  /**
   * content must be non-null because setParent is called on it. The focus image starts out as the
   * default image.
   */
  private ListItem(LazyImage defaultImage, Widget content, Object tag) {
    this.defaultImage = defaultImage;
    this.focusImage = defaultImage;
    this.content = content;
    this.tag = tag;
    this.marginLeft = 0;
    this.marginRight = 0;
    this.marginTop = 0;
    this.marginBottom = 0;
    this.content.setParent(this);
  }

  /**
   * The text doubles as the tag passed to onItemAction. Wrapping is turned off, so the text stays
   * on one line.
   */
  public ListItem(LazyImage image, String text, TextRenderer renderer) {
    this(image, new ScrollingText(text, renderer), text);
    ((ScrollingText) content).setWrapping(false);
  }

  public final void setMargins(int left, int top, int right, int bottom) {
    this.marginLeft = left;
    this.marginRight = right;
    this.marginTop = top;
    this.marginBottom = bottom;
    invalidate();
  }

  public final void setFocusImage(LazyImage image) {
    this.focusImage = image;
    if (selected) {
      repaint();
    }
  }

  /**
   * -1 means not yet computed. The result caches the wider of the two images, for example focus 40
   * and default 32 give 40. It is 0 when neither image is set.
   */
  public final int getCurrentX() {
    if (currentX == -1) {
      int focusX = -1, defaultX = -1;
      if (this.focusImage != null)
        focusX = this.focusImage.getWidth();
      if (this.defaultImage != null)
        defaultX = this.defaultImage.getWidth();
      // Use the larger of the two image widths
      currentX = (focusX < defaultX) ? defaultX : focusX;
      if (currentX == -1)
        currentX = 0;
    }
    return currentX;
  }

  public final int getCurrentY() {
    if (currentY == -1) {
      int focusY = -1, defaultY = -1;
      if (this.focusImage != null)
        focusY = this.focusImage.getHeight();
      if (this.defaultImage != null)
        defaultY = this.defaultImage.getHeight();
      currentY = (focusY < defaultY) ? defaultY : focusY;
      if (currentY == -1)
        currentY = 0;
    }
    return currentY;
  }

  /**
   * Only '+' fires the action, and only with a style set. Returning true consumes the key.
   */
  public final boolean handleKey(int code) {
    if ((style != null) && (code == '+')) {
      this.fireAction();
      return true;
    }
    return false;
  }

  private void fireAction() {
    if (style != null)
      style.onItemAction(this, tag);
  }

  private Image currentImage() {
    if ((focusImage != null) && selected)
      return this.focusImage.getImage();
    if (defaultImage != null)
      return this.defaultImage.getImage();
    return null;
  }

  public final void paint(Graphics g) {
    // The incoming clip is saved and restored at the end. Without that, the narrowed clip would
    // leak into later painting.
    final int clipX = g.getClipX();
    final int clipY = g.getClipY();
    final int clipWidth = g.getClipWidth();
    final int clipHeight = g.getClipHeight();
    super.paint(g);
    g.clipRect(0, 0, this.width, this.height);
    Image image = currentImage();
    if (image != null) {
      g.drawImage(image, this.width / 2, this.height / 2, Graphics.VCENTER | Graphics.HCENTER);
    }
    if (content != null) {
      int cw = this.width - (this.marginLeft + this.marginRight);
      int ch = this.height - (this.marginTop + this.marginBottom);
      g.clipRect(this.marginLeft, this.marginTop, cw, ch);
      if (content.isDirty())
        content.validate();
      // The content is offset by its border size, and the offset is undone after it paints.
      int dx = content.borderWidth;
      int dy = content.borderHeight;
      g.translate(dx, dy);
      content.paint(g);
      g.translate(-dx, -dy);
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public final boolean isFocusable() {
    return true;
  }

  /**
   * A repaint is needed only when a focus image exists. Otherwise the drawn image does not change
   * with selection.
   */
  public final void setSelected(boolean value) {
    super.setSelected(value);
    if (focusImage != null) {
      repaint();
    }
  }

  /**
   * The content is centred inside the margins. For example, width 100, margins 10 and 10, and
   * preferred width 60 give dx = 10 + (80 - 60) / 2 = 20.
   */
  public final void onHide2() {
    int avaW = this.width - (this.marginLeft + this.marginRight);
    int avaH = this.height - (this.marginTop + this.marginBottom);
    int dx = this.marginLeft;
    int dy = this.marginTop;
    // Center the content within the margins using its preferred size
    int ww = this.content.getCurrentX();
    int wh = this.content.getCurrentY();
    if (ww == -1 || ww > avaW) // no preferred size or too large, so use all available
      ww = avaW;
    else
      // center
      dx += (avaW - ww) / 2;
    if (wh == -1 || wh > avaH) // no preferred size or too large, so use all available
      wh = avaH;
    else
      // center
      dy += (avaH - wh) / 2;
    placeAt(this.content, dx, dy, ww, wh);
  }

  public final void onHide() {
    this.content.onHide();
  }

  public final void onShow() {
    this.content.onShow();
  }

}
