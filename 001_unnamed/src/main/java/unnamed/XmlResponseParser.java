/*
 * Builds a ScreenBundle from an <mcd> document by recursive descent: readResponse checks the root
 * name, and parseRoot dispatches error, alert, catalog and listing children. Each parse method
 * reads its attributes, then loops over child start tags, passes known names to a nested parse
 * method and calls skipElement after every child. Repeated children collect in a Vector created on
 * the first match and are then copied into a typed array. Elements that mix text with <br> gather
 * their text runs and breaks into two arrays. Every method moves the shared XmlParser cursor and
 * reads currentName from it.
 */
package unnamed;

import java.io.IOException;

/** A partial parser for <mcd> responses.
  * This class only handles the elements it needs, and skips
  * the rest. */
public final class XmlResponseParser extends XmlParser {

    public XmlResponseParser(XmlSource src) throws IOException {
        super(src);
    }

    /**
     * Returns null when no start tag is found or the first one is not mcd.
     */
    public final ScreenBundle readResponse() throws IOException {
        if (nextStartTag()) {
            if ("mcd".equals(currentName))
                return parseRoot();
        }
        return null;
    }

    /** Parses an <active> element */
    private ActiveChannels parseChannels()
        throws IOException {

        ActiveChannels ret = new ActiveChannels();
        java.util.Vector tmp = null;

        // Only channel children are kept; tmp stays null until the first one, so an <active> with
        // none leaves ret.items unset rather than an empty array.
        while (nextStartTag()) {
            if ("channel".equals(currentName)) {
                tmp = appendElement(tmp, parseChannel());
            } 

            skipElement();
        }

        if (tmp != null) {
            ret.items = new Channel[tmp.size()];
            copyToArray(tmp, ret.items);
        }

        return ret;
    }

    /** Parses an <alert> element */
    private ServiceDescriptor parseAlert() throws IOException {
        ServiceDescriptor ret = new ServiceDescriptor();
        ret.id = getAttribute("href");
        ret.label = getAttribute("label");
        
        java.util.Vector tmp1 = new java.util.Vector();
        java.util.Vector tmp2 = null;
            
        // Text is read before each child and once after the last, so n children give n+1 strings,
        // e.g. text, <br>, text gives two strings and one LineBreak.
        while (true) {
            tmp1.addElement(readText());
                
            if (nextStartTag()) {
                    
                if ("br".equals(currentName)) {
                    tmp2 = appendElement(tmp2, parseBreak());
                } 
                    
                skipElement();
            } else {
                break;
            }
        }
            
        // children stays null when no <br> appeared.
        if (tmp2 != null) {
            ret.children = new LineBreak[tmp2.size()];
            copyToArray(tmp2, ret.children);
        }
            
        ret.aliases = new String[tmp1.size()];
        copyToArray(tmp1, ret.aliases);  
        return ret;
    }

    /** Parse a <catalog> element */
    private Catalog parseCatalog() throws IOException {
        Catalog ret = new Catalog();
        // The href and label attributes are read but not stored on the Catalog.
        getAttribute("href");
        getAttribute("label");
        return ret;
    }

    /** Parses a <channel> element */
    private Channel parseChannel() throws IOException {
        Channel ret = new Channel();
        ret.name = getAttribute("name");
        ret.number = getAttribute("number");
        ret.href = getAttribute("href");
        ret.hiHref = getAttribute("hihref");
        ret.type = getAttribute("type");
        getAttribute("timeout");
        ret.mr = getAttribute("mr");

        // A later duplicate child replaces an earlier one, e.g. a second <description> overwrites
        // the first.
        while (nextStartTag()) {
            final String curName = currentName;

            if ("description".equals(curName)) {
                ret.description = parseDescription();
            } else if ("subscription".equals(curName)) {
                ret.subscription = parseSubscription();
            } else if ("unsubscribe".equals(curName)) {
                ret.unsubscribe = parseUnsubscribe();
            } 

            // skipElement follows each child, including the ones parsed above.
            skipElement();
        }

        return ret;
    }

    /** Parses a <category> element */
    private ProgramEntry parseCategory() throws IOException {
        ProgramEntry ret = new ProgramEntry();
        ret.title = getAttribute("name");

        while (nextStartTag()) {
            String curName = currentName;

            // Active and inactive channel lists use different containers but the same channel
            // loop.
            if ("active".equals(curName)) {
                ret.active= parseChannels();
            } else  if ("inactive".equals(curName)) {
                ret.inactive = parseChannelGroup();
            } 

            skipElement();
        }

        return ret;
    }

