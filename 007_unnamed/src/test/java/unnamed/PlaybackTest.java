/*
 * Drives the JukeBox MIDlet in the emulator against Phone.closedServer(), so every test starts on
 * the no-coverage page, and checks local playback from songs and playlists written to the card.
 * start() keeps the Phone in a field so the helpers can read PlaybackManager's static instance,
 * nowPlaying, playing, songs and screen fields by reflection through Emulator.field. Playback and
 * screen changes happen away from the test thread, so the tests poll conditions with waitFor
 * instead of asserting at once. Some tests set sprint.* system properties to change how the app
 * sees the device, and tearDown clears them so one test's device setup does not reach the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import harness.Emulator;

/** Playing songs of the card (on the silent audio stand-in), pausing, and the Sprint device events. */
public class PlaybackTest {

    /**
     * Set by start() and read by every helper; JUnit builds a new PlaybackTest for each test, so
     * it never carries over.
     */
    private Phone p;

    @After
    public void tearDown() {
        // Clearing a property that a test did not set is harmless, so all three are cleared every
        // time.
        System.clearProperty("sprint.extensions.version");
        System.clearProperty("sprint.device.model");
        System.clearProperty("sprint.muglet.uri");
    }

    /** A card with three one-second songs, AllMyMusic and Road (First Light, Blue Tone). */
    private Phone start() throws Exception {
        // Starting against the closed server address leads each test below to the
        // NONETWORKCOVERAGE page first.
        p = Phone.start(Phone.newHome(), "JukeBox-Server", Phone.closedServer());
        p.putSongs("first-light.wav", "night-drive.wav", "blue-tone.wav");
        p.putPlaylist("AllMyMusic", "first-light.wav", "night-drive.wav", "blue-tone.wav");
        // Road leaves out night-drive.wav, so playing Road from First Light goes straight on to
        // blue-tone.wav, which the first test waits for.
        p.putPlaylist("Road", "first-light.wav", "blue-tone.wav");
        return p;
    }

    private Object manager() throws Exception {
        // suiteClass gives the class as the emulated suite loaded it, so this reads the MIDlet's
        // own static field; the first test shows it is null once a playlist ends.
        return Emulator.field(p.emu.suiteClass("unnamed.PlaybackManager"), "instance");
    }

    private String nowPlaying() throws Exception {
        String song = (String) Emulator.field(p.emu.suiteClass("unnamed.PlaybackManager"), "nowPlaying");
        // Keeps only the file name: for a path ending in "/Music/blue-tone.wav" the text after the
        // last '/' is "blue-tone.wav"; with no '/' lastIndexOf is -1 and the whole string is kept.
        return song == null ? null : song.substring(song.lastIndexOf('/') + 1);
    }

    private boolean playing() throws Exception {
        // The null check comes first, so after playback ends this returns false instead of
        // unboxing a missing manager's field.
        return manager() != null && (Boolean) Emulator.field(manager(), "playing");
    }

