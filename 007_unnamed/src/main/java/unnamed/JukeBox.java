/*
 * Boots the MIDlet and routes every screen change through string commands that look like URLs.
 * gotoUrl normalises a target (the "5:" alias, exit, back with a depth, nopush), may push the
 * calling URL onto urlStack as back history, and then starts a new worker thread. That thread
 * shows an animated wait screen and picks a handler by testing prefixes in a fixed order. startApp
 * either resumes the top of urlStack or sets up the caches, file-root listener and skin, then goes
 * to a start URL taken from the launch muglet. The static m_this, urlStack, workerThread and
 * waitDeadline are shared by the listener, the wait screen and the static helpers, and the flip
 * state decides whether a screen goes to the main or the external display.
 */
package unnamed;

import com.sprintpcs.util.Muglet;
import com.sprintpcs.util.SystemEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Implements FileSystemListener so rootChanged runs when storage roots change; startApp registers
 * the listener.
 */
public class JukeBox extends MIDlet implements FileSystemListener {

    /**
     * Each constant is a command prefix tested with startsWith in gotoUrl, so the test order
     * matters: PLAYLISTCREATE is a prefix of the three PLAYLISTCREATEWITH* names, which are
     * therefore tested before it.
     */
    public static final String NOWPLAYING = "NowPlaying";
    public static final String VIEWSONGS = "PlaylistEditor";
    public static final String VIEWARTISTS = "ArtistsPlaylistEditor";
    public static final String VIEWGENRES = "GenresPlaylistEditor";
    public static final String REMOVESONGFROMPLAYLIST = "RemoveSongFromPlaylist";
    public static final String REMOVEARTISTFROMPLAYLIST = "RemoveArtistFromPlaylist";
    public static final String REMOVEGENREFROMPLAYLIST = "RemoveGenreFromPlaylist";
    public static final String DELETEPLAYLIST = "DeletePlaylist";
    public static final String RENAMEPLAYLIST = "RenamePlaylist";
    public static final String CREATEPLAYLIST = "CreatePlaylist";
    public static final String DELETESONGS = "DeleteSongs";
    public static final String MODIFYPLAYLIST = "ModifyPlaylist";
    public static final String PLAYPLAYLIST = "PlayPlaylist";
    public static final String PLAYSONG = "PlaySong";
    public static final String PLAYARTIST = "PlayArtist";
    public static final String PLAYGENRE = "PlayGenre";
    public static final String ADDSONGTOPLAYLIST = "AddSongToPlaylist";
    public static final String ADDARTISTTOPLAYLIST = "AddArtistToPlaylist";
    public static final String ADDGENRETOPLAYLIST = "AddGenreToPlaylist";
    public static final String SONGDELETE = "SongDelete";
    public static final String ARTISTDELETE = "ArtistDelete";
    public static final String GENREDELETE = "GenreDelete";
    public static final String PLAYLISTDELETE = "PlaylistDelete";
    public static final String PLAYLISTRENAME = "PlaylistRename";
    public static final String PLAYLISTCREATE = "PlaylistCreate";
    public static final String PLAYLISTADDSONG = "PlaylistAddSong";
    public static final String PLAYLISTADDARTIST = "PlaylistAddArtist";
    public static final String PLAYLISTADDGENRE = "PlaylistAddGenre";
    public static final String PLAYLISTCREATEWITHSONG = "PlaylistCreateWithSong";
    public static final String PLAYLISTCREATEWITHARTIST = "PlaylistCreateWithArtist";
    public static final String PLAYLISTCREATEWITHGENRE = "PlaylistCreateWithGenre";
    public static final String PLAYLISTMODIFY = "PlaylistModify";
    public static final String PLAYBACK = "Playback";
    public static final String RESUMEDOWNLOAD = "ResumeDownload";
    public static final String CHANGESKIN = "ChangeSkin";
    public static final String SKINCHANGE = "SkinChange";
    public static final String GDEBUG = "GDebug";
    
    /**
     * Set in the constructor; static helpers such as flashLights and showTextFile use it, so they
     * work only after the MIDlet has been constructed.
     */
    public static JukeBox m_this = null;
    
    /**
     * Thread of the latest gotoUrl call; the wait screen's back command and pauseApplication clear
     * this field, then interrupt and join the thread.
     */
    private Thread workerThread = null;
    public UrlFileCache m_urlFileCache = null;
    public SongCache m_songCache = null;
    public ProgressScreen m_waitScreen = null;
    /**
     * Read in startApp on resume: when true, the stored URL is not replayed and the flag is reset,
     * so the skip happens once.
     */
    public boolean MOTO_FLIP_CLOSED = false;
    /**
     * Last screen requested through setCurrentDisplayable, kept even when a closed flip stopped it
     * from being shown, so the flip-open event can restore it.
     */
    public Displayable m_currentDisplayable = null;
    /**
     * Back history; the last element is the top. gotoUrl pushes the calling URL, and "0:back"
     * commands pop.
     */
    private final Vector urlStack = new Vector();
    public String m_referringURI = null;

