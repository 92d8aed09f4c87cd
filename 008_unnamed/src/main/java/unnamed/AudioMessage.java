package unnamed;

/**
 * Type 1 message for the player thread. index is the player event or request, pending the session
 * it belongs to and source the media locator to open.
 */
public final class AudioMessage extends Message
{
    public int index;
    public int pending = 0;
    public String source = null;

    public AudioMessage(int index)
    {
        this.index = index;
        type = 1;
    }
}
