package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * state 10 means expanded and 11 collapsed. textAlignment 6 is Graphics.VCENTER | Graphics.LEFT,
 * and paintSelf passes it as the text anchor.
 */
public final class ButtonWidget extends ImageTextItem {
    public ButtonWidget() {
        normalFillColor = -1;
        padding = 2;
        state = 11;
        mode = 0;
        firstFrame = true;
        stateFlags = 6;
    }

    private String checkedImageId;
    private String uncheckedImageId;
    
    private BitmapFont normalFont;
    private BitmapFont highlightFont;
    private int state;
    public int mode;
    
    private boolean firstFrame;
    public int textWidth = 0;

    /**
     * The first call sets uncheckedImageId and every later call overwrites checkedImageId. Once
     * checkedImageId is set, paint draws images instead of the box.
     */
    public final void setImageId(String arg) {
        if (null == uncheckedImageId) {
            uncheckedImageId = arg;
        } else {
        	checkedImageId = arg;
        }
        return;
    }

    public final boolean isExpanded() {
        if (state == 10) {
            return true;
        }
        return false;
    }

    /**
     * FNTNM fills normalFont first and highlightFont after that, and unknown font names are ignored.
     * J throws NumberFormatException on a non-numeric tail. Other keys go to the superclass.
     */
    public final void handleCommand(String key, String tail) {
        final String commandKey = key;
        final String commandTail = tail;
        if (commandKey.equals("TX")) {
            super.caption = commandTail;
        } else if (commandKey.equals("FNTNM")) {
            final BitmapFont localBitmapFont = BaseCanvas.instance.fontFor(commandTail);
            if (null != localBitmapFont) {

                if (null == normalFont) {
                    normalFont = localBitmapFont;
                } else {
                	highlightFont = localBitmapFont;
                }
            }
        } else if (commandKey.equals("J")) {
            applyFlags(Integer.parseInt(commandTail));
        } else {
            super.handleCommand(key, tail);
        }
    }

    public final boolean setActive(boolean arg1) {
        boolean localBoolean;
        localBoolean = super.setActive(arg1);
        return localBoolean;
    }

    public final boolean onFire(int arg1) {
        markDirty(false);
        return true;
    }

    /**
     * State toggles before the superclass runs, and the pressed flag is then restored to the
     * inverse of its value before that call; the focus stays where it is.
     */
    public final boolean onSoftKey(int keyCode) {
        toggleState();
        // The superclass handler may change the flag; it ends up inverted either way.
        boolean toggled = !super.pressed;
        super.onSoftKey(keyCode);
        super.pressed = toggled;
        markDirty(true);
        return true;
    }

    public final void collapse() {
        state = 11;
        return;
    }

    public final void expand() {
        state = 10;
        return;
    }

    /**
     * Mode 2 toggles between 10 and 11, mode 1 only expands, and any other mode leaves the state
     * as it is.
     */
    private void toggleState() {
        if (mode == 2) {
            if (state == 10) {
                state = 11;
            } else {
            	state = 10;
            }
        }
        if (mode == 1) {
            state = 10;
        }
        return;
    }

