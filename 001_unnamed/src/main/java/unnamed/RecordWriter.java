/*
 * Serializes request objects as XML elements of a mobitalkRequest document on the given stream,
 * with one write overload per request kind. The single-node, lineup and detail requests share the
 * node attributes written by writeNode and then add their own. When typed is set, an xsi:type
 * attribute is added. The authorization and new-account requests carry only application and device
 * fields.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the requests of a mobitalkRequest document.
 */
public final class RecordWriter extends XmlWriter {

    public RecordWriter(OutputStream out) throws IOException {
        super(out);
    }

    /**
     * Each attribute helper takes the value first and the attribute name second. These six
     * attributes are the shared part of every Node-based request.
     */
    private void writeNode(Node node) throws IOException {
        attribute(node.guideType, "guideType");
        attribute(node.userId, "userId");
        attribute(node.headEndId, "headEndId");
        attribute(node.mso, "mso");
        intAttribute(node.folderId, "folderId");
        intAttribute(node.depth, "depth");
    }

    public final void write(Node node, String element) throws IOException {
        openTag(element);
        writeNode(node);
        endEmptyTag();
    }

    /**
     * typed adds the xsi:type of the zip code lineup request.
     */
    public final void write(FieldValue request, String element, boolean typed) throws IOException {
        openTag(element);
        if (typed) {
            attribute("msoLineupRequestType", "xsi:type");
        }
        writeNode(request);
        escapedAttribute(request.name, "zipCode");
        // With no location, the request closes as an empty element. Otherwise the start tag is
        // left open so that a nested location child can follow.
        if (request.value == null) {
            endEmptyTag();
            return;
        }
        endOpenTag();
        openTag("location");
        // The location's fields map by position: name to latitude, value to longitude, href to
        // altitude, type to horizontalAccuracy and text to verticalAccuracy.
        attribute(request.value.name, "latitude");
        attribute(request.value.value, "longitude");
        attribute(request.value.href, "altitude");
        attribute(request.value.type, "horizontalAccuracy");
        attribute(request.value.text, "verticalAccuracy");
        endEmptyTag();
        // Closes the outer element opened above, using the same element argument as its name.
        endTag(element);
    }

    /**
     * typed adds the xsi:type of the lineup detail request.
     */
    public final void write(SavedRecord request, String element, boolean typed) throws IOException {
        openTag(element);
        if (typed) {
            attribute("lineupDetailRequestType", "xsi:type");
        }
        writeNode(request);
        escapedAttribute(request.idList, "idList");
        intAttribute(request.timeStart, "timeStart");
        intAttribute(request.timeEnd, "timeEnd");
        booleanAttribute(request.includeNames, "includeNames");
        booleanAttribute(request.includeDescriptions, "includeDescriptions");
        booleanAttribute(request.includeContentUrls, "includeContentUrls");
        booleanAttribute(request.includeIconIds, "includeIconIds");
        booleanAttribute(request.includeChannelNumbers, "includeChannelNumbers");
        booleanAttribute(request.includeProgramData, "includeProgramData");
        endEmptyTag();
    }

    public final void write(AuthRequest request, String userId) throws IOException {
        openTag("authorizationRequest");
        escapedAttribute(request.appName, "appName");
        escapedAttribute(request.appVersion, "appVersion");
        escapedAttribute(request.server, "server");
        // The user id comes from the argument, not from the request object.
        escapedAttribute(userId, "userId");
        endEmptyTag();
    }

    public final void write(RegistrationRequest request) throws IOException {
        openTag("newAccountRequest");
        escapedAttribute(request.appName, "appName");
        escapedAttribute(request.appVersion, "appVersion");
        escapedAttribute(request.platform, "platform");
        escapedAttribute(request.reserved, "reserved");
        escapedAttribute(request.locale, "locale");
        escapedAttribute(request.deviceId, "deviceId");
        endEmptyTag();
    }
}
