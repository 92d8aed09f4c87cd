/*
 * The constructor runs the whole download on the thread that calls it. It records that thread as
 * worker, shows the screen, then download walks the urls by index current, calls fetch for each
 * and appends each finished file to AllMyMusic. fetch writes the response into the file and
 * updates done and total, which paint turns into the progress bar. Cancel and pause interrupt the
 * worker. An InterruptedIOException ends the loop with the cancel page; any other IOException
 * after the server began sending ends it with a page offering the songs left; one before that goes
 * to the caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Downloads songs ("2:<url>" or "ResumeDownload:<url>;<url>...") into the music folder, one after
 * the other, and adds each to AllMyMusic. A song already partly on the card goes on from where it
 * stopped (a Range request). Cancel keeps the part downloaded and offers to resume; a download that
 * breaks off offers to resume it, or all the songs left.
 */
public class ResumeDownloadScreen extends ProgressScreen {
    private final Command cancelCommand = new Command(Skin.current.getCancelDownloadLabel(), Command.CANCEL, 0);
    private final String[] urls;
    /**
     * Index of the song being fetched. left() starts here, so the song in progress is among those
     * offered again.
     */
    private int current = 0;
    private String title = "";
    private long done = 0;
    /**
     * -1 while the length is unknown; paint then draws an empty bar.
     */
    private long total = -1;
    /** Whether the server is sending the current song. */
    private boolean receiving = false;
    /**
     * The constructor's thread, which runs every fetch. commandAction and pauseApplication
     * interrupt it to stop the read.
     */
    private Thread worker;

    public ResumeDownloadScreen(String url) throws Exception {
        // A "2:" link carries one url as it stands. A ResumeDownload link asks parseArgs for as
        // many arguments as UrlCodec.split counts in the link.
        urls = url.startsWith("2:") ? new String[] { url.substring("2:".length()) }
                : UrlCodec.parseArgs(JukeBox.RESUMEDOWNLOAD, url, UrlCodec.split(url).length);
        softKeyBar.setCommands(cancelCommand, null);
        softKeyBar.refresh();
        setCommandListener(this);
        worker = Thread.currentThread();
        JukeBox.m_this.setCurrentDisplayable(this);
        // download blocks the constructor until every song is done or the loop stops.
        download();
    }

    private String[] left() {
        String[] rest = new String[urls.length - current];
        // For example, 3 urls with current at 1 give the last two, starting with the song in
        // progress.
        System.arraycopy(urls, current, rest, 0, rest.length);
        return rest;
    }

    private void download() throws Exception {
        String file = null;
        for (; current < urls.length; current++) {
            // The file is named after the url's last path segment: ".../song/a.wav" gives the
            // music folder plus "a.wav". Two urls that end in the same name share one file.
            file = FileRoots.musicFolder + urls[current].substring(urls[current].lastIndexOf('/') + 1);
            title = Playlists.getDisplayName(file);
            try {
                fetch(urls[current], file);
            } catch (InterruptedIOException ex) {
                new RegistrationAlert(null, MessageText.fromText(Skin.current.buildDownloadCancelPage(title,
                        UrlCodec.encodeAll(left()))));
                return;
            } catch (IOException ex) {
                // A failure before the connection was made, while receiving is still false, is not
                // a broken-off transfer, so it goes to the caller.
                if (!receiving) {
                    throw ex;
                }
                String[] rest = left();
                StringBuffer names = new StringBuffer();
                // The loop starts at 1 because rest[0] is the song that broke off, which the page
                // names by title. For example, rest {a, b, c} gives "b, c".
                for (int i = 1; i < rest.length; i++) {
                    names.append(i > 1 ? ", " : "").append(Playlists.getDisplayName(rest[i]));
                }
                new RegistrationAlert(null, MessageText.fromText(Skin.current.buildSongCompleteDownloadPage(
                        ex.getMessage(), title, rest, names.toString())));
                return;
            }
            // Reached only when fetch returned normally.
            Playlists.append(Playlists.allMyMusic(), new String[] { file });
        }
        // Several songs are reported by count, such as "3 " plus the label. A single song is
        // reported by the title SongCache reads from the file just written.
        new RegistrationAlert(null, MessageText.fromText(Skin.current.buildDownloadCompletePage(
                urls.length > 1 ? urls.length + " " + Skin.current.getSongsCountLabel()
                        : JukeBox.m_this.m_songCache.info(file)[SongCache.TITLE], file,
                Skin.current.getBackLinkLabel())));
    }

