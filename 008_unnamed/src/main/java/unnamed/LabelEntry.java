package unnamed;

/**
 * A fetched page waiting in buffer cacheId: textLengthA and textLengthB are the text parts of its
 * length (from the content offset header), totalLength the whole length and url the URL it was
 * fetched from.
 */
public final class LabelEntry extends ItemSlot
{
    public int textLengthA;
    public int textLengthB;
    public int totalLength;
    public int cacheId;
    public String url;

    public LabelEntry(int cacheId, int textLengthA, int textLengthB, int totalLength, String url)
    {
        super(13);
        this.cacheId = cacheId;
        this.textLengthA = textLengthA;
        this.textLengthB = textLengthB;
        this.totalLength = totalLength;
        this.url = url;
    }
}