    private void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Any exception from the condition, such as a failed reflection read, is rethrown as a
        // RuntimeException that keeps its cause.
        Emulator.waitFor(what, () -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private void waitForNowPlayingScreen() throws Exception {
        // The Now Playing screen is the PlaybackManager object itself, so its class name
        // identifies it.
        waitFor("Now Playing", () -> p.emu.current().getClass().getName().equals("unnamed.PlaybackManager"));
    }

    @Test
    public void playSongGoesOnThroughThePlaylistAndEnds() throws Exception {
        start().page("NONETWORKCOVERAGE");
        p.go("0:MM");
        p.page("BROWSEPLAYLISTS");
        p.select("Road");
        p.page("PLAYLISTEDITOR");
        p.select("First Light");
        waitForNowPlayingScreen();
        assertEquals("first-light.wav", nowPlaying());
        assertTrue(playing());
        // Leaving Now Playing with Back does not stop the song: the waits below still see playback
        // move on.
        p.emu.command("Back");
        p.page("PLAYLISTEDITOR");
        p.go("0:MM");
        // While a song plays, the playlist browser's first row is "Now Playing".
        assertEquals("Now Playing", p.page("BROWSEPLAYLISTS").get(0));
        waitFor("the next song", () -> "blue-tone.wav".equals(nowPlaying()));
        // After the last song of Road, nowPlaying goes back to null and the manager instance is
        // dropped.
        waitFor("the end of the playlist", () -> nowPlaying() == null);
        assertNull(manager());
    }

    @Test
    public void playArtistPlaysOnlyTheirSongs() throws Exception {
        start().page("NONETWORKCOVERAGE");
        // Opens the artist editor directly; the playlist path is percent-encoded, with %3A for
        // ':'.
        p.go("ArtistsPlaylistEditor:file%3A///SDCard/Music/AllMyMusic.m3u");
        p.page("ARTISTSPLAYLISTEDITOR");
        p.select("Test Tones");
        waitForNowPlayingScreen();
        assertEquals("blue-tone.wav", nowPlaying());
        // Only blue-tone.wav belongs to the chosen artist, so the manager's song list has one
        // entry.
        assertEquals(1, ((String[]) Emulator.field(manager(), "songs")).length);
    }

    @Test
    public void unplayableSongsShowTheirPages() throws Exception {
        start().page("NONETWORKCOVERAGE");
        // Three files that cannot be played, each expected to lead to its own page: an .ogg, a
        // .koz, and a .wav whose bytes start with RIFF but hold no sound.
        Files.write(new File(p.music(), "locked.koz").toPath(), new byte[16]);
        Files.write(new File(p.music(), "tune.ogg").toPath(), new byte[16]);
        Files.write(new File(p.music(), "corrupt.wav").toPath(), "RIFF, but no sound".getBytes());
        p.go("Playback:file%3A///SDCard/Music/tune.ogg");
        p.page("UNABLETOPLAYSONG");
        p.go("Playback:file%3A///SDCard/Music/locked.koz");
        p.page("YOURPHONEDOESNOTHAVETHEPROPERLICENSE");
        p.go("Playback:file%3A///SDCard/Music/corrupt.wav");
        List<String> rows = p.page("UNABLETOPLAYSONG");
        // The error page's last row names the song without its extension.
        assertEquals("corrupt", rows.get(rows.size() - 1));
        assertNull(nowPlaying());
    }

    @Test
    public void pauseAndResume() throws Exception {
        start().page("NONETWORKCOVERAGE");
        p.go("0:MM");
        p.page("BROWSEPLAYLISTS");
        p.select("Road");
        p.page("PLAYLISTEDITOR");
        p.select("Blue Tone");
        waitForNowPlayingScreen();
        // Calls pauseApp directly, as the platform would on an interruption: the song stops but
        // stays recorded as the current one.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertFalse(playing());
        assertEquals("blue-tone.wav", nowPlaying());
        // Resuming shows the playlist editor again and does not restart the song; FIRE on Now
        // Playing does.
        MIDletBridge.getMIDletAccess().startApp();
        p.page("PLAYLISTEDITOR");
        assertFalse(playing());
        p.go("NowPlaying");
        waitForNowPlayingScreen();
        p.emu.gameKey(Canvas.FIRE);
        assertTrue(playing());
    }

    @Test
    public void sprintLaunchKeysOpenTheLibraryOrPlayAllMusic() throws Exception {
        System.setProperty("sprint.extensions.version", "2.1");
        System.setProperty("sprint.device.model", "M620");
        System.setProperty("sprint.muglet.uri", "M620MusicLibraryKey");
        start();
        p.page("BROWSEPLAYLISTS");
        // The first argument is the failure message; with this model the app adds a Skin command.
        assertTrue("M620 has the skin key", p.emu.commands().contains("Skin"));
        // The first event sets the launch URI and the second announces a new launch; the app then
        // plays all three songs of AllMyMusic from the first.
        p.call("com.sprintpcs.util.System", "fireSystemEvent", "sprint.muglet.uri", "externalkey");
        p.call("com.sprintpcs.util.System", "fireSystemEvent", "sprint.device.interrupt.muglet", "NEW_MUGLET");
        waitForNowPlayingScreen();
        assertEquals("first-light.wav", nowPlaying());
        assertEquals(3, ((String[]) Emulator.field(manager(), "songs")).length);
    }

    @Test
    public void closingTheFlipShowsTheOuterScreen() throws Exception {
        System.setProperty("sprint.extensions.version", "2.1");
        start().page("NONETWORKCOVERAGE");
        p.go("Playback:file%3A///SDCard/Music/night-drive.wav");
        waitForNowPlayingScreen();
        // Kept so the last wait can check that opening the flip returns to this same screen
        // object, not a new one.
        Object nowPlayingScreen = p.emu.current();
        p.call("com.sprintpcs.util.System", "fireSystemEvent", "sprint.device.formfactor", "CLOSED");
        // With the flip closed, the displayable becomes the manager's own screen field.
        waitFor("the outer screen", () -> p.emu.current() == Emulator.field(manager(), "screen"));
        p.call("com.sprintpcs.util.System", "fireSystemEvent", "sprint.device.formfactor", "OPEN");
        waitFor("Now Playing again", () -> p.emu.current() == nowPlayingScreen);
    }

    @Test
    public void listedModelsGetTheirSoftKeysWithoutPlaceholders() throws Exception {
        System.setProperty("sprint.device.model", "V3m");
        start().page("NONETWORKCOVERAGE");
        assertEquals(java.util.Arrays.asList("Back"), p.emu.commands());
        p.select("My Music");
        p.page("BROWSEPLAYLISTS");
        // The command list is the failure message, so a blank or space-only label shows up in the
        // report.
        assertFalse(p.emu.commands().toString(), p.emu.commands().stream().anyMatch(c -> c.trim().isEmpty()));
        p.emu.command("About");
        p.page("VERSION");
    }
}
