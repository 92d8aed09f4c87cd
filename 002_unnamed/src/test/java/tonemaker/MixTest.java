/*
 * Drives the whole app on an emulator against a local test server and checks the result in three
 * places: the screen shown, model fields read by reflection, and the requests the server logged.
 * Each test starts the suite with a URLAppend of "&Carrier=test" and walks to the main menu. It
 * then presses keys and commands, waiting on screens, pages, alerts or a logged request before the
 * next step, because the app works on its own threads. The mix helpers assume the main menu is
 * already shown.
 */
package tonemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** Styles, the mix screen, part lists, saving, remixing, micropayment and the demo. */
public class MixTest extends Mixer {

    @Before
    public void mainMenu() throws Exception {
        start("URLAppend", "&Carrier=test");
    }

    /**
     * ScreenState's part id for each track, with null meaning Off, in drums, bass, rhythm, lead
     * order.
     */
    private String[] parts() throws Exception {
        return (String[]) Emulator.field(model(), "parts");
    }

    /** Waits until the mix screen has its music and takes keys again. */
    private void waitForMix(String mix) throws Exception {
        // The mix screen fetches its music as "/mix/<ids>_<tempo>.wav" with a rand query, so this
        // waits for that exact mix and then for the screen to be idle.
        waitForRequest("GET /mix/" + mix + ".wav?rand=");
        takesKeys();
    }

