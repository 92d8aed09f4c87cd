/*
 * Handles the music library's command URLs, one public method per command. Page methods read their
 * arguments with args, build markup with link and key (each row is type, tab, separator plus
 * label, tab, target; SOFTKEYn headers carry extra commands), parse it with MessageText and show
 * it in a RegistrationAlert under url. Action methods change playlists or files through Playlists
 * and then call backUrl to return to the page before; the Play methods build a queue for
 * PlaybackManager. Arguments put into targets are passed through UrlCodec.encode again, so the
 * receiving command reads back the same values.
 */
package unnamed;

import java.io.IOException;

/**
 * The music library's commands. Pages ("PlaylistEditor:<playlist>", ...) show a RegistrationAlert;
 * actions ("DeletePlaylist:<playlist>", ...) change the playlists or the card and go back to the
 * page before; the Play commands start a PlaybackManager. Arguments are UrlCodec-encoded and
 * separated by ';': playlists and songs are file URLs, artists and genres SongCache values.
 */
public final class PlaylistRouter {

    /**
     * Returns the n ';'-separated arguments following cmd in url, decoded; the methods below
     * re-encode them when putting them into new targets.
     */
    private static String[] args(String cmd, String url, int n) throws IOException {
        return UrlCodec.parseArgs(cmd, url, n);
    }

    private static void show(String url, String markup) throws Exception {
        new RegistrationAlert(url, MessageText.fromText(markup));
    }

    /**
     * link("0", "About", "JSABOUT") gives "0", a tab, the separator followed by "About", a tab,
     * "JSABOUT" and a newline.
     */
    private static String link(String type, String label, String target) {
        return type + "\t" + Skin.separator + label + "\t" + target + "\n";
    }

    /**
     * key(5, label, target) gives "SOFTKEY5=", a tab, the label, a tab and the target, which
     * MessageText keeps as a header of the page.
     */
    private static String key(int n, String label, String target) {
        return "SOFTKEY" + n + "=\t" + label + "\t" + target + "\n";
    }

    /**
     * Unlike PlaybackManager.info, a cache read error here propagates, and the page being built is
     * not shown.
     */
    private static String title(String song) throws IOException {
        return JukeBox.m_this.m_songCache.info(song)[SongCache.TITLE];
    }

    /**
     * The songs of the playlist; for an empty one, shows the page offering to add songs instead.
     */
    private static String[] songsToShow(String url, String playlist) throws Exception {
        String[] songs = Playlists.read(playlist);
        // Callers must return on null, since the page offering to add songs has already been
        // shown.
        if (songs.length == 0) {
            show(url, Skin.current.buildNoMusicInPlaylistPage(Playlists.getDisplayName(playlist)));
            return null;
        }
        return songs;
    }

    public static void showMusicMenu(String url) throws Exception {
        // musicFolder is null when FileRoots.refresh found no card.
        if (FileRoots.musicFolder == null) {
            show(url, Skin.current.buildUnableToReadMemoryCardPage("no memory card found"));
            return;
        }
        show(url, Skin.current.buildBrowsePlaylistsPage(Playlists.list()));
    }

