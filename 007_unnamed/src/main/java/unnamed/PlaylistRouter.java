package unnamed;

import java.io.IOException;

public final class PlaylistRouter {
    public static void addArtistToPlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void addGenreToPlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void addSongToPlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void deleteArtist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void deleteGenre(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void deleteSong(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void playArtist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void playGenre(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void playPlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void playSong(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showAddArtistToPlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showAddGenreToPlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showAddSongToPlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showArtistsPlaylistEditor(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showCreatePlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showDeletePlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showDeleteSongs(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showGenresPlaylistEditor(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showModifyPlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showMusicMenu(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showPlaylistDelete(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showPlaylistEditor(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showPlaylistModify(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showRemoveArtistFromPlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showRemoveGenreFromPlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showRemoveSongFromPlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }

    public static void showRenamePlaylist(String url) throws Exception {
        throw new IOException("not yet " + url);
    }
}
