package unnamed;

import javax.microedition.lcdui.Graphics;

/** Functions to draw simple bevel borders.
    @see ColorUtil */
public final class BorderPainter extends ColorUtil {

    /** Draw bevel colors around shapes. */
    private static void drawBevelLine(Graphics g, int x, int y, int width, int height, int startColor, int endColor) {
        // Draws a line along the top edge in startColor and a pixel at the lower-left corner. The
        // lower-right pixel gets endColor. A negative width or height reaches left or up.
        int ulx = x, uly = y;
        int lrx = x + width, lry = y + height;
        g.setColor(startColor);
        g.drawLine(ulx, uly, lrx, uly);
        g.drawLine(ulx, lry, ulx, lry);
        g.setColor(endColor);
        g.drawLine(lrx, lry, lrx, lry);
    }

    /** Draw a bevelled rectangle.
    @param  g       The Graphics to draw the bevel image on.
    @param  x       The left x of the Rectangle
    @param  y       The top y of the Rectangle.
    @param  width   The width of the Rectangle.
    @param  height  The height of the Rectangle.
    @param  colors  The array of bevel colors used to draw the selection.
    @see BorderPainter#createBevelColors(int base)*/
    public static void drawBevel(Graphics g, int x, int y, int width, int height, int[] colors) {

        int x1, y1;
        int lry = y + height;
        int lrx = x + width;
        int yh = height / 2;

        // The upper half takes colors[0] and the lower half colors[1]. Example: height 20 gives yh
        // 10, rows y+2..y+9 and y+10..y+18.
        g.setColor(colors[0]);
        g.fillRect(x + 2, y + 2, width - 4, yh - 2);
        g.setColor(colors[1]);
        g.fillRect(x + 2, y + yh, width - 4, yh - 1);

        // Two rows at the top and two at the bottom, inset 2 px from the left and 3 px from the
        // right.
        x1 = x + 2;
        lrx -= 3;
        y1 = y;
        g.setColor(colors[2]);
        g.drawLine(x1, y1, lrx, y1);
        y1++;
        g.setColor(colors[3]);
        g.drawLine(x1, y1, lrx, y1);
        y1 = lry - 2;
        g.setColor(colors[4]);
        g.drawLine(x1, y1, lrx, y1);
        y1++;
        g.setColor(colors[5]);
        g.drawLine(x1, y1, lrx, y1);

        // The outer left column is x. The inner column at x+1 changes color at half height.
        x1 = x + 1;
        y1 = y + 2;
        lry -= 3;
        g.setColor(colors[6]);
        g.drawLine(x, y1, x, lry);
        g.setColor(colors[7]);
        g.drawLine(x1, y1, x1, y + yh - 1);
        g.setColor(colors[8]);
        g.drawLine(x1, y + yh, x1, lry);

        // lrx is now x+width-2 for the inner right column. The outer column is one pixel further
        // right.
        lrx++;
        g.setColor(colors[9]);
        g.drawLine(lrx + 1, y1, lrx + 1, lry);
        g.setColor(colors[10]);
        g.drawLine(lrx, y1, lrx, y + yh - 1);
        g.setColor(colors[11]);
        g.drawLine(lrx, y + yh, lrx, lry);

        // The four corners are drawn last so they cover the ends of the edges.
        drawBevelLine(g, x + 1, y, -1, 1, colors[12], colors[13]);
        drawBevelLine(g, lrx, y, 1, 1, colors[14], colors[15]);
        drawBevelLine(g, x, lry + 2, 1, -1, colors[16], colors[17]);
        drawBevelLine(g, lrx + 1, lry + 2, -1, -1, colors[18], colors[19]);
    }


    /** Create bevel colors from a base color value.
        @param base The base color to derive the colors from.
        @return The 20 derived colors, usable for all drawBevel
        calls with this base color.
        @see ColorUtil#dim(int c, int a, int b)
        @see ColorUtil#tint(int c, int a, int b) */
    public static int[] createBevelColors(int base) {
        // Indexes match the order drawBevel uses them in.
        int[] colors = new int[20];

        colors[0] = ColorUtil.tint(base, 14, 16);
        colors[1] = base;

        colors[2] = ColorUtil.tint(colors[0], 7, 10);
        colors[3] = colors[2];

        colors[4] = ColorUtil.dim(base, 8, 10);
        colors[5] = ColorUtil.dim(base, 5, 10);

        // colors[6] is derived from colors[7], so colors[7] must be set first.
        colors[7] = ColorUtil.tint(colors[0], 15, 16);
        colors[8] = ColorUtil.tint(colors[1], 15, 16);
        colors[6] = ColorUtil.tint(colors[7], 15, 16);

        colors[9] = ColorUtil.dim(base, 1, 2);
        colors[10] = ColorUtil.dim(base, 9, 10);
        colors[11] = ColorUtil.dim(base, 8, 10);

        // Corner colors 12 to 19 reuse or average entries set above, so they must come after them.
        colors[12] = colors[2];
        colors[13] = colors[6];

        colors[14] = colors[2];
        colors[15] = colors[9];

        colors[16] = ColorUtil.average(colors[6], colors[5]);
        colors[17] = ColorUtil.average(colors[4], colors[8]);

        colors[18] = ColorUtil.average(colors[5], colors[9]);
        colors[19] = ColorUtil.average(colors[4], colors[11]);

        return colors;
    }
}
