/*
 * Per-channel arithmetic on packed 0xRRGGBB ints, where each result carries no top byte.
 */
package unnamed;

public class ColorUtil
{
    /**
     * Each channel becomes (a + b) / 2, truncated, so 0x10 and 0x11 give 0x10.
     */
    public static int average(int a, int b) {
        return (((a & 0xff0000) >> 16) + ((b & 0xff0000) >> 16)) / 2 << 16
            | (((a & 0xff00) >> 8) + ((b & 0xff00) >> 8)) / 2 << 8
            | ((a & 0xff) + (b & 0xff)) / 2;
    }

    /**
     * Scales each channel's distance from 255, so 0x40 with factor 1 and divisor 2 gives 255 - 191
     * / 2 = 160.
     */
    public static int tint(int color, int factor, int divisor) {
        return 255 - (255 - ((color & 0xff0000) >> 16)) * factor / divisor << 16
            | 255 - (255 - ((color & 0xff00) >> 8)) * factor / divisor << 8
            | 255 - (255 - (color & 0xff)) * factor / divisor;
    }

    /**
     * Scales each channel toward zero, so 200 with factor 3 and divisor 4 gives 150.
     */
    public static int dim(int color, int factor, int divisor) {
        return ((color & 0xff0000) >> 16) * factor / divisor << 16
            | ((color & 0xff00) >> 8) * factor / divisor << 8
            | (color & 0xff) * factor / divisor;
    }
}
