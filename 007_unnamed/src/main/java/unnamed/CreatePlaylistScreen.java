package unnamed;

import java.io.IOException;

/**
 * Name box for a new playlist ("PlaylistCreate:"). The subclasses create it holding a song, an
 * artist's or a genre's songs: OK then goes to their Add command with the new playlist and the
 * arguments of the URL they were opened with.
 */
public class CreatePlaylistScreen extends TextEntryScreen {
    private final String addCommand;
    private final String args;

    public CreatePlaylistScreen(String url) {
        this(url, null);
    }

    protected CreatePlaylistScreen(String url, String addCommand) {
        super(url, Skin.current.getPlaylistCreateLabel(), "");
        this.addCommand = addCommand;
        this.args = url.substring(url.indexOf(':') + 1);
        show();
    }

    protected String target(String name) throws IOException {
        if (addCommand == null) {
            return JukeBox.CREATEPLAYLIST + ":" + UrlCodec.encode(name);
        }
        return addCommand + ":" + UrlCodec.encode(Playlists.pathOf(name)) + ";" + args;
    }
}