    /** Parses an <error> element */
    private ErrorInfo parseError() throws IOException {
        ErrorInfo ret = new ErrorInfo();
        java.util.Vector tmp1 = new java.util.Vector();
        java.util.Vector tmp2 = null;

        // Same interleaving as parseAlert: lines holds one more entry than the number of child
        // elements, and breaks is null when no child is <br>.
        while (true) {
            tmp1.addElement(readText());

            if (nextStartTag()) { 

                if ("br".equals(currentName)) {
                    tmp2 = appendElement(tmp2, parseBreak());
                }

                skipElement();
            } else {
                break;
            }
        }

        if (tmp2 != null) {
            ret.breaks = new LineBreak[tmp2.size()];
            copyToArray(tmp2, ret.breaks);
        }

        ret.lines = new String[tmp1.size()];
        copyToArray(tmp1, ret.lines);
        return ret;
    }

    /** Parses a <subscription> element */
    private Subscription parseSubscription() throws IOException {
        Subscription ret = new Subscription();
        getAttribute("label");
        ret.href = getAttribute("href");
        return ret;
    }

    /** Parses an <unsubscribe> element */
    private McdSummary parseUnsubscribe() throws IOException {
        McdSummary ret = new McdSummary();
        // The href attribute is stored in the text field.
        ret.text = getAttribute("href");
        return ret;
    }

    /** Parses a <br> element */
    private static LineBreak parseBreak() throws IOException {
        LineBreak ret = new LineBreak();
        return ret;
    }

    /** Parses an <inactive> element */
    private ChannelArray parseChannelGroup()
        throws IOException {

        ChannelArray ret = new ChannelArray();
        java.util.Vector tmp = null;

        // Same as the <active> loop, but it fills ChannelArray.channels.
        while (nextStartTag()) {
            if ("channel".equals(currentName)) {
                tmp = appendElement(tmp, parseChannel());
            } 

            skipElement();
        }

        if (tmp != null) {
            ret.channels = new Channel[tmp.size()];
            copyToArray(tmp, ret.channels);
        }

        return ret;
    }

    /** Parses a <listing> element */
    private ItemList parseListing() throws IOException {
        ItemList ret = new ItemList();
        getAttribute("name");
        java.util.Vector tmp = null;

        // Only category children become ProgramEntry items.
        while (nextStartTag()) {
            if ("category".equals(currentName)) {
                tmp = appendElement(tmp, parseCategory());
            }

            skipElement();
        }

        if (tmp != null) {
            ret.items = new ProgramEntry[tmp.size()];
            copyToArray(tmp, ret.items);
        }
            
        return ret;
    }

    /** Parses the root <mcd> element */
    private ScreenBundle parseRoot() throws IOException {
        ScreenBundle ret = new ScreenBundle();
        getAttribute("version");

        // A repeated error, alert or listing child overwrites the earlier one; the parsed catalog
        // is not kept.
        while (nextStartTag()) {
            final String curName = currentName;

            if ("error".equals(curName)) {
                ret.error = parseError();
            } else if ("alert".equals(curName)) {
                ret.alert = parseAlert();
            } else if ("catalog".equals(curName)) {
                parseCatalog();
            } else if ("listing".equals(curName)) {
                ret.listing = parseListing();
            } 

            skipElement();
        }

        return ret;
    }

    /** Parses a <description> element */
    private LabelGroup parseDescription() throws IOException {
        LabelGroup ret = new LabelGroup();
        java.util.Vector tmp1 = new java.util.Vector();
        java.util.Vector tmp2 = null;

        // Same interleaving: labels gets one string per text run and sections one LineBreak per
        // <br>, and sections stays null when there is no <br>.
        while (true) {
            tmp1.addElement(readText());

            if (nextStartTag()) {
                if ("br".equals(currentName))
                    tmp2 = appendElement(tmp2, parseBreak());

                skipElement();
            } else {
                break;
            }
        }

        if (tmp2 != null) {
            ret.sections = new LineBreak[tmp2.size()];
            copyToArray(tmp2, ret.sections);
        }

        ret.labels = new String[tmp1.size()];
        copyToArray(tmp1, ret.labels);
        return ret;
    }
}
