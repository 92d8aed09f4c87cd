package unnamed;

/**
 * The white skin: the default skin's texts in its own colours.
 */
public class WhiteSkin extends DefaultSkin {
    public int getBackgroundColor() {
        return 0xFFFFFF;
    }

    public int getTextColor() {
        return 0x000000;
    }

    public int getAccentColor() {
        return 0x3366CC;
    }
}
