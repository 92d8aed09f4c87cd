package unnamed;

import java.io.IOException;

public class CreateFromArtistScreen {
    public CreateFromArtistScreen(String url) throws IOException {
        throw new IOException("not yet " + url);
    }
}
