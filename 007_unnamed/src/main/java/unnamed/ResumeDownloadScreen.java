package unnamed;

import java.io.IOException;

public class ResumeDownloadScreen {
    public ResumeDownloadScreen(String url) throws IOException {
        throw new IOException("not yet " + url);
    }
}
