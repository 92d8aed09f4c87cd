/*
 * A Message with type code 4, carrying a title, URL, timestamp, kind and pinned flag.
 */
package unnamed;

public final class Record extends Message
{
    public String title;
    public String url;
    public long timestamp;
    public int kind;
    public boolean pinned;

    public Record(int kind)
    {
        this.kind = kind;
        type = 4;
    }
}