    /**
     * The songs of a playlist, each to play, add to a playlist or (except in AllMyMusic) remove.
     */
    public static void showPlaylistEditor(String url) throws Exception {
        String playlist = args(JukeBox.VIEWSONGS, url, 1)[0];
        String[] songs = songsToShow(url, playlist);
        if (songs == null) {
            return;
        }
        Skin s = Skin.current;
        String pl = UrlCodec.encode(playlist);
        // AllMyMusic is recognised by its file name after a '/'; its page also gets no Move key.
        boolean all = playlist.endsWith("/" + Playlists.ALLMYMUSIC);
        StringBuffer page = new StringBuffer("[PLAYLISTEDITOR]\nPAGETITLE=\t" + Playlists.getDisplayName(playlist) + "\n");
        page.append(key(5, s.getPlayLabel(), JukeBox.PLAYPLAYLIST + ":" + pl));
        page.append(key(6, s.getSecondaryTabs()[1], "nopush:" + JukeBox.VIEWARTISTS + ":" + pl));
        page.append(key(7, s.getSecondaryTabs()[2], "nopush:" + JukeBox.VIEWGENRES + ":" + pl));
        if (!all) {
            page.append(key(8, s.getMoveLabel(), JukeBox.PLAYLISTMODIFY + ":" + pl));
        }
        page.append(key(9, s.getClearLabel(), JukeBox.DELETESONGS + ":" + pl));
        for (int i = 0; i < songs.length; i++) {
            // Each row's arguments are the encoded playlist and song joined by ';', the pair that
            // PLAYSONG, PLAYLISTADDSONG and REMOVESONGFROMPLAYLIST each read back with two
            // arguments.
            String args = pl + ";" + UrlCodec.encode(songs[i]);
            page.append(JukeBox.PLAYSONG + "\t" + title(songs[i]) + "\t" + args
                    + "\tSOFTKEY1\t" + s.getAddToPlaylistLabel() + "\t" + JukeBox.PLAYLISTADDSONG + ":" + args
                    + (all ? "" : "\tSOFTKEY2\t" + s.getRemoveSongLabel() + "\t" + JukeBox.REMOVESONGFROMPLAYLIST + ":" + args)
                    + "\n");
        }
        show(url, page.append("[/PLAYLISTEDITOR]\n").toString());
    }

    /**
     * The artists (field SongCache.ARTIST) or genres of a playlist, each to play, add or remove.
     */
    private static void showGroups(String url, String view, int field, String play, String add, String remove)
            throws Exception {
        // view is both the command read from url and, uppercased, the page's tag.
        String playlist = args(view, url, 1)[0];
        String[] songs = songsToShow(url, playlist);
        if (songs == null) {
            return;
        }
        Skin s = Skin.current;
        String pl = UrlCodec.encode(playlist);
        String[] tabs = s.getSecondaryTabs();
        // tabs is indexed by the SongCache field number, so the same field picks the title's tab
        // label; tab 0 is the songs view.
        StringBuffer page = new StringBuffer("[" + view.toUpperCase() + "]\nPAGETITLE=\t"
                + Playlists.getDisplayName(playlist) + ": " + tabs[field] + "\n");
        page.append(key(5, s.getPlayLabel(), JukeBox.PLAYPLAYLIST + ":" + pl));
        page.append(key(6, tabs[0], "nopush:" + JukeBox.VIEWSONGS + ":" + pl));
        // Key 7 switches to whichever grouping is not shown: genres from the artist view, artists
        // from the genre view.
        page.append(field == SongCache.ARTIST ? key(7, tabs[2], "nopush:" + JukeBox.VIEWGENRES + ":" + pl)
                : key(7, tabs[1], "nopush:" + JukeBox.VIEWARTISTS + ":" + pl));
        String[] values = Playlists.values(songs, field);
        boolean all = playlist.endsWith("/" + Playlists.ALLMYMUSIC);
        for (int i = 0; i < values.length; i++) {
            // Rows carry the encoded playlist and field value, which the play, add and remove
            // commands read as their two arguments.
            String args = pl + ";" + UrlCodec.encode(values[i]);
            page.append(play + "\t" + values[i] + "\t" + args
                    + "\tSOFTKEY1\t" + s.getAddToPlaylistLabel() + "\t" + add + ":" + args
                    + (all ? "" : "\tSOFTKEY2\t" + s.getRemoveSongLabel() + "\t" + remove + ":" + args) + "\n");
        }
        show(url, page.append("[/" + view.toUpperCase() + "]\n").toString());
    }

    public static void showArtistsPlaylistEditor(String url) throws Exception {
        showGroups(url, JukeBox.VIEWARTISTS, SongCache.ARTIST, JukeBox.PLAYARTIST, JukeBox.PLAYLISTADDARTIST,
                JukeBox.REMOVEARTISTFROMPLAYLIST);
    }

    public static void showGenresPlaylistEditor(String url) throws Exception {
        showGroups(url, JukeBox.VIEWGENRES, SongCache.GENRE, JukeBox.PLAYGENRE, JukeBox.PLAYLISTADDGENRE,
                JukeBox.REMOVEGENREFROMPLAYLIST);
    }

