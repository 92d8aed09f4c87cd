/*
 * Turns characters from a Reader into XmlToken events that callers pull one at a time, with one
 * token of lookahead through peekEvent. readEvent drives the scan: it emits a start-of-document
 * token once, then any pending end tag of an empty element, then text, CDATA, start tags or end
 * tags, skipping the rest. Start tags are pushed on openElements and end tags pop them, so each
 * EndTag carries its element. Characters are read through a buffer, with room for one pushed-back
 * character.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Pull tokenizer over a Reader. The first event is the start of the document (2); at the end of
 * the input every call gives the end of the document (8). Processing instructions, comments and
 * DOCTYPE are skipped, entities in text and attribute values are decoded, and an empty element
 * gives a start tag followed by its end tag. With skipBlank, whitespace-only text is dropped.
 * Names are kept as written, prefix included.
 */
public class XmlSource extends EventReader {
    public boolean namespaceAware;
    private final Reader reader;
    private final char[] buffer;
    private int pos;
    private int count;
    /**
     * -2 means nothing is pushed back; -1 cannot be used because it is a real value meaning end of
     * input.
     */
    private int pushedBack = -2;
    private XmlToken peeked;
    private boolean started;
    private XmlElement emptyElement;
    /**
     * Stack of start tags not yet closed, newest last.
     */
    private final Vector openElements = new Vector();

    public XmlSource(Reader reader, int bufSize) {
        this.reader = reader;
        this.buffer = new char[bufSize];
    }

    public final XmlToken peekEvent() throws IOException {
        if (peeked == null) {
            // The token is kept until nextEvent takes it, so repeated peeks return the same token.
            peeked = readEvent();
        }
        return peeked;
    }

    public final XmlToken nextEvent() throws IOException {
        XmlToken token = peekEvent();
        peeked = null;
        return token;
    }

    private int read() throws IOException {
        if (pushedBack != -2) {
            int c = pushedBack;
            pushedBack = -2;
            return c;
        }
        // When the buffer is used up it is refilled with up to its length. A read of zero or less
        // counts as end of input and leaves count at 0, so the next call asks the reader again.
        if (pos >= count) {
            count = reader.read(buffer, 0, buffer.length);
            pos = 0;
            if (count <= 0) {
                count = 0;
                return -1;
            }
        }
        return buffer[pos++];
    }

    private int readInTag() throws IOException {
        int c = read();
        if (c == -1) {
            // Inside markup, end of input is an error; read, by contrast, lets text simply end.
            throw new EOFException("Unexpected end of XML");
        }
        return c;
    }

    private XmlToken readEvent() throws IOException {
        if (!started) {
            started = true;
            return new XmlToken(2, null);
        }
        // An empty element such as <a/> comes back as its start tag on one call and as this EndTag
        // on the next, without ever going on the stack.
        if (emptyElement != null) {
            XmlElement element = emptyElement;
            emptyElement = null;
            return new EndTag(16, element, null, element.name);
        }
        while (true) {
            int c = read();
            if (c == -1) {
                return new XmlToken(8, null);
            }
            if (c != '<') {
                StringBuffer text = new StringBuffer();
                while (c != -1 && c != '<') {
                    text.append((char) c);
                    c = read();
                }
                // The '<' that ended the text, or -1, is pushed back, so the next call opens the
                // tag or reports the end of the document.
                pushedBack = c;
                String value = decode(text.toString());
                if (skipBlank && value.trim().length() == 0) {
                    continue;
                }
                return new XmlToken(128, value);
            }
            c = readInTag();
            if (c == '?') {
                readUntil("?>");
            } else if (c == '!') {
                c = readInTag();
                if (c == '-') {
                    readUntil("-->");
                } else if (c == '[') {
                    // After "<![" everything up to "CDATA[" is dropped, and the content up to
                    // "]]>" is returned without entity decoding.
                    readUntil("CDATA[");
                    return new XmlToken(256, readUntil("]]>"));
                } else {
                    readUntil(">");
                }
            } else if (c == '/') {
                String name = readName(readInTag());
                readUntil(">");
                XmlElement owner = null;
                // The owner is the most recently opened element, taken off the stack. The name
                // read is passed on as written and is not compared with the owner; with nothing
                // open, the owner is null.
                if (!openElements.isEmpty()) {
                    owner = (XmlElement) openElements.lastElement();
                    openElements.removeElementAt(openElements.size() - 1);
                }
                return new EndTag(16, owner, null, name);
            } else {
                return readStartTag(c);
            }
        }
    }

