package unnamed;

/**
 * A program in a guide row: its first time slot, its length in slots and its name.
 */
public final class Span implements Row {
    private final int start;
    private final int length;
    private final String text;
    public final ContentUrl[] contentUrls;

    public Span(int start, int length, String text, ContentUrl[] contentUrls) {
        this.start = start;
        this.length = length;
        this.text = text;
        this.contentUrls = contentUrls;
    }

    public final int getStart() {
        return start;
    }

    public final int getLength() {
        return length;
    }

    public final String getText() {
        return text;
    }
}
