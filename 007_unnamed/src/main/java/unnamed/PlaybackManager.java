/*
 * Plays a queue of song files from the memory card through a MIDP Player and draws its state on
 * the main canvas and on screen. The static instance and nowPlaying let other code see the current
 * queue: a new manager stops the old one, and PlaylistRouter refuses deletion while nowPlaying is
 * set, which a pause leaves set. start, stop, pauseApplication and go lock the manager;
 * playerUpdate, called by the player, moves to the next song at end of media. Pausing closes the
 * player and remembers its media time, so FIRE builds a new player and seeks back there.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import com.sprintpcs.lcdui.ExternalCanvas;

/**
 * The Now Playing screen and the player of a queue of songs on the memory card. FIRE pauses and
 * goes on, LEFT and RIGHT go to the previous and next song; Back leaves it playing, Stop ends it.
 * screen is the small Now Playing screen for the outer display of a flip phone.
 */
public class PlaybackManager extends Canvas implements CommandListener, PlayerListener, PauseApplication {
    /** The manager of the queue being played, or null. */
    public static PlaybackManager instance = null;
    /** The song being played (also while paused), or null. */
    public static String nowPlaying = null;

    public final ExternalCanvas screen;
    private final String[] songs;
    private int index;
    private Player player = null;
    private InputStream in = null;
    /**
     * True only from a successful start until a pause or stop; with instance still this, false
     * means paused, which FIRE resumes.
     */
    private boolean playing = false;
    /** Where the paused song goes on, in microseconds. */
    private long position = 0;
    private final Command backCommand = new Command(Skin.current.getBackSoftkeyLabel(), Command.BACK, 0);
    private final Command stopCommand = new Command(Skin.current.getStopLabel(), Command.STOP, 1);

    /**
     * Plays one song: "Playback:<song>".
     */
    public PlaybackManager(String url) throws Exception {
        // A one-song queue: the single argument after PLAYBACK becomes songs[0].
        this(url, new String[] { UrlCodec.parseArgs(JukeBox.PLAYBACK, url, 1)[0] }, 0);
    }

    public PlaybackManager(String url, String[] songs, int first) throws Exception {
        RegistrationLog.out.println("PlaybackManager " + url);
        this.songs = songs;
        this.index = first;
        addCommand(backCommand);
        addCommand(stopCommand);
        setCommandListener(this);
        // Both canvases paint from this manager's fields, so the outer display shows the same song
        // and play state.
        screen = new ExternalCanvas() {
            protected void paint(Graphics g) {
                paintExternal(g, getWidth(), getHeight());
            }
        };
        // Stopping the old manager while it is still instance also clears the static fields before
        // start sets them again, so only one player is open at a time.
        if (instance != null) {
            instance.stop();
        }
        // On failure start has already shown an error page and ended this queue, so this screen is
        // not made current.
        if (start(0)) {
            JukeBox.m_this.setCurrentDisplayable(this);
        }
    }

    static boolean isSong(String name) {
        // ".koz" files count as songs, so they are listed and offered for play; start then turns
        // them into the no-licence page.
        return name.endsWith(".koz") || mimeType(name) != null;
    }

    /**
     * Picks the player content type by file suffix, ignoring case; null means no player, as for
     * "a.ogg".
     */
    private static String mimeType(String name) {
        name = name.toLowerCase();
        if (name.endsWith(".wav")) {
            return "audio/x-wav";
        } else if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (name.endsWith(".mid") || name.endsWith(".midi")) {
            return "audio/midi";
        } else if (name.endsWith(".au")) {
            return "audio/basic";
        }
        return null;
    }

    /**
     * Plays songs[index] from the position; an error shows its page and ends the queue.
     */
    private synchronized boolean start(long from) {
        // start also serves resume and song changes, so any open player is closed first.
        closePlayer();
        String song = songs[index];
        try {
            if (song.toLowerCase().endsWith(".koz")) {
                // protected songs need the phone's licence to play
                throw new SecurityException(Playlists.getDisplayName(song));
            }
            String type = mimeType(song);
            if (type == null) {
                throw new IOException("no player for " + Playlists.getDisplayName(song));
            }
            // Under the Generic Connection Framework, closing the connection leaves the opened
            // stream open; in keeps it until closePlayer closes it.
            FileConnection fc = (FileConnection) Connector.open(song, Connector.READ);
            try {
                in = fc.openInputStream();
            } finally {
                fc.close();
            }
            player = Manager.createPlayer(in, type);
            player.addPlayerListener(this);
            // The player is realized and prefetched before setMediaTime so it can seek; from is in
            // microseconds, so a pause at 83.5 s resumes with 83500000.
            player.realize();
            player.prefetch();
            if (from > 0) {
                player.setMediaTime(from);
            }
            player.start();
        } catch (Exception ex) {
            RegistrationLog.logException(ex);
            // stop closes whatever was opened and, if this was instance, clears the static fields.
            stop();
            try {
                // The no-licence page takes the display name carried as the exception message;
                // other errors get the exception text and the song title.
                new RegistrationAlert(null, MessageText.fromText(ex instanceof SecurityException
                        ? Skin.current.buildNoLicensePage(ex.getMessage())
                        : Skin.current.buildUnableToPlaySongPage(ex.toString(), info()[SongCache.TITLE])));
            } catch (Exception e) {
                RegistrationLog.logException(e);
            }
            return false;
        }
        // State is set only once the player has started; position is reset so only the next pause
        // sets it.
        playing = true;
        position = 0;
        instance = this;
        nowPlaying = song;
        JukeBox.m_this.setCurrentExternalDisplayable(screen);
        repaint();
        screen.repaint();
        return true;
    }

