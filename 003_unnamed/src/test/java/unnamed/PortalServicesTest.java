/*
 * Exercises the client's service jobs with real key sequences: multi-tap text, SMS sending,
 * buying, exit and upgrade URLs, popups, catalogue XML, posted data, a launch URI and flip events.
 * Each test creates its own Portal instead of using a @Before, because the launch URI test must
 * set a system property before the client begins. The checks read the server's request log, the
 * emulator's recorded platform requests and sent SMS, and widget fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import harness.Emulator;

/** The portal client's text entry, SMS, buy, popup, catalogue, post, start URI and flip jobs. */
public class PortalServicesTest {

    private Portal p;

    @After
    public void stop() {
        // p stays null if Portal.start threw, so the stop is guarded. The launch URI property is
        // always cleared so it cannot reach later tests.
        if (p != null) {
            p.stop();
        }
        System.clearProperty("sprint.muglet.uri");
    }

    /**
     * Each character is sent as its own key code, so digits and '#' reach the client as keypad
     * presses.
     */
    private void type(String keys) throws Exception {
        for (char c : keys.toCharArray()) {
            p.emu.key(c);
        }
    }

    /**
     * Polls until an overlay is up and its TITLE widget reads the title. A read that throws while
     * the alert is being built counts as not yet.
     */
    private void waitOverlay(String title) throws Exception {
        Emulator.waitFor("the alert " + title, () -> {
            try {
                return (Boolean) p.state("overlayActive") && title.equals(p.text("TITLE"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Reads a text field's edit buffer ("text"), whereas Portal.text reads a widget's "name".
     */
    private String fieldText(String id) throws Exception {
        return (String) Emulator.field(p.widget(id), "text");
    }

    /**
     * Four presses of 2 leave "2", and -8 deletes it. The pause of over a second separates those
     * presses from the next ones, and "22666" then gives "bo". LEFT then '#' puts a space between
     * the letters, and -6 leaves "bo" again. The submitted value reaches the server as the NM
     * parameter.
     */
    @Test
    public void multiTapTextIsEditedAndSubmitted() throws Exception {
        p = Portal.start();
        p.open(2, "Message");
        p.down();
        type("2222");
        assertEquals("2", fieldText("NM"));
        p.emu.key(-8);
        assertEquals("", fieldText("NM"));
        Thread.sleep(1100);
        type("22666");
        assertEquals("bo", fieldText("NM"));
        p.emu.gameKey(Canvas.LEFT);
        type("#");
        assertEquals("b o", fieldText("NM"));
        p.emu.key(-6);
        assertEquals("bo", fieldText("NM"));
        p.down();
        p.down();
        p.fire();
        p.waitPage("Hello");
        assertEquals("Hello bo", p.text("HL0"));
        p.waitRequest("GET /pv/hello.php {NM=bo, s=0}");
    }

    /**
     * A three-digit number gets the Bad Phone Number alert. After -8 closes the alert, two UPs
     * return to the number field to make it ten digits. The sent SMS is taken from the emulator's
     * SMS connection record, and the Sent page echoes the number and the name.
     */
    @Test
    public void sendSmsAlertsSuccessBadNumberAndFailure() throws Exception {
        p = Portal.start();
        p.open(2, "Message");
        type("555");
        p.down();
        p.down();
        p.fire();
        waitOverlay("Bad Phone Number");
        p.emu.key(-8);
        p.emu.gameKey(Canvas.UP);
        p.emu.gameKey(Canvas.UP);
        type("1234567");
        p.down();
        type("22666");
        p.down();
        p.fire();
        waitOverlay("Success");
        assertTrue(org.microemu.cldc.sms.Connection.sent().contains("sms://5551234567 bo says hello from the portal"));
        p.waitPage("Sent");
        assertEquals("Sent to 5551234567", p.text("ST0"));
        assertEquals("Name bo", p.text("ST1"));
    }

    /**
     * The digits are typed one row below the first field here. The Error alert is checked only by
     * its opening words, which quote the number as the client read it.
     */
    @Test
    public void smsToANumberThePhoneRefusesIsReportedNotSent() throws Exception {
        p = Portal.start();
        p.open(2, "Message");
        p.down();
        type("2345678923");
        p.down();
        p.down();
        p.down();
        p.fire();
        waitOverlay("Error");
        String msg = (String) Emulator.field(p.widget("MSG"), "content");
        assertTrue(msg, msg.startsWith("Message NOT sent successfully! Phone Number = adgjmptwad"));
    }

    /**
     * The confirm alert opens with DONE focused. Firing it hands the store URL to the phone and
     * logs a ping. The platform request is polled because it may arrive after fire returns.
     */
    @Test
    public void buyAsksThenPingsAndOpensTheStore() throws Exception {
        p = Portal.start();
        p.open(4, "Shop");
        p.fire();
        waitOverlay("Buy Ringtone?");
        assertTrue(p.focused("DONE"));
        p.fire();
        Emulator.waitFor("the store request", () -> !p.emu.platformRequests.isEmpty());
        assertEquals(Arrays.asList("http://store.example/buy?item=ringtone"), p.emu.platformRequests);
        p.waitRequest("GET /pv/ping.php {item=ringtone}");
    }

    /**
     * The exit link passes its URL to the phone at once, and the MIDlet must still be running
     * afterwards.
     */
    @Test
    public void exitUrlIsHandedToThePhone() throws Exception {
        p = Portal.start();
        p.open(4, "Shop");
        p.down();
        p.fire();
        assertEquals(Arrays.asList("http://store.example/"), p.emu.platformRequests);
        assertFalse(p.emu.ended());
    }

    /**
     * Opening Upgrade may raise an alert first. -8 dismisses it so the FIRE reaches the page
     * itself.
     */
    @Test
    public void upgradeOpensThePagesUpgradeUrl() throws Exception {
        p = Portal.start();
        p.open(5, "More");
        p.open(7, "Upgrade");
        if ((Boolean) p.state("overlayActive")) {
            p.emu.key(-8);
        }
        p.fire();
        assertEquals(Arrays.asList("http://store.example/upgrade?app=pv"), p.emu.platformRequests);
    }

    /**
     * RIGHT moves focus from the popup's first button to OKBTN. Firing it both closes the overlay
     * and opens page two.
     */
    @Test
    public void popupShowsItsWordThenOpensThePage() throws Exception {
        p = Portal.start();
        p.open(4, "Shop");
        p.down();
        p.down();
        p.fire();
        waitOverlay("Leaving the shop");
        p.emu.gameKey(Canvas.RIGHT);
        assertTrue(p.focused("OKBTN"));
        p.fire();
        p.waitPage("Page two");
        assertFalse((Boolean) p.state("overlayActive"));
    }

    /**
     * Waits for a widget's text and an idle client together, so the checks that follow see the
     * finished page.
     */
    private void waitText(String id, String text) throws Exception {
        Emulator.waitFor(id + " = " + text, () -> {
            try {
                return text.equals(p.text(id)) && p.idle();
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * The fourth row fetches catalog.xml, whose entries appear as TE0 to TE2. Firing the first
     * one, News, fetches news.xml.
     */
    @Test
    public void catalogueBecomesAPageAndItsChannelsOpen() throws Exception {
        p = Portal.start();
        p.down();
        p.down();
        p.down();
        p.fire();
        waitText("TE1", "Morning show");
        assertEquals("News", p.text("TE0"));
        assertEquals("Live match", p.text("TE2"));
        p.waitRequest("GET /pv/catalog.xml {}");
        p.fire();
        waitText("TE0", "Headlines");
        p.waitRequest("GET /pv/news.xml {}");
    }

    /**
     * The second catalogue row opens the Player page. VideoPlayer's static url holds the stream
     * address built on the server's current port.
     */
    @Test
    public void catalogueChannelOpensThePlayerPage() throws Exception {
        p = Portal.start();
        p.down();
        p.down();
        p.down();
        p.fire();
        waitText("TE1", "Morning show");
        p.down();
        p.fire();
        p.waitPage("Player");
        assertEquals("Morning show", p.text("VT"));
        assertEquals("http://127.0.0.1:" + p.server.port() + "/pv/stream.php?clip=demo",
                Emulator.field(p.emu.suiteClass("unnamed.VideoPlayer"), "url"));
    }

    /**
     * The posted data keeps its ampersand and trailing newline, both in the page text and in the
     * logged POST parameters.
     */
    @Test
    public void dataIsFetchedAndPostedToThePage() throws Exception {
        p = Portal.start();
        p.open(5, "More");
        p.open(6, "Posted");
        assertEquals("Posted: A note from the portal & friends\n", p.text("PO0"));
        p.waitRequest("POST /pv/posted.php {s=0, data=A note from the portal & friends\n}");
    }

    /**
     * The property must be set before the client begins. Portal.begin is used because start would
     * wait for Main page, and the test waits for the page named in the URI's u parameter instead.
     */
    @Test
    public void launchUriOpensItsPageAfterTheFirst() throws Exception {
        System.setProperty("sprint.muglet.uri", "http://portal.example/start?u=/page2.php");
        p = Portal.begin();
        p.waitPage("Page two");
        p.waitRequest("GET /pv/page2.php {s=0, v=1.0}");
    }

    /**
     * Flip events are raised through the emulator's named call. Closing switches the display to
     * SplashCanvas, and opening brings back PowerViewScreen with no transition still pending.
     */
    @Test
    public void closingTheFlipShowsTheClockAndOpeningReturns() throws Exception {
        p = Portal.start();
        p.emu.call("com.sprintpcs.util.System", "fireSystemEvent", "sprint.device.formfactor", "CLOSED");
        Emulator.waitFor("the outer screen", () -> "unnamed.SplashCanvas".equals(p.emu.current().getClass().getName()));
        p.emu.call("com.sprintpcs.util.System", "fireSystemEvent", "sprint.device.formfactor", "OPEN");
        Emulator.waitFor("the page", () -> "unnamed.PowerViewScreen".equals(p.emu.current().getClass().getName()));
        assertFalse((Boolean) p.state("displayingTransition"));
    }
}
