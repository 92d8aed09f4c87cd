package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextItem extends BaseItem {
  public String imageName;
  public String selectedImageName;
  public String text;
  public String sourceId = null;
  public String urlPrefix = "";
  public boolean pressed;

  public TextItem() {
    super.flags = Graphics.TOP | Graphics.LEFT;
    this.text = "";
    this.pressed = false;
  }

  /**
   * The repaint is forced only when deselecting.
   */
  public boolean setSelected(boolean on) {
    boolean isActive = super.setSelected(on);
    this.requestRepaint(on == false);
    return isActive;
  }

  public void setImageName(String imageName) {
    if (null == this.imageName)
      this.imageName = imageName;
    else
      this.selectedImageName = imageName;
  }

  /**
   * SURL takes the form "name|prefix". With no '|', the whole trimmed string is the name and the
   * prefix is empty. Example: "field|id=" gives sourceId "field" and urlPrefix "id=".
   */
  public void setAttribute(String propertyName, String data) {
    if (propertyName.equals("TX")) {
      this.text = data;
      return;
    }

    if (propertyName.equals("SURL")) {
      int pos = 0;
      if ((pos = data.indexOf("|")) == -1)
        pos = data.length();
      this.sourceId = data.substring(0, pos).trim();
      this.urlPrefix = pos < data.length() ? data.substring(pos + 1, data.length()) : "";
      return;
    }

    super.setAttribute(propertyName, data);
  }

  public boolean onKeyDown(int action) {
    this.pressed = true;
    this.requestRepaint(false);
    return true;
  }

  public boolean onKeyUp(int action) {
    this.pressed = false;

    // The prefix goes before the looked-up widget's value. Example: "id=" followed by "42" gives
    // "id=42".
    if (this.sourceId != null) {
      Widget w = Widget.find(this.sourceId);
      this.value = this.urlPrefix + w.getValue();
    }

    super.onKeyUp(action);
    this.requestRepaint(false);
    return true;
  }

  public void paint(Graphics g) {
    // Without an image, a box is filled and the text is centred in it. A negative colour means
    // unset: focus uses highlightColor only when it is set, otherwise backgroundColor, otherwise the
    // default grey.
    if (null ==  this.imageName) {
      int x = this.x + this.offsetX + this.width / 2;
      int y = this.y + this.offsetY + this.height / 2;
      g.setColor(0xcccccc);
      if (this.highlightColor >= 0 && true == this.focused)
        g.setColor(this.highlightColor);
      else if (this.backgroundColor >= 0) g.setColor(this.backgroundColor);

      if (this.cornerRadius > 0)
        g.fillRoundRect(this.x + this.offsetX, this.y + this.offsetY, this.width, this.height, this.cornerRadius, this.cornerRadius);
      else
        g.fillRect(this.x + this.offsetX, this.y + this.offsetY, this.width, this.height);

      MainCanvas.blackFont.drawString(g, this.text, x, y, 0x03);
    } else {
      Image img = null;
      // The pressed image is used only while the key is held and only when one was given.
      if (true == pressed && null != selectedImageName)
        img = loadImage(selectedImageName);
      else
        img = loadImage(imageName);

      if (null != img) {
        int x, y, t = 0;
        if (this.flags != -1) {
          x = this.x + this.offsetX;
          y = this.y + this.offsetY;

          // The bits match Graphics LEFT, HCENTER and RIGHT, then TOP, VCENTER and BOTTOM. Edge
          // anchors are padded by inset, and the same flags are passed to drawImage as the anchor.
          if (0 < (this.flags & 0x04))
            x += this.inset;
          else if (0 < (this.flags & 0x01))
            x += this.width / 2;
          else if (0 < (this.flags & 0x08))
            x += this.width - this.inset;

          if (0 < (this.flags & 0x10))
            y += this.inset;
          else if (0 < (this.flags & 0x02))
            y += this.height / 2;
          else if (0 < (this.flags & 0x20))
            y += this.height - this.inset;

          t = this.flags;
        } else {
          x = this.x + this.offsetX;
          y = this.y + this.offsetY;
          t = Graphics.TOP | Graphics.LEFT;
        }

        g.drawImage(img, x, y, t);
      }
    }

    if (true == this.focused)
      paintFocusRing(g);

    this.dirty = false;
  }
}
