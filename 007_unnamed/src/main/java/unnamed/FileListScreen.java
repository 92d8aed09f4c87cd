package unnamed;

import java.io.IOException;

public class FileListScreen {
    public FileListScreen(String url) throws IOException {
        throw new IOException("not yet " + url);
    }
}
