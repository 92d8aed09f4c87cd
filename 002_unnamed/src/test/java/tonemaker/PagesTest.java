package tonemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** The server's pages: browsing, page commands, previews, pictures, forms, contacts, links out, video. */
public class PagesTest extends Mixer {

    @Before
    public void mainMenu() throws Exception {
        start();
        toMainMenu();
    }

    private int focus() throws Exception {
        return ((Number) Emulator.field(renderer(), "focusIndex")).intValue();
    }

    private Object rendererField(String name) throws Exception {
        return Emulator.field(renderer(), name);
    }

    private void openMedia() throws Exception {
        emu.key('5');
        waitForPage("media");
        Emulator.waitFor("the page's pictures", () -> {
            try {
                Object[] images = (Object[]) rendererField("images");
                return images[0] != null && images[1] != null && images[2] != null && images[3] != null
                    && rendererField("pendingUrl") == null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void browseLinksMoveFocusAndBackGoesHome() throws Exception {
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.DOWN);
        assertEquals(2, focus());
        emu.gameKey(Canvas.UP);
        assertEquals(1, focus());
        emu.key('3');
        waitForPage("newlounge");
        String id = (String) Emulator.field(app(), "customerId");
        assertEquals(1, requests("GET /pwap/newlounge.pwap?from=MAIN&UserID=" + id).size());
        assertEquals("APPDATA:MAIN", rendererField("homeUrl"));
        emu.key(-8); // Back
        waitForPage("mainmenu");
        assertEquals(0, focus());
    }

    @Test
    public void pageRecordsBecomeElements() throws Exception {
        openMedia();
        assertArrayEquals(new int[] { 1, 1, 2, 6, 8 }, Arrays.copyOf((int[]) rendererField("elementTypes"), 5));
        assertEquals(5, rendererField("elementCount"));
        assertEquals(5, rendererField("stopIndex"));
        String base = "http://127.0.0.1:" + server.port();
        assertEquals(base + "/audio/d2.wav", ((Object[]) rendererField("mediaUrls"))[0]);
        assertEquals("images/strip.png", ((Object[]) rendererField("imageUrls"))[1]);
        assertEquals("mainmenu.pwap", ((Object[]) rendererField("elementUrls"))[2]);
        assertEquals(base + "/tones/", ((Object[]) rendererField("linkBases"))[1]);
        assertEquals(base + "/video/clip.3gp", ((Hashtable<?, ?>) rendererField("linkTable")).get("0"));
        assertNotNull("the picture inside the page", ((Hashtable<?, ?>) rendererField("imageCache")).get("4"));
        int[] px = emu.screen();
        assertEquals("fetched picture", 0x2060a0, px[10 * 240 + 10]);
        assertEquals("picture inside the page", 0xffff00, px[5 * 240 + 110]);

        emu.key(-8);
        waitForPage("mainmenu");
        emu.key('6');
        waitForPage("form");
        assertArrayEquals(new int[] { 3, 253, 3, 254 }, Arrays.copyOf((int[]) rendererField("elementTypes"), 4));
        assertEquals(";12;*to", ((Object[]) rendererField("elementUrls"))[0]);
        assertEquals("Hello from ToneMaker", ((Object[]) rendererField("elementValues"))[2]);
        assertEquals("dedicate.pwap", ((Object[]) rendererField("elementUrls"))[3]);
        assertEquals("pwap/", ((Object[]) rendererField("formBases"))[0]);
    }

    @Test
    public void previewPlaysStopsAndReplaysFromCache() throws Exception {
        openMedia();
        emu.key('1');
        waitForRequest("GET /audio/d2.wav?rand=");
        Emulator.waitFor("the preview", () -> {
            try {
                return "audio/x-wav".equals(Emulator.field(app().getClass(), "toneMimeType"));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("stop button shown", 0, rendererField("activeIndex"));
        emu.key('1');
        assertEquals(-1, rendererField("activeIndex"));
        emu.key('1');
        assertEquals(0, rendererField("activeIndex"));
        Thread.sleep(1500);
        assertEquals("replayed from the cache", 1, requests("/audio/d2.wav").size());
    }

    @Test
    public void picturesAreFetchedAndAnimationsMove() throws Exception {
        openMedia();
        String id = (String) Emulator.field(app(), "customerId");
        assertEquals(1, requests("GET /images/button.png?&UserID=" + id).size());
        assertEquals(4, requests("GET /images/").size());
        Object strip = ((Vector<?>) rendererField("items")).get(0);
        Object star = ((Vector<?>) rendererField("animations")).get(0);
        int x = (Integer) Emulator.field(star, "x");
        int frame = (Integer) Emulator.field(strip, "frame");
        Emulator.waitFor("the animations to move", () -> {
            try {
                return (Integer) Emulator.field(star, "x") != x && (Integer) Emulator.field(strip, "frame") != frame;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(4, Emulator.field(strip, "frameCount"));
        emu.key(-8); // Back
        waitForPage("mainmenu");
        assertEquals("the menu has no animations", 0, ((Vector<?>) rendererField("animations")).size());
    }

    @Test
    public void formFieldIsFilledAndPosted() throws Exception {
        emu.key('6');
        waitForPage("form");
        emu.key('1');
        assertTrue(emu.current() instanceof TextBox);
        TextBox box = (TextBox) emu.current();
        assertEquals(12, box.getMaxSize());
        emu.onEventThread(() -> box.setString("5551234"));
        emu.command("Done");
        assertEquals("5551234", ((Object[]) rendererField("elementValues"))[0]);
        emu.key('4');
        waitForPage("dedicate");
        assertEquals(1, requests("POST /pwap/dedicate.pwap").size());
        String page = new String((byte[]) Emulator.field(app(), "pageData"), "UTF-8");
        assertTrue(page, page.contains("Your tone goes to 5551234 with the message: Hello from ToneMaker"));
    }

    @Test
    public void formFieldLeftEmptyIsPostedEmpty() throws Exception {
        emu.key('6');
        waitForPage("form");
        emu.key('4');
        waitForPage("dedicate");
        assertEquals(1, requests("POST /pwap/dedicate.pwap").size());
        String page = new String((byte[]) Emulator.field(app(), "pageData"), "UTF-8");
        assertTrue(page, page.contains("Your tone goes to  with the message: Hello from ToneMaker"));
    }

    @Test
    public void phoneNumberComesFromTheContacts() throws Exception {
        File contacts = File.createTempFile("contacts", ".txt");
        Files.write(contacts.toPath(), "Ann Smith;5550101\nBob\nCarl Jones;5550199\n".getBytes("UTF-8"));
        System.setProperty("pim.contacts", contacts.getPath());
        emu.key('6');
        waitForPage("form");
        emu.key('2');
        waitForScreen("PhoneSelectScreen");
        assertEquals(Arrays.asList("Ann Smith: 5550101", "Carl Jones: 5550199"),
            Arrays.asList((String[]) Emulator.field(emu.current(), "items")));
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.FIRE);
        waitForPage("form");
        assertEquals("5550199", ((Object[]) rendererField("elementValues"))[0]);
    }

    @Test
    public void exitLinkAsksThePhoneToOpenItAndOkQuits() throws Exception {
        openMedia();
        emu.key('5');
        String url = "http://127.0.0.1:" + server.port() + "/tones/0.wav";
        assertEquals(Arrays.asList(url), emu.platformRequests);
        assertEquals("ToneMaker should exit automatically to '" + url + "'", alertText());
        emu.command("Ok");
        Emulator.waitFor("the app to end", emu::ended);
    }

    @Test
    public void videoPlaysUntilAKey() throws Exception {
        openMedia();
        emu.key('4');
        Object page = emu.current();
        assertEquals("http://127.0.0.1:" + server.port() + "/video/clip.3gp", Emulator.field(page, "pendingUrl"));
        Class<?> stream = emu.suiteClass("unnamed.StreamPlayer");
        Emulator.waitFor("the video to play", () -> {
            try {
                Object p = Emulator.field(stream, "player");
                return p != null && Integer.valueOf(Player.STARTED).equals(p.getClass().getMethod("getState").invoke(p));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, requests("GET /video/clip.3gp").size());
        assertEquals("the streaming screen", 0, emu.screen()[10 * 240 + 10]);
        assertEquals("still playing", 1, Emulator.field(page, "displayState"));
        Object player = Emulator.field(stream, "player");
        emu.key('0');
        assertEquals(0, Emulator.field(page, "displayState"));
        assertEquals(Player.CLOSED, player.getClass().getMethod("getState").invoke(player));
        assertEquals(0x2060a0, emu.screen()[10 * 240 + 10]);
    }

    @Test
    public void pageAlertShowsAndOkReturnsToThePage() throws Exception {
        emu.key('7');
        waitForPage("shop");
        emu.key('2');
        waitForAlert("About ToneMaker");
        assertEquals("Mix your own ringtones from four tracks.", alertText());
        emu.command("Ok");
        waitForPage("shop");
    }
}