    public final void paintSelf(Graphics g) {
        int localX1 = 0;
        int x;
        int y;
        boolean firstTime = false;
        BitmapFont localmenuFont;
        Image localImage = null;
        // Layout runs only once, on the first paint. Text or fonts changed after that are not
        // re-measured or truncated.
        if (firstFrame) {
            firstTime = true;
            firstFrame = false;
            layoutText();
        }
        y = this.y + offsetY + height / 2;
        x = this.x + offsetX + 1;
        paintFill(g, this.x + offsetX + 1, this.y + offsetY, width,
                height);
        // With an image pair set, the image for the current state is drawn in mode 2 only.
        // Otherwise a box is drawn, with an X while expanded.
        if (null != checkedImageId) {
            if (mode == 2) {
                if (state == 10) {
                    localImage = findImage(checkedImageId);
                } else {
                    localImage = findImage(uncheckedImageId);
                }
                if (null != localImage) {
                	g.drawImage(localImage, x + textWidth / 2 + padding, y,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        } else {
            g.setColor(0xFFFFFF);
            g.drawRect(x, this.y + offsetY + 1, 0 + textWidth, height - 3);
            if (mode == 2) {
                if (state == 10) {
                    if (selected) {
                        if (null != highlightFont) {
                        	localmenuFont = highlightFont;
                        } else {
                        	localmenuFont = BaseCanvas.instance.fontFor("WHITE");
                        }
                    } else if (null != normalFont) {
                    	localmenuFont = normalFont;
                    } else {
                    	localmenuFont = BaseCanvas.instance.fontFor("WHITE");
                    }
                    localmenuFont.drawString(g, "X", x + textWidth / 2, y,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
            } else if ((this.mode == 1) && (this.state == 10)) {
                if (selected) {
                    if (null != highlightFont) {
                    	localmenuFont = this.highlightFont;
                    } else {
                    	localmenuFont = BaseCanvas.instance.fontFor("WHITE");
                    }
                } else if (null != this.normalFont) {
                	localmenuFont = this.normalFont;
                } else {
                	localmenuFont = BaseCanvas.instance.fontFor("WHITE");
                }
                localmenuFont.drawString(g, "X", x + this.textWidth / 2, y,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        if (null != this.caption) {
            localX1 = 0;
            // Bit 1 (HCENTER) centres within the remaining width: width 100 and textWidth 20 give
            // an offset of 40. Bit 4 (LEFT) uses 3 * padding, which is 6 with padding 2.
            if ((stateFlags & 1) != 0) {
                localX1 = (width - textWidth) / 2;
            } else if ((stateFlags & 4) != 0) {
                localX1 = 3 * padding;
            }
            BitmapFont localmenuFont2;
            if (selected) {
            	localmenuFont2 = BaseCanvas.blackFont;
            } else {
            	localmenuFont2 = BaseCanvas.whiteFont;
            }
            localmenuFont2.drawString(g, caption, x + textWidth
                    + localX1, y, stateFlags);
        }
        paintBorder(g);
        // On the first paint the widget is marked dirty instead of clearing the flag, so it is
        // painted again.
        if (firstTime) {
            markDirty(firstTime);
            return;
        }
        dirtyFlag = false;
    }

    // Measures the box or image and truncates the label so both fit in the width.
    private void layoutText() {
        BitmapFont localmenuFont;
        int i;
        Image msgImage;
        if (null != checkedImageId) {
            msgImage = findImage(checkedImageId);
            // If the image is missing, textWidth keeps its previous value, which is 0 on first
            // layout.
            if (null != msgImage) {
                textWidth = msgImage.getWidth();
            }
            if (null != normalFont) {
            	localmenuFont = normalFont;
                i = localmenuFont.stringWidth(caption);
                if (i + textWidth + 3 * padding <= width) {
                	return;
                }
            } else {
            	localmenuFont = BaseCanvas.whiteFont;
                i = localmenuFont.stringWidth(caption);
                if (i + textWidth + 3 * padding <= width) {
                	return;
                }
            }
            // Truncated to the width left after the image and three paddings.
            caption = localmenuFont.truncate(caption, width - textWidth - 3
                    * padding);
            return;
        }
        // With padding 2 and an "X" 8 pixels wide, textWidth is 12. The label fits if its width +
        // 12 + 6 is at most width.
        textWidth = 2 * padding
                + BaseCanvas.whiteFont.stringWidth("X");
        if (null != normalFont) {
        	localmenuFont = normalFont;
            i = localmenuFont.stringWidth(caption);
            if (i + textWidth + 3 * padding <= width) {
            	return;
            }
        } else {
        	localmenuFont = BaseCanvas.whiteFont;
            i = BaseCanvas.whiteFont.stringWidth(caption);
            if (i + textWidth + padding * 3 <= width) {
            	return;
            }
        }
        caption = localmenuFont.truncate(caption, width - textWidth - 3 * padding);
        return;
    }
}
