package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class PlaybackManager extends Canvas implements PauseApplication {
    public static PlaybackManager instance = null;
    public static String nowPlaying = null;
    public Displayable screen = null;

    public PlaybackManager(String url) throws IOException {
        throw new IOException("not yet " + url);
    }

    protected void paint(Graphics g) {
    }

    public void pauseApplication() {
    }
}
