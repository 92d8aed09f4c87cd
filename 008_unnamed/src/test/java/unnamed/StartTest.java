/*
 * Checks the first request the client sends at start and the widgets built from the home page it
 * receives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start, splash, home page. */
public class StartTest extends ClientTest {

    @Test
    public void homePageArrivesWithItsBody() throws Exception {
        assertTrue(server.requests.get(0).startsWith("/nfl/page.php?s=0&v=1.0"));
        Object body = widget("BDID");
        // The body is checked by its runtime class name, so renaming that class breaks this test.
        assertEquals("unnamed.LookupTables", body.getClass().getName());
        assertEquals("Live scores", field(widget("HM1"), "label"));
        assertEquals(true, field(widget("HM1"), "highlighted"));
    }
}
