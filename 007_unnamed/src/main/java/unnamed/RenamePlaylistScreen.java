package unnamed;

import java.io.IOException;

public class RenamePlaylistScreen {
    public RenamePlaylistScreen(String url) throws IOException {
        throw new IOException("not yet " + url);
    }
}
