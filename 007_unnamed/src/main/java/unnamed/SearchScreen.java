package unnamed;

import java.io.IOException;

public class SearchScreen {
    public SearchScreen(String url) throws IOException {
        throw new IOException("not yet " + url);
    }
}