    /**
     * Chooser of the playlist to add to: a new playlist, or any but AllMyMusic. what is Song, Artist
     * or Genre; args are the encoded arguments the Add command takes after the playlist.
     */
    private static void showChooser(String url, String what, String args) throws Exception {
        Skin s = Skin.current;
        StringBuffer page = new StringBuffer("[ADDTOPLAYLIST]\nPAGETITLE=\t" + s.getAddToPlaylistLabel() + "\n");
        // The create row keeps the command in its type, "nopush:PlaylistCreateWith" plus what, and
        // has only args as target.
        page.append(link("nopush:PlaylistCreateWith" + what, s.getPlaylistCreateLabel(), args));
        String[] playlists = Playlists.list();
        // Starts at 1, skipping the first listed playlist, the one this chooser leaves out as
        // AllMyMusic; each row's target puts the chosen playlist before args.
        for (int i = 1; i < playlists.length; i++) {
            page.append(link("nopush:Add" + what + "ToPlaylist", Playlists.getDisplayName(playlists[i]),
                    UrlCodec.encode(playlists[i]) + ";" + args));
        }
        show(url, page.append("[/ADDTOPLAYLIST]\n").toString());
    }

    public static void showAddSongToPlaylist(String url) throws Exception {
        // Only the song is passed on, so the chosen add command gets "<playlist>;<song>", the two
        // arguments addSongToPlaylist reads.
        showChooser(url, "Song", UrlCodec.encode(args(JukeBox.PLAYLISTADDSONG, url, 2)[1]));
    }

    public static void showAddArtistToPlaylist(String url) throws Exception {
        String[] a = args(JukeBox.PLAYLISTADDARTIST, url, 2);
        // Both the source playlist and the artist are kept, so the add command reads
        // "<target>;<source>;<artist>", the three arguments addGroup takes.
        showChooser(url, "Artist", UrlCodec.encodeAll(a));
    }

    public static void showAddGenreToPlaylist(String url) throws Exception {
        String[] a = args(JukeBox.PLAYLISTADDGENRE, url, 2);
        showChooser(url, "Genre", UrlCodec.encodeAll(a));
    }

    public static void showPlaylistDelete(String url) throws Exception {
        show(url, Skin.current.buildPlaylistDeletePage(args(JukeBox.PLAYLISTDELETE, url, 1)[0]));
    }

    /**
     * The songs in order; selecting one (or Previous) moves it up, Next moves it down.
     */
    public static void showPlaylistModify(String url) throws Exception {
        // Unlike the editor, an empty playlist here gives a page with no rows.
        String playlist = args(JukeBox.PLAYLISTMODIFY, url, 1)[0];
        String[] songs = Playlists.read(playlist);
        Skin s = Skin.current;
        String pl = UrlCodec.encode(playlist);
        StringBuffer page = new StringBuffer("[PLAYLISTMODIFY]\nPAGETITLE=\t" + s.getMoveLabel() + "\n");
        for (int i = 0; i < songs.length; i++) {
            // Selecting the row and Previous both carry delta -1 and move the song up; Next
            // carries 1 and moves it down.
            String up = JukeBox.MODIFYPLAYLIST + ":" + pl + ";" + i + ";-1";
            page.append(JukeBox.MODIFYPLAYLIST + "\t" + title(songs[i]) + "\t" + pl + ";" + i + ";-1"
                    + "\tSOFTKEY1\t" + s.getPreviousLabel() + "\t" + up
                    + "\tSOFTKEY2\t" + s.getNextLabel() + "\t" + JukeBox.MODIFYPLAYLIST + ":" + pl + ";" + i + ";1\n");
        }
        show(url, page.append("[/PLAYLISTMODIFY]\n").toString());
    }

