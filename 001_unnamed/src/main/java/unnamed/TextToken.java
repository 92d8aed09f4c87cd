package unnamed;

/**
 * A key and value with start and end positions. No code here sets or checks them.
 */
public final class TextToken
{
    public String key;
    public String value;
    public int start;
    public int end;
}
