/*
 * Plays a horizontal strip image as a frame animation. Each paint draws the current frame, cut as
 * an equal-width slice of the strip, and then advances frameIndex. The index either wraps to 0 or,
 * with pingPong set, bounces between the ends. Frame count and bounce mode come from text
 * commands, other commands pass to FocusGrid, and a background image found by imageKey is drawn
 * first when present.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ******** FRAME ANIMATION ******** //
public final class FrameAnimation extends FocusGrid {
    private String imageKey;
    public String imageUrl;
    public int frameIndex;
    public int frameCount;
    public boolean pingPong;
    public boolean reversing;

    public FrameAnimation() {
        // Anchor 0 takes the anchored drawRegion branch with no point adjustment, and MIDP treats
        // anchor 0 as TOP|LEFT.
        super.anchor = 0;
    }

    public final void setImageId(final String target) {
        imageUrl = target;
    }

    public final void setFrameDelay(final int ms) {
        // the frame delay is ignored
    }

    public final void reset() {
        reversing = false;
        frameIndex = 0;
    }

    public final void handleCommand(final String command, final String data) {
        if (command.equals("IMMD")) {
            // "IMMD" only checks that the value parses as a number; the value is not stored.
            Integer.parseInt(data);
            return;
        }
        if (command.equals("NUMANIM")) {
            frameCount = Integer.parseInt(data);
            return;
        }
        if (command.equals("BANDFANIM")) {
            pingPong = true;
            return;
        }
        super.handleCommand(command, data);
    }

    public final void paintSelf(final Graphics g) {
        Image anim;
        if (null != (anim = findImage(imageKey))) {
            g.drawImage(anim, x + offsetX, y + offsetY, 20);
        }
        anim = findImage(imageUrl);
        final int xPos = x + offsetX;
        final int yPos = y + offsetY;
        // Frame width is the strip width divided by frameCount, which must be positive whenever an
        // image is found. Example: a 120 px strip with 4 frames gives 30 px frames, with frame 2
        // starting at x 60.
        final int offset = null == anim ? 0 : anim.getWidth() / frameCount;
        if (null == anim) {
            g.setColor(normalFillColor);
            g.fillRect(xPos, yPos, width, height);
        } else {
            int adjustedX = xPos;
            int adjustedY = yPos;
            // Anchor bits follow Graphics: 4 left, 1 horizontal centre, 8 right, 16 top, 2
            // vertical centre, 32 bottom. The point is moved to the matching edge or centre, inset
            // by padding, and the same anchor then places the frame against it.
            if (anchor != -1) {
                if (0 < (anchor & 0x4)) {
                    adjustedX = xPos + padding;
                } else if (0 < (anchor & 0x1)) {
                    adjustedX = xPos + width / 2;
                } else if (0 < (anchor & 0x8)) {
                    adjustedX = xPos + (width - padding);
                }
                if (0 < (anchor & 0x10)) {
                    adjustedY = yPos + padding;
                } else if (0 < (anchor & 0x2)) {
                    adjustedY = yPos + height / 2;
                } else if (0 < (anchor & 0x20)) {
                    adjustedY = yPos + (height - padding);
                }
                g.drawRegion(anim, frameIndex * offset, 0, offset, anim.getHeight(), 0,
                        adjustedX, adjustedY, anchor);
            } else {
                g.drawRegion(anim, frameIndex * offset, 0, offset, anim.getHeight(), 0,
                        adjustedX, adjustedY, 20);
            }
        }
        // With 4 frames the bounce runs 0 1 2 3 2 1 0 1 and so on, stepping back to frameCount - 2
        // past the end and to 1 below zero.
        if (pingPong) {
            if (reversing) {
                --frameIndex;
            } else {
                ++frameIndex;
            }
            if (frameIndex >= frameCount) {
                reversing = true;
                frameIndex = frameCount - 2;
            } else if (frameIndex < 0) {
                reversing = false;
                frameIndex = 1;
            }
        } else {
            ++frameIndex;
            if (frameIndex >= frameCount) {
                frameIndex = 0;
            }
        }
    }
}
