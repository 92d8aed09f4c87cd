package unnamed;

import java.io.IOException;

public class CreatePlaylistScreen {
    public CreatePlaylistScreen(String url) throws IOException {
        throw new IOException("not yet " + url);
    }
}