    /**
     * Downloads url into file, from the end of what the file already holds.
     */
    private void fetch(String url, String file) throws Exception {
        FileConnection fc = (FileConnection) Connector.open(file);
        try {
            // The size already on the card is the resume point: a 40960-byte file asks the server
            // for everything from byte 40960 on.
            long offset = fc.exists() ? fc.fileSize() : 0;
            // Reset before the connection opens, so a failure while opening counts as not
            // receiving.
            receiving = false;
            NetworkCheck in = new NetworkCheck(url, offset);
            try {
                receiving = true;
                // When the server does not resume, it sends the whole song, so writing starts
                // again at byte 0.
                if (!in.resumed) {
                    offset = 0;
                }
                done = offset;
                // in.length counts only the bytes of this response. For example, offset 40960 plus
                // 100000 still to come gives a total of 140960; an unknown length stays -1.
                total = in.length < 0 ? -1 : offset + in.length;
                // Only the bytes still to come are checked against the free space.
                if (in.length > FileRoots.getFreeSpace()) {
                    throw new RegistrationException(url, Skin.current.buildInsufficientSpacePage(
                            Skin.current.getPairAlt(title, (in.length / 1024) + " KB"), Skin.current.getCancelBackLabel()));
                }
                if (!fc.exists()) {
                    fc.create();
                }
                // Writing starts at offset, so the bytes already on the card are kept.
                OutputStream out = fc.openOutputStream(offset);
                try {
                    byte[] buf = new byte[1024];
                    for (int n; (n = in.read(buf, 0, buf.length)) != -1;) {
                        out.write(buf, 0, n);
                        done += n;
                        repaint();
                    }
                } finally {
                    out.close();
                }
                // A stream that ends early without an error still counts as broken off when the
                // length was known. Because receiving is true, this leads to the resume offer.
                if (total >= 0 && done < total) {
                    throw new IOException("broken off at " + done + " of " + total + " bytes");
                }
            } finally {
                in.close();
            }
        } finally {
            fc.close();
        }
    }

    public void commandAction(Command c, Displayable d) {
        JukeBox.flashLights();
        if (c == cancelCommand) {
            worker.interrupt();
        }
    }

    /**
     * Stops the download and stacks the songs left, so that it goes on when the application resumes.
     */
    public void pauseApplication() {
        try {
            // left() includes the song in progress; its partial file gives the resume offset next
            // time.
            JukeBox.m_this.pushUrl(JukeBox.RESUMEDOWNLOAD + ":" + UrlCodec.encodeAll(left()));
        } catch (IOException ex) {
            RegistrationLog.logException(ex);
        }
        worker.interrupt();
    }

    public void paint(Graphics g) {
        int w = getWidth();
        g.setColor(backgroundColor);
        drawBackground(g, w, getHeight());
        g.setFont(titleFont);
        int y = drawWrappedText(g, Skin.current.getDownloadProgressTitle(), 0, 0, w, 0);
        y = drawStatus(g, title, 4, y + 4, w - 8, 2);
        // An unknown total of -1 divides to 0 in integer division.
        y = drawStatus(g, Skin.current.getProgressText((int) (done / 1024), (int) (total / 1024)), 4, y, w - 8, 1);
        // For example, 512 KB done of 2048 KB with 100 steps gives 25. A total of 0 or -1 gives 0,
        // so there is no division by zero.
        progress = total > 0 ? (int) (done * Skin.getProgressSteps() / total) : 0;
        drawProgressBar(g, 0, y + 4, Skin.getProgressSteps(), w);
    }
}
