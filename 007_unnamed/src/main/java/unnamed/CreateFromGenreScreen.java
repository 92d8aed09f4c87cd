package unnamed;

/**
 * Name box for a new playlist holding a genre's songs ("PlaylistCreateWithGenre:...").
 */
public class CreateFromGenreScreen extends CreatePlaylistScreen {
    public CreateFromGenreScreen(String url) {
        super(url, JukeBox.ADDGENRETOPLAYLIST);
    }
}
