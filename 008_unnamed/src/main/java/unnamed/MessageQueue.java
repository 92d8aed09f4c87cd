package unnamed;

import java.util.Vector;

/**
 * First-in first-out queue of engine messages, shared by the GUI, player and network threads.
 */
public final class MessageQueue
{
    private Vector items = new Vector();

    public final synchronized void push(Message message)
    {
        items.addElement(message);
    }

    /**
     * Returns null when the queue is empty.
     */
    public final synchronized Message take()
    {
        if (items.isEmpty())
            return null;
        Message message = (Message) items.elementAt(0);
        items.removeElementAt(0);
        return message;
    }

    public final int size()
    {
        return items.size();
    }

    public final synchronized void flush()
    {
        items.removeAllElements();
    }
}
