/*
 * Exercises the music library with no reachable server. Setup starts the phone with a closed
 * server URL, puts three tagged songs and two playlists on the card, and opens My Music from the
 * NONETWORKCOVERAGE page. Each test drives the screens through Phone helpers and checks both the
 * rows shown and the files on the card. Playlists are .m3u files holding one song file name per
 * line, so the playlist helper reads them back directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.microedition.io.file.FileSystemListener;

import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** The music library on the memory card: playlists, views, editing, deleting, files. */
public class LibraryTest {

    private Phone p;

    /** A card with three songs, AllMyMusic and the playlist Road; the music menu shown. */
    @Before
    public void start() throws Exception {
        File home = Phone.newHome();
        // Nothing answers at this URL, so the app falls back to the no-coverage page.
        p = Phone.start(home, "JukeBox-Server", Phone.closedServer());
        // The songs are tagged preview files, which supply the titles, artists and genres checked
        // below.
        p.putSongs("first-light.wav", "night-drive.wav", "blue-tone.wav");
        p.putPlaylist("AllMyMusic", "first-light.wav", "night-drive.wav", "blue-tone.wav");
        p.putPlaylist("Road", "first-light.wav", "blue-tone.wav");
        p.page("NONETWORKCOVERAGE");
        p.select("My Music");
        p.page("BROWSEPLAYLISTS");
    }

    @Test
    public void musicMenuListsThePlaylists() throws Exception {
        // The two playlist files come first, followed by the Create playlist entry.
        assertEquals(Arrays.asList("AllMyMusic", "Road", "Create playlist"), p.rows());
        assertEquals(Arrays.asList("Back", "Play", "Rename", "Delete", "My Plan", "About", "FAQ", "Store"),
                p.emu.commands());
        p.emu.command("About");
        p.page("VERSION");
    }

    @Test
    public void editorShowsSongsArtistsAndGenres() throws Exception {
        p.select("Road");
        // Rows show tag titles rather than file names, in the playlist file's order.
        assertEquals(Arrays.asList("First Light", "Blue Tone"), p.page("PLAYLISTEDITOR"));
        p.emu.command("Artists");
        // Road holds one song by each artist, so both artists are listed.
        assertEquals(Arrays.asList("The Samples", "Test Tones"), p.page("ARTISTSPLAYLISTEDITOR"));
        p.emu.command("Genres");
        assertEquals(Arrays.asList("Pop", "Jazz"), p.page("GENRESPLAYLISTEDITOR"));
        p.emu.command("Back");
        p.page("BROWSEPLAYLISTS");
    }

    @Test
    public void emptyPlaylistOffersToAddSongs() throws Exception {
        // This file is written after the menu is shown, so "0:MM" reopens the menu to read the
        // card again.
        p.putPlaylist("Empty");
        p.go("0:MM");
        Emulator.waitFor("the new playlist", () -> p.rows().contains("Empty"));
        p.select("Empty");
        p.page("NOMUSICINPLAYLIST");
        p.select("Add songs");
        // Add songs opens the editor on every song on the card.
        assertEquals(Arrays.asList("First Light", "Night Drive", "Blue Tone"), p.page("PLAYLISTEDITOR"));
    }

    @Test
    public void createPlaylist() throws Exception {
        p.select("Create playlist");
        p.enter("Party");
        Emulator.waitFor("the new playlist", () -> p.rows().contains("Party"));
        assertEquals("BROWSEPLAYLISTS", p.pageName());
        // The new playlist is saved as a file named after it.
        assertTrue(new File(p.music(), "Party.m3u").isFile());
    }

    @Test
    public void createPlaylistWithAnArtist() throws Exception {
        p.select("AllMyMusic");
        p.page("PLAYLISTEDITOR");
        p.emu.command("Artists");
        p.page("ARTISTSPLAYLISTEDITOR");
        p.highlight("The Samples");
        p.emu.command("Add to playlist");
        // The target list offers Create playlist and Road, but not AllMyMusic.
        assertEquals(Arrays.asList("Create playlist", "Road"), p.page("ADDTOPLAYLIST"));
        p.select("Create playlist");
        p.enter("Samples");
        p.page("ARTISTSPLAYLISTEDITOR");
        // Adding the artist writes both of its songs, First Light and Night Drive.
        assertEquals(Arrays.asList("first-light.wav", "night-drive.wav"), p.playlist("Samples"));
    }

    @Test
    public void renamePlaylist() throws Exception {
        p.highlight("Road");
        p.emu.command("Rename");
        Emulator.waitFor("the name box", () -> p.emu.current() instanceof javax.microedition.lcdui.TextBox);
        // The name box starts out filled with the current name.
        assertEquals("Road", ((javax.microedition.lcdui.TextBox) p.emu.current()).getString());
        p.enter("Trip");
        Emulator.waitFor("the renamed playlist", () -> p.rows().contains("Trip"));
        // Renaming removes the old file, and the new file keeps the songs in the same order.
        assertFalse(new File(p.music(), "Road.m3u").exists());
        assertEquals(Arrays.asList("first-light.wav", "blue-tone.wav"), p.playlist("Trip"));
    }

    @Test
    public void deletePlaylistAfterConfirming() throws Exception {
        p.highlight("Road");
        p.emu.command("Delete");
        List<String> rows = p.page("PLAYLISTDELETE");
        assertEquals("Delete Road?", rows.get(0));
        p.select("Yes");
        Emulator.waitFor("the menu without Road", () -> p.rows().equals(Arrays.asList("AllMyMusic", "Create playlist")));
        assertFalse(new File(p.music(), "Road.m3u").exists());
    }

