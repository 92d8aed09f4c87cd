package unnamed;

/**
 * One event of an XmlSource: 2 start of document, 8 end of document, 16 end tag (EndTag), 64 start
 * tag (XmlElement), 128 text and 256 CDATA. text holds the characters of 128 and 256.
 */
public class XmlToken {
    public int type;
    public String text;

    public XmlToken(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * Only tags have a name.
     */
    public String getName() {
        return null;
    }

    /**
     * Only start tags have attributes.
     */
    public Attribute findAttribute(String name) {
        return null;
    }

    public String toString() {
        return "XmlToken " + type + " " + text;
    }
}