    /**
     * Time in milliseconds until which the wait screen paints the splash image. Zero means no wait
     * screen has run yet: the first one sets now + 15000, and every later one sets now - 1, so
     * only the first navigation shows the splash.
     */
    private static long waitDeadline = 0L;

    /**
     * Flip and muglet events are received only when Registration.isSprintExtended() is true;
     * otherwise no system listener is registered.
     */
    public JukeBox() throws IOException {
        m_this = this;
        if (Registration.isSprintExtended()) {
            SystemEventListener listener = new SystemEventListener() {
                // Handles two keys: flip state changes on "sprint.device.formfactor" and new
                // launch requests on "sprint.device.interrupt.muglet". Values are compared
                // case-insensitively for the flip.
                public final void systemEvent(String key, String value) {
                    RegistrationLog.out.println("JukeBox.SystemEventListener.systemEvent " + key + " " + value);
                    if ("sprint.device.formfactor".equalsIgnoreCase(key)) {
                        // On close, the playback screen goes to the display, except on devices for
                        // which isLg800 or isM520 is true; those keep using the main display.
                        if ("CLOSE".equalsIgnoreCase(value) || "CLOSED".equalsIgnoreCase(value)) {
                            if (PlaybackManager.instance != null) {
                                if (!Registration.isLg800() && !Registration.isM520()) {
                                    Display.getDisplay(JukeBox.m_this).setCurrent(PlaybackManager.instance.screen);
                                }
                            }
                        }
                        // On open, the screen hidden while the flip was closed is restored, or,
                        // for a Form while playback exists, it is paused and the top URL is popped
                        // and run again.
                        if ("OPEN".equalsIgnoreCase(value) && JukeBox.this.m_currentDisplayable != null) {
                            if (JukeBox.this.m_currentDisplayable instanceof Form && PlaybackManager.instance != null) {
                                ((PauseApplication) JukeBox.this.m_currentDisplayable).pauseApplication();
                                String url = JukeBox.this.popUrl();
                                // A null opening URL keeps gotoUrl from pushing the popped entry
                                // back onto the stack.
                                JukeBox.m_this.gotoUrl(null, url);
                            } else {
                                Display.getDisplay(JukeBox.m_this).setCurrent(JukeBox.this.m_currentDisplayable);
                            }
                        }
                    }
                    if (key.equals("sprint.device.interrupt.muglet") && value.equals("NEW_MUGLET")) {
                        try {
                            // The muglet is fetched only on extended devices; any exception in
                            // this block ends the application through destroyApplication.
                            Muglet muglet = null;
                            if (Registration.isSprintExtended()) {
                                muglet = Muglet.getMuglet();
                            }
                            String url = JukeBox.resolveMugletUrl(muglet);
                            // A null result means the URI matched none of the known patterns, so
                            // the current screen stays.
                            if (url != null) {
                                JukeBox.this.gotoUrl(null, url);
                            }
                            String referringURI = muglet.getReferringURI();
                            // The stored referring URI is replaced only by a non-null value, so an
                            // earlier one survives.
                            if (referringURI != null) {
                                JukeBox.this.m_referringURI = referringURI;
                            }
                        } catch (Exception mugletEx) {
                            JukeBox.this.destroyApplication();
                        }
                    }
                }
            };
            com.sprintpcs.util.System.addSystemListener(listener);
        }
    }

