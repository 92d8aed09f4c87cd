package unnamed;

import java.io.IOException;

public class TrackSelectScreen {
    public TrackSelectScreen(String url) throws IOException {
        throw new IOException("not yet " + url);
    }
}
