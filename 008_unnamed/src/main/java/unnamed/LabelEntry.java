package unnamed;

/**
 * A fetched page waiting in buffer code: x and y are the text parts of its length (from the
 * content offset header), width the whole length and label the URL it was fetched from.
 */
public final class LabelEntry extends ItemSlot
{
    public int x;
    public int y;
    public int width;
    public int code;
    public String label;

    public LabelEntry(int code, int x, int y, int width, String label)
    {
        super(13);
        this.code = code;
        this.x = x;
        this.y = y;
        this.width = width;
        this.label = label;
    }
}