    /**
     * Returns whether or not the flip is closed (only applies to phones with a flip).
     */
    public boolean isFlipClosed() {
        // Devices without the extended API are always reported as open.
        if (!Registration.isSprintExtended()) {
            return false;
        }

        // The state is read on every call; null or any value other than CLOSE/CLOSED counts as
        // open.
        String val = com.sprintpcs.util.System.getSystemState("sprint.device.formfactor");
        if (val != null) {
            if ("CLOSE".equalsIgnoreCase(val) || "CLOSED".equalsIgnoreCase(val)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Always records d, but shows it only when the flip is open or on isLg800/isM520 devices; with
     * the flip closed, the flip-open handler shows it later.
     */
    public void setCurrentDisplayable(Displayable d) {
        this.m_currentDisplayable = d;
        if (!isFlipClosed() || Registration.isLg800() || Registration.isM520()) {
            Display.getDisplay(this).setCurrent(d);
        }
    }

    /**
     * Counterpart of setCurrentDisplayable for the closed-flip display: it shows d only when the
     * flip is closed on other devices, and it records nothing.
     */
    public void setCurrentExternalDisplayable(Displayable d) {
        if (isFlipClosed() && !(Registration.isLg800() || Registration.isM520())) {
            Display.getDisplay(this).setCurrent(d);
        }
    }

    /**
     * Runs on first start and after each resume. A non-empty urlStack means a resume, so the top
     * URL is popped and replayed without a push instead of starting again.
     */
    public void startApp() {
        RegistrationLog.out.println("JukeBox.startApp()");

        try {
            Display.getDisplay(this);

            if (this.urlStack.size() > 0) {
                if (MOTO_FLIP_CLOSED == false) {
                    String url = (String) this.urlStack.lastElement();
                    this.urlStack.setSize(this.urlStack.size() - 1);
                    gotoUrl(null, url);
                } else {
                    MOTO_FLIP_CLOSED = false;
                    RegistrationLog.out.println("Letting through");
                }
            } else {
                // The caches are created only when missing, so a later startApp reuses them.
                if (this.m_urlFileCache == null) {
                    this.m_urlFileCache = new UrlFileCache();
                }
                if (this.m_songCache == null) {
                    this.m_songCache = new SongCache();
                }
                Registration.invalidateCachesIfIdentityChanged();
                // Removing before adding keeps a single registration if this branch runs more than
                // once.
                FileSystemRegistry.removeFileSystemListener(this);
                FileSystemRegistry.addFileSystemListener(this);
                FileRoots.refresh();

                // The stored skin name is applied in the same "ChangeSkin:<name>" form that
                // gotoUrl's CHANGESKIN branch passes to Skin.changeSkin.
                String skin = RegistrationStore.get("SKIN");
                Skin.changeSkin(CHANGESKIN + ":" + skin);

                RegistrationLog.start();

                String url = getStartUrl();

                // a non-zero deadline makes the wait screen skip the splash image
                if (Registration.isM620()) {
                    // For example, a start URL of "0:MM" sets waitDeadline to 15, which is
                    // non-zero, so the first wait screen sets now - 1 and paints no splash.
                    if ("0:MM".equalsIgnoreCase(url)) {
                        waitDeadline = 15L;
                    }
                }

                gotoUrl(null, url);
            }
        } catch (Exception ex) {
            destroyApplication();
        } catch (Error ex) {
            destroyApplication();
        }
    }

    /**
     * Runs the muglet URI through UrlCodec.decode and checks substrings in a fixed order, so the
     * first match wins. For example, "a?URL=0:HOME" yields "0:HOME": everything after the first
     * "URL=". A null muglet, a null URI or no match gives null.
     */
    private static String parseMugletUrl(Muglet muglet) throws Exception {
        if (muglet != null && muglet.getURI() != null) {
            String uri = UrlCodec.decode(muglet.getURI());
            if (uri.indexOf("externalkey") != -1) {
                // Plays the playlist file AllMyMusic.m3u in FileRoots.musicFolder, with the path
                // passed through UrlCodec.encode after the "PlayPlaylist:" prefix.
                return PLAYPLAYLIST + ':' + UrlCodec.encode(FileRoots.musicFolder + "AllMyMusic.m3u");
            } else if (uri.indexOf("URL=") != -1) {
                return uri.substring(uri.indexOf("URL=") + "URL=".length());
            } else if (uri.indexOf("M620BuyMusicKey") != -1) {
                return "0:HOME";
            } else if (uri.indexOf("M620MusicLibraryKey") != -1) {
                return "0:MM";
            }
        }
        return null;
    }

    /**
     * Without the extended API the muglet stays null, so the start URL is "0:HOME".
     */
    private static String getStartUrl() throws Exception {
        Muglet muglet = null;
        if (Registration.isSprintExtended()) {
            muglet = Muglet.getMuglet();
        }
        String url = parseMugletUrl(muglet);
        return url != null ? url : "0:HOME";
    }

    /**
     * Calls notifyDestroyed whatever the value of unconditional; nothing is released here.
     */
    public void destroyApp(boolean unconditional) {
        RegistrationLog.out.println("destroyApp(" + unconditional + ")");
        notifyDestroyed();
    }

    /**
     * The visible screen is paused first when it implements PauseApplication (the wait screen
     * stops its worker this way), then any active playback is paused.
     */
    public void pauseApp() {
        RegistrationLog.out.println("JukeBox.pauseApp");
        Displayable current = Display.getDisplay(this).getCurrent();
        if (current instanceof PauseApplication) {
            ((PauseApplication) current).pauseApplication();
            RegistrationLog.out.println("current instanceof PauseApplication");
        }
        if (PlaybackManager.instance != null) {
            PlaybackManager.instance.pauseApplication();
        }
    }

    public void destroyApplication() {
        destroyApp(false);
    }

    /**
     * Roots are refreshed for any change, but the song cache is invalidated only when rootName
     * occurs inside FileRoots.rootDir.
     */
    public void rootChanged(int state, String rootName) {
        RegistrationLog.out.println("state = " + state + " rootName = " + rootName);
        FileRoots.refresh();
        if (FileRoots.rootDir != null && FileRoots.rootDir.indexOf(rootName) != -1) {
            m_this.m_songCache.invalidate();
        }
    }

    public void backUrl() {
        RegistrationLog.out.println("JukeBox.backUrl");
        // "0:back" has depth 0, so it pops just the top entry.
        gotoUrl(null, "0:back");
    }

    public void pushUrl(String url) {
        RegistrationLog.out.println("JukeBox.pushUrl");
        this.urlStack.addElement(url);
    }

    /**
     * The stack must not be empty: Vector.lastElement throws NoSuchElementException on an empty
     * Vector.
     */
    public String popUrl() {
        RegistrationLog.out.println("JukeBox.popUrl ");
        String s = (String) this.urlStack.lastElement();
        this.urlStack.setSize(this.urlStack.size() - 1);
        return s;
    }

    public String topOfStack() {
        // Unlike popUrl, returns null for an empty stack and leaves the stack unchanged.
        if (this.urlStack.size() > 0) {
            return (String) this.urlStack.lastElement();
        }
        return null;
    }

    /**
     * openingUrl is the URL of the calling screen, pushed so back can return to it; null means no
     * push. Only the rewriting of target runs on the caller's thread, and the call returns before
     * the target screen appears.
     */
    public void gotoUrl(String openingUrl, String target) {
        RegistrationLog.out.println("JukeBox.gotoUrl " + target);

        // "5:" is an alias for "0:"; for example, "5:HOME" becomes "0:HOME".
        if (target.startsWith("5:")) {
            target = "0:" + target.substring("5:".length());
        }

        // Checked after the alias rewrite, so "5:exit" also exits.
        if ("0:exit".equals(target)) {
            destroyApplication();
            return;
        }

        // Loops because a popped entry may itself be a back command. Example with stack [A,B,C,D]
        // and "0:back2": depth 2, popped = 4 - 2 - 1 = 1, so the target is B and the stack becomes
        // [A]. When the stack holds no more than depth entries, the target becomes the music menu
        // "0:MM".
        while (target.startsWith("0:back")) {
            // A suffix that is not a number, such as "0:backX", makes Integer.parseInt throw
            // NumberFormatException on the caller's thread.
            int stackDepth = ("0:back".equals(target)) ? 0 : Integer.parseInt(target.substring("0:back".length()));
            // Back navigation never pushes the screen being left.
            openingUrl = null;
            if (urlStack.size() > stackDepth) {
                int popped = urlStack.size() - stackDepth - 1;
                String stackPop = (String) urlStack.elementAt(popped);
                urlStack.setSize(popped);
                target = stackPop;
            } else {
                target = "0:MM";
            }
        }

        // "nopush:X" runs X without pushing, and "0:nopush:HOME" becomes "0:HOME", also without a
        // push.
        if (target.startsWith("nopush:")) {
            openingUrl = null;
            target = target.substring("nopush:".length());
        }

        if (target.startsWith("0:nopush:")) {
            openingUrl = null;
            target = "0:" + target.substring("0:nopush:".length());
        }

        // Final copy so the anonymous thread class can read the rewritten target.
        final String url = target;
        if (openingUrl != null) {
            // Push the calling url onto the stack so we can get back.
            urlStack.addElement(openingUrl);
        }

        // Each call makes a new thread and overwrites workerThread; an earlier worker is not
        // stopped here.
        workerThread =
            new GotoThread() {
                public final void run() {
                    RegistrationLog.out.println("gotoUrl RUN Thread = " + Thread.currentThread().toString());

                    try {

                        // Create the waiting screen
                        m_waitScreen =
                            new ProgressScreen() {
                                // The back soft key carries the skin's cancel label;
                                // hiddenCommand, with an empty label, takes its place when the
                                // soft keys are hidden.
                                private final Command backCommand = new Command(Skin.current.getCancelLabel(), Command.BACK, 0);

                                private final Command hiddenCommand = new Command("", Command.CANCEL, 0);

                                // Splash background composed for one screen size, rebuilt only
                                // when the width or height changes.
                                private Image cachedBackground = null;

                                {
                                    setSoftKeysVisible(true);
                                    setCommandListener(this);
                                    // The first wait screen opens a 15-second splash window; any
                                    // later one closes the window at once.
                                    if (JukeBox.getWaitDeadline() == 0L) {
                                        long now = System.currentTimeMillis();
                                        JukeBox.setWaitDeadline(now + 15000L);
                                    } else {
                                        long now = System.currentTimeMillis();
                                        JukeBox.setWaitDeadline(now - 1L);
                                    }
                                    // Goes through setCurrentDisplayable so the flip rules apply
                                    // to the wait screen too.
                                    JukeBox.this.setCurrentDisplayable(this);
                                }

                                public final void setSoftKeysVisible(boolean visible) {
                                    super.softKeyBar.setCommands(visible ? backCommand : hiddenCommand, null);
                                    super.softKeyBar.refresh();
                                }

                                public void commandAction(Command c, Displayable d) {
                                    RegistrationLog.out.println("JukeBox.WaitScreen.commandAction " + c.getLabel());
                                    try {
                                        JukeBox.flashLights();
                                        if (c == backCommand) {
                                            // The field is cleared before the interrupt, and join
                                            // blocks the event thread until the worker ends, so a
                                            // cancelled dispatch cannot replace the screen after
                                            // backUrl runs. An InterruptedException from join goes
                                            // to handleException, which only logs it.
                                            if (JukeBox.getWorkerThread(JukeBox.this) != null) {
                                                RegistrationLog.out.println("JukeBox.WaitScreen.commandAction interrupt:" + JukeBox.getWorkerThread(JukeBox.this));
                                                Thread zeThread = JukeBox.getWorkerThread(JukeBox.this);
                                                JukeBox.setWorkerThread(JukeBox.this, null);
                                                zeThread.interrupt();
                                                zeThread.join();
                                            }
                                            JukeBox.this.backUrl();
                                        }
                                    } catch (Exception ex) {
                                        JukeBox.this.handleException(ex, "JukeBox.WaitScreen.commandListener.commandAction");
                                    }
                                }

                                // Same stop sequence as the back command, but without navigating;
                                // errors from join are ignored.
                                public void pauseApplication() {
                                    if (JukeBox.getWorkerThread(JukeBox.this) != null) {
                                        Thread zeThread = JukeBox.getWorkerThread(JukeBox.this);
                                        JukeBox.setWorkerThread(JukeBox.this, null);
                                        zeThread.interrupt();
                                        try {
                                            zeThread.join();
                                        } catch (Exception ex) {
                                            // ignore
                                        }
                                    }
                                }

                                public void paint(Graphics g) {

                                    {
                                        // Until the deadline passes, only the splash is painted,
                                        // and the progress layout below is skipped.
                                        if (System.currentTimeMillis() < JukeBox.getWaitDeadline()) {
                                            // display the splash screen until the wait deadline passes
                                            if (cachedBackground == null
                                                    || getWidth() != cachedBackground.getWidth()
                                                    || getHeight() != cachedBackground.getHeight()) {
                                                cachedBackground =
                                                    ProgressScreen.composeBackground(
                                                        cachedBackground,
                                                        ProgressScreen.prepareImage(
                                                            Skin.current.getDemoSplashImage(getWidth())),
                                                        getWidth(),
                                                        getHeight());
                                            }
                                            g.drawImage(cachedBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                                            return;
                                        }
                                    }

                                    g.setColor(backgroundColor);
                                    int h = getHeight();
                                    int w = getWidth();
                                    ProgressScreen.drawBackground(g, w, h);

                                    // Layout is derived from the title font: for example,
                                    // titleHeight 20 gives lineHeight 10 and statusHeight 5, and
                                    // with h = 200 and 10 progress steps statusRemaining = (200 -
                                    // 10 - 5 - 10) / 20 = 8.
                                    int titleHeight = ProgressScreen.titleFont.getHeight();
                                    int edgeIndent = ProgressScreen.titleFont.charWidth('Z') / 2;
                                    g.setFont(ProgressScreen.titleFont);
                                    int linesxDest = w - 2 * edgeIndent;
                                    int lineHeight = titleHeight / 2;
                                    int statusHeight = lineHeight / 2;
                                    int statusRemaining = (h - lineHeight - statusHeight - Skin.getProgressSteps()) / titleHeight;
                                    // temp holds the y coordinate after each block: the wait text
                                    // first, then the status or a one-title-line gap, and finally
                                    // the progress bar.
                                    int temp = drawWrappedText(g,
                                            Skin.current.getWaitText(),
                                            0, 0, w, 0);
                                    if (statusText != null) {
                                        // The status text is drawn at edgeIndent, one lineHeight
                                        // below the wait text, within the inner width linesxDest,
                                        // and statusRemaining is passed as the last argument.
                                        temp =
                                            drawStatus(
                                                g, statusText, edgeIndent, temp + lineHeight, linesxDest, statusRemaining);
                                        temp += statusHeight;
                                    } else {
                                        temp += titleHeight;
                                    }
                                    // Progress Bars.
                                    setOpacity(250);
                                    drawProgressBar(g,
                                                    0,
                                                    temp,
                                                    Skin.getProgressSteps(),
                                                    w);
                                }

                                public void keyRepeated(int keyCode) {
                                    // Repeats are handled like presses, so holding a key keeps the
                                    // backlight on.
                                    keyPressed(keyCode);
                                }

                                public void keyPressed(int keyCode) {
                                    JukeBox.flashLights();
                                }
                            };
                        // Collects garbage before the target screen allocates its content.
                        System.gc();

                        // Now run the target URL command
                        if (url.startsWith("0:MM")) {
                            getUrlStack(JukeBox.this).removeAllElements();
                            PlaylistRouter.showMusicMenu(url);
                        } else if (url.startsWith(NOWPLAYING)) {
                            if (PlaybackManager.instance != null) {
                                JukeBox.this.setCurrentDisplayable(PlaybackManager.instance);
                            }
                        } else if (url.startsWith(VIEWSONGS)) {
                            PlaylistRouter.showPlaylistEditor(url);
                        } else if (url.startsWith(VIEWARTISTS)) {
                            PlaylistRouter.showArtistsPlaylistEditor(url);
                        } else if (url.startsWith(VIEWGENRES)) {
                            PlaylistRouter.showGenresPlaylistEditor(url);
                        } else if (url.startsWith(PLAYLISTADDSONG)) {
                            PlaylistRouter.showAddSongToPlaylist(url);
                        } else if (url.startsWith(PLAYLISTADDARTIST)) {
                            PlaylistRouter.showAddArtistToPlaylist(url);
                        } else if (url.startsWith(PLAYLISTADDGENRE)) {
                            PlaylistRouter.showAddGenreToPlaylist(url);
                        } else if (url.startsWith(PLAYLISTCREATEWITHSONG)) {
                            new CreateFromSongScreen(url);
                        } else if (url.startsWith(PLAYLISTCREATEWITHARTIST)) {
                            new CreateFromArtistScreen(url);
                        } else if (url.startsWith(PLAYLISTCREATEWITHGENRE)) {
                            new CreateFromGenreScreen(url);
                        } else if (url.startsWith(PLAYLISTCREATE)) {
                            new CreatePlaylistScreen(url);
                        } else if (url.startsWith(PLAYLISTRENAME)) {
                            new RenamePlaylistScreen(url);
                        } else if (url.startsWith(PLAYLISTDELETE)) {
                            PlaylistRouter.showPlaylistDelete(url);
                        } else if (url.startsWith(PLAYLISTMODIFY)) {
                            PlaylistRouter.showPlaylistModify(url);
                        } else if (url.startsWith(REMOVESONGFROMPLAYLIST)) {
                            PlaylistRouter.showRemoveSongFromPlaylist(url);
                        } else if (url.startsWith(REMOVEARTISTFROMPLAYLIST)) {
                            PlaylistRouter.showRemoveArtistFromPlaylist(url);
                        } else if (url.startsWith(REMOVEGENREFROMPLAYLIST)) {
                            PlaylistRouter.showRemoveGenreFromPlaylist(url);
                        } else if (url.startsWith(DELETEPLAYLIST)) {
                            PlaylistRouter.showDeletePlaylist(url);
                        } else if (url.startsWith(RENAMEPLAYLIST)) {
                            PlaylistRouter.showRenamePlaylist(url);
                        } else if (url.startsWith(CREATEPLAYLIST)) {
                            PlaylistRouter.showCreatePlaylist(url);
                        } else if (url.startsWith(DELETESONGS)) {
                            PlaylistRouter.showDeleteSongs(url);
                        } else if (url.startsWith(MODIFYPLAYLIST)) {
                            PlaylistRouter.showModifyPlaylist(url);
                        } else if (url.startsWith(PLAYPLAYLIST)) {
                            PlaylistRouter.playPlaylist(url);
                        } else if (url.startsWith(PLAYSONG)) {
                            PlaylistRouter.playSong(url);
                        } else if (url.startsWith(PLAYARTIST)) {
                            PlaylistRouter.playArtist(url);
                        } else if (url.startsWith(PLAYGENRE)) {
                            PlaylistRouter.playGenre(url);
                        } else if (url.startsWith(ADDSONGTOPLAYLIST)) {
                            PlaylistRouter.addSongToPlaylist(url);
                        } else if (url.startsWith(ADDARTISTTOPLAYLIST)) {
                            PlaylistRouter.addArtistToPlaylist(url);
                        } else if (url.startsWith(ADDGENRETOPLAYLIST)) {
                            PlaylistRouter.addGenreToPlaylist(url);
                        } else if (url.startsWith(SONGDELETE)) {
                            PlaylistRouter.deleteSong(url);
                        } else if (url.startsWith(ARTISTDELETE)) {
                            PlaylistRouter.deleteArtist(url);
                        } else if (url.startsWith(GENREDELETE)) {
                            PlaylistRouter.deleteGenre(url);
                        } else if (url.startsWith(PLAYBACK)) {
                            new PlaybackManager(url);
                        } else if (url.startsWith(RESUMEDOWNLOAD)) {
                            new ResumeDownloadScreen(url);

                        } else if (url.startsWith("0:TS")) {
                                new TrackSelectScreen(url);

                        } else if (url.startsWith("0:reg2:")) {
                            // Registers with the text after "0:reg2:", clears all history, and
                            // then shows the home page.
                            Registration.register(url.substring("0:reg2:".length()));
                            getUrlStack(JukeBox.this).removeAllElements();
                            new RegistrationAlert("0:HOME", null);
                        } else if (url.startsWith("[")) {
                            // A URL that starts with "[" is used as the message text itself.
                            new RegistrationAlert(null, MessageText.fromText(url));
                        } else if (url.startsWith("0:JSABOUT")) {
                            new RegistrationAlert(url, MessageText.fromText(Skin.current.buildVersionPage()));
                        } else if (url.startsWith("0:S") && Character.isDigit(url.charAt(3))) {
                            new SongListScreen(url);
                        } else if (url.startsWith("0:")) {
                            // The home page is a root screen, so reaching it empties the back
                            // history.
                            if (url.startsWith("0:HOME")) {
                                getUrlStack(JukeBox.this).removeAllElements();
                            }
                            new RegistrationAlert(url, null);
                        } else if (url.startsWith("2:")) {
                            new ResumeDownloadScreen(url);
                        } else if (url.startsWith("6:")) {
                            // platformRequest returns true when the MIDlet must exit before the
                            // request can be served, so the application is then destroyed.
                            if (platformRequest(url.substring("6:".length()))) {
                                JukeBox.this.destroyApp(true);
                            }
                        } else if (url.startsWith("7:http://") && url.endsWith(".txt")) {
                            JukeBox.openTextFile(url.substring("7:".length()));
                        } else if (url.startsWith("8:")) {
                            new SearchScreen(url.substring("8:".length()));
                        } else if (url.startsWith("11:")) {
                            new FileListScreen(url.substring("11:".length()));
                        } else if (url.startsWith("13:")) {
                            MiscActions.show(url);
                        } else if (url.startsWith(SKINCHANGE)) {
                            new RegistrationAlert(url, MessageText.fromText(Skin.current.buildChangeSkinPage()));
                        } else if (url.startsWith(CHANGESKIN)) {
                            Skin.changeSkin(url);
                            m_this.backUrl();
                        } else if (url.startsWith(GDEBUG)) {
                            RegistrationLog.debug(url);
                        } else {
                            // Prefixes not matched above go to UrlDispatcher; a false result
                            // becomes an IOException, and the catch below shows it as an
                            // application error.
                            if (!UrlDispatcher.dispatch(url)) {
                                throw new IOException("JukeBox.gotoUrl can't dispatch url: " + url);
                            }
                        }
                    } catch (Exception ex) {
                        // Failures in any handler are reported here, on the worker thread;
                        // interrupts from a cancelled wait screen are only logged.
                        JukeBox.this.handleException(ex, "JukeBox.gotoUrl " + url);
                    }
                    // Flashes after every dispatch, whether it succeeded or failed.
                    JukeBox.flashLights();
                }
            };
        workerThread.start();
    }

    public void modifyLine(int line) {
        RegistrationLog.out.println("modifyLine");
        int loc = urlStack.size() - 1;
        String top = (String) urlStack.elementAt(loc);
        int begin = top.indexOf(";line=");
        if (begin != -1) {
            String end = "";
            // The search starts after the first ';', so it finds the separator that ends the line
            // value, if there is one.
            int next = top.indexOf(";", begin + 1);
            if (next != -1) {
                end = top.substring(next);
            }
            StringBuffer buf = new StringBuffer();
            buf.append(top.substring(0, begin));
            buf.append(";line=");
            buf.append(Integer.toString(line));
            buf.append(end);
            urlStack.setElementAt(buf.toString(), loc);
        }
    }

    /**
     * timeout follows Alert.setTimeout (milliseconds or Alert.FOREVER); the alert is shown through
     * the flip rules.
     */
    public void showAlert(String title, String text, int timeout) {
        Alert a = new Alert(title, text, null, AlertType.INFO);
        a.setTimeout(timeout);
        setCurrentDisplayable(a);
    }

    /**
     * Logs the exception and flashes the backlight, then reacts by type. Interrupts stay silent; a
     * RegistrationException shows its own message with the error sound; a ServiceError shows the
     * no-network page without sound; anything else shows the error page with ex.toString() and
     * where. Failures while building these alerts are swallowed, so the handler itself does not
     * throw.
     */
    public void handleException(Exception ex, String where) {
        RegistrationLog.out.println("JukeBox.handleException " + where);
        RegistrationLog.logException(ex);
        flashLights();

        if (ex instanceof InterruptedException || ex instanceof InterruptedIOException) {
            RegistrationLog.out.println("JukeBox.handleException InterruptedException caught");
        } else if (ex instanceof RegistrationException) {
            AlertType.ERROR.playSound(Display.getDisplay(this));
            RegistrationException regEx = (RegistrationException) ex;
            try {
                new RegistrationAlert(null, MessageText.fromText(regEx.message));
            } catch (Exception e) {
                // ignore
            }
        } else if (ex instanceof ServiceError) {
            try {
                new RegistrationAlert(null, MessageText.fromText(Skin.current.buildNoNetworkPage()));
            } catch (Exception e) {
                // ignore
            }
        } else {
            AlertType.ERROR.playSound(Display.getDisplay(this));
            try {
                new RegistrationAlert(null, MessageText.fromText(Skin.current.buildApplicationErrorPage(ex.toString() + " " + where)));
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Returns dflt when the application property is not defined, that is, when
     * MIDlet.getAppProperty returns null.
     */
    public String getAppProperty(String key, String dflt) {
        String s = super.getAppProperty(key);
        if (s != null) {
            return s;
        } else {
            return dflt;
        }
    }

    /**
     * Duration is in milliseconds; it needs m_this, so it works only after construction.
     */
    public static void flashLights(int duration) {
        Display.getDisplay(m_this).flashBacklight(duration);
    }

    public static void flashLights() {
        // Defaults to 30000 ms, which is 30 seconds.
        flashLights(30000);
    }
    
    /**
     * Reads the whole resource byte by byte and splits it on line feeds (byte 10); each byte
     * becomes a char through the 0xff mask, and carriage returns stay in the text. For example,
     * "ab\ncd" gives ["ab","cd"] and "ab\n" gives ["ab"], since an empty trailing line is not
     * added. Each line becomes a row of "5" and the line, shown in a RegistrationAlert; failures
     * go to gotoUrl's handler.
     */
    private static void showTextFile(String url) throws Exception {

        if (m_this.m_waitScreen != null) {
            // Sets the status text on the wait screen so that it paints the loading message while
            // the download runs.
            m_this.m_waitScreen.statusText = Skin.current.getLoadingText();
        }
        String lines[] = null;
        Vector v = new Vector();
        InputStream is = null;
        StringBuffer sb = new StringBuffer();
        int ch;
        try {
            is = new NetworkCheck(url, 0);
            while ((ch = is.read()) != -1) {
                if (ch == 10) {
                    v.addElement(sb.toString());
                    sb.setLength(0);
                } else {
                    sb.append((char) (0xff & ch));
                }
            }
        } finally {
            // Closed in finally, so the stream is released even when a read fails.
            if (is != null) {
                is.close();
            }
        }
        if (sb.length() > 0) {
            v.addElement(sb.toString());
        }
        lines = new String[v.size()];
        v.copyInto(lines);
        SoftKeyParser[] skparser = new SoftKeyParser[0];
        String[][] vals = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            vals[i] = new String[] { "5", lines[i] };
        }

        new RegistrationAlert(null, new MessageText("TXTBROWSER", skparser, vals));
    }
    
    /**
     * Public entry to the private parser, for the muglet handler in the constructor's anonymous
     * listener.
     */
    public static String resolveMugletUrl(Muglet muglet) throws Exception {
        return parseMugletUrl(muglet);
    }

    /**
     * Lets the anonymous worker thread clear the back history.
     */
    public static Vector getUrlStack(JukeBox jb) {
        return jb.urlStack;
    }

    public static void openTextFile(String url) throws Exception {
        showTextFile(url);
    }

    public static long getWaitDeadline() {
        return waitDeadline;
    }

    /**
     * Returns the value it stores, which is also the new deadline used by the wait screen.
     */
    public static long setWaitDeadline(long deadline) {
        waitDeadline = deadline;
        return deadline;
    }

    public static Thread getWorkerThread(JukeBox jb) {
        return jb.workerThread;
    }

    /**
     * Used with null by the wait screen to detach the worker before interrupting it; returns the
     * thread it stores.
     */
    public static Thread setWorkerThread(JukeBox jb, Thread thread) {
        jb.workerThread = thread;
        return thread;
    }

}
