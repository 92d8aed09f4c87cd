/*
 * Draws a soft-key bar with a left and a right label, optional three-part icon artwork, and a
 * pop-up ListMenu above each side. setLeftOptions and setRightOptions fill the menus: a side with
 * one option shows it as a direct label, while a side with several turns its soft key into a menu
 * toggle. Keys go either to the soft-key logic or to the open menu. A chosen label, whether
 * pressed directly or picked from a menu through onItemAction, is reported to ReportLog and then
 * forwarded to the style callback.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoftKeyBar
extends Widget
implements ItemCallback {
    public TextRenderer font = TextRenderer.getInstance();
    public LazyImage leftIcon;
    public LazyImage centerIcon;
    public LazyImage rightIcon;
    /**
     * Solid fill used when any of the three icons is missing; -1 skips the fill.
     */
    public int backgroundColor = 0x666666;
    /**
     * Last option arrays passed in, kept only so containsOption can search them.
     */
    public String[] leftOptions;
    public String[] rightOptions;
    /**
     * Text drawn on each side; a null label makes that soft key do nothing.
     */
    public String leftLabel;
    public String rightLabel;
    /**
     * When a side gets two or more options, this text is added as the first menu item with a null
     * action, so choosing it only closes the menu.
     */
    public String defaultLabel;
    /**
     * handleSoftKey closes one side before toggling the other, so presses leave at most one menu
     * open.
     */
    public boolean leftMenuOpen;
    public boolean rightMenuOpen;
    public ListMenu leftMenu;
    public ListMenu rightMenu;

    public SoftKeyBar() {
        this(null);
    }

    public SoftKeyBar(String defaultLabel) {
        this.defaultLabel = defaultLabel;
        this.leftMenu = new ListMenu();
        // The menus report a chosen item back through this bar's onItemAction.
        this.leftMenu.style = this;
        this.leftMenu.index = 8;
        this.rightMenu = new ListMenu();
        this.rightMenu.style = this;
        this.rightMenu.index = 10;
    }

    public final void setFont(TextRenderer font) {
        this.font = font;
        this.leftMenu.setFonts(font, font);
        this.rightMenu.setFonts(font, font);
    }

    public final void setIcons(LazyImage left, LazyImage center, LazyImage right) {
        this.leftIcon = left;
        this.centerIcon = center;
        this.rightIcon = right;
    }

    private Image getLeftImage() {
        return this.leftIcon != null ? this.leftIcon.getImage() : null;
    }

    private Image getRightImage() {
        return this.rightIcon != null ? this.rightIcon.getImage() : null;
    }

    private Image getCenterImage() {
        return this.centerIcon != null ? this.centerIcon.getImage() : null;
    }

    public final void setMenuSpacing(int i) {
        this.leftMenu.setVisibleCount(i);
        this.rightMenu.setVisibleCount(i);
    }

    public final void setMenuImages(LazyImage iconAsset, LazyImage backgroundAsset) {
        this.leftMenu.setItemIcons(iconAsset, backgroundAsset);
        this.rightMenu.setItemIcons(iconAsset, backgroundAsset);
    }

    public final void setMenuHighlights(LazyImage icon, LazyImage leftArrow) {
        this.leftMenu.setArrowIcons(icon, leftArrow);
        this.rightMenu.setArrowIcons(icon, leftArrow);
    }

    /**
     * Computes the bar height once and caches it in currentY, where -1 means not yet computed: the
     * center image height, or else the font line height plus 4 (a 12-pixel line gives 16).
     */
    public final int getCurrentY() {
        if (this.currentY == -1) {
            this.currentY = this.getCenterImage() != null
                    ? this.getCenterImage().getHeight()
                    : this.font.lineHeight() + 4;
        }
        return this.currentY;
    }

    /**
     * A hidden bar consumes no key. Soft keys are always consumed, other keys go only to an open
     * menu, and with no menu open they are left unhandled.
     */
    public final boolean handleKey(int keyCode) {
        if (!this.visible) {
            return false;
        }
        if (SoftKeyBar.isSoftKey(keyCode)) {
            this.handleSoftKey(keyCode);
            return true;
        }
        if (this.leftMenuOpen) {
            return this.leftMenu.handleKey(keyCode);
        }
        if (this.rightMenuOpen) {
            return this.rightMenu.handleKey(keyCode);
        }
        return false;
    }

    private static boolean isSoftKey(int keyCode) {
        return keyCode == ConfigLoader.softKeyLeft || keyCode == ConfigLoader.softKeyRight;
    }

    /**
     * A press counts only if that side has a label. If its menu holds more than one item the press
     * toggles the menu, otherwise the label itself becomes the action. For example, one option
     * leaves the menu empty (size 0), so the press fires the option directly.
     */
    private void handleSoftKey(int keyCode) {
        String label = null;
        if (keyCode == ConfigLoader.softKeyLeft) {
            if (this.leftLabel != null) {
                this.rightMenuOpen = false;
                if (this.leftMenu.size() > 1) {
                    this.leftMenuOpen = !this.leftMenuOpen;
                } else {
                    label = this.leftLabel;
                }
                this.invalidate();
            }
        } else if (keyCode == ConfigLoader.softKeyRight && this.rightLabel != null) {
            this.leftMenuOpen = false;
            if (this.rightMenu.size() > 1) {
                this.rightMenuOpen = !this.rightMenuOpen;
            } else {
                label = this.rightLabel;
            }
            this.invalidate();
        }
        // Only a direct label press with a callback set produces an action; toggling a menu
        // reports nothing.
        if (this.style != null && label != null) {
            ReportLog.reportSoftKey(this.getContainer() != null ? this.getContainer().value : null, label);
            this.style.onItemAction(this, label);
        }
    }

    /**
     * Called by both menus, whose style is this bar. Any choice closes both menus. A null action
     * comes from the placeholder item and only closes them; any other action is treated as a
     * String label, reported, and passed on.
     */
    public final void onItemAction(Widget source, Object action) {
        this.rightMenuOpen = false;
        this.leftMenuOpen = false;
        this.invalidate();
        if (action == null) {
            return;
        }
        if (this.style != null) {
            String label = (String)action;
            ReportLog.reportSoftKey(this.getContainer() != null ? this.getContainer().value : null, label);
            this.style.onItemAction(this, label);
        }
    }

    /**
     * Clears the menu, then returns the label the side should show, and options must not be null.
     * No options gives null, which disables the key. One option is returned as the label and the
     * menu stays empty. More options add the optional placeholder with a null action, then each
     * option as both text and action, and return the caller's label. For example, {"A","B"} with
     * placeholder "Menu" gives three items, so a press opens the menu.
     */
    private static String populateMenu(ListMenu menu, String label, String[] options, String placeholder) {
        menu.clear();
        int count = options.length;
        if (count <= 0) {
            return null;
        }
        if (count == 1) {
            return options[0];
        }
        if (placeholder != null) {
            menu.addItem(placeholder, null);
        }
        for (int i = 0; i < count; ++i) {
            menu.addItem(options[i], options[i]);
        }
        return label;
    }

    public final void setLeftOptions(String label, String[] options) {
        this.leftLabel = SoftKeyBar.populateMenu(this.leftMenu, label, options, this.defaultLabel);
        this.leftOptions = options;
        this.invalidate();
    }

    public final void setRightOptions(String label, String[] options) {
        this.rightLabel = SoftKeyBar.populateMenu(this.rightMenu, label, options, this.defaultLabel);
        this.rightOptions = options;
        this.invalidate();
    }

    /**
     * Searches both stored arrays with key.equals, so key must not be null; it returns false when
     * neither array is set.
     */
    public final boolean containsOption(String key) {
        int j;
        if (this.leftOptions != null) {
            j = 0;
            while (j != this.leftOptions.length) {
                if (key.equals(this.leftOptions[j])) {
                    return true;
                }
                ++j;
            }
        }
        if (this.rightOptions != null) {
            j = 0;
            while (j != this.rightOptions.length) {
                if (key.equals(this.rightOptions[j])) {
                    return true;
                }
                ++j;
            }
        }
        return false;
    }

    /**
     * Each call appends one item to the chosen side, and the first label becomes that side's label
     * only if none is set. Default items get a null action and also become defaultLabel for later
     * populateMenu calls. For example, "Options" as the default followed by "Help" on the right
     * gives two items, so a right press opens the menu.
     */
    public final void setMenuLabel(String label, boolean isRight, boolean isDefault) {
        if (isDefault) {
            this.defaultLabel = label;
        }
        if (isRight) {
            if (this.rightLabel == null) {
                this.rightLabel = label;
            }
            if (isDefault) {
                this.rightMenu.addItem(label, null);
            } else {
                this.rightMenu.addItem(label, label);
            }
        } else {
            if (this.leftLabel == null) {
                this.leftLabel = label;
            }
            if (isDefault) {
                this.leftMenu.addItem(label, null);
            } else {
                this.leftMenu.addItem(label, label);
            }
        }
        this.invalidate();
    }

    /**
     * Replaces only the displayed text and leaves the menu items alone, so a side whose menu has
     * more than one item still toggles it. Null disables the key.
     */
    public final void setLabel(String label, boolean isRight) {
        if (isRight) {
            this.rightLabel = label;
        } else {
            this.leftLabel = label;
        }
        this.invalidate();
    }

    /**
     * An open menu's pending repaint counts toward the bar's; closed menus are ignored.
     */
    @Override
    public final boolean isDirty() {
        return super.isDirty() || this.leftMenuOpen && this.leftMenu.isDirty() || this.rightMenuOpen && this.rightMenu.isDirty();
    }

    /**
     * Icons and labels are always drawn. A visible bar also draws open menus; a hidden one lays a
     * checkered overlay over the areas of the left and right images, so both images must be
     * present then.
     */
    @Override
    public final void paint(Graphics g) {
        this.paintIcons(g);
        this.paintLabels(g);
        if (this.visible) {
            this.paintMenus(g);
        } else {
            this.paintBackground(g);
        }
    }

    /**
     * The artwork needs all three images. The anchors are the MIDP Graphics combinations TOP|LEFT
     * (20), TOP|RIGHT (24) and TOP|HCENTER (17).
     */
    private void paintIcons(Graphics g) {
        if (this.getLeftImage() != null && this.getRightImage() != null && this.getCenterImage() != null) {
            g.drawImage(this.getLeftImage(), 0, 0, 20);
            g.drawImage(this.getRightImage(), this.width, 0, 24);
            g.drawImage(this.getCenterImage(), this.width / 2, 0, 17);
        } else if (this.backgroundColor != -1) {
            g.setColor(this.backgroundColor);
            g.fillRect(0, 0, this.width, this.height);
        }
    }

    /**
     * Null or empty labels are skipped. Without an image, a label sits 2 pixels from its edge and
     * is centered vertically in the bar. With an image, it is centered in the image instead. For
     * example, a 40-pixel label over a 60-pixel right image on a 240-pixel bar starts at x = 240 -
     * 40 - 10 = 190.
     */
    private void paintLabels(Graphics g) {
        int x;
        int y;
        int y2 = 0;
        int labelHeight = this.font.lineHeight();
        if (this.leftLabel != null && !"".equals(this.leftLabel)) {
            int strWidth = this.font.stringWidth(this.leftLabel);
            x = 2;
            y2 = (this.height - labelHeight) / 2;
            if (this.getLeftImage() != null) {
                x = (this.getLeftImage().getWidth() - strWidth) / 2;
                y2 = (this.getLeftImage().getHeight() - labelHeight) / 2;
            }
            this.font.drawString(g, this.leftLabel, x, y2);
        }
        if (this.rightLabel != null && !"".equals(this.rightLabel)) {
            int strWidth = this.font.stringWidth(this.rightLabel);
            x = this.width - strWidth - 2;
            y = (this.height - labelHeight) / 2;
            if (this.getRightImage() != null) {
                x = this.width - strWidth - (this.getRightImage().getWidth() - strWidth) / 2;
                y = (this.getRightImage().getHeight() - labelHeight) / 2;
            }
            this.font.drawString(g, this.rightLabel, x, y);
        }
    }

    /**
     * Each open menu is drawn above the bar by translating up by its height, so a 50-pixel menu
     * spans y = -50 to 0. The right menu is aligned to the right edge. Width is measured once
     * while it is 0, but height is re-measured whenever the menu is dirty so new items enlarge it.
     * Each translation is undone afterwards.
     */
    private void paintMenus(Graphics g) {
        int currentY;
        int currentX;
        if (this.leftMenuOpen) {
            if (this.leftMenu.width == 0) {
                this.leftMenu.width = this.leftMenu.getCurrentX();
            }
            if (this.leftMenu.height == 0 || this.leftMenu.isDirty()) {
                this.leftMenu.height = this.leftMenu.getCurrentY();
            }
            currentY = -this.leftMenu.height;
            g.translate(0, currentY);
            this.leftMenu.paint(g);
            g.translate(0, -currentY);
        }
        if (this.rightMenuOpen) {
            if (this.rightMenu.width == 0) {
                this.rightMenu.width = this.rightMenu.getCurrentX();
            }
            if (this.rightMenu.height == 0 || this.rightMenu.isDirty()) {
                this.rightMenu.height = this.rightMenu.getCurrentY();
            }
            currentX = this.width - this.rightMenu.width;
            currentY = -this.rightMenu.height;
            g.translate(currentX, currentY);
            this.rightMenu.paint(g);
            g.translate(-currentX, -currentY);
        }
    }

    private void paintBackground(Graphics g) {
        int imageHeight;
        int imageWidth = this.getLeftImage().getWidth();
        imageHeight = this.getLeftImage().getHeight();
        g.drawRGB(SoftKeyBar.createCheckerMask(imageWidth, imageHeight), 0, imageWidth, 0, 0, imageWidth, imageHeight, true);
        imageWidth = this.getRightImage().getWidth();
        imageHeight = this.getRightImage().getHeight();
        g.drawRGB(SoftKeyBar.createCheckerMask(imageWidth, imageHeight), 0, imageWidth, this.width - imageWidth, 0, imageWidth, imageHeight, true);
    }

    /**
     * Builds an ARGB pixel array that alternates between fully transparent and half-alpha black,
     * with each row starting on the opposite value from the row before. A 2x2 mask is therefore
     * transparent, dark, dark, transparent, which drawRGB blends because alpha processing is on.
     */
    private static int[] createCheckerMask(int w, int h) {
        int[] mask = new int[w * h];
        boolean skip = true;
        int y = 0;
        while (y != h) {
            boolean skipRow = skip;
            int x = 0;
            while (x != w) {
                mask[y * w + x] = skipRow ? 0 : 0x7F000000;
                skipRow = !skipRow;
                ++x;
            }
            skip = !skip;
            ++y;
        }
        return mask;
    }
}
