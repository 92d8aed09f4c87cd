package unnamed;

/**
 * Name box for a new playlist holding an artist's songs ("PlaylistCreateWithArtist:...").
 */
public class CreateFromArtistScreen extends CreatePlaylistScreen {
    public CreateFromArtistScreen(String url) {
        super(url, JukeBox.ADDARTISTTOPLAYLIST);
    }
}
