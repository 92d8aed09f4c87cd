package unnamed;

import java.io.IOException;

public class CreateFromSongScreen {
    public CreateFromSongScreen(String url) throws IOException {
        throw new IOException("not yet " + url);
    }
}