    private void closePlayer() {
        if (player != null) {
            // player is cleared before closing so an event from the closing player fails the p !=
            // player check in playerUpdate.
            Player p = player;
            player = null;
            p.removePlayerListener(this);
            try {
                p.stop();
            } catch (Exception ex) {
                // not started
            }
            p.close();
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException ex) {
                // closed
            }
            in = null;
        }
    }

    /**
     * Ends the queue: nothing is playing afterwards.
     */
    public synchronized void stop() {
        closePlayer();
        playing = false;
        // A manager that is no longer instance leaves the static fields to the one that replaced
        // it.
        if (instance == this) {
            instance = null;
            nowPlaying = null;
        }
        repaint();
    }

    public synchronized void pauseApplication() {
        if (playing && player != null) {
            // The player is closed rather than stopped; instance and nowPlaying stay, so the queue
            // still counts as playing elsewhere and FIRE can call start(position).
            position = player.getMediaTime();
            closePlayer();
            playing = false;
            repaint();
            screen.repaint();
        }
    }

    private synchronized void go(int next) {
        // Out-of-range moves do nothing: with 3 songs at index 2, RIGHT gives 3 and is ignored, as
        // LEFT is at index 0.
        if (next >= 0 && next < songs.length) {
            index = next;
            start(0);
        }
    }

    public void playerUpdate(Player p, String event, Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            synchronized (this) {
                // Only the current player's end counts; events from an older player are dropped.
                // Clearing player here also leaves the following start, through go, nothing to
                // close.
                if (p != player) {
                    return;
                }
                // closed here, as its listeners are being called: taking this one off now would
                // change the list they are called from
                player = null;
            }
            p.close();
            // At the last song the queue ends; otherwise the next one starts from 0.
            if (index + 1 < songs.length) {
                go(index + 1);
            } else {
                stop();
            }
        }
    }

    protected void keyPressed(int keyCode) {
        JukeBox.flashLights();
        int action = getGameAction(keyCode);
        if (action == FIRE) {
            // FIRE resumes only while this manager is still instance; after Stop or a newer queue
            // it does nothing.
            if (playing) {
                pauseApplication();
            } else if (instance == this) {
                start(position);
            }
        } else if (action == LEFT) {
            go(index - 1);
        } else if (action == RIGHT) {
            go(index + 1);
        }
    }

    public void commandAction(Command c, Displayable d) {
        JukeBox.flashLights();
        // Both commands go back; only Stop ends playback, so Back leaves the song playing.
        if (c == stopCommand) {
            stop();
        }
        JukeBox.m_this.backUrl();
    }

    private String[] info() {
        try {
            // On a cache read error the file's display name is used as the title, with the other
            // two fields empty.
            return JukeBox.m_this.m_songCache.info(songs[index]);
        } catch (IOException ex) {
            return new String[] { Playlists.getDisplayName(songs[index]), "", "" };
        }
    }

    private void drawImage(Graphics g, String path, int x, int y) {
        Image image = ProgressScreen.prepareImage(path);
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        Skin s = Skin.current;
        g.setColor(s.getBackgroundColor());
        g.fillRect(0, 0, w, getHeight());
        g.setColor(s.getTextColor());
        g.setFont(ProgressScreen.titleFont);
        // Lines are spaced by the title font height: with a 16-pixel font the heading sits at 2,
        // the song title at 34, the artist at 50, the position at 66 and the play or pause image
        // at 98.
        int line = ProgressScreen.titleFont.getHeight();
        g.drawString(s.getNowPlayingTitle(), w / 2, 2, Graphics.TOP | Graphics.HCENTER);
        String[] info = info();
        g.drawString(info[SongCache.TITLE], w / 2, 2 + 2 * line, Graphics.TOP | Graphics.HCENTER);
        g.drawString(info[SongCache.ARTIST], w / 2, 2 + 3 * line, Graphics.TOP | Graphics.HCENTER);
        // Shown 1-based: index 1 of 5 songs reads "2 / 5".
        g.drawString((index + 1) + " / " + songs.length, w / 2, 2 + 4 * line, Graphics.TOP | Graphics.HCENTER);
        drawImage(g, playing ? Skin.getPlayImage() : Skin.getPauseImage(), w / 2, 2 + 6 * line);
    }

    private void paintExternal(Graphics g, int w, int h) {
        g.setColor(Skin.current.getBackgroundColor());
        g.fillRect(0, 0, w, h);
        // The outer display shows the play or pause image at the top and the title anchored 2
        // pixels above its bottom edge.
        drawImage(g, playing ? Skin.getExternalPlayImage() : Skin.getExternalPauseImage(), w / 2, 2);
        g.setColor(Skin.current.getTextColor());
        g.drawString(info()[SongCache.TITLE], w / 2, h - 2, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
