package unnamed;

import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The XML pull parser that PageBuilder reads catalogues with: kXML 2's parser under the names its
 * callers use. nextEvent moves to the next start or end tag (2 or 3) and keeps that tag's name and
 * attribute count in tagName and attrCount.
 */
public final class Locator extends KXmlParser {

    public String tagName;
    public int attrCount;

    public int nextEvent() throws XmlPullParserException, IOException {
        int type = nextTag();
        tagName = getName();
        attrCount = getAttributeCount();
        return type;
    }

    public void expect(int type, String namespace, String name) throws XmlPullParserException, IOException {
        require(type, namespace, name);
    }

    public String readAttribute(String namespace, String name) {
        return getAttributeValue(namespace, name);
    }

    public String attrName(int i) {
        return getAttributeName(i);
    }

    public String attrValue(int i) {
        return getAttributeValue(i);
    }

    public String readText() throws XmlPullParserException, IOException {
        String text = nextText();
        tagName = getName();
        return text;
    }

    public String getPosition() {
        return getPositionDescription();
    }
}
