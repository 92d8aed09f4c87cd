/*
 * Each test writes one MCD file into the run's data copy, starts the client on it and returns the
 * text of the page it ends on, soft key labels last. errorFor waits for the failure page when the
 * content contains "751" and for the error page otherwise. It then stops the server at once, so a
 * second call in the same test can start a new run; the @After method then stops the last run
 * again.
 */
package privoza;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** An MCD the client cannot use ends on an error page with the MCD's text or the code's code. */
public class McdErrorTest {

    private TvClientRun run;

    @After
    public void stop() {
        if (run != null) {
            run.stop();
        }
    }

    private String errorFor(String file, String content) throws Exception {
        return errorFor(new TvClientRun(), file, content);
    }

    private String errorFor(TvClientRun r, String file, String content) throws Exception {
        run = r.write("mcd/" + file, content).start("/mcd/" + file);
        // A page other than the expected one makes waitForPage fail with the name and texts of the
        // page actually shown.
        run.waitForPage(content.contains("751") ? "failure" : "error");
        String text = run.text();
        run.stop();
        return text;
    }

    @Test
    public void errorTextIsShown() throws Exception {
        assertEquals("Service closed\nfor maintenance\n[Retry|Exit]",
                errorFor("closed.xml", "<mcd><error>Service closed<br/>for maintenance</error></mcd>"));
    }

    /** Also when the prefetch has ended before the session listener is set (the slow order). */
    @Test
    public void status751IsAnUnauthorizedUser() throws Exception {
        // A 751 error is shown as a fixed text with only an Exit key, not the MCD's own text.
        assertEquals("Unauthorized User for Vending Machine\n[Exit|null]",
                errorFor("denied.xml", "<mcd><error>751 Unauthorized</error></mcd>"));
        // The same check with LateListenerClient, whose root screen arrives only after the MCD
        // prefetch has ended.
        assertEquals("Unauthorized User for Vending Machine\n[Exit|null]",
                errorFor(new TvClientRun().midlet("privoza.LateListenerClient"), "denied.xml", "<mcd><error>751 Unauthorized</error></mcd>"));
    }

    @Test
    public void badTypeUnparsableAndInvalidMcdsGiveTheirCodes() throws Exception {
        // M01 and M02 texts carry the cause after " :". The M03 texts end with the message alone,
        // one for each way the MCD can be invalid.
        assertEquals("M01 Bad content type: text/html :Bad content type: text/html\n[Retry|Exit]",
                errorFor("page.html", "<html></html>"));
        assertEquals("M02 unparsable mcd :Unexpected end of XML\n[Retry|Exit]",
                errorFor("cut.xml", "<mcd><listing><category name=\"x\""));
        assertEquals("M03 no channels in MCD\n[Retry|Exit]",
                errorFor("empty.xml", "<mcd><listing><category name=\"x\"/></listing></mcd>"));
        assertEquals("M03 missing href for active channel\n[Retry|Exit]",
                errorFor("nohref.xml", "<mcd><listing><category><active><channel name=\"x\"/></active></category></listing></mcd>"));
        assertEquals("M03 non-null error and listing elements in same MCD\n[Retry|Exit]",
                errorFor("both.xml", "<mcd><error>x</error><listing/></mcd>"));
    }
}
