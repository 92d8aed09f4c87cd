/*
 * Renders text from a bitmap font made of a PNG atlas and a binary metrics resource that share a
 * base name. getFont builds each font once and caches it by name, and returns the given fallback
 * renderer if loading throws. The constructor reads a line height, skips four bytes, then reads a
 * count and that many char-plus-metrics records into a 256-slot table indexed by the low byte of
 * each char. Measuring and drawing both use that table: a char with no record draws nothing and
 * advances by a third of the line height.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFontLoader extends TextRenderer {
    private int lineHeight;
    private Image image;
    /**
     * Indexed by the low 8 bits of a char, so chars sharing a low byte (U+0041 and U+0141, for
     * example) share one slot, and the last record read for that slot wins.
     */
    private GlyphMetrics[] glyphs = new GlyphMetrics[256];
    /**
     * Shared by every caller; it is touched only inside the synchronized getFont.
     */
    private static Hashtable cache = new Hashtable();
    public static Class classRef;

    /**
     * Synchronized so two threads asking for the same uncached name do not both load it. A failed
     * load is not cached, so the next call with that name tries again.
     */
    public static synchronized TextRenderer getFont(String name, TextRenderer fallbackFactory) {
        try {
            BitmapFontLoader font = (BitmapFontLoader)cache.get(name);
            if (font == null) {
                font = new BitmapFontLoader(name);
                cache.put(name, font);
            }
            return font;
        } catch (Exception e) {
            if (classRef == null) {
                classRef = BitmapFontLoader.class;
            }
            return fallbackFactory;
        }
    }

    private BitmapFontLoader(String name)
            throws IOException {
        // Paths start at the classpath root: name "small" loads "/small.png" and "/small.metrics".
        // A missing PNG or metrics file throws IOException, which getFont turns into the fallback.
        this.image = Image.createImage("/"+name+".png");
        Class clazz = classRef;
        if (classRef == null) classRef = clazz = BitmapFontLoader.class;
        InputStream is = clazz.getResourceAsStream("/"+name+".metrics");
        if (is != null) {
            try {
                DataInputStream stream = new DataInputStream(is);
                this.lineHeight = stream.readUnsignedByte();
                // Four header bytes are read and discarded.
                stream.readInt();
                // An unsigned byte, so a file holds at most 255 records.
                int numGlyphs = stream.readUnsignedByte();
                for (int i = 0; i < numGlyphs; i++) {
                    char c = stream.readChar();
                    // Each record is a two-byte char followed by the seven bytes that GlyphMetrics
                    // reads.
                    this.glyphs[0xFF & c] = new GlyphMetrics(stream);
                }
            } finally {
                is.close();
            }
        } else
            throw new IOException("no metrics: " + name);
    }

    public final int lineHeight() {
        return this.lineHeight;
    }

    public final int stringWidth(String str) {
        if (str == null) return 0;
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            GlyphMetrics metrics = this.glyphs[0xFF & c];
            // With lineHeight 12, for example, each unmapped char adds 4.
            width += ((metrics == null) ? (this.lineHeight / 3) : metrics.advance);
        }
        return width;
    }

    public final int charWidth(char c) {
        GlyphMetrics metrics = this.glyphs[0xFF & c];
        return (metrics == null) ? (this.lineHeight / 3) : metrics.advance;
    }

    public final int drawChar(Graphics graphics, char c, int x, int y) {
        GlyphMetrics metrics = this.glyphs[0xFF & c];
        if (metrics != null && this.image != null) {
            // Anchor 0x14 is TOP|LEFT and transform 0 is none. The signed offsets shift the glyph
            // cell away from the pen position (x, y).
            graphics.drawRegion(this.image, metrics.srcX, metrics.srcY, metrics.regionWidth, metrics.regionHeight, 0, x - metrics.offsetX, y - metrics.offsetY, 0x14);
            x += metrics.advance;
        } else {
            x += this.lineHeight / 3;
        }
        return x;
    }

    /**
     * Draws the chars from startIndex up to, but not including, endIndex, and passes the pen x
     * returned by each drawChar call to the next one.
     */
    public final void drawRange(Graphics graphics, String range, int startIndex, int endIndex, int x, int y) {
        for (int i = startIndex; i < endIndex; i++)
            x = drawChar(graphics, range.charAt(i), x, y);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no try
     * block.
     */
    public static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    class GlyphMetrics {
        public int srcX, srcY, regionWidth, regionHeight,
                offsetX, offsetY, advance;

        public GlyphMetrics(DataInputStream stream)
                throws IOException {
            // The atlas rectangle is read as unsigned bytes (0..255). The two offsets are signed
            // (-128..127), so a glyph can sit above or left of the pen.
            this.srcX = stream.readUnsignedByte();
            this.srcY = stream.readUnsignedByte();
            this.regionWidth = stream.readUnsignedByte();
            this.regionHeight = stream.readUnsignedByte();
            this.offsetX = stream.readByte();
            this.offsetY = stream.readByte();
            this.advance = stream.readUnsignedByte();
        }
    }

}
