package unnamed;

import java.io.IOException;

public class CreateFromGenreScreen {
    public CreateFromGenreScreen(String url) throws IOException {
        throw new IOException("not yet " + url);
    }
}
