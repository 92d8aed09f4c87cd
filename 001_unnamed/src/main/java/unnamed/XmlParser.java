/*
 * Base for pull parsers over an XmlSource that is forced to be non-namespace-aware; a stream is
 * read as UTF-8 and a Reader is buffered at 1024. nextStartTag advances to the next type 64 event
 * and makes it currentToken and currentName, which the attribute getters read. Subclasses combine
 * these calls with createInstance to build objects from elements.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

public abstract class XmlParser
{
    public final XmlSource tokenizer;
    public XmlToken currentToken;
    public String currentName;

    public XmlParser(InputStream input) throws IOException
    {
        this(new Utf8Reader(input));
    }

    public XmlParser(Reader reader) throws IOException
    {
        this(new XmlSource(reader, 1024));
    }

    public XmlParser(XmlSource source)
    {
        tokenizer = source;
        tokenizer.namespaceAware = false;
    }

    public static void copyToArray(Vector items, Object[] target)
    {
        int index = 0;
        // Copies exactly target.length elements, so items must hold at least that many.
        for (int i = target.length; index < i; index++)
        {
            target[index] = items.elementAt(index);
        }
    }

    public static Vector appendElement(Vector list, Object item)
    {
        // Returns the list, created on first use, so callers must store the result back.
        if (list == null)
        {
            list = new Vector();
        }
        list.addElement(item);
        return list;
    }

    public final boolean nextStartTag() throws IOException
    {
        XmlToken next;
        do
        {
            switch ((next = tokenizer.peekEvent()).type)
            {
                default:
                    tokenizer.nextEvent();
                    break;

                // Types 8 and 16 are only peeked, not consumed, so the caller sees them next;
                // every other type is read and dropped.
                case 8:
                case 16:
                    return false;

                case 64:
                    currentToken = tokenizer.nextEvent();
                    currentName = currentToken.getName();
                    return true;
            }
        } while (true);
    }

    public final void skipElement() throws IOException
    {
        do
        {
            XmlToken token;
            switch ((token = tokenizer.nextEvent()).type)
            {
                // Consumes events up to a type 8 or 16, recursing for each nested type 64 so inner
                // elements use up their own terminators first.
                case 8:
                case 16:
                    return;

                case 64:
                    skipElement();
                    break;
            }
        } while (true);
    }

    private String getAttributeOrDefault(String name, String fallback)
    {
        Attribute attr = currentToken.findAttribute(name);
        if (attr == null)
        {
            return fallback;
        }
        return attr.value;
    }

    public final String getAttribute(String name)
    {
        return getAttributeOrDefault(name, null);
    }

    public final int getIntAttribute(String name)
    {
        String value = getAttributeOrDefault(name, "0");
        // A missing attribute reads as 0 and "unbounded" as Integer.MAX_VALUE; other non-numeric
        // text throws NumberFormatException.
        if (value.equals("unbounded"))
        {
            return 0x7fffffff;
        }
        return Integer.parseInt(value);
    }

    public final boolean getBooleanAttribute(String name)
    {
        String value = getAttributeOrDefault(name, null);
        // Only the exact string "true" gives true; a missing attribute or any other text gives
        // false.
        return "true".equals(value);
    }

    public final String readText() throws IOException
    {
        XmlToken next;
        do
        {
            switch ((next = tokenizer.peekEvent()).type)
            {
                default:
                    tokenizer.nextEvent();
                    break;

                case 8:
                case 16:
                // Returns an empty string, without consuming, when a type 8, 16 or 64 event comes
                // before any type 128 event.
                case 64:
                    return "";

                case 128:
                    currentToken = tokenizer.nextEvent();
                    return next.text;
            }
        } while (true);
    }

    public final int readInt() throws IOException
    {
        // Uses the tokenizer's own readText, not the method above; null or empty text reads as 0.
        String text = tokenizer.readText();
        if (text == null || text.length() <= 0)
        {
            return 0;
        }
        return Integer.parseInt(text);
    }

    public final byte[] readBytes() throws IOException
    {
        String text = tokenizer.readText();
        return Base64Decoder.decode(text);
    }

    public final Object createInstance(Hashtable types, Class fallbackClass) throws IOException
    {
        String xsiType = getAttribute("xsi:type");
        Object typeRef = fallbackClass;
        if (xsiType != null)
        {
            Object mapped = types.get(xsiType);
            if (mapped != null)
            {
                // xsi:type selects a Class from types; an unmapped or missing type falls back to
                // fallbackClass.
                typeRef = (Class)mapped;
            }
        }

        try
        {
            // Needs an accessible no-argument constructor. Any failure, including a null class, is
            // rethrown as a RuntimeException carrying the cause's text.
            return ((Class)typeRef).newInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
    }
}