    /**
     * Songs, artists and genres of a playlist to delete from the card; refused while music plays.
     */
    public static void showDeleteSongs(String url) throws Exception {
        // nowPlaying stays set while paused, so deletion is refused for a paused queue too.
        if (PlaybackManager.nowPlaying != null) {
            show(url, Skin.current.buildUnableToDeleteWhilePlayingPage());
            return;
        }
        String playlist = args(JukeBox.DELETESONGS, url, 1)[0];
        String[] songs = Playlists.read(playlist);
        Skin s = Skin.current;
        String pl = UrlCodec.encode(playlist);
        String[] tabs = s.getSecondaryTabs();
        StringBuffer page = new StringBuffer("[DELETESONGS]\nPAGETITLE=\t" + s.getClearLabel() + "\n");
        // Type-0 rows with the tab labels head the sections for songs, then artists, then genres.
        page.append("0\t\\B" + tabs[0] + "\\b\n");
        for (int i = 0; i < songs.length; i++) {
            page.append(link(JukeBox.SONGDELETE, title(songs[i]), UrlCodec.encode(songs[i])));
        }
        String[] kinds = { JukeBox.ARTISTDELETE, JukeBox.GENREDELETE };
        for (int k = 0; k < kinds.length; k++) {
            page.append("0\t\\B" + tabs[k + 1] + "\\b\n");
            // k + 1 is used as the field number, so the artist section pairs tabs[1] with field 1
            // and the genre section tabs[2] with field 2, matching the tab indexing in showGroups.
            String[] values = Playlists.values(songs, k + 1);
            for (int i = 0; i < values.length; i++) {
                // Artist and genre rows target "<playlist>;<value>", the two arguments
                // deleteArtist and deleteGenre read.
                page.append(link(kinds[k], values[i], pl + ";" + UrlCodec.encode(values[i])));
            }
        }
        show(url, page.append("[/DELETESONGS]\n").toString());
    }

    public static void showDeletePlaylist(String url) throws Exception {
        Playlists.delete(args(JukeBox.DELETEPLAYLIST, url, 1)[0]);
        JukeBox.m_this.backUrl();
    }

    public static void showRenamePlaylist(String url) throws Exception {
        String[] a = args(JukeBox.RENAMEPLAYLIST, url, 2);
        Playlists.rename(a[0], a[1]);
        JukeBox.m_this.backUrl();
    }

    public static void showCreatePlaylist(String url) throws Exception {
        Playlists.create(args(JukeBox.CREATEPLAYLIST, url, 1)[0]);
        JukeBox.m_this.backUrl();
    }

    /**
     * Moves song index by delta (-1 up, 1 down); the page shown again selects it where it went.
     */
    public static void showModifyPlaylist(String url) throws Exception {
        String[] a = args(JukeBox.MODIFYPLAYLIST, url, 3);
        String[] songs = Playlists.read(a[0]);
        int from = Integer.parseInt(a[1]);
        // For "<pl>;2;-1", song 2 swaps with song 1 and modifyLine(1) selects the row where it
        // went; moving the first song up or the last one down fails the range test, writes nothing
        // and only goes back.
        int to = from + Integer.parseInt(a[2]);
        if (from >= 0 && from < songs.length && to >= 0 && to < songs.length) {
            String song = songs[from];
            songs[from] = songs[to];
            songs[to] = song;
            Playlists.write(a[0], songs);
            JukeBox.m_this.modifyLine(to);
        }
        JukeBox.m_this.backUrl();
    }

    /**
     * "cmd:<playlist>;<song>" with field -1, or "cmd:<playlist>;<value>" of a SongCache field.
     */
    private static void remove(String url, String cmd, int field) throws Exception {
        String[] a = args(cmd, url, 2);
        // With field -1 only the named song is removed; otherwise every song of the playlist whose
        // field equals the value, such as all songs of one artist.
        Playlists.remove(a[0], field < 0 ? new String[] { a[1] } : Playlists.select(Playlists.read(a[0]), field, a[1]));
        JukeBox.m_this.backUrl();
    }

    public static void showRemoveSongFromPlaylist(String url) throws Exception {
        remove(url, JukeBox.REMOVESONGFROMPLAYLIST, -1);
    }

    public static void showRemoveArtistFromPlaylist(String url) throws Exception {
        remove(url, JukeBox.REMOVEARTISTFROMPLAYLIST, SongCache.ARTIST);
    }