    private XmlElement readStartTag(int c) throws IOException {
        String name = readName(c);
        Vector attributes = new Vector();
        while (true) {
            c = skipSpace(readInTag());
            if (c == '>' || c == '/') {
                break;
            }
            String attrName = readName(c);
            c = skipSpace(readInTag());
            if (c != '=') {
                throw new IOException("Expected '=' after " + attrName);
            }
            // Whatever character follows '=' after spaces serves as the quote, and the value runs
            // to the next occurrence of that same character.
            int quote = skipSpace(readInTag());
            StringBuffer value = new StringBuffer();
            for (c = readInTag(); c != quote; c = readInTag()) {
                value.append((char) c);
            }
            attributes.addElement(new Attribute(null, attrName, decode(value.toString())));
        }
        Attribute[] array = new Attribute[attributes.size()];
        attributes.copyInto(array);
        XmlElement element = new XmlElement(name, array);
        // For '/', the rest up to '>' is consumed and the element is held back so the next call
        // can return its end tag.
        if (c == '/') {
            readUntil(">");
            emptyElement = element;
        } else {
            openElements.addElement(element);
        }
        return element;
    }

    /**
     * Reads a name that starts with c; the character after it is pushed back.
     */
    private String readName(int c) throws IOException {
        StringBuffer name = new StringBuffer();
        // A name ends at whitespace or any control character, '/', '>' or '='.
        while (c > ' ' && c != '/' && c != '>' && c != '=') {
            name.append((char) c);
            c = readInTag();
        }
        pushedBack = c;
        return name.toString();
    }

    private int skipSpace(int c) throws IOException {
        // Every character up to and including space counts as blank here.
        while (c <= ' ') {
            c = readInTag();
        }
        return c;
    }

    /**
     * Returns the characters before the next occurrence of end, which is consumed.
     */
    private String readUntil(String end) throws IOException {
        StringBuffer sb = new StringBuffer();
        int n = end.length();
        while (true) {
            sb.append((char) readInTag());
            int start = sb.length() - n;
            // After each character, the buffer's tail is compared with end; for end "-->" and
            // input " x -->" the result is " x ".
            if (start >= 0 && sb.toString().substring(start).equals(end)) {
                sb.setLength(start);
                return sb.toString();
            }
        }
    }

    /**
     * Decodes the five predefined entities and character references; others stay as written.
     */
    public static String decode(String s) {
        int amp = s.indexOf('&');
        if (amp < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        int from = 0;
        while (amp >= 0) {
            int semi = s.indexOf(';', amp);
            // An '&' with no ';' after it stops decoding, and the rest is appended as written.
            if (semi < 0) {
                break;
            }
            sb.append(s.substring(from, amp));
            String entity = s.substring(amp + 1, semi);
            if ("lt".equals(entity)) {
                sb.append('<');
            } else if ("gt".equals(entity)) {
                sb.append('>');
            } else if ("amp".equals(entity)) {
                sb.append('&');
            } else if ("quot".equals(entity)) {
                sb.append('"');
            } else if ("apos".equals(entity)) {
                sb.append('\'');
            } else if (entity.startsWith("#x")) {
                // Each character reference becomes one char: "&#65;" and "&#x41;" both give 'A'. A
                // reference that is not a number makes parseInt throw NumberFormatException.
                sb.append((char) Integer.parseInt(entity.substring(2), 16));
            } else if (entity.startsWith("#")) {
                sb.append((char) Integer.parseInt(entity.substring(1)));
            } else {
                // Unknown names such as "&nbsp;" are put back unchanged.
                sb.append('&').append(entity).append(';');
            }
            from = semi + 1;
            amp = s.indexOf('&', from);
        }
        sb.append(s.substring(from));
        return sb.toString();
    }
}
