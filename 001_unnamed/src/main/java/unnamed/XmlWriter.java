/*
 * Writes XML through a BufferedUtf8Writer and tracks indentation. Use startTag and endTag for
 * elements with content. Use openTag, then attributes, then endOpenTag or endEmptyTag for tags
 * that carry attributes. Output stays buffered until flush.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class XmlWriter
{
    /**
     * Entity strings indexed by ENTITY_CODES; slot 0 stays unused because code 0 means no
     * escaping.
     */
    private static String[] ENTITIES = {null, "&apos;", "&quot;", "&lt;", "&gt;", "&amp;"};
    /**
     * Maps ASCII characters to an ENTITIES index, and only the five escaped characters are
     * nonzero.
     */
    private static byte[] ENTITY_CODES = new byte[128];

    static
    {
        ENTITY_CODES['\''] = 1;
        ENTITY_CODES['"'] = 2;
        ENTITY_CODES['<'] = 3;
        ENTITY_CODES['>'] = 4;
        ENTITY_CODES['&'] = 5;
    }

    public int indent;
    private final Writer writer;

    public XmlWriter(OutputStream stream) throws IOException
    {
        writer = new BufferedUtf8Writer(stream);
    }

    public final void flush() throws IOException
    {
        writer.flush();
    }

    /**
     * Writes no newline at level 0, so the first top-level tag starts without one. Level 2 writes
     * "\n" followed by two spaces.
     */
    public final void writeIndent() throws IOException
    {
        if(indent > 0)
        {
            writer.write('\n');
        }

        for(int index = 0; index < indent; index++)
        {
            writer.write(' ');
        }
    }

    /**
     * Raises indent so children start one level deeper. endTag lowers it but writes no indent, so
     * the closing tag follows the content directly.
     */
    public final void startTag(String name) throws IOException
    {
        writeIndent();
        writer.write('<');
        writer.write(name);
        writer.write('>');
        indent++;
    }

    /**
     * Leaves the tag open for attributes and raises indent. Finish with endOpenTag and later
     * endTag, or with endEmptyTag, so the level comes back down.
     */
    public final void openTag(String name) throws IOException
    {
        writeIndent();
        writer.write('<');
        writer.write(name);
        indent++;
    }

    public final void endOpenTag() throws IOException
    {
        writer.write('>');
    }

    public final void endEmptyTag() throws IOException
    {
        indent--;
        writer.write("/>");
    }

    public final void endTag(String name) throws IOException
    {
        indent--;
        writer.write("</");
        writer.write(name);
        writer.write(">");
    }

    /**
     * A self-contained tag that leaves indent unchanged.
     */
    public final void emptyTag(String name) throws IOException
    {
        writeIndent();
        writer.write('<');
        writer.write(name);
        writer.write("/>");
    }

    /**
     * Writes the value unescaped and skips the attribute when the value is null; note the value
     * comes first.
     */
    public final void attribute(String value, String name) throws IOException
    {
        if(value == null)
        {
            return;
        }

        writer.write(' ');
        writer.write(name);
        writer.write("=\"");
        writer.write(value);
        writer.write('"');
    }

    public final void escapedAttribute(String value, String name) throws IOException
    {
        if(value == null)
        {
            return;
        }

        writer.write(' ');
        writer.write(name);
        writer.write("=\"");
        escape(value);
        writer.write('"');
    }

    /**
     * Zero is omitted, as is false in booleanAttribute.
     */
    public final void intAttribute(int value, String name) throws IOException
    {
        if(value != 0)
        {
            attribute(String.valueOf(value), name);
        }
    }

    public final void booleanAttribute(boolean value, String name) throws IOException
    {
        if(value)
        {
            attribute("true", name);
        }
    }

    /**
     * Text without any special character is written unchanged. Otherwise each character is looked
     * up, so "a<b" becomes "a&lt;b". Characters at or above 0x80 pass through as they are.
     */
    public final void escape(String text) throws IOException
    {
        if(text == null)
        {
            return;
        }

        if((text.indexOf('\'') < 0) && (text.indexOf('"') < 0) && (text.indexOf('<') < 0) &&
           (text.indexOf('>') < 0) && (text.indexOf('&') < 0))
        {
            writer.write(text);
            return;
        }

        int length = text.length();
        for(int index = 0; index < length; index++)
        {
            char c;
            if(((c = text.charAt(index)) < '\u0080') && (ENTITY_CODES[c] != 0))
            {
                writer.write(ENTITIES[ENTITY_CODES[c]]);
            }
            else
            {
                writer.write(c);
            }
        }
    }

    /**
     * Null writes nothing, not even the tag, while an empty string writes an empty element.
     */
    public final void textElement(String text, String name) throws IOException
    {
        if(text == null)
        {
            return;
        }

        startTag(name);
        escape(text);
        endTag(name);
    }
}