    public static void showRemoveGenreFromPlaylist(String url) throws Exception {
        remove(url, JukeBox.REMOVEGENREFROMPLAYLIST, SongCache.GENRE);
    }

    public static void addSongToPlaylist(String url) throws Exception {
        String[] a = args(JukeBox.ADDSONGTOPLAYLIST, url, 2);
        Playlists.append(a[0], new String[] { a[1] });
        JukeBox.m_this.backUrl();
    }

    /**
     * "cmd:<playlist>;<source playlist>;<value>": adds the source's songs with that field value.
     */
    private static void addGroup(String url, String cmd, int field) throws Exception {
        String[] a = args(cmd, url, 3);
        // Songs are taken from the source playlist a[1] and appended to the playlist a[0].
        Playlists.append(a[0], Playlists.select(Playlists.read(a[1]), field, a[2]));
        JukeBox.m_this.backUrl();
    }

    public static void addArtistToPlaylist(String url) throws Exception {
        addGroup(url, JukeBox.ADDARTISTTOPLAYLIST, SongCache.ARTIST);
    }

    public static void addGenreToPlaylist(String url) throws Exception {
        addGroup(url, JukeBox.ADDGENRETOPLAYLIST, SongCache.GENRE);
    }

    /**
     * Deletes the songs from the card and from every playlist.
     */
    private static void deleteSongs(String[] songs) throws Exception {
        String[] playlists = Playlists.list();
        // Songs are taken out of every playlist before their files are deleted, so no playlist is
        // left listing a file that is gone.
        for (int i = 0; i < playlists.length; i++) {
            Playlists.remove(playlists[i], songs);
        }
        for (int i = 0; i < songs.length; i++) {
            Playlists.delete(songs[i]);
        }
        JukeBox.m_this.backUrl();
    }

    public static void deleteSong(String url) throws Exception {
        deleteSongs(args(JukeBox.SONGDELETE, url, 1));
    }

    public static void deleteArtist(String url) throws Exception {
        String[] a = args(JukeBox.ARTISTDELETE, url, 2);
        // Songs are selected from one playlist, but deleteSongs removes them from every playlist
        // and from the card.
        deleteSongs(Playlists.select(Playlists.read(a[0]), SongCache.ARTIST, a[1]));
    }

    public static void deleteGenre(String url) throws Exception {
        String[] a = args(JukeBox.GENREDELETE, url, 2);
        deleteSongs(Playlists.select(Playlists.read(a[0]), SongCache.GENRE, a[1]));
    }

    private static void play(String url, String playlist, String[] songs, int first) throws Exception {
        // An empty queue shows the no-music page instead of reaching PlaybackManager, whose start
        // reads songs[first].
        if (songs.length == 0) {
            show(url, Skin.current.buildNoMusicFoundPage(Playlists.getDisplayName(playlist)));
            return;
        }
        // PlaybackManager stops any earlier queue and shows itself only if the first song starts.
        new PlaybackManager(url, songs, first);
    }

    public static void playPlaylist(String url) throws Exception {
        String playlist = args(JukeBox.PLAYPLAYLIST, url, 1)[0];
        play(url, playlist, Playlists.read(playlist), 0);
    }

    public static void playSong(String url) throws Exception {
        String[] a = args(JukeBox.PLAYSONG, url, 2);
        String[] songs = Playlists.read(a[0]);
        // If indexOf gives -1 because the song is no longer in the playlist, max turns it into 0
        // and play starts from the first song.
        play(url, a[0], songs, Math.max(0, Playlists.indexOf(songs, a[1])));
    }

    public static void playArtist(String url) throws Exception {
        String[] a = args(JukeBox.PLAYARTIST, url, 2);
        play(url, a[0], Playlists.select(Playlists.read(a[0]), SongCache.ARTIST, a[1]), 0);
    }

    public static void playGenre(String url) throws Exception {
        String[] a = args(JukeBox.PLAYGENRE, url, 2);
        play(url, a[0], Playlists.select(Playlists.read(a[0]), SongCache.GENRE, a[1]), 0);
    }
}
