package unnamed;

/**
 * Name box for a new playlist holding a song ("PlaylistCreateWithSong:...").
 */
public class CreateFromSongScreen extends CreatePlaylistScreen {
    public CreateFromSongScreen(String url) {
        super(url, JukeBox.ADDSONGTOPLAYLIST);
    }
}
