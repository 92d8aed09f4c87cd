/*
 * Abstract pull reader of XmlToken events with one event of lookahead, on which readText is built.
 */
package unnamed;

import java.io.IOException;

public abstract class EventReader
{
    public boolean skipBlank = true;

    public abstract XmlToken nextEvent() throws IOException;
    public abstract XmlToken peekEvent() throws IOException;

    /**
     * Appends the text of 0x80 and 0x100 events and skips other unlisted types. It peeks before
     * consuming, so the 0x10 event that ends the run stays unread for the caller. Types 2, 8 and
     * 0x40 throw a RuntimeException.
     */
    public final String readText() throws IOException
    {
        StringBuffer result = new StringBuffer();
        for(;;)
        {
            XmlToken event;
            switch((event = peekEvent()).type)
            {
                default:
                    nextEvent();
                    break;

                case 0x10:
                    return result.toString();

                case 0x80:
                case 0x100:
                    nextEvent();
                    result.append(event.text);
                    break;

                case 2:
                case 8:
                case 0x40:
                    throw new RuntimeException("Illegal event: " + event);
            }
        }
    }
}
