/*
 * Opens a name box filled with the playlist's display name. OK builds a rename link with the
 * playlist and the entered name, both encoded and joined by ";".
 */
package unnamed;

import java.io.IOException;

/**
 * Name box that renames a playlist ("PlaylistRename:<playlist>"), showing its name.
 */
public class RenamePlaylistScreen extends TextEntryScreen {
    private final String playlist;

    public RenamePlaylistScreen(String url) throws IOException {
        // Takes the single argument after the link's prefix.
        this(url, UrlCodec.parseArgs(JukeBox.PLAYLISTRENAME, url, 1)[0]);
    }

    private RenamePlaylistScreen(String url, String playlist) {
        super(url, Skin.current.getPlaylistRenameTitle(), Playlists.getDisplayName(playlist));
        this.playlist = playlist;
        show();
    }

    protected String target(String name) throws IOException {
        return JukeBox.RENAMEPLAYLIST + ":" + UrlCodec.encode(playlist) + ";" + UrlCodec.encode(name);
    }
}
