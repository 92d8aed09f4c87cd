/*
 * Runs the jukebox in the emulator against a local store server, registering the phone in setup
 * with billing approving every request. Each test starts a download through a URL command, then
 * checks the page reached, compares the card's bytes with the store's files, and inspects the
 * AllMyMusic playlist and the requests the server logged. One test uses its own raw socket server,
 * which cuts the first answer short and serves the rest through Range.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import harness.Emulator;
import standin.p007.Server;

/** Downloading songs from the store into the music folder, for a registered, subscribed phone. */
public class DownloadTest {

    private static final File SONGS = new File("../stubs/data/007_unnamed/song");

    private Server server;
    private Phone p;
    private String base;

    @Before
    public void registerSubscribedPhone() throws Exception {
        // Port 0 lets the server pick a free port, which is read back with server.port().
        server = Server.start(new File("../stubs/data/007_unnamed"), 0);
        // Every cuid is approved, so the registered phone counts as subscribed.
        server.billing = cuid -> true;
        base = "http://127.0.0.1:" + server.port() + "/";
        p = Phone.start(Phone.newHome(), "JukeBox-Server", base);
        p.page("HOME");
        p.select("Register this phone");
        // The first HOME request was counted at setup start; a second one means registration
        // finished and the app reloaded home.
        Emulator.waitFor("HOME after registering", () -> requests("HOME") == 2);
        p.page("HOME");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private int requests(String part) {
        // Server threads add to this list while the stream reads it, so both sides lock it.
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(r -> r.contains(part)).count();
        }
    }

    private void assertSameFile(String name) throws Exception {
        assertArrayEquals(name, Files.readAllBytes(new File(SONGS, name).toPath()),
                Files.readAllBytes(new File(p.music(), name).toPath()));
    }

    @Test
    public void downloadAddsTheSongToAllMyMusic() throws Exception {
        // A "2:" command followed by a song URL starts the download.
        p.go("2:" + base + "song/night-drive.wav");
        java.util.List<String> rows = p.page("DOWNLOADCOMPLETE");
        assertEquals("Night Drive", rows.get(0));
        assertSameFile("night-drive.wav");
        assertEquals(Arrays.asList("night-drive.wav"), p.playlist("AllMyMusic"));
        p.select("Play now");
        Emulator.waitFor("Now Playing", () -> p.emu.current().getClass().getName().equals("unnamed.PlaybackManager"));
    }

    @Test
    public void partlyDownloadedSongGoesOnWhereItStopped() throws Exception {
        byte[] song = Files.readAllBytes(new File(SONGS, "blue-tone.wav").toPath());
        // Writes only the first 5000 bytes, leaving a partly downloaded file on the card.
        Files.write(new File(p.music(), "blue-tone.wav").toPath(), Arrays.copyOf(song, 5000));
        p.go("2:" + base + "song/blue-tone.wav");
        p.page("DOWNLOADCOMPLETE");
        // Exactly one request with this phone's CUID and a range starting at 5000 shows the app
        // resumed from the file's length.
        assertEquals(1, requests("song/blue-tone.wav cuid=" + p.call("unnamed.RegistrationStore", "get", "CUID")
                + " range=bytes=5000-"));
        assertSameFile("blue-tone.wav");
    }

    @Test
    public void brokenDownloadOffersToResume() throws Exception {
        byte[] song = Files.readAllBytes(new File(SONGS, "first-light.wav").toPath());
        ServerSocket cut = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread store = new Thread(() -> {
            // the first answer breaks off half way; the second honours the Range request
            for (int answer = 0; answer < 2; answer++) {
                try (Socket s = cut.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                    int from = 0;
                    for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                        if (line.startsWith("Range: bytes=")) {
                            // Keeps only the digits, so "Range: bytes=5000-" gives 5000.
                            from = Integer.parseInt(line.replaceAll("\\D", ""));
                        }
                    }
                    OutputStream out = s.getOutputStream();
                    // Content-Length announces the whole remainder, but the first answer sends
                    // only half, so the client sees the connection close early.
                    out.write(((from > 0 ? "HTTP/1.1 206 Partial Content" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
                            + (song.length - from) + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                    // For a 10000-byte song, the first answer sends 5000 bytes; the resume asks
                    // for bytes=5000- and gets the last 5000 with status 206.
                    out.write(song, from, from > 0 ? song.length - from : song.length / 2);
                    out.flush();
                } catch (IOException e) {
                    // accept fails once cut is closed in the finally block, which ends the thread.
                    return;
                }
            }
        });
        store.start();
        try {
            p.go("2:http://127.0.0.1:" + cut.getLocalPort() + "/song/first-light.wav");
            // The broken transfer leads to this page naming the file, and the partial bytes stay
            // on the card.
            java.util.List<String> rows = p.page("SONGCOMPLETEDOWNLOAD");
            assertEquals("first-light.wav", rows.get(0));
            assertTrue(new File(p.music(), "first-light.wav").length() > 0);
            p.select("Resume");
            p.page("DOWNLOADCOMPLETE");
            assertSameFile("first-light.wav");
        } finally {
            cut.close();
        }
    }

    @Test
    public void songListPreviewsAndDownloads() throws Exception {
        p.go("0:S1");
        assertEquals(Arrays.asList("Top songs", "The Samples - First Light", "The Samples - Night Drive",
                "Test Tones - Blue Tone"), p.page("S1"));
        p.highlight("Test Tones - Blue Tone");
        p.emu.command("Play");
        // Play on the highlighted row fetches that song's preview, not the full song.
        Emulator.waitFor("the preview", () -> requests("preview/blue-tone.wav") == 1);
        p.select("The Samples - First Light");
        p.page("DOWNLOADCOMPLETE");
        assertSameFile("first-light.wav");
    }

    @Test
    public void trackSelectDownloadsTheChosenTracks() throws Exception {
        p.go("0:TS1");
        Emulator.waitFor("the track list", () -> p.emu.current().getClass().getName().equals("unnamed.TrackSelectScreen"));
        List tracks = (List) p.emu.current();
        assertEquals("First Light", tracks.getString(0));
        assertTrue(tracks.isSelected(0) && tracks.isSelected(1));
        // Unchecks the second track on the event thread, leaving only First Light chosen.
        p.emu.onEventThread(() -> tracks.setSelectedIndex(1, false));
        p.emu.command("Download");
        assertEquals("First Light", p.page("DOWNLOADCOMPLETE").get(0));
        assertEquals(Arrays.asList("first-light.wav"), p.playlist("AllMyMusic"));
        // The unchecked track is never requested.
        assertEquals(0, requests("song/night-drive.wav"));
    }
}
