package unnamed;

import java.io.IOException;

public class SongListScreen {
    public SongListScreen(String url) throws IOException {
        throw new IOException("not yet " + url);
    }
}
