package unnamed;

/**
 * The pink skin: the default skin's texts in its own colours.
 */
public class PinkSkin extends DefaultSkin {
    public int getBackgroundColor() {
        return 0xFFC0CB;
    }

    public int getTextColor() {
        return 0x000000;
    }

    public int getAccentColor() {
        return 0xFF1493;
    }
}
