package unnamed;

/**
 * A start tag with its attributes. An empty element is followed by its own EndTag.
 */
public final class XmlElement extends XmlToken {
    public String name;
    public Attribute[] attributes;

    public XmlElement(String name, Attribute[] attributes) {
        super(64, null);
        this.name = name;
        this.attributes = attributes;
    }

    public final String getName() {
        return name;
    }

    /**
     * The name is compared with the attribute's name as written, e.g. "xsi:type".
     */
    public final Attribute findAttribute(String name) {
        for (int i = 0; i < attributes.length; i++) {
            if (name.equals(attributes[i].localName)) {
                return attributes[i];
            }
        }
        return null;
    }

    public String toString() {
        return "XmlElement <" + name + ">";
    }
}