    private void takesKeys() throws Exception {
        // Ready means the current screen is ToneEditorScreen and its busy flag is false; a read
        // that throws while screens change counts as not ready yet.
        Emulator.waitFor("the mix screen to take keys", () -> {
            try {
                return "ToneEditorScreen".equals(screenName()) && Boolean.FALSE.equals(Emulator.field(emu.current(), "busy"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Key 1 opens the style list and FIRE picks its first entry, Rock; load gives each track
     * Rock's first part, so the mix is d1_b1_r1_l1 at the default tempo 50.
     */
    private void chooseRock() throws Exception {
        emu.key('1');
        waitForScreen("StyleScreen");
        emu.gameKey(Canvas.FIRE);
        waitForMix("d1_b1_r1_l1_50");
    }

    @Test
    public void styleListLeadsThroughSubStylesToTheMix() throws Exception {
        toMainMenu();
        emu.key('1');
        waitForScreen("StyleScreen");
        assertEquals(Arrays.asList("Rock", "Hip Hop", "Techno"), Arrays.asList((String[]) Emulator.field(emu.current(), "items")));
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.FIRE);
        assertEquals(Arrays.asList("House", "Trance"), Arrays.asList((String[]) Emulator.field(emu.current(), "items")));
        // Key -8 is Back; it climbs from Techno's sub-styles to the three top-level styles.
        emu.key(-8);
        assertEquals(3, ((String[]) Emulator.field(emu.current(), "items")).length);
        emu.gameKey(Canvas.FIRE);
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.FIRE);
        // Trance has no bass part, so load leaves bass Off and the address carries "-" in its
        // place.
        waitForMix("d4_-_r4_l4_50");
        assertArrayEquals(new String[] { "d4", null, "r4", "l4" }, parts());
        assertEquals("Techno: Trance Drums / Off Bass / Techno: Trance Rhythm / Techno: Trance Lead",
            Emulator.field(emu.current(), "statusText"));
        emu.key(-8);
        waitForScreen("StyleScreen");
        assertEquals("back on the level of the pick", 2, ((String[]) Emulator.field(emu.current(), "items")).length);
        emu.key(-8);
        emu.key(-8);
        waitForPage("mainmenu");
    }

    @Test
    public void mixScreenChangesPartsTempoAndReplays() throws Exception {
        toMainMenu();
        chooseRock();
        Object mix = emu.current();
        // UP puts the next drum part (d2) on the drums and RIGHT does the same for bass; each
        // change fetches a new mix.
        emu.gameKey(Canvas.UP);
        assertEquals("New Drums: Boom Bap", Emulator.field(mix, "statusText"));
        waitForMix("d2_b1_r1_l1_50");
        emu.gameKey(Canvas.RIGHT);
        assertEquals("New Bass: Deep Bass", Emulator.field(mix, "statusText"));
        waitForMix("d2_b2_r1_l1_50");
        // nextTempo moves tempoIndex from 1 to 2, so tempo is 25 * (2 + 1) = 75.
        emu.command("Tempo");
        waitForMix("d2_b2_r1_l1_75");
        assertEquals(2, Emulator.field(model(), "tempoIndex"));
        // The '#' key toggles play, with mode 0 for stopped and 1 for playing.
        emu.key('#');
        assertEquals("stopped", 0, Emulator.field(mix, "mode"));
        emu.key('#');
        Emulator.waitFor("playing again", () -> {
            try {
                return Integer.valueOf(1).equals(Emulator.field(mix, "mode"));
            } catch (Exception e) {
                return false;
            }
        });
        takesKeys();
        emu.command("Advanced");
        assertEquals(Boolean.TRUE, Emulator.field(mix, "paused"));
        emu.key(-8);
        assertEquals(Boolean.FALSE, Emulator.field(mix, "paused"));
        // The request count is taken before key 1 randomizes the tracks, so the wait below needs
        // at least one new mix request.
        int mixes = requests("/mix/").size();
        emu.key('1');
        assertTrue(String.valueOf(Emulator.field(mix, "statusText")).endsWith("Lead"));
        Emulator.waitFor("the random mix", () -> requests("/mix/").size() > mixes);
        takesKeys();
        emu.key('*');
        waitForPage("mainmenu");
    }

    @Test
    public void musicTimeoutWhenTheMixDoesNotCome() throws Exception {
        toMainMenu();
        chooseRock();
        set(emu.suiteClass("tonemaker.Tn"), "timeoutMs", 800);
        server.stop();
        emu.gameKey(Canvas.UP);
        Emulator.waitFor("the timeout", () -> "ToneMakerCanvas".equals(screenName()));
        waitForAlert("Music Timeout");
    }

    @Test
    public void partListAppliesAPartAndChangesStyle() throws Exception {
        toMainMenu();
        chooseRock();
        emu.key('2');
        waitForScreen("SettingsScreen");
        assertEquals(Arrays.asList("Rock Beat", "Boom Bap", "Four on the Floor", "Trance Kick", "Off"),
            Arrays.asList((String[]) Emulator.field(emu.current(), "items")));
        // stepStyle(1) goes from Rock to Hip Hop, whose first drum part is Boom Bap at index 1;
        // the list selection follows it.
        emu.gameKey(Canvas.RIGHT);
        assertEquals(1, Emulator.field(emu.current(), "selected"));
        assertEquals("Hip Hop", emu.call("unnamed.ScreenState", "describe", Emulator.field(model(), "styleId")));
        // Three DOWN presses from index 1 reach index 4, the Off entry, so the drums become "-".
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.FIRE);
        waitForMix("-_b1_r1_l1_50");
        assertArrayEquals(new String[] { null, "b1", "r1", "l1" }, parts());
        emu.key('6');
        waitForScreen("SettingsScreen");
        emu.key(-8);
        waitForScreen("ToneEditorScreen");
    }

    @Test
    public void saveGivesTheInstallLinkThenRenameForTheSameTitle() throws Exception {
        toMainMenu();
        chooseRock();
        emu.key('5');
        waitForScreen("ToneTitleScreen");
        typeOk();
        assertEquals("ok", Emulator.field(emu.current(), "titleText"));
        emu.command("Ok");
        String link = "http://127.0.0.1:" + server.port() + "/tones/0.wav";
        Emulator.waitFor("the install", () -> emu.platformRequests.contains(link));
        String save = requests("GiveMeAnInstallWapLinkDotPeeAitchPee").get(0);
        for (String p : new String[] { "Part1=d1", "Part2=b1", "Part3=r1", "Part4=l1", "Tempo=50", "ringtoneName=ok" }) {
            assertTrue(save, save.contains(p));
        }
        waitForAlert("Downloading Tone");

        // After a restart the same title "ok" is refused with a Notice, and Ok returns to the
        // title screen.
        emu.restart();
        toMainMenu();
        chooseRock();
        emu.key('5');
        waitForScreen("ToneTitleScreen");
        typeOk();
        emu.command("Ok");
        waitForAlert("Notice");
        assertEquals("You already have a Music Tone named 'ok'. Please choose another title.", alertText());
        emu.command("Ok");
        waitForScreen("ToneTitleScreen");
    }

    /** Erases the default title and types "ok" by multi-tap. */
    private void typeOk() throws Exception {
        for (int i = 0; i < 6; i++) {
            emu.gameKey(Canvas.LEFT);
        }
        // Three taps on 6 give "o" and two taps on 5 give "k".
        for (char k : "66655".toCharArray()) {
            emu.key(k);
        }
    }

    @Test
    public void allTracksMutedCannotBeSaved() throws Exception {
        toMainMenu();
        // Without a chosen style every track is Off, so save is refused and no mix is ever
        // fetched.
        emu.key('2');
        takesKeys();
        emu.key('5');
        waitForAlert("All Tracks Muted");
        assertTrue(requests("/mix/").isEmpty());
    }

    @Test
    public void remixLoadsASavedToneOrSaysWhatIsMissing() throws Exception {
        toMainMenu();
        emu.key('3');
        waitForPage("newlounge");
        emu.key('1');
        // The first lounge tone is a full mix at tempo 75.
        waitForMix("d1_b1_r1_l1_75");
        assertEquals("REMIXING: DJ Lounge", Emulator.field(emu.current(), "statusText"));
        emu.key('7');
        waitForPage("newlounge.pwap?from=MIXS");
        // In the second tone only d2 and l2 are still in the catalogue, so loadRemix leaves bass
        // and rhythm Off at tempo 25 and reports the missing parts.
        emu.key('2');
        waitForAlert("Notice");
        assertTrue(alertText().startsWith("Some of the musical parts from this saved Music Tone could not be loaded"));
        assertArrayEquals(new String[] { "d2", null, null, "l2" }, parts());
        emu.command("Ok");
        waitForMix("d2_-_-_l2_25");
        emu.key('7');
        waitForPage("newlounge.pwap?from=MIXS");
        // In the third tone none of the named parts are found, so loadRemix returns 4 and the tone
        // cannot be loaded.
        emu.key('3');
        waitForAlert("Notice");
        assertTrue(alertText().startsWith("This Music Tone could not be loaded for remixing."));
    }

    @Test
    public void micropaymentAnswersUnpaidUnlessATestPays() throws Exception {
        toMainMenu();
        emu.key('7');
        waitForPage("shop");
        emu.key('1');
        waitForAlert("Error");
        assertEquals("Micropayment Error.  You have not been charged.  Error:not paid", alertText());
        emu.command("Ok");
        waitForPage("shop");
        set(emu.suiteClass("unnamed.MicroPayment"), "paid", true);
        emu.key('1');
        waitForPage("premium");
    }

    @Test
    public void demoCountsPlaysAndSendsSavesToTheUpgradePage() throws Exception {
        passGate(true);
        waitForPage("mainmenu");
        // The demo's main menu request carries endCycle, Preview=1 and the carrier from URLAppend,
        // and it is made exactly once.
        assertTrue(requests("GET /pwap/mainmenu.pwap?endCycle=someEndDate&Preview=1&Carrier=test&UserID=").size() == 1);
        chooseRock();
        // The demo's play counter for the style is stored under toneKey ("Rock") plus "_plays".
        assertEquals("0", emu.call("tonemaker.Tn", "readRecord", "Rock_plays"));
        // In the demo, save leads to the upgrade page with State=save instead of the title screen.
        emu.key('5');
        waitForPage("upg_tmdj");
        assertEquals(1, requests("GET /pwap/upg_tmdj.pwap?&State=save").size());
        String page = new String((byte[]) Emulator.field(app(), "pageData"), "UTF-8");
        assertTrue(page, page.contains("Upgrade to the full ToneMaker (save)"));
    }
}
