package unnamed;

/**
 * The black skin: the default skin's texts in its own colours.
 */
public class BlackSkin extends DefaultSkin {
    public int getBackgroundColor() {
        return 0x000000;
    }

    public int getTextColor() {
        return 0xFFFFFF;
    }

    public int getAccentColor() {
        return 0xC0C0C0;
    }
}
