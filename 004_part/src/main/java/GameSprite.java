import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite bank and text font read from one element of a resource file. Frames are rectangles of
 * the element's image sheet; text is drawn in a system font, where '^' moves down half a line.
 *
 * Element layout (big-endian): font style, font size (Font.STYLE_* and SIZE_* values), character
 * spacing, line spacing, half-line height, default text color (3 bytes), PNG length (2 bytes) and
 * the PNG sheet; frame count, and per frame its part count and parts of 6 bytes (sheet x, y,
 * width, height, then signed x and y offsets); animation count, and per animation its step count
 * and steps of 2 bytes (frame, updates it lasts).
 */
public class GameSprite {

    /** Width of the text last measured. */
    public static int textWidth;

    public int charSpacing;
    public int lineSpacing;
    /** metrics[0] is the half-line height: a '^' moves down lineSpacing plus this. */
    public byte[] metrics = new byte[1];
    /** Non-zero after setState(0): the prepared text color is no longer the one first prepared. */
    public int paletteState;

    byte[][] animations = new byte[0][];

    private Font font = Font.getDefaultFont();
    private int color;
    private int[] palettes = new int[0];
    private boolean prepared;
    private Image sheet;
    private byte[][] frames = new byte[0][];

    /** Reads the element at off; data may be null when the element could not be read. */
    public void load(byte[] data, int off) {
        if (data == null)
            return;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, off, data.length - off));
            font = Font.getFont(Font.FACE_SYSTEM, in.readUnsignedByte(), in.readUnsignedByte());
            charSpacing = in.readByte();
            lineSpacing = in.readByte();
            metrics[0] = in.readByte();
            color = in.readUnsignedByte() << 16 | in.readUnsignedShort();
            byte[] png = new byte[in.readUnsignedShort()];
            in.readFully(png);
            if (png.length > 0)
                sheet = Image.createImage(png, 0, png.length);
            frames = new byte[in.readUnsignedByte()][];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new byte[in.readUnsignedByte() * 6];
                in.readFully(frames[i]);
            }
            animations = new byte[in.readUnsignedByte()][];
            for (int i = 0; i < animations.length; i++) {
                animations[i] = new byte[in.readUnsignedByte() * 2];
                in.readFully(animations[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setPaletteCount(int count) {
        palettes = new int[count];
        for (int i = 0; i < count; i++)
            palettes[i] = -1;
    }

    /** Gives a slot a color of SudokuCanvas.PALETTE; -1 frees the slot. */
    public void assignPalette(int slot, int palette) {
        palettes[slot] = palette;
    }

    /**
     * Makes a slot ready for drawing; the first slot prepared gives the text color. The frames
     * do not depend on the palette, so the frame range (0, -1, -1: all) needs no work.
     */
    public void prepareImages(int slot, int first, int last, int flags) {
        if (!prepared && slot < palettes.length && palettes[slot] >= 0)
            color = SudokuCanvas.PALETTE[palettes[slot]];
        prepared = true;
    }

    /** Draws text in color SudokuCanvas.PALETTE[palette]. */
    public void selectPalette(int palette) {
        color = SudokuCanvas.PALETTE[palette];
    }

    /** setState(0) marks the prepared color as changed (paletteState 1); setState(1) as current again. */
    public void setState(int state) {
        paletteState = state == 0 ? 1 : 0;
    }

    /** Draws a frame with its parts placed relative to x, y. */
    public void drawFrame(Graphics g, int frame, int x, int y) {
        byte[] parts = frames[frame];
        for (int p = 0; p < parts.length; p += 6)
            g.drawRegion(sheet, parts[p] & 0xFF, parts[p + 1] & 0xFF, parts[p + 2] & 0xFF, parts[p + 3] & 0xFF, 0,
                    x + parts[p + 4], y + parts[p + 5], Graphics.TOP | Graphics.LEFT);
    }

    /** Width of the widest line; also left in textWidth. */
    public int measure(String s) {
        int widest = 0;
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == '^') {
                widest = Math.max(widest, width(s.substring(start, i)));
                start = i + 1;
            }
        }
        textWidth = widest;
        return widest;
    }

    /** Draws the lines of a text as a block: the anchor places the block, lines start at its left. */
    public void drawText(Graphics g, String s, int x, int y, int anchor) {
        draw(g, s, x, y, anchor, false);
    }

    /** Draws the lines of a text each placed by the anchor, e.g. each centered. */
    public void drawTextBlock(Graphics g, String s, int x, int y, int anchor) {
        draw(g, s, x, y, anchor, true);
    }

    private void draw(Graphics g, String s, int x, int y, int anchor, boolean eachLine) {
        int block = measure(s);
        int height = font.getHeight();
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == '^')
                height += lineSpacing + (metrics[0] & 0xFF);
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= height;
        else if ((anchor & Graphics.VCENTER) != 0)
            y -= height / 2;
        g.setColor(color);
        g.setFont(font);
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == '^') {
                String line = s.substring(start, i);
                int w = eachLine ? width(line) : block;
                int lx = (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : (anchor & Graphics.RIGHT) != 0 ? x - w : x;
                for (int k = 0; k < line.length(); k++) {
                    g.drawChar(line.charAt(k), lx, y, Graphics.TOP | Graphics.LEFT);
                    lx += font.charWidth(line.charAt(k)) + charSpacing;
                }
                y += lineSpacing + (metrics[0] & 0xFF);
                start = i + 1;
            }
        }
    }

    private int width(String line) {
        return font.stringWidth(line) + charSpacing * line.length();
    }
}
