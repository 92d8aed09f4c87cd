/*
 * Exercises the Alerts form: multi-tap entry into text fields, the left soft key acting as Delete,
 * a submit that puts the field values in the page request, and a check group whose states go into
 * that request. Each test starts after the setup below has dismissed the invalid-number dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** Multi-tap text entry and Delete, submit with field values, check group. */
public class FormTest extends ClientTest {

    @Before
    public void openAlerts() throws Exception {
        open(4);
        waitTitle("Alerts");
        // the page first reports the number on record as invalid
        waitField("MainCanvas", "dialogOpen", true);
        // The left soft key closes that dialog so that key presses reach the form.
        emu.key(-6);
    }

    private void type(String keys) throws Exception {
        for (char c : keys.toCharArray()) {
            emu.key(c);
        }
    }

    @Test
    public void keysTypeLettersAndDeleteRemovesOne() throws Exception {
        Object name = widget("NAME");
        type("2223");
        // Three presses of 2 cycle to c, then 3 starts a new letter, d, giving "cd".
        assertEquals("cd", field(name, "text"));
        // the left soft key's label on screen (SLID) and on the page (SLIDTX)
        assertEquals("Delete", field(widget("SLID"), "label"));
        assertEquals("Delete", field(widget("SLIDTX"), "label"));
        // In a text field the left soft key is Delete, which removes the last letter.
        emu.key(-6);
        assertEquals("c", field(name, "text"));
        // after a second the same key starts a new letter
        Thread.sleep(1100);
        type("2");
        assertEquals("ca", field(name, "text"));
    }

    @Test
    public void theSameKeyRightAfterDeleteStartsANewLetter() throws Exception {
        // "32" gives "da"; Delete removes the a, and the next 2 must start a fresh a rather than
        // cycle it to b, so the text is "da" again.
        type("32");
        emu.key(-6);
        type("2");
        assertEquals("da", field(widget("NAME"), "text"));
    }

    @Test
    public void submitSendsTypedNumber() throws Exception {
        emu.gameKey(Canvas.DOWN);
        type("5551234567");
        assertEquals("5551234567", field(widget("PH"), "text"));
        assertEquals("Delete", field(widget("SLIDTX"), "label"));
        emu.gameKey(Canvas.DOWN);
        // Once focus leaves the field, the left soft key reads Back again.
        assertEquals("Back", field(widget("SLIDTX"), "label"));
        emu.gameKey(Canvas.FIRE);
        waitRequest("/nfl/page.php?p=alerts&ph=5551234567&s=0");
        Emulator.waitFor("the check SMS dialog", () -> {
            try {
                return ((String) field(widget("MSG"), "message")).contains("has not been returned");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void checkGroupTogglesAndSendsItsStates() throws Exception {
        for (int i = 0; i < 3; i++) {
            emu.gameKey(Canvas.DOWN);
        }
        emu.gameKey(Canvas.FIRE);
        assertEquals(10, field(widget("T1"), "state"));
        emu.gameKey(Canvas.RIGHT);
        emu.gameKey(Canvas.FIRE);
        assertEquals(11, field(widget("T2"), "state"));
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.FIRE);
        waitRequest("/nfl/page.php?p=alerts&teams=1000&s=0");
        waitTitle("Alerts");
        // The home page, the Alerts page and this submit make at least three requests.
        assertTrue(server.requests.size() > 2);
    }
}
