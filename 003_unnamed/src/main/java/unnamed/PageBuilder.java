/*
 * Turns an mcd XML menu into page markup. parseMenu stores the source URLs in static fields and
 * walks the document with a kXML pull parser. Each channel appends a 14-unit row to layoutXml and
 * a matching item to itemsXml. buildPage then closes both buffers and joins them behind a fixed
 * page prefix. All state is static and is cleared by reset, so one parseMenu call must finish
 * before the next one starts.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class PageBuilder {

    /**
     * Layout markup; rows go inside the VP, SCR and R elements that the page prefix opens and
     * buildPage closes.
     */
    private static StringBuffer layoutXml;

    /**
     * Item data markup, opened with <PGD> by initBuffers; each item is tied to a layout element
     * through its <I> id.
     */
    private static StringBuffer itemsXml;
    /**
     * Numbers the ids IM0, TE0, IM1, TE1 and so on, so that a channel's layout element and its
     * item share the same TE id.
     */
    private static int channelCount = 0;
    /**
     * Y position of the next row; it grows by 14 per channel, matching the row height x14.
     */
    private static int listHeight = 0;
    private static int textWidth = 170;
    private static int itemPadding = 5;
    /**
     * Scheme and host of the source URL, used for links that start with '/'.
     */
    private static String baseHost;
    /**
     * Source URL up to and including its last '/', used for relative links.
     */
    private static String basePath;
    private static String sourceUrl;
    private static String pageUrl;

    private static void initBuffers(int size) {
        layoutXml = new StringBuffer(size);
        itemsXml = new StringBuffer(size);
        itemsXml.append("<PGD>");
    }

    /**
     * Must run after all channels are appended. With a backMcd, the back item opens that mcd with
     * a blank command; otherwise its command is Back. The Search link carries the encoded back URL
     * and this page's URL, so search can return here.
     */
    private static String buildPage(String backUrl, String backMcd) {
        layoutXml.append("</VP>");
        layoutXml.append("</SCR>");
        layoutXml.append("</R>");
        layoutXml.append("<TE><I>BACKBTN</I><S>0,0</S><L>0,0</L><F>F</F></TE>");
        itemsXml.append("<ITEM><I>BACKBTN</I><DATA>");
        itemsXml.append("<TX></TX>");
        itemsXml.append("<UR>").append(backUrl).append("</UR>");
        if (backMcd != null) {
            itemsXml.append("<URLDU>").append(backMcd).append("</URLDU>");
            itemsXml.append("<POC>MCD</POC>");
            itemsXml.append("<CMD> </CMD>");
        } else
            itemsXml.append("<CMD>Back</CMD>");
        itemsXml.append("</DATA></ITEM>");
        layoutXml.append("</BD>");
        layoutXml.append("</PBS>");
        itemsXml.append("<ITEM><I>SLIDTX</I><DATA><TX>Search</TX>");
        itemsXml.append("<UR>/search.php?backURL=")
                .append(ServerConfig.urlEncode(backUrl))
                .append("&backMCD=")
                .append(ServerConfig.urlEncode(pageUrl)).append("</UR>");
        itemsXml.append("</DATA></ITEM>");
        itemsXml.append("</PGD>");
        itemsXml.append("</P>");
        String page =
                "<P><PBS><BD><N>BODY</N><I>BDID</I><S>100,100</S><L>0,0</L><R>"
                        + "<SCR><I>MENU</I><S>100,x154</S><L>0,x38</L><VP><I>VPID</I><S>100,100</S><L>0,0</L>"
                        + layoutXml.toString()
                        + itemsXml.toString();
        return page;
    }

    private static void reset() {
        layoutXml = null;
        itemsXml = null;
        channelCount = 0;
        listHeight = 0;
        textWidth = 170;
        itemPadding = 5;
        baseHost = null;
        basePath = null;
        sourceUrl = null;
        pageUrl = null;
    }

    public static String parseMenu(String xml, String source, String url)
            throws Exception {
        Object pad = null;
        baseHost = source.substring(0, source.indexOf('/', 8));
        basePath = source.substring(0, source.lastIndexOf('/')) + "/";
        sourceUrl = url;
        pageUrl = source;
        String backUrl = "/musicCenter.php";
        // The backURL value runs to the next '&' or to the end, and gets a leading '/' before
        // decoding, so backURL=list.php is decoded from "/list.php".
        int index = url.indexOf("backURL=");
        if (index >= 0) {
            index += 8;
            int end = url.indexOf("&", index);
            String encodedBack = null;
            if (end >= 0)
                encodedBack = url.substring(index, end);
            else
                encodedBack = url.substring(index);

            System.out.println("backURL: " + encodedBack);
            backUrl = ServerConfig.urlDecode("/" + encodedBack);
        }
        String backMcd = null;
        // When backMCD is absent, backMcd stays null and the back button gets the plain Back
        // command.
        index = url.indexOf("backMCD=");
        if (index >= 0) {
            index += 8;
            int end = url.indexOf("&", index);
            String encodedBack = null;
            if (end >= 0)
                encodedBack = url.substring(index, end);
            else
                encodedBack = url.substring(index);

            backMcd = ServerConfig.urlDecode(encodedBack);
        }

        initBuffers(xml.length());
        // reset runs whether parsing succeeds or throws, so a failed call leaves no static state
        // behind while its exception still reaches the caller.
        try {
            KXmlParser parser = new KXmlParser();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xml
                    .getBytes("UTF-8"));
            parser.setInput(inputStream, "UTF-8");
            // The document must start with <mcd>.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "mcd");
            // The loop ends at </mcd>. A child other than the four named ones is not consumed, so
            // its end tag stops the loop and the require below throws.
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                String tag = parser.getName();
                if (tag.equals("alert"))
                    parseAlert(parser);
                else {
                    if (tag.equals("catalog")) {
                        parseCatalog(parser);
                        continue;
                    }
                    if (tag.equals("error")) {
                        parseError(parser);
                        continue;
                    }
                    if (tag.equals("listing"))
                        parseListing(parser);
                }
            }
            parser.require(XmlPullParser.END_TAG, null, "mcd");
            return buildPage(backUrl, backMcd);
        } finally {
            reset();
        }
    }

    private static void parseListing(KXmlParser parser) throws Exception {
        System.out.println("<listing>" + parser.getName());
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            parseCategory(parser);
        }
        parser.require(XmlPullParser.END_TAG, null, "listing");
        System.out.println("end listing");
    }

    /**
     * The name attribute is only logged. Each child is a section and is passed its own tag name so
     * that its end tag can be checked.
     */
    private static void parseCategory(KXmlParser parser) throws Exception {
        System.out.println("<category>" + parser.getName());
        String catName = parser.getAttributeValue(null, "name");
        if (catName != null)
            System.out.println("catName: " + catName);

        while (parser.nextTag() != XmlPullParser.END_TAG) {
            System.out.println("<" + parser.getName() + ">");
            parseSection(parser, parser.getName());
        }
        parser.require(XmlPullParser.END_TAG, null, "category");
        System.out.println("end category");
    }

    /**
     * Every child is read as a channel; tag only matters for matching the closing element.
     */
    private static void parseSection(KXmlParser parser, String tag)
            throws Exception {
        tag.equals("active");
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            parseChannel(parser);
        }
        parser.require(XmlPullParser.END_TAG, null, tag);
        System.out.println("end " + tag);
    }

    /**
     * Reads one channel's attributes and children, then appends its layout row and its item. type
     * defaults to 2, audio.
     */
    private static void parseChannel(KXmlParser parser) throws Exception {
        String name = "";
        int type = 2;
        String href = "";

        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attrName = parser.getAttributeName(i);
            String attrVal = parser.getAttributeValue(i);
            if (attrName.equals("name"))
                name = attrVal;
            else if (attrName.equals("number"))
                ; // ignored
            else if (attrName.equals("href")) {
                // The first href wins over later ones, while hihref replaces href whenever the
                // network check passes, wherever it appears.
                if (href.equals(""))
                    href = attrVal;
            } else if (attrName.equals("hihref")) {
                // the high-speed link is used on EVDO networks
                if (com.sprintpcs.util.System.getSystemState("sprint.device.network").equals("EVDO"))
                    href = attrVal;
            } else if (attrName.equals("type")) {
                // An unknown type value leaves type unchanged; the continue only moves on to the
                // next attribute.
                if (attrVal.equals("application/x-pcs-mcd+xml"))
                    type = 1;
                else if (attrVal.startsWith("audio/"))
                    type = 2;
                else if (attrVal.startsWith("video/"))
                    type = 3;
                else
                    continue;
            }
        }
        if (type == 1) {
            if (href.startsWith("/"))
                href = baseHost + href;
            else if (!href.startsWith("http://"))
                href = basePath + href;
        }
        String description = "";

        // Any child other than description, subscription or unsubscribe throws, which aborts the
        // whole parseMenu call.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            String tag = parser.getName();
            if (tag.equals("description"))
                description = readDescription(parser);
            else if (tag.equals("subscription"))
                parseSubscription(parser);
            else if (tag.equals("unsubscribe"))
                parseUnsubscribe(parser);
            else
                throw new NestedException("unknown element in channel: " + tag);
        }
        // Each row is 14 high at y listHeight and holds a text element TE<n> of width x textWidth.
        layoutXml.append("<R><IM><I>IM").append(channelCount).append(
                "</I><IID>MENU</IID><IMMD>0</IMMD><S>100,x").append(14).append(
                "</S><L>x0,x").append(listHeight).append("</L>");
        layoutXml.append("<TE><I>TE").append(channelCount).append(
                "</I><S>x").append(textWidth).append(",100</S><L>0,0</L>");
        layoutXml.append(
                "<GRAD>V</GRAD><BCS>0x00AAAAAA</BCS><GBCS>0x00222222</GBCS>")
                .append("</TE></IM></R>");
        itemsXml.append("<ITEM><I>TE").append(channelCount).append("</I><DATA>");
        itemsXml.append("<TX>").append(name).append("</TX><PAD>").append(
                itemPadding).append("</PAD>");
        String backUrl = sourceUrl.substring(sourceUrl.lastIndexOf('/') + 1);
        // Audio and video build the same item: a title link to /video.php plus the media href in
        // PURL. Mcd items open href as a new menu.
        switch (type) {
            default:
                break;
            case 1: // mcd
                itemsXml.append("<URLDU>").append(href).append(
                        "</URLDU><UR>/mcd.php?backURL=").append(
                        ServerConfig.urlEncode(backUrl)).append("&backMCD=").append(
                        ServerConfig.urlEncode(pageUrl)).append("</UR>");
                itemsXml.append("<POC>MCD</POC>");
                break;
            case 2: // audio
                itemsXml.append("<TMT>").append(description).append(
                        "</TMT><UR>/video.php?title=").append(
                        ServerConfig.urlEncode(name)).append("&backURL=").append(
                        ServerConfig.urlEncode(backUrl)).append("&backMCD=").append(
                        ServerConfig.urlEncode(pageUrl)).append("</UR>");
                itemsXml.append("<PURL>").append(href).append("</PURL>");
                break;
            case 3: // video
                itemsXml.append("<TMT>").append(description).append(
                        "</TMT><UR>/video.php?title=").append(
                        ServerConfig.urlEncode(name)).append("&backURL=").append(
                        ServerConfig.urlEncode(backUrl)).append("&backMCD=").append(
                        ServerConfig.urlEncode(pageUrl)).append("</UR>");
                itemsXml.append("<PURL>").append(href).append("</PURL>");
                break;
        }
        itemsXml.append("</DATA></ITEM>");
        listHeight += 14;
        channelCount++;
        parser.require(XmlPullParser.END_TAG, null, "channel");
        System.out.println("end channel");
    }

    /**
     * href is read but not used; the element must be empty, or require throws. parseUnsubscribe
     * works the same way.
     */
    private static void parseSubscription(KXmlParser parser) throws Exception {
        parser.getAttributeValue(null, "href");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "subscription");
    }

    /**
     * nextText leaves the parser on the end tag and throws if the element holds child elements.
     */
    private static String readDescription(KXmlParser parser) throws Exception {
        String desc = parser.nextText();
        parser.require(XmlPullParser.END_TAG, null, "description");
        return desc;
    }

    private static void parseUnsubscribe(KXmlParser parser) throws Exception {
        parser.getAttributeValue(null, "href");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "unsubscribe");
    }

    /**
     * Alert text is only logged and nothing is added to the page; parseError does the same.
     */
    private static void parseAlert(KXmlParser parser) throws Exception {
        System.out.println("<alert>");
        String data = parser.nextText();
        System.out.println(data);
        parser.require(XmlPullParser.END_TAG, null, "alert");
    }

    private static void parseError(KXmlParser parser) throws Exception {
        System.out.println("<error>");
        String errData = parser.nextText();
        System.out.println(errData);
        parser.require(XmlPullParser.END_TAG, null, "error");
    }

    private static void parseCatalog(KXmlParser parser) throws Exception {
        System.out.println("<catalog>");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "catalog");
    }
}
