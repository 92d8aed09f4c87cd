/*
 * Text label that shortens its name to fit its width and, when the text overflows, scrolls it
 * sideways with a timed state machine. handleCommand adds label, font, scroll and enable
 * attributes and passes the rest to ActionItem. Focus changes in setActive and setKeepFocus start
 * or stop the scroll timer. paintSelf places the text from the alignment bits in stateFlags, and
 * draws the full name clipped while it scrolls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollableItem extends ActionItem {

    public String displayText = "";
    /**
     * Pixels of name that don't fit in width minus padding; above zero means the text overflows
     * and can scroll.
     */
    public int scrollWidth = 0;
    public boolean hasBackground = false;
    public boolean scrollEnabled = false;
    public BitmapFont primaryFont;
    public BitmapFont secondaryFont;
    public Image scrollImage;
    private String postUrlText;
    private String timeoutText;
    /**
     * Scroll step: 0 start, 3 moving left, 4 pause at the end before restarting.
     */
    public int scrollState = 0;
    public int scrollOffset = 0;
    public int scrollX = 0;
    /**
     * Set once layoutText has run; TX, UTX and FNTNM clear it so the next paint lays the text out
     * again.
     */
    public boolean layoutDirty = false;
    /**
     * Holds stateFlags while an overflowing label is switched to flags 1; the next layoutText
     * applies them again.
     */
    public int pendingFlags = 0;

    public ScrollableItem() {
        super();
    }

    /**
     * Skips a null name. It first restores any saved flags, then uses primaryFont or whiteFont and
     * stops if neither exists. When width is known, it works out the overflow and the truncated
     * text; an overflowing label with bit 2 set saves its flags and applies 1.
     */
    public final void layoutText() {
        if (null == name) {
            return;
        }

        if (pendingFlags != 0) {
            applyFlags(pendingFlags);

            stateFlags = pendingFlags;
            pendingFlags = 0;
        }

        BitmapFont f = BaseCanvas.whiteFont;
        if (primaryFont != null) {
            f = primaryFont;
        }
        if (f == null) {
            return;
        }

        if (width > 0) {
            f.stringWidth(name);
            scrollWidth = f.remainingWidth(name, width-padding);

            if ((scrollWidth > 0) && ((stateFlags & 2) > 0)) {
                pendingFlags = stateFlags;
                applyFlags(1);
            }

            displayText = f.truncate(name, width-padding);
        } else {
            displayText = name;
        }
        layoutDirty = true;
    }

    public final void setText(String aName) {
        name = aName;
        layoutText();
    }

    public final String getName() {
        return name;
    }

    public final void updateChildren() {
        super.updateChildren();
        // Each update advances the scroll when the text overflows and scrolling is on, selected,
        // or kept focused.
        if ((scrollWidth > 0) && (scrollEnabled || super.selected || keepFocus)) {
            stepScroll();
        }
    }

    /**
     * Returns false for a disabled item unless keepFocus is set. A focused child cell takes the
     * change. An unchanged state only continues the scroll. A real change updates selection,
     * passes keepFocus to the children, and starts the scroll from the beginning or removes its
     * timer.
     */
    public final boolean setActive(boolean active) {
        if (!enabled && !keepFocus) {
            return false;
        }
        boolean result = false;
        layoutText();

        if ((focusCol >= 0) && (focusRow >= 0)) {
            Tile cell = getChild(focusRow, focusCol);
            if (null != cell) {
                cell.setActive(active);
            }
        } else if ((super.selected == active) && !keepFocus) {
            if (!scrollEnabled && (super.selected || keepFocus) && (scrollWidth > 0)) {
                if (true == active) {
                    stepScroll();
                }
            }
            result = true;
        } else {
            super.selected = active;
            result = true;
            Widget wid;
            for (int i = 0; i < children.size(); i++) {
                if ((wid = (Widget) children.elementAt(i)) != null) {
                    wid.setKeepFocus(active);
                }
            }
            if (!scrollEnabled && (scrollWidth > 0)) {
                if (!active) {
                    TimerManager.removeEntry(this);
                } else {
                    scrollState = 0;// beginning ;
                    stepScroll();
                }
            }
        }
        markDirty(false);

        return result;
    }

    /**
     * Mirrors setActive for keepFocus: when the value differs from selected, it passes the value
     * to the children and restarts or stops the scroll; otherwise an active overflowing label just
     * advances.
     */
    public final void setKeepFocus(boolean active) {
        this.keepFocus = active;
	layoutText();
        if (super.selected != active) {
            this.keepFocus = active;
            Widget wid;
            for (int i = 0; i < children.size(); i++) {
                if ((wid = (Widget) children.elementAt(i)) != null) {
                    wid.setKeepFocus(active);
                }
            }
            if (!scrollEnabled && (scrollWidth > 0)) {
                if (!active) {
                    TimerManager.removeEntry(this);
                } else {
                    scrollState = 0;
                    stepScroll();
                }
            }
        } else if (!scrollEnabled && (super.selected || keepFocus) && (scrollWidth > 0)) {

            if (true == active) {
                stepScroll();
            }
        }

        markDirty(false);
    }

    public final void onActivate() {
        stepScroll();
    }

    /**
     * Example with scrollWidth 30: state 0 resets the offset and waits 1000 ms. State 3 moves 4 px
     * every 200 ms until the offset reaches 44, which is over 40, after eleven steps. State 4
     * waits 1000 ms and returns to 0.
     */
    public final void stepScroll() {
        // Advances the scroll state and schedules the next step
        if (scrollWidth <= 0) {
            return;
        }
        int waitTime = 1000;

        // Marks that scrolling has begun; paintSelf restarts the scroll while this is still false.
        selectable = true;

        switch (scrollState) {
            case 0:
                scrollState = 3;
                scrollX = x+offsetX+padding;
                scrollOffset = 0;
                waitTime = 1000;
                break;
            case 3:
                scrollX -= 4;
                scrollOffset += 4;
                if (scrollOffset > scrollWidth+10) {
                    scrollState = 4;
                }
             
                waitTime = 200;
                break;
            case 4:
                scrollState = 0;
                waitTime = 1000;
                break;
        }

        // Under the NFL or VOD core tag, a negative fill colour for the current selection state
        // forces markDirty(true).
        if ((ServerConfig.coreTag.equals("NFL") || ServerConfig.coreTag.equals("VOD")) && (((altFillColor < 0) && super.selected) || ((normalFillColor < 0) && !super.selected))) {
            markDirty(true);
        }
       
        if (super.selected || keepFocus) {
            markDirty(altFillColor < 0);
        } else if (!super.selected && !keepFocus) {
            markDirty(normalFillColor < 0);
        } else {
            markDirty(false);
        }
        // Schedules this item once, not repeating, with the new state and delay.
        TimerManager.addEntry(this, scrollState, waitTime, false);
    }

    public void handleCommand(String aName, String aValue) {
        // Handled here, so ActionItem's TX branch is never reached from this class.
        if (aName.equals("TX")) {
            name = aValue;
            layoutDirty = false;
        } else if (aName.equals("BKGSCR")) {
            hasBackground = true;
        } else if (aName.equals("SCRON")) {
            // Lays out first so the overflow is known, then starts scrolling from state 0 only if
            // the text overflows.
            scrollEnabled = true;
            layoutText();
            if (scrollWidth > 0) {
                scrollState = 0;
                stepScroll();
            }
        } else if (aName.equals("SCROFF")) {
            scrollEnabled = false;
            if (scrollWidth > 0) {
                TimerManager.removeEntry(this);
            }
        } else if (aName.equals("UTX")) {
            defaultTitle = aValue;
            layoutDirty = false;
        } else if (aName.equals("F")) {
            enabled = !aValue.equals("F");
        } else if (aName.equals("FNTNM")) {
            // The first font found becomes primaryFont; each later one replaces secondaryFont.
            BitmapFont f = BaseCanvas.instance.fontFor(aValue);

            layoutDirty = false;
            if (null != f) {
                if (null == primaryFont) {
                    primaryFont = f;
                } else {
                    secondaryFont = f;
                }
            }
        } else if (aName.equals("PURL")) {
            // PURL and TMT are kept here instead of in ActionItem's fields, and are used only by
            // this class's onSoftKey.
            postUrlText = aValue;
        } else if (aName.equals("TMT")) {
            timeoutText = aValue;
        } else if (aName.equals("AIR")) {
            // While BaseCanvas.forceReload is set, the label switches to grayFont.
            offlineAllowed = aValue.equals("T");
            if (BaseCanvas.forceReload) {
                primaryFont = BaseCanvas.grayFont;
            }
        } else {
            super.handleCommand(aName, aValue);
        }
    }




    public void resetFonts() {
        primaryFont = null;
        secondaryFont = null;
    }

    /**
     * Fire is always reported as handled, enabled or not.
     */
    public final boolean onFire(int gameAction) {
        if (!enabled) {
            return true;
        }
        return true;
    }

    /**
     * A blocked offline item goes to ActionItem for its alert. A disabled item swallows the key
     * unless its id is BACKBTN. With a url and a post URL, the player is set and the page opens
     * directly; other cases use ActionItem's full handling. Always returns true.
     */
    public final boolean onSoftKey(int gameAction) {
        if (BaseCanvas.forceReload && !offlineAllowed) {
            return super.onSoftKey(gameAction);
        }

        if (!enabled) {
            // A disabled item ignores the soft key unless its id is "BACKBTN".
            if (!id.equals("BACKBTN")) { // Unless what has been disabled is the back button
                return true;
            }
        }
        if (url != null) {

            if (postUrlText != null) {
                VideoPlayer.setUrl(postUrlText);
                if (timeoutText != null) {
                    VideoPlayer.setLiveUrl(timeoutText);
                }
                BaseCanvas.showPage(url);
            } else {
                super.onSoftKey(gameAction);
            }
        } else {
            super.onSoftKey(gameAction);
        }

        markDirty(false);

        return true;
    }


    public void paintSelf(Graphics g) {
        if (!layoutDirty) {
            layoutText();
        }
        if ((scrollWidth > 0)) {

            // Scrolling was switched on but has not started yet, so it begins here from state 0.
            if (!selectable) {
                if (scrollEnabled) {                    
   					scrollState = 0;		// beginning
   					stepScroll();
				}
            } else if (hasBackground) { // keep a snapshot of the background under the widget
                // On a full repaint it captures the buffer area under the widget; otherwise it
                // draws that snapshot first to cover the previous scroll position.
                if (anyRepaint) {
                    Image offscreen = BaseCanvas.instance.offscreenBuffer;
                    if (null != offscreen) {
                        // Copies the part of the offscreen buffer under the widget, cut at the
                        // buffer's edges. Example: a widget at x 220 with width
                        // 40 in a buffer 240 wide gives a copy 20 pixels wide.
                        if ((x+offsetX+width > 0) && (x+offsetX < offscreen.getWidth()) && (y+offsetY+height > 0) && (y+offsetY < offscreen.getHeight())) {
                            // Widget is on screen somewhere
                             int sx = Math.max(0, x+offsetX);
                             int sy = Math.max(0, y+offsetY);
                             scrollImage = Image.createImage(offscreen,
                                    sx, sy,
                                    Math.min(x+offsetX + width, offscreen.getWidth()) - sx,
                                    Math.min(y+offsetY + height, offscreen.getHeight()) - sy,
                                  0);
                        }
                    }
                } else if (scrollImage!=null) {
                    g.drawImage(scrollImage, Math.max(0, x+offsetX), Math.max(0, y+offsetY), g.TOP | g.LEFT);
                }
            }
        }


        paintBackground(g);
        int labelX = x+offsetX;
        int labelY = y+offsetY;

        //calculate positions.
        if ((selected || keepFocus || scrollEnabled) && scrollWidth > 0) {
            labelX = scrollX;
        } else {
            if (0 < (stateFlags & 4)) {
                labelX = labelX + padding;
            } else if (0 < (stateFlags & 1)) {
                labelX = labelX + width / 2;
            } else if (0 < (stateFlags & 8)) {

                labelX = labelX + width - padding;
            }
        }
        // Bit 0x10 places the text at top plus padding, bit 2 at the middle, and bit 0x20 at
        // bottom minus padding.
        if (0 < (stateFlags & 0x10)) {
            labelY = labelY + padding;
        } else if (0 < (stateFlags & 2)) {
            labelY = labelY + height / 2;
        } else if (0 < (stateFlags & 0x20)) {
            labelY = labelY + height - padding;
        }


        // Active, focused or scrolling items draw the full name in secondaryFont, falling back to
        // yellowFont, clipped past the left padding. Other items draw displayText in primaryFont,
        // falling back to whiteFont.
        if ((selected && enabled) || keepFocus || scrollEnabled) {

            // Saves the clip so it can be restored after the scrolling text is clipped.
            int cX = g.getClipX();
            int cY = g.getClipY();
            int cW = g.getClipWidth();
            int cH = g.getClipHeight();

            if (scrollWidth > 0) {
                // Clipping past the left padding keeps text that has scrolled left from drawing
                // over the padding.
                g.setClip(x+offsetX + padding, y+offsetY, width - padding, height);
            }

            BitmapFont f;
            if (name != null) {
                f = BaseCanvas.yellowFont;
                if (null != secondaryFont) {
                    f = secondaryFont;
                }

                f.drawString(g, name, labelX, labelY, stateFlags);
            }

            if (scrollWidth > 0) {
                g.setClip(cX, cY, cW, cH);
            }

        } else {

            if (name != null) {
                BitmapFont f = BaseCanvas.whiteFont;
                if (null != primaryFont) {
                    f = primaryFont;
                }
                f.drawString(g, displayText, labelX, labelY, stateFlags);
            }
        }
        paintBorder(g);

        dirtyFlag = false;
    }

    /**
     * Sets height only when it is 0: twice the padding plus the font height. For example, padding
     * 3 with a 12 px font gives 18.
     */
    public final void layoutHeight() {

        if (height == 0) {
            height = 2 * padding;
            if (primaryFont != null) {
                height+=primaryFont.height;
            } else {
                height+=BaseCanvas.whiteFont.height;
            }
        }
        layoutDirty = false;
    }
}
