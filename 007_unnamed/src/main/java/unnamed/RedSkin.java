package unnamed;

/**
 * The red skin: the default skin's texts in its own colours.
 */
public class RedSkin extends DefaultSkin {
    public int getBackgroundColor() {
        return 0x990000;
    }

    public int getTextColor() {
        return 0xFFFFFF;
    }

    public int getAccentColor() {
        return 0xFF6666;
    }
}
