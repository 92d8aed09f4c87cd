/*
 * Feeds literal XML to the two parsers with no network. mcd wraps the bytes in a ResponseStream
 * for XmlResponseParser, and mobitalk hands them to ResponseParser. The first test checks the MCD
 * alert, listing, channels, character references, <br/> joining through McdFetchTask.joinLines,
 * the error element and a cut document. The second checks one of each mobitalk response kind. Both
 * tests require a root other than the expected one to yield null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

/** The MCD listing parser and the mobitalk reply parser on sample documents. */
public class ParsersTest {

    private static ScreenBundle mcd(String xml) throws IOException {
        return new XmlResponseParser(new ResponseStream(new ByteArrayInputStream(xml.getBytes("UTF-8")))).readResponse();
    }

    private static MobitalkResponse mobitalk(String xml) throws IOException {
        return new ResponseParser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).readMobitalkResponse();
    }

    @Test
    public void mcdListingAlertAndErrorAreRead() throws Exception {
        // The sample mixes a prolog, a comment, &amp;, the reference &#52; and CDATA, and the
        // asserts below expect them decoded in the fields.
        ScreenBundle b = mcd("<?xml version=\"1.0\"?><!-- listing --><mcd version=\"1\">"
                + "<alert href=\"/mcd/a.xml\" label=\"More\">New &amp; hot<br/>today</alert>"
                + "<listing name=\"TV\"><category name=\"News\"><active><channel name=\"N&#52;\" number=\"4\" href=\"/s?vw=176&amp;vh=144\""
                + " hihref=\"/h\"><description><![CDATA[a]]>line<br/>two</description><unsubscribe href=\"/vm/unsub?c=4\"/></channel></active>"
                + "<inactive><channel name=\"B\" href=\"/b\"><subscription label=\"Sub\" href=\"/vm/sub?c=5\"/></channel></inactive>"
                + "</category></listing></mcd>");
        assertEquals("/mcd/a.xml", b.alert.id);
        assertEquals("More", b.alert.label);
        // joinLines puts a newline at each <br/>, so "New & hot" and "today" become two lines.
        assertEquals("New & hot\ntoday", McdFetchTask.joinLines(b.alert.aliases, b.alert.children));
        ProgramEntry news = b.listing.items[0];
        assertEquals("News", news.title);
        Channel n = news.active.items[0];
        // "N&#52;" must read back as N4 and "&amp;" in the href as a plain &.
        assertEquals("N4 4 /s?vw=176&vh=144 /h", n.name + " " + n.number + " " + n.href + " " + n.hiHref);
        assertEquals("line\ntwo", McdFetchTask.joinLines(n.description.labels, n.description.sections));
        assertEquals("/vm/unsub?c=4", n.unsubscribe.text);
        // An inactive channel carries a subscription link, where the active one had an unsubscribe
        // link.
        assertEquals("/vm/sub?c=5", news.inactive.channels[0].subscription.href);
        assertNull(b.error);

        ScreenBundle error = mcd("<mcd><error>751 Unauthorized<br/>Call us</error></mcd>");
        assertEquals("751 Unauthorized\nCall us", McdFetchTask.joinLines(error.error.lines, error.error.breaks));
        // A root other than mcd gives null, while a cut document must throw IOException.
        assertNull(mcd("<other/>"));
        try {
            mcd("<mcd><listing><category name=\"x\"");
            fail("a cut document must not parse");
        } catch (IOException e) {
            // McdFetchTask reports this as M02
        }
    }

    @Test
    public void mobitalkRepliesAreRead() throws Exception {
        // One response of each kind, in order, so responses[i] below matches the i-th <response>
        // element.
        MobitalkResponse r = mobitalk("<mobitalkResponse><sessionData>S7</sessionData>"
                + "<response><startSessionResponse sessionId=\"S1\"/></response>"
                + "<response><newAccountResponse userId=\"U1\" customerId=\"C1\"/></response>"
                + "<response><authorizationResponse status=\"authorized\" duration=\"3600\"/></response>"
                + "<response><lineupResponse serverTime=\"1800\"><channel id=\"3\" number=\"201\" name=\"Sports\" hasProgramData=\"true\"/>"
                + "<folder id=\"9\" name=\"More\"><channel id=\"4\" callSign=\"FOO\"/></folder></lineupResponse></response>"
                + "<response><lineupDetailResponse><lineupDetail id=\"3\"><contentUrl bitRate=\"100\" url=\"/s\"/>"
                + "<program><name>Match</name><startTime>1800</startTime><duration>3600</duration></program></lineupDetail></lineupDetailResponse></response>"
                + "<response><exception errorCode=\"3000\" errorDetail=\"Unknown user\"/></response>"
                + "</mobitalkResponse>");
        assertEquals("S7", r.sessionData);
        assertEquals("S1", r.responses[0].startSession.sessionId);
        // newAccount keeps userId in name and customerId in href, and the assert reads them that
        // way.
        assertEquals("U1/C1", r.responses[1].newAccount.name + "/" + r.responses[1].newAccount.href);
        assertEquals("authorized", r.responses[2].sceneManager.status);
        Block lineup = r.responses[3].lineup;
        // serverTime 1800 lands in the lineup's count field.
        assertEquals(1800, lineup.count);
        assertEquals("Sports", lineup.children[0].fsItem.displayName);
        assertTrue(lineup.children[0].fsItem.hasProgramData);
        // A folder becomes a child whose node holds its own channels; here its channel's callSign
        // is FOO.
        assertEquals("FOO", lineup.children[1].node.children[0].fsItem.callSign);
        ChannelDetail detail = r.responses[4].lineupDetail.items[0];
        assertEquals(100, detail.contentUrls[0].bitRate);
        // startTime and duration are parsed as numbers, so the joined text reads "Match 1800
        // 3600".
        assertEquals("Match 1800 3600", detail.programs[0].name + " " + detail.programs[0].start + " " + detail.programs[0].duration);
        // errorCode parses to the int 3000 and errorDetail is kept as the text.
        assertEquals(3000, r.responses[5].exception.code);
        assertEquals("Unknown user", r.responses[5].exception.text);
        assertNull(mobitalk("<other/>"));
    }
}
