package unnamed;

/**
 * Small drawing and text helpers for the scoreboards.
 */
public final class DisplayUtils
{
    /**
     * Each colour channel at two thirds: 0xFF9933 gives 0xAA6622.
     */
    public static int darker(int color)
    {
        int r = ((color >> 16) & 0xFF) * 2 / 3;
        int g = ((color >> 8) & 0xFF) * 2 / 3;
        int b = (color & 0xFF) * 2 / 3;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * "1" gives "st", "2" "nd", "3" "rd", and any other down "th".
     */
    public static String ordinalSuffix(String down)
    {
        if (down.equals("1"))
            return "st";
        if (down.equals("2"))
            return "nd";
        if (down.equals("3"))
            return "rd";
        return "th";
    }
}