    @Test
    public void addSongToPlaylist() throws Exception {
        p.select("AllMyMusic");
        p.page("PLAYLISTEDITOR");
        p.highlight("Night Drive");
        p.emu.command("Add to playlist");
        p.page("ADDTOPLAYLIST");
        p.select("Road");
        p.page("PLAYLISTEDITOR");
        // The added song is appended at the end of the playlist.
        assertEquals(Arrays.asList("first-light.wav", "blue-tone.wav", "night-drive.wav"), p.playlist("Road"));
    }

    @Test
    public void removeSongFromPlaylist() throws Exception {
        p.select("Road");
        p.page("PLAYLISTEDITOR");
        p.highlight("First Light");
        p.emu.command("Remove");
        Emulator.waitFor("the song gone", () -> p.rows().equals(Arrays.asList("Blue Tone")));
        assertEquals(Arrays.asList("blue-tone.wav"), p.playlist("Road"));
        // Remove edits only the playlist file; the song file stays on the card.
        assertTrue("the song stays on the card", new File(p.music(), "first-light.wav").isFile());
    }

    @Test
    public void moveSongUpInPlaylist() throws Exception {
        p.select("Road");
        p.page("PLAYLISTEDITOR");
        p.emu.command("Move");
        p.page("PLAYLISTMODIFY");
        // Selecting the second row in PLAYLISTMODIFY moves that song one place up.
        p.select("Blue Tone");
        Emulator.waitFor("the new order", () -> p.rows().equals(Arrays.asList("Blue Tone", "First Light")));
        assertEquals("the moved song stays selected", "Blue Tone", p.highlighted());
        assertEquals(Arrays.asList("blue-tone.wav", "first-light.wav"), p.playlist("Road"));
    }

    @Test
    public void deleteSongFromTheCard() throws Exception {
        p.select("Road");
        p.page("PLAYLISTEDITOR");
        p.emu.command("Delete from card");
        // Rows are grouped under Songs, Artists and Genres headings, built from the songs of the
        // playlist that is open.
        assertEquals(Arrays.asList("Songs", "First Light", "Blue Tone", "Artists", "The Samples", "Test Tones",
                "Genres", "Pop", "Jazz"), p.page("DELETESONGS"));
        p.select("Blue Tone");
        Emulator.waitFor("the song gone", () -> p.rows().contains("First Light") && !p.rows().contains("Blue Tone"));
        assertFalse(new File(p.music(), "blue-tone.wav").exists());
        // Deleting a file from the card also removes its line from every playlist that holds it.
        assertEquals(Arrays.asList("first-light.wav", "night-drive.wav"), p.playlist("AllMyMusic"));
        assertEquals(Arrays.asList("first-light.wav"), p.playlist("Road"));
    }

    @Test
    public void deletingSongsIsRefusedWhilePlaying() throws Exception {
        p.select("Road");
        p.page("PLAYLISTEDITOR");
        // Selecting a song in the editor starts playback.
        p.select("First Light");
        Emulator.waitFor("Now Playing", () -> p.emu.current().getClass().getName().equals("unnamed.PlaybackManager"));
        p.emu.command("Back");
        p.page("PLAYLISTEDITOR");
        p.emu.command("Delete from card");
        // While a song is playing, deletion is refused with this page and the file is kept.
        p.page("UNABLETODELETESONGSWHILEPLAYING");
        assertTrue(new File(p.music(), "first-light.wav").isFile());
    }

    @Test
    public void browseCardFilesOpensPlaylistsAndSongs() throws Exception {
        p.go("11:file:///SDCard/");
        // A "11:" file URL browses the card; its root holds only the Music folder.
        assertEquals(Arrays.asList("Music/"), p.page("FILELIST"));
        p.select("Music/");
        Emulator.waitFor("the music folder", () -> p.rows().contains("Road.m3u"));
        // The folder lists playlists and songs together by file name.
        assertEquals(Arrays.asList("AllMyMusic.m3u", "Road.m3u", "blue-tone.wav", "first-light.wav", "night-drive.wav"),
                p.rows());
        p.select("Road.m3u");
        p.page("PLAYLISTEDITOR");
        p.emu.command("Back");
        p.page("FILELIST");
        p.select("night-drive.wav");
        Emulator.waitFor("Now Playing", () -> p.emu.current().getClass().getName().equals("unnamed.PlaybackManager"));
    }

    @Test
    public void cardInsertedLater() throws Exception {
        File home = Phone.newHome();
        File card = new File(home, ".microemulator/filesystem/SDCard");
        // Removing the empty card folder means no card root exists when the app starts.
        card.delete();
        p = Phone.start(home, "JukeBox-Server", Phone.closedServer());
        p.page("NONETWORKCOVERAGE");
        p.select("My Music");
        p.page("UNABLETOREADMEMORYCARD");
        card.mkdirs();
        Object jb = p.jukeBox();
        // Simulates inserting the card by calling the FileSystemListener callback with ROOT_ADDED
        // through reflection.
        jb.getClass().getMethod("rootChanged", int.class, String.class).invoke(jb, FileSystemListener.ROOT_ADDED, "SDCard/");
        p.go("0:MM");
        // AllMyMusic is listed even though the new card holds no playlist files.
        assertEquals(Arrays.asList("AllMyMusic", "Create playlist"), p.page("BROWSEPLAYLISTS"));
    }
}
