package unnamed;

/**
 * Type 2 message: a player state change for the GUI, with an optional value such as a duration.
 */
public final class Selection extends Message
{
    public int index;
    public int value = 0;

    public Selection(int index)
    {
        this.index = index;
        type = 2;
    }

    public Selection(int index, int value)
    {
        this.index = index;
        this.value = value;
        type = 2;
    }
}
