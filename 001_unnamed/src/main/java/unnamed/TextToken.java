package unnamed;

/**
 * A program of a lineupDetail: its name, description, start time and duration in seconds.
 */
public final class TextToken
{
    public String name;
    public String description;
    public int start;
    public int duration;
}
