package unnamed;

import com.lanbedex.gui.NFLMidlet;
import com.sprintpcs.util.SystemEventListener;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
*
* The MainCanvas class is the top level widget for the application display.
* After MainCanvas gets initialized from the NFLMidlet class it creates the layout and user
* interface.  MainCanvas also handles the startup of the Communication Engine which takes it from
* here.  All Display events, key handling, and button actions are done within this class or are
* left for widget level functionality.  MainCanvas holds a reference to the root widget which is
* built from the page document received from the server.  MainCanvas will also call into
 * and use most of the user interface processing classes.
*
*/
public final class MainCanvas extends Canvas implements CommandListener, SystemEventListener
{
    public static Animator progress;
    /**
     * This is also the refresh step: tickRefresh subtracts it from the countdown each tick.
     * setFrameDelay keeps it equal to the animator delay.
     */
    private static int frameDelayMs = 80;
    private static Engine messageQueues;
    public static MainCanvas instance;
    private static PageWidget currentPage;
    private static boolean painting;
    private static boolean clearPending;
    private static String initialUrl;
    public static boolean splashPending = true;
    private static int screenWidth;
    private static int screenHeight;
    public static boolean initializing = true;
    private static boolean menuOpen;
    private static DialogWidget optionsWidget;
    private static Image dialogBuffer;
    private static boolean dialogOpen;
    private static DialogWidget alertWidget;
    private static boolean loadDialogOpen;
    private static DialogWidget loadWidget;
    public static Canvas closedCanvas;
    private static NavigationHistory historyNavigator;
    private static String homeUrl = "";
    private static String currentUrl = "";
    private static String urlSuffix = "";
    private static String exitUri = "";
    private static int refreshIntervalMs = 30000;
    private static int refreshCountdown = 30000;
    /**
     * Zero disables the automatic refresh. The value is sent as the s parameter of refresh
     * requests.
     */
    private static int sessionTtl = 0;
    public static Command backCommand;
    public static Command optionsCommand;
    public static Command deleteCommand;
    private static Command leftCommand = null;
    private static Command rightCommand = null;
    private static boolean firstImage = true;
    private static boolean imageReady = false;
    private static boolean repaintNeeded;
    private static boolean paused = false;
    private static boolean fullRepaint;
    private static boolean loadingPage = false;
    private static boolean navigating = false;
    private static boolean refreshing = false;
    private static boolean modalBlocked = false;
    public static boolean clipPlaying = false;
    public static boolean clipStarting = false;
    public static DeleteHandler deleteHandler = null;
    private static boolean backPending = false;
    private static boolean forwardPending = false;
    private static boolean labelsChanged = false;
    public static int alertLevel = 1;
    public static Font whiteFont;
    public static Font grayFont;
    public static Font darkGrayFont;
    public static Font yellowFont;
    public static Font blackFont;
    public static Font boldWhiteFont;
    public static Font boldBlackFont;
    public static Font smallWhiteFont;
    public static Font largeWhiteFont;
    public static Font hugeWhiteFont;
    public static VideoWidget clipWidget = null;
    public static Image clipFrame = null;
    public static Image pendingImage = null;
    /**
     * clipStartTime and clipClockBase are set together by setClipTiming. A base of 0
     * means no timing yet.
     */
    public static long clipStartTime = -1L;
    public static long clipClockBase = 0L;
    public static int framesDrawn = 0;
    public static int droppedFrames = 0;
    public static int lastFrameKey = 0;
    public static int expectedFrame = 0;
    public static int tickCount = 0;
    private static int lastKey = 0;
    private static long keyPressTime = 0L;
    private Image backBuffer;

    /**
     * Creates the main display canvas.
     * @param startupUrl URL to load when user first displays application
     */
    public MainCanvas(String startupUrl)
    {
        // set the variable to indicate the single instance
        instance = this;

        // put canvas into full screen mode
        setFullScreenMode(true);

        // set the repaint flags so that the entire screen is drawn
        repaintNeeded = true;
        fullRepaint = true;
        alertLevel = 0;
        // painting doubles as the startup flag. While it is set, paint shows only the splash and
        // handleResponse accepts the first reply without a pending load.
        painting = true;

        // save the initial URL to load
        initialUrl = null != startupUrl ? startupUrl : "";

        // remember the width and height of the screen
        screenWidth = instance.getWidth();
        screenHeight = instance.getHeight();
        // Repainting before the back buffer exists is harmless because painting is true, so paint
        // only draws the splash screen.
        instance.repaint();
        backBuffer = Image.createImage(screenWidth, screenHeight);

        // Register with system listener
        com.sprintpcs.util.System.addSystemListener(this);
        // This canvas is shown instead of the main one while the device reports a closed form
        // factor.
        closedCanvas = new SplashCanvas(this);
        // Initialize the modules for the engine
        ImageCache.init();
        FrameSync.init();
        messageQueues = new Engine();

        // create the navigation history
        historyNavigator = new NavigationHistory();

        // load the fonts for different text items
        whiteFont = Font.load("white");
        yellowFont = Font.load("yellow");
        grayFont = Font.load("gray");
        darkGrayFont = Font.load("darkgray");
        blackFont = Font.load("black");
        boldWhiteFont = Font.load("boldwhite");
        boldBlackFont = Font.load("boldblack");
        smallWhiteFont = Font.load("smallwhite");
        largeWhiteFont = Font.load("largewhite");
        hugeWhiteFont = Font.load("hugewhite");

        // create the application level commands and add them
        backCommand = new Command("Back", Command.SCREEN, 1);
        optionsCommand = new Command("Options", Command.SCREEN, 1);
        deleteCommand = new Command("Delete", Command.SCREEN, 1);
        Command quitCommand = new Command("Close", Command.SCREEN, 1);
        // Soft key slots fill left first, then right. Back takes the left slot and Options the
        // right. No page exists yet, so only the commands are recorded and no label is updated.
        setSoftKey(backCommand);
        setSoftKey(optionsCommand);

        // create the engine message for the initial load of the URL
        Record messageToSend;

        // Generate our message.
        messageToSend = new Record(6);
        // homeUrl is still empty here, so the query part is only "?s=0" plus the version suffix,
        // for example "?s=0&v=1.2", appended to the base URL and path prefix.
        messageToSend.url = AppConfig.baseUrl + AppConfig.pathPrefix + buildHomeUrl();

        // Send the message to the engine queue
        Engine.dispatch(3, messageToSend);

        // tick skips all queue processing until this is cleared, so the start message dispatched
        // above is not handled as a reply before construction finishes.
        initializing = false;

        progress = new Animator();
    }


    /**
     * Handles a pause request by the device.
     */
    public static void onPause()
    {
        paused = true;
        // A pause while a clip starts or plays abandons it and returns to the home page
        // with every dialog closed.
        if (clipPlaying || clipStarting)
        {
            Engine.hideWindow();
            returnHome();
            hideLoading();
            closeDialog();
            closeOptions();
        }

        FrameSync.reset();
        Animator.pause();
    }


    /**
     * Handles a resume request by the device.
     */
    public static void onResume()
    {
        Animator.resume();
        paused = false;
    }


    /**
     * Starts the busy animation.
     */
    private static void beginBusy()
    {
        Animator.startBusy();
    }


    /**
     * Stops the busy animation.
     */
    private static void endBusy()
    {
        Animator.stopBusy();
    }


    /**
     * Return the font object based on color string.
     */
    public static Font getStyleByName(String name)
    {
        // The name must not be null. MEDBL and MEDW reuse the bold fonts, and unknown names return
        // null.
        if (name.equals("WHITE"))
            return whiteFont;

        if (name.equals("GRAY"))
            return grayFont;

        if (name.equals("DARKGY"))
            return darkGrayFont;

        if (name.equals("YELLOW"))
            return yellowFont;

        if (name.equals("BLACK"))
            return blackFont;

        if (name.equals("BOLDW"))
            return boldWhiteFont;

        if (name.equals("BOLDB"))
            return boldBlackFont;

        if (name.equals("SMALLW"))
            return smallWhiteFont;

        if (name.equals("LARGEW"))
            return largeWhiteFont;

        if (name.equals("HUGEW"))
            return hugeWhiteFont;

        if (name.equals("MEDBL"))
            return boldBlackFont;

        if (name.equals("MEDW"))
            return boldWhiteFont;

        return null;
    }


    /**
     * Maps a device key into a game action; key code 99 is treated as FIRE.
     */
    public static int toGameAction(int keyValue)
    {
        // Key code 99 is treated as FIRE before platform mapping, and toKeyCode maps it back the
        // same way.
        if (keyValue == 99)
            return Canvas.FIRE;
        return instance.getGameAction(keyValue);
    }


    /**
     * Maps a game action into a device key code; FIRE is reported as key code 99.
     */
    public static int toKeyCode(int keyValue)
    {
        if (Canvas.FIRE == keyValue)
            return 99;
        return instance.getKeyCode(keyValue);
    }


    public static void tick()
    {
        // increase the number of frames redrawn this clip
        tickCount++;
        if(!initializing)
        {
            // process the screen messages
            processGuiMessages();
            processGuiDataMessages();

            // notify the canvas that it needs to be repainted
            repaintIfNeeded();

            // process refresh counter
            tickRefresh();

            // repeat a held key every 250 ms after an initial 500 ms
            if (0 < keyPressTime)
            {
                long current;

                current = System.currentTimeMillis();
                if (500 < (current - keyPressTime))
                {
                    // Backdating the press time by 250 ms makes the next repeat fire after another
                    // 250 ms instead of 500 ms. A key pressed at 0 repeats at about 501, 752 and
                    // 1003 ms until keyReleased clears keyPressTime.
                    keyPressTime = current - 250;
                    dispatchKey(lastKey);
                }
            }
        }
    }


    /**
     * Update the mainly used key frame delay.
     */
    private static void setFrameDelay(int timeMs, int cause)
    {
        frameDelayMs = timeMs;
        Animator.setDelay(timeMs);
    }


    /**
     * Routine to notify the canvas that it needs to be repainted.
     */
    public static void requestRepaint(boolean full)
    {
        repaintNeeded = true;
        if (full)
            fullRepaint = true;
    }


    /**
     * Starts the clip at this URL: the player resets its timing and the network thread opens it.
     */
    private static void startClip(String text, String title, boolean error)
    {
        setFrameDelay(250, 1);
        instance.repaint();
        clipStarting = true;
        firstImage = true;
        clipFrame = null;
        FrameSync.reset();
        Engine.dispatch(1, new AudioMessage(3));

        Record requestToSend = new Record(1);
        requestToSend.url = text;
        requestToSend.pinned = error;
        requestToSend.title = title;
        Engine.dispatch(3, requestToSend);

        Animator.delay(250);
    }


    /**
     * Starts the slide clip (an http URL) for this player widget.
     */
    public static void playSlideClip(String text, String title, VideoWidget buttonShow)
    {
        clipWidget = buttonShow;
        startClip(text, title, false);
    }


    /**
     * Starts the live clip (an rtsp URL) for this player widget.
     */
    public static void playLiveClip(String text, String title, VideoWidget buttonShow)
    {
        clipWidget = buttonShow;
        startClip(text, title, false);
    }


    /**
     * Reset displayed image for new view.
     */
    private static void resetScreen()
    {
        if (null != clipWidget)
        {
            clipWidget.playing = false;
            clipWidget.setSelected(false);
            clipWidget = null;
        }

        FrameSync.reset();
        ImageCache.clear();
        clipFrame = null;
        pendingImage = null;
        imageReady = false;
        // After a reset, frames go through FrameSync until startClip sets firstImage again.
        firstImage = false;

        // display the screen image as needed
        clipStartTime = -1L;
        clipClockBase = 0L;

        // reset other screen parameters
        framesDrawn = 0;
        droppedFrames = 0;
        lastFrameKey = 0;
        expectedFrame = 0;
        tickCount = 0;

        // Resetting the screen also ends any clip-starting or clip-playing state, and the frame delay
        // returns to the normal 80 ms.
        if(true == clipStarting)
        {
            clipPlaying = false;
            clipStarting = false;
        }

        setFrameDelay(80, 2);
        System.gc();
    }


    /**
     * Routes to the welcome screen.
     */
    public static void goHome()
    {
        // reset the screen
        resetScreen();

        // Send a stop command to the engine
        Engine.dispatch(0, new IntMessage(0));
        Engine.dispatch(3, new Record(2));
    }


    public static void returnHome()
    {
        goHome();
    }


    /**
     * Returns the screen width.
     */
    public static int getScreenWidth()
    {
        return screenWidth;
    }


    /**
     * Returns the screen height.
     */
    private static int getScreenHeight()
    {
        return screenHeight;
    }


    /**
     * Processes Communication Engine messages and dispatches them to the active widget.
     */
    private static void processGuiMessages()
    {
        Message message;
        Selection playerEvent;
        AudioMessage audioMessage;
        MessageEvent messageEvent;
        Record request;
        ItemSlot chunk;

        // Each tick drains the whole queue. A message that throws is lost, and draining continues
        // with the next one.
        while (0 < Engine.pendingCount(4))
        {
            try
            {
                message = Engine.takeMessage(4);
                switch (message.type)
                {
                case 1:

                    audioMessage = (AudioMessage) message;
                    showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved an Audio Message - " + audioMessage.source, 0);
                    break;

                case 2:

                    playerEvent = (Selection) message;
                    switch (playerEvent.index)
                    {
                    case 1:

                        // notify the current widget that view state has changed.
                        currentPage.applyEvent(playerEvent.index);
                        break;

                    case 2:

                        // The clip widget is reselected before it is detached, so resetScreen
                        // below finds no clip widget to stop.
                        if (null != clipWidget)
                        {
                            clipWidget.playing = false;
                            clipWidget.setSelected(true);
                            clipWidget = null;
                            clipPlaying = false;
                        }
                        resetScreen();
                        currentPage.applyEvent(playerEvent.index);
                        break;

                    case 3:

                        if (clipPlaying)
                            goHome();

                        // reset frame catcher
                        FrameSync.reset();
                        hideLoading();
                        closeOptions();
                        currentPage.applyEvent(playerEvent.index);
                        break;

                    case 4:

                        currentPage.applyEvent(playerEvent.index);
                        break;

                    case 5:

                        hideLoading();
                        closeDialog();
                        closeOptions();
                        // This returns rather than breaks, so when a clip is already playing
                        // any messages still queued wait for the next tick.
                        if (clipPlaying)
                            return;
                        // A 1500 ms delay is kept while the clip plays, because hideLoading
                        // only restores 80 ms when neither clipPlaying nor clipStarting is set.
                        setFrameDelay(1500, 3);
                        clipStarting = false;
                        clipPlaying = true;
                        if (null != clipWidget)
                        {
                            clipWidget.setSelected(false);
                            clipWidget.requestRepaint();
                        }
                        currentPage.applyEvent(playerEvent.index);
                        break;

                    case 6:

                        // apply the number of seconds to the view timer
                        if (null != clipWidget)
                        {
                            clipWidget.setDuration(playerEvent.value);
                        }
                        currentPage.applyEvent(playerEvent.index);
                        break;

                    case 7:

                        // Not used
                        break;

                    case 8:

                        instance.repaint();
                        setFrameDelay(80, 4);
                        resetScreen();
                        hideLoading();
                        closeDialog();
                        closeOptions();
                        clipPlaying = false;
                        break;

                    default:

                        showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved an unhandled Audio Event - " + playerEvent.index, 0);
                        break;
                    }
                    break;

                case 4:

                    request = (Record) message;
                    showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved a Data Message - " + request.kind, 0);
                    break;

                case 5:

                    chunk = (ItemSlot) message;
                    switch (chunk.index)
                    {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 13:

                        showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved a Content Element - " + chunk.index, 0);
                        break;

                    default:

                        showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved an unhandled Content Event - " + chunk.index, 0);
                        break;
                    }
                    break;

                case 6:

                    messageEvent = (MessageEvent) message;
                    switch (messageEvent.code)
                    {
                    case 1:
                        showInfoAlert(messageEvent.payload, messageEvent.label, messageEvent.extra);
                        break;

                    case 2:
                        showErrorAlert(messageEvent.payload, messageEvent.label, messageEvent.extra);
                        break;

                    case 3:
                        requestRepaint(true);
                        break;

                    case 4:

                        hideLoading();
                        if (null != currentPage)
                        {
                            TrackerWidget trackWidget = (TrackerWidget) Widget.find("TKID");
                            if (null != trackWidget)
                            {
                                dispatchCommand(backCommand, null);
                                trackWidget.click();
                            }
                        }
                        break;

                    default:

                        showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved an unhandled GUI message - " + messageEvent.code, 0);
                        break;
                    }
                    break;

                default:

                    showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved an unhandled Message - " + message.type, 0);
                    break;
                }
            }
            catch (Throwable e)
            {
            }
        }
    }


    /**
     * Process Communication Engine Data messages.
     */
    private static void processGuiDataMessages()
    {
        Message message;
        ItemSlot chunk;
        AudioMessage audioMessage;
        Selection playerEvent;
        ContentUpdate meta;
        Image image;
        Record request;
        String data;
        LabelEntry fetchedPage;
        int length;
        int cacheId;
        int frag;

        while (0 < Engine.pendingCount(5))
        {
            try
            {
                message = Engine.takeMessage(5);
                switch (message.type)
                {
                case 1:

                    audioMessage = (AudioMessage) message;
                    showErrorAlert("GUI MESSAGE", "GUIDATA Message Queue recieved a Audio Message - " + audioMessage.source, 0);
                    break;

                case 2:

                    playerEvent = (Selection) message;
                    showErrorAlert("GUI MESSAGE", "GUIDATA Message Queue recieved an Audio Event - " + playerEvent.index, 0);
                    break;

                case 4:

                    request = (Record) message;
                    showErrorAlert("GUI MESSAGE", "GUIDATA Message Queue recieved a Data Message - " + request.kind, 0);
                    break;

                case 5:

                    chunk = (ItemSlot) message;
                    switch (chunk.index)
                    {
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 12:

                        showErrorAlert("GUI MESSAGE", "GUIDATA Message Queue recieved a Content Element - " + chunk.index, 0);
                        break;

                    case 2:
                    {
                        meta = (ContentUpdate) chunk;
                        if (null != clipWidget)
                            clipWidget.parseMetadata(meta);
                        break;
                    }

                    case 3:
                    {
                        ImageElement element = (ImageElement) chunk;
                        try
                        {
                            // The first frame after a clip start is decoded straight into
                            // clipFrame and bypasses FrameSync. Later frames are queued in
                            // the sync for paint to pick by time.
                            if (firstImage)
                            {
                                clipFrame = Image.createImage(ImageCache.get(element.cacheId).data, element.offset, element.length);
                                ImageCache.release(element.cacheId);
                                firstImage = false;
                                framesDrawn++;
                                imageReady = true;
                                hideLoading();
                            }
                            else
                            {
                                long available;

                                // only decode further frames while enough memory is left
                                available = Runtime.getRuntime().freeMemory();
                                // Below 25000 free bytes the frame is counted as dropped rather
                                // than decoded. Its cache entry is still released below.
                                if (available > 25000)
                                {
                                    if (null != (image = Image.createImage(ImageCache.get(element.cacheId).data, element.offset, element.length)))
                                    {
                                        // Each frame adds three entries to the sync in this order:
                                        // image, time, session id.
                                        FrameSync.addFrame(image);
                                        FrameSync.addFrame(element.lastTime);
                                        FrameSync.addFrame(element.pending);
                                    }
                                    else
                                    {
                                        droppedFrames++;
                                    }
                                }
                                else
                                {
                                    droppedFrames++;
                                }

                                ImageCache.release(element.cacheId);
                            }
                        }
                        catch (Throwable t)
                        {
                            droppedFrames++;
                        }

                        instance.repaint();
                        break;
                    }

                    case 13:

                        // look up the cache id and the length of the received data
                        fetchedPage = (LabelEntry) chunk;
                        // The length is the two text parts, or the total when that sum is not
                        // positive. For example, text parts 100 and 20 give 120.
                        length = fetchedPage.textLengthA + fetchedPage.textLengthB;
                        if (0 >= length)
                            length = fetchedPage.totalLength;
                        cacheId = fetchedPage.cacheId;

                        // find which page requested this update
                        data = fetchedPage.url.substring(0, fetchedPage.url.indexOf("?"));

                        // accept the data if it belongs to the current URL or to the application path
                        frag = currentUrl.indexOf("?");
                        if (0 > data.indexOf(0 < frag ? currentUrl.substring(0, frag) : currentUrl)
                            && 0 > data.indexOf(AppConfig.pathPrefix))
                        {
                            // Clearing refreshing for rejected data lets tickRefresh schedule the
                            // next refresh.
                            refreshing = false;
                            break;
                        }

                        // handle the incoming data as the actual page.
                        handleResponse(new StringSpan(new String(ImageCache.get(cacheId).data, 0, length)), length, cacheId);
                        break;

                    default:
                        break;
                    }
                    break;

                default:
                    break;
                }
            }
            catch (Throwable e)
            {
            }
        }
    }


    /**
     * Re-paints the display while video is shown, a repaint was requested or the loading dialog is up.
     */
    private static void repaintIfNeeded()
    {
        if ((null != clipFrame && null != clipWidget) || repaintNeeded || loadDialogOpen)
        {
            instance.repaint();
        }
    }


    /**
     * Load the page for the supplied url.
     */
    public static void loadUrl(String url)
    {
        Record requestToSend;

        // Requests made during a load or navigation are dropped, not queued.
        if (loadingPage || navigating)
            return;

        // make sure the options menu is closed
        if (menuOpen)
        {
            menuOpen = false;
            closeOptions();
        }

        // if intended URL is home page, either just do the page load as needed or reset the URL parameters.
        if (url.equals(homeUrl))
        {
            try
            {
                if (currentPage.hasPendingLoad())
                    currentPage.loadPage();
            }
            catch (Exception ex)
            {
            }
            refreshCountdown = 0;
            return;
        }

        // Generate our message.
        navigating = true;
        showLoading();
        currentUrl = url;
        requestToSend = new Record(6);
        requestToSend.url = buildUrl(currentUrl, 0);

        // Send the URL to processor
        Engine.dispatch(3, requestToSend);
    }


    /**
     * Create a properly formatted URL as similar as possible to the one provided.
     */
    private static String buildUrl(final String url, int ttl)
    {
        String urlToLoad;
        int qmPos;

        // use default value if none supplied
        urlToLoad = "";

        // the URL already has a query string
        if (0 < (qmPos = url.indexOf("?")))
        {
            // first search for a second question mark
            if (0 < url.indexOf("?", qmPos + 1))
                return urlToLoad;

            // ends with a ? and has no parameters yet
            else if (url.length() == qmPos + 1)
                urlToLoad = url + "s=" + ttl + urlSuffix;

            // not at end of string.  ok to add &s=
            else
                urlToLoad = url + "&s=" + ttl + urlSuffix;
        }

        // no question mark, so add ?s=
        else
        {
            urlToLoad = url + "?s=" + ttl + urlSuffix;
        }
        return urlToLoad;
    }


    /**
     * Create the home url.
     */
    private static String buildHomeUrl()
    {
        // build url suffix
        if(null != VersionInfo.current.version)
            appendUrlParam("&v=" + VersionInfo.current.version, true);

        // create a properly formatted url from the parameters
        return buildUrl(homeUrl, 0);
    }


    /**
     * Append a parameter to the url to be created.
     */
    private static void appendUrlParam(String param, boolean replace)
    {
        // reset the refresh countdown
        refreshCountdown = 0;

        // replace or extend the existing suffix
        urlSuffix = replace ? param : urlSuffix + param;
    }


    /**
     * Check the refresh timer.
     */
    private static void tickRefresh()
    {
        // no refresh while loading or while a menu or dialog is open.
        if (loadingPage || navigating || menuOpen || dialogOpen || refreshing)
            return;

        // count down the refresh timer.  if the session value is zero, then we do not load anything
        refreshCountdown -= frameDelayMs;
        // While the session value is zero the countdown keeps falling below zero, so a refresh
        // fires on the first tick after a reply sets a positive value. The refresh requests
        // homeUrl, not currentUrl.
        if (0 >= refreshCountdown && 0 < sessionTtl)
        {
            // send a reload message
            refreshing = true;
            Record requestToSend = new Record(6);
            requestToSend.url = buildUrl(homeUrl, sessionTtl);

            // Send the URL to processor
            Engine.dispatch(3, requestToSend);

            if (null != currentPage)
            {
                TrackerWidget trackWidget = (TrackerWidget) Widget.find("TKID");
                if (null != trackWidget)
                    trackWidget.refresh();
            }

            // reload the refresh timer
            refreshCountdown = refreshIntervalMs;
        }
    }


    /**
     * Clear the Label for a soft key.
     */
    public static void clearSoftKey(Command comm)
    {
        // Slots are matched by object identity, not by label.
        if (leftCommand == comm)
        {
            leftCommand = null;
        }
        else if (rightCommand == comm)
        {
            rightCommand = null;
        }
    }


    /**
     * Update the soft key Label when new text or a new command is received.
     */
    public static void setSoftKey(Command comm)
    {
        ScrollTextItem norm;

        // A command is only placed in an empty slot. When both slots are taken, the call has no
        // effect until clearSoftKey frees one.
        if (leftCommand == null)
        {
            leftCommand = comm;
            if ((null != currentPage) && (null != Widget.find("SLID")))
            {
                Widget.find("SLID").setAttribute("TX", comm.getLabel());
                norm = (ScrollTextItem) Widget.find("SLIDTX");
                norm.setText(comm.getLabel());
                labelsChanged = true;
            }
        }
        else if (rightCommand == null)
        {
            rightCommand = comm;
            if ((null != currentPage) && (null != Widget.find("SRID")))
            {
                Widget.find("SRID").setAttribute("TX", comm.getLabel());
                norm = (ScrollTextItem) Widget.find("SRIDTX");
                norm.setText(comm.getLabel());
                labelsChanged = true;
            }
        }
    }


    /**
     * Programmatically dispatch a command.
     */
    public static void dispatchCommand(Command c, Displayable d)
    {
        instance.commandAction(c, d);
    }


    /**
     * Handles device selection of softkeys, calls server or special keys to perform certain actions
     */
    public final void commandAction(Command c, Displayable d)
    {
        String title;
        String body;

        // don't do anything if there isn't a page to use
        if (null == currentPage)
            return;

        try
        {
            // only screen commands are handled here, exit commands quit the application
            if (Command.SCREEN != c.getCommandType())
            {
                if (Command.EXIT == c.getCommandType())
                    NFLMidlet.appMIDlet.quitApp();
                return;
            }

            // perform one of the application level commands if applicable.
            if (c.getLabel().equals("Back"))
            {
                if (modalBlocked)
                    return;
                if (loadingPage)
                    return;

                if (true == clipPlaying)
                {
                    returnHome();
                }
                else
                {
                    // turn off any loading or alert screens, then close the menu if one is open.
                    navigating = false;
                    closeDialog();
                    hideLoading();
                    closeOptions();
                    if (backPending)
                        backPending = false;
                    else if (forwardPending)
                        forwardPending = false;
                    else
                        goBack();
                }
                return;
            }

            if (c.getLabel().equals("Close"))
            {
                closeOptions();
                return;
            }

            if (c.getLabel().equals("Delete"))
            {
                if(null != deleteHandler)
                    deleteHandler.delete();
                return;
            }

            if (c.getLabel().equals("Forward"))
            {
                if (loadingPage)
                    return;

                // turn off the menu, then move forward
                navigating = false;
                closeOptions();
                goForward();
                return;
            }

            if (c.getLabel().equals("Upgrade"))
            {
                if (null != PageWidget.getUpgradeUrl())
                {
                    com.sprintpcs.util.System.setExitURI(PageWidget.getUpgradeUrl());
                }

                NFLMidlet.appMIDlet.quitApp();
                return;
            }

            if (c.getLabel().equals("Options"))
            {
                if (modalBlocked)
                    return;

                if (menuOpen)
                    return;
                if (loadingPage)
                    return;

                // turn off any loading screen, then show the menu
                navigating = false;
                hideLoading();
                showOptions();
                return;
            }

            if (c.getLabel().equals("About"))
            {
                closeOptions();
                String prompt = "Acme Wireless Gridiron Pocket\nCopyright 2006\n\nPowered by Acme Apps Co.\nVersion ";
                prompt += (null != VersionInfo.current.version) ? VersionInfo.current.version : "0.1";
                title = "Gridiron Pocket";
                body = prompt + "." + VersionInfo.current.buildNumber();
                showInfoAlert(title, body, 0);
                return;
            }

            if (c.getLabel().equals("Done"))
            {
                // A stored exit URI takes priority: Done then quits instead of closing a menu or
                // dialog.
                if((null != exitUri) && !exitUri.equals(""))
                {
                    com.sprintpcs.util.System.setExitURI(exitUri);
                    NFLMidlet.appMIDlet.quitApp();
                }
                else if (menuOpen)
                {
                    closeOptions();
                }
                else if (dialogOpen)
                {
                    // This is a generic dialog, just close it
                    closeDialog();
                }

                return;
            }
        }
        catch (Exception e)
        {
        }
    }


    /**
     * Display the options menu.
     */
    private static void showOptions()
    {
        // show the busy indicator and overlap the options widget
        menuOpen = true;
        beginBusy();
        if (null != optionsWidget)
            optionsWidget.show();
        updateSoftKeyLabels();

        // notify the canvas that it needs to be repainted
        requestRepaint(false);
    }


    /**
     * Close the options menu.
     */
    private static void closeOptions()
    {
        menuOpen = false;
        endBusy();
        // Dropping the snapshot makes the next overlay capture the current page again.
        dialogBuffer = null;
        updateSoftKeyLabels();

        // notify the canvas that it needs to be repainted
        requestRepaint(true);
    }


    /**
     * Display a modal dialog box.
     */
    private static void openDialog()
    {
        // make sure the menu is not still open
        if (menuOpen)
            closeOptions();
        // Only one dialog is shown at a time, so the menu and loading dialog are closed first.
        if (loadDialogOpen)
            hideLoading();

        // show the busy indicator and overlap the alert widget
        dialogOpen = true;
        beginBusy();
        if (null != alertWidget)
            alertWidget.show();

        // notify the canvas that it needs to be repainted
        requestRepaint(false);
    }


    /**
     * Close the modal dialog box.
     */
    private static void closeDialog()
    {
        dialogOpen = false;
        endBusy();
        dialogBuffer = null;

        // notify the canvas that it needs to be repainted
        requestRepaint(true);
    }


    /**
     * Display the loading dialog.
     */
    public static void showLoading()
    {
        // Loading runs at a 125 ms frame delay unless a clip is starting, which keeps its 250 ms
        // delay.
        if (false == clipStarting)
            setFrameDelay(125, 5);

        // show the busy indicator and start the loading animation
        beginBusy();
        MarqueeLabel loader = (MarqueeLabel) Widget.find("LOAD");
        if (null != loader)
            loader.resetScroll();
        loadDialogOpen = true;

        // notify the canvas that it needs to be repainted
        requestRepaint(true);
    }


    /**
     * Close the loading dialog.
     */
    private static void hideLoading()
    {
        if (false == clipStarting && false == clipPlaying)
            setFrameDelay(80, 6);

        endBusy();
        loadDialogOpen = false;
        dialogBuffer = null;

        // notify the canvas that it needs to be repainted
        requestRepaint(true);
    }


    public static void dispatchKey(int keyValue)
    {
        if(paused)
            return;

        // check for a button key press
        instance.keyPressed(keyValue);
    }


    /**
     * Passes device key presses to the active widget for handling.
     */
    public final void keyPressed(int keyValue)
    {
        handleKey(keyValue);
    }


    /**
     * Involves the active widget with handling device key presses.
     */
    private boolean handleKey(int keyValue)
    {
        if(null == currentPage)
            return false;

        // left soft key (-6) or clear key (-8) closes the dialog, other keys go to the dialog
        if (dialogOpen && (null != alertWidget))
        {
            if (-6 != keyValue && -8 != keyValue)
                return alertWidget.handleKey(keyValue);
            // Dismissing the dialog clears the exit URI, so a later Done closes menus instead of
            // quitting.
            exitUri = "";
            closeDialog();
            return true;
        }

        // send a key pressed event to the menu and keep it from going anywhere else
        if (menuOpen && (null != optionsWidget))
        {
            // When the menu does not consume the key, the menu closes. The key is still not passed
            // to the page.
            if (false == optionsWidget.handleKey(keyValue))
            {
                menuOpen = false;
                closeOptions();
            }
            return true;
        }

        // while a clip is starting, the left soft key or clear key stops it
        if (clipStarting)
        {
            if (-6 == keyValue || -8 == keyValue)
            {
                if (null != clipWidget)
                {
                    clipWidget.playing = false;
                    clipWidget.setSelected(false);
                    clipWidget = null;
                }
                Engine.dispatch(0, new IntMessage(0));
                Engine.dispatch(3, new Record(2));

                // While a reply is being parsed the stop messages are still sent, but the clip-starting
                // and loading state stay as they are.
                if (loadingPage)
                    return true;
                navigating = false;
                clipStarting = false;
                hideLoading();
            }
            return true;
        }

        // while the loading dialog is up, only the left soft key or clear key cancels it
        if (loadDialogOpen)
        {
            if (-6 == keyValue || -8 == keyValue)
            {
                if (loadingPage)
                    return true;

                navigating = false;
                // Resetting currentUrl to homeUrl points the acceptance check for incoming data
                // back at the shown page.
                currentUrl = homeUrl;
                hideLoading();
            }
            return true;
        }

        // ignore normal events while loading
        if (loadingPage || navigating)
            return true;

        switch (keyValue)
        {
        // clear key and left soft key
        case -8:
        case -6:

            // while a clip plays, return immediately to the home screen
            if (clipPlaying)
            {
                returnHome();
                return true;
            }
            if (null != leftCommand)
            {
                commandAction(leftCommand, Display.getDisplay(NFLMidlet.appMIDlet).getCurrent());
            }
            return true;

        // right soft key
        case -7:

            // while a clip plays, return immediately to the home screen
            if (clipPlaying)
                returnHome();

            // process the button press
            if (null != rightCommand)
            {
                commandAction(rightCommand, Display.getDisplay(NFLMidlet.appMIDlet).getCurrent());
            }
            return true;

        // pass all other keys to the focused widget
        default:

            // remember the key for auto repeat
            if (0L >= keyPressTime)
            {
                lastKey = keyValue;
                keyPressTime = System.currentTimeMillis();
            }
            return currentPage.handleKey(keyValue);
        }
    }


    /**
     * Passes device key releases to the active widget for handling.
     */
    public final void keyReleased(int keyValue)
    {
        // While paused, releases are ignored, so a key held across a pause keeps its repeat state
        // until the next release.
        if(paused)
            return;

        // send the key release to the dialog, if it is displaying
        if (dialogOpen && (null != alertWidget))
        {
            alertWidget.handleKeyRelease(keyValue);
            return;
        }

        // send the key release to the menu, if it is displaying
        if (menuOpen && (null != optionsWidget))
        {
            optionsWidget.handleKeyRelease(keyValue);
            return;
        }

        // send the key release to the current widget, if it exists.
        try
        {
            lastKey = 0;
            keyPressTime = 0L;
            currentPage.handleKeyRelease(keyValue);
        }
        catch (Exception ex)
        {
        }
    }


    /**
     * Moves backward in history, saving current data, and pulling data from the cache if present.
     */
    private static void goBack()
    {
        HistoryEntry historyEntry;
        HistoryEntry backEntry;
        LookupTables lookup;
        String backUrl;

        System.gc();
        if (null != currentPage)
        {
            // not ready to go back as long as there are requests pending.
            if (loadingPage || navigating)
                return;

            // the lookup table of the current page
            lookup = (LookupTables) Widget.find("BDID");
            if(null != lookup)
            {
                // if we have at least one stored page state, then cache current state
                if (historyNavigator.backPageReady())
                {
                    // collect the current page state and relocate to the previous history state
                    historyEntry = new HistoryEntry(currentPage.getPageTitle(), currentPage.pageUrl, lookup);
                    historyEntry.refreshMs = refreshIntervalMs;
                    historyEntry.ttl = sessionTtl;

                    Animator.beginTransition();

                    // reset the current view
                    currentPage.reset();

                    // restore the page from the top state in stack
                    backEntry = historyNavigator.goBack(historyEntry);
                    lookup = backEntry.lookup;
                    currentPage.setLookup(lookup);
                    homeUrl = backEntry.url;
                    currentUrl = homeUrl;
                    currentPage.pageUrl = homeUrl;
                    currentPage.setPageTitle(backEntry.title);
                    sessionTtl = backEntry.ttl;
                    refreshIntervalMs = backEntry.refreshMs;
                    // The restored page brings back its own session value and refresh interval,
                    // and the countdown starts over.
                    refreshCountdown = refreshIntervalMs;

                    // redraw the history page
                    currentPage.loadPage();
                    requestRepaint(true);
                    updateSoftKeyLabels();
                }

                // none is available, so reload the URL
                else if ("" != (backUrl = historyNavigator.peekBackUrl()))
                {
                    backPending = true;
                    loadUrl(backUrl);
                }
            }
        }
        System.gc();
    }


    /**
     * Moves forward in history, saving current data, and pulling data from the cache if present.
     */
    private static void goForward()
    {
        HistoryEntry historyEntry;
        HistoryEntry forwardEntry;
        LookupTables lookup;
        String forwardUrl;

        System.gc();
        if (null != currentPage)
        {
            // not ready to go forward as long as there are requests pending.
            if (loadingPage || navigating)
                return;

            // the lookup table of the current page
            lookup = (LookupTables) Widget.find("BDID");
            if(null != lookup)
            {
                // if we have at least one stored page state, then cache current state
                if (historyNavigator.forwardPageReady())
                {
                    // collect the current page state and relocate to the next history state
                    historyEntry = new HistoryEntry(currentPage.getPageTitle(), currentPage.pageUrl, lookup);
                    historyEntry.refreshMs = refreshIntervalMs;
                    historyEntry.ttl = sessionTtl;

                    Animator.beginTransition();

                    // reset the current view
                    currentPage.reset();

                    // restore the page from the next state in stack
                    forwardEntry = historyNavigator.goForward(historyEntry);
                    lookup = forwardEntry.lookup;
                    currentPage.setLookup(lookup);
                    homeUrl = forwardEntry.url;
                    currentUrl = homeUrl;
                    currentPage.pageUrl = homeUrl;
                    currentPage.setPageTitle(forwardEntry.title);
                    sessionTtl = forwardEntry.ttl;
                    refreshIntervalMs = forwardEntry.refreshMs;
                    refreshCountdown = refreshIntervalMs;

                    // redraw the history page
                    currentPage.loadPage();
                    requestRepaint(true);
                    updateSoftKeyLabels();
                }

                // none is available, so reload the URL
                else if ("" != (forwardUrl = historyNavigator.peekForwardUrl()))
                {
                    forwardPending = true;
                    loadUrl(forwardUrl);
                }
            }
        }
        System.gc();
    }


    /**
     * Grays out the back label and the forward option when there is no history in that direction.
     */
    private static void updateSoftKeyLabels()
    {
        ScrollTextItem labl;
        ScrollTextItem item;

        try
        {
            if (null != currentPage)
            {
                labl = (ScrollTextItem) Widget.find("SLIDTX");
                if (null != labl)
                {
                    labl.clearFonts();
                    // Back is drawn with the BLACK font when history can go back, and DARKGY
                    // otherwise. Both names are resolved by getStyleByName.
                    labl.setAttribute("FNTNM", historyNavigator.canGoBack() ? "BLACK" : "DARKGY");
                    labl.requestRepaint(false);
                }
            }
        }
        catch (Exception ex)
        {
        }

        try
        {
            if (null != optionsWidget)
            {
                item = (ScrollTextItem) Widget.find("OP1");
                if (null != item)
                {
                    item.clearFonts();
                    if (historyNavigator.canGoForward())
                    {
                        item.setAttribute("FNTNM", "BLACK");
                        item.setAttribute("FNTNM", "WHITE");
                        item.setAttribute("F", "T");
                    }
                    else
                    {
                        item.setAttribute("FNTNM", "DARKGY");
                        item.setAttribute("FNTNM", "DARKGY");
                        item.setSelected(false);
                        item.setAttribute("F", "F");
                    }
                    item.requestRepaint(false);
                }
            }
        }
        catch (Exception ex)
        {
        }
    }


    /**
     * Parse the page response and apply it to the current page.
     */
    private static void handleResponse(StringSpan data, int length, int cacheId)
    {
        boolean finishPage = false;
        boolean phoneStatusAlert = false;
        String type;
        StringSpan block;
        StringSpan metrics;
        HistoryEntry historyEntry;
        HistoryEntry backEntry;
        LookupTables lookup;
        boolean addAlert = false;
        boolean addOptions = false;
        boolean addLoad = false;

        System.gc();
        metrics = data.copy();
        try
        {
            // only handle responses while a load, navigation, refresh or the startup is pending.
            if (!navigating && !loadingPage && !refreshing && !painting)
                return;
            loadingPage = true;

            navigating = false;
            homeUrl = currentUrl;

            // save the current page if a new one is coming
            historyEntry = null;
            if (null != currentPage)
            {
                // the lookup table of the current page
                lookup = (LookupTables) Widget.find("BDID");
                if (null != lookup)
                {
                    // collect the current page state
                    historyEntry = new HistoryEntry(currentPage.getPageTitle(), currentPage.pageUrl, lookup);
                    historyEntry.refreshMs = refreshIntervalMs;
                    historyEntry.ttl = sessionTtl;

                    // reset the session value for new page requests.
                    sessionTtl = 0;
                }
            }

            // the response must be a "P" block
            type = XmlTagParser.extractTagContent(metrics);
            // The first tag must be P, and everything else is read from inside that block. A reply
            // with another outer tag is ignored, but the session value above has already been
            // cleared.
            if (false == type.equals("P"))
                return;

            // process each tag inside the page block
            metrics.assign(XmlTagParser.extractBlock(metrics, type));
            // Tags are handled in document order. PDS, PAS and PLS each create a dialog and make
            // it the target of the PGD and PID tags that follow, until another section tag changes
            // the target. PHS and PBS send those tags back to the page.
            while (null != (type = XmlTagParser.extractTagContent(metrics)))
            {
                block = XmlTagParser.extractBlock(metrics, type);
                if (type.equals("SST"))
                {
                    sessionTtl = Integer.parseInt(block.text());
                }
                else if (type.equals("SRT"))
                {
                    // SRT is read as seconds and stored as milliseconds, so SRT 45 gives 45000 ms.
                    // The countdown restarts from the new interval.
                    refreshIntervalMs = Integer.parseInt(block.text()) * 1000;
                    refreshCountdown = refreshIntervalMs;
                }
                else if (type.equals("RESET"))
                {
                    // release the current page and all dialogs
                    if (null != currentPage)
                        PageWidget.releaseAll();
                    Animator.reset();
                    alertWidget = null;
                    optionsWidget = null;
                    loadWidget = null;
                    currentPage = null;
                }
                else if (type.equals("HOME"))
                {
                    homeUrl = block.text();
                }
                else if (type.equals("FAV"))
                {
                    AppConfig.favorite = block.text();
                }
                else if (type.equals("PTX"))
                {
                    AppConfig.promoText = block.text();
                }
                else if (type.equals("PHVAL"))
                {
                    AppConfig.phoneStatus = Integer.parseInt(block.text());
                    if ((AppConfig.phoneStatus == 2) || (AppConfig.phoneStatus == 3))
                        phoneStatusAlert = true;
                }
                else if (type.equals("PHS"))
                {
                    // following data goes to the page
                    addAlert = false;
                    addOptions = false;
                    addLoad = false;

                    // create the initial page
                    currentPage = new PageWidget(homeUrl);
                    currentPage.widgetName = "PAGEWIDGET";
                    currentPage.setSize(screenWidth, screenHeight);
                    currentPage.setup(block);
                }
                else if (type.equals("PBS"))
                {
                    // check for an existing page before processing
                    if (null != currentPage)
                    {
                        // following data goes to the page
                        addAlert = false;
                        addOptions = false;
                        addLoad = false;

                        // save the history entry for the existing page unless this is a refresh
                        if ((null != historyEntry) && !refreshing)
                        {
                            // update the history with new data and back or forward if needed
                            Animator.beginTransition();
                            if (backPending)
                            {
                                backPending = false;
                                backEntry = historyNavigator.goBack(historyEntry);
                                backEntry.discardBody();
                            }
                            else if (forwardPending)
                            {
                                forwardPending = false;
                                backEntry = historyNavigator.goForward(historyEntry);
                                backEntry.discardBody();
                            }
                            else
                                historyNavigator.pushState(historyEntry);
                            urlSuffix = "";
                        }

                        // fill the page with the new content
                        currentPage.reset();
                        currentPage.applyContent(block);
                        finishPage = true;
                        currentPage.pageUrl = homeUrl;
                    }
                }
                else if (type.equals("PDS"))
                {
                    optionsWidget = new DialogWidget(homeUrl);
                    optionsWidget.widgetName = "DIALOGWIDGET";
                    optionsWidget.setSize(screenWidth, screenHeight);
                    optionsWidget.applyAttributes(block);
                    addOptions = true;
                    addAlert = false;
                    addLoad = false;
                    optionsWidget.pageUrl = homeUrl;
                }
                else if (type.equals("PAS"))
                {
                    alertWidget = new DialogWidget(homeUrl);
                    alertWidget.widgetName = "DIALOGWIDGET";
                    alertWidget.setSize(screenWidth, screenHeight);
                    alertWidget.applyAttributes(block);
                    addAlert = true;
                    addOptions = false;
                    addLoad = false;
                    alertWidget.pageUrl = homeUrl;
                }
                else if (type.equals("PLS"))
                {
                    loadWidget = new DialogWidget(homeUrl);
                    loadWidget.widgetName = "DIALOGWIDGET";
                    loadWidget.setSize(screenWidth, screenHeight);
                    loadWidget.applyAttributes(block);
                    addLoad = true;
                    addAlert = false;
                    addOptions = false;
                    loadWidget.pageUrl = homeUrl;
                }
                else if (type.equals("PGD"))
                {
                    // data goes to the most recently created dialog, else to the page
                    if (true == addAlert && null != alertWidget)
                        alertWidget.applyData(block);
                    else if (true == addLoad && null != loadWidget)
                        loadWidget.applyData(block);
                    else if (true == addOptions && null != optionsWidget)
                        optionsWidget.applyData(block);
                    else if (null != currentPage)
                        currentPage.applyData(block);
                }
                else if (type.equals("PID"))
                {
                    // data goes to the most recently created dialog, else to the page
                    if (true == addAlert && null != alertWidget)
                        alertWidget.applyImages(block, length, cacheId);
                    else if (true == addLoad && null != loadWidget)
                        loadWidget.applyImages(block, length, cacheId);
                    else if (true == addOptions && null != optionsWidget)
                        optionsWidget.applyImages(block, length, cacheId);
                    else if (null != currentPage)
                        currentPage.applyImages(block, length, cacheId);
                }
            }

            // display the new page as needed
            if (true == finishPage)
            {
                // the first page is finished directly
                if (painting)
                {
                    // The first finished page ends startup mode. From then on paint draws widgets
                    // instead of the splash, and handleResponse needs a pending load, navigation
                    // or refresh to accept a reply.
                    if (null != currentPage)
                    {
                        currentPage.finishPage();
                        painting = false;
                    }
                }

                // else load or show the page
                else
                {
                    if (null != currentPage)
                    {
                        if (currentPage.hasPendingLoad())
                            currentPage.loadPage();
                        else
                            currentPage.showPage();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // a malformed response leaves the current page in place
        }
        finally
        {
            // update the softkeys choices for Back and Forward as needed.
            if (false == painting)
            {
                updateSoftKeyLabels();
                hideLoading();
            }
            refreshing = false;
            loadingPage = false;
            if (null != currentPage)
            {
                TrackerWidget trackWidget = (TrackerWidget) Widget.find("TKID");
                if (null != trackWidget)
                    trackWidget.finish();
            }
        }

        System.gc();

        // after the first page, load the URL the application was started with.
        if (null != initialUrl && 0 < initialUrl.length())
        {
            clearPending = true;
            loadUrl(initialUrl);
            initialUrl = null;
        }

        // show the phone number messages to user
        else if (phoneStatusAlert)
        {
            String title;
            String prompt;
            clearPending = true;

            if (AppConfig.phoneStatus == 2)
            {
                title = "SMS Phone Number";
                prompt = "The phone number you entered to recieve SMS messages was invalid.  " +
                    "Please visit our Alerts page and re-enter your phone number.";
            }
            else if (AppConfig.phoneStatus == 3)
            {
                title = "SMS Phone Number";
                prompt = "The SMS message sent to verify your phone number has not been " +
                    "returned.  Please check your SMS messages and verify your phone number.";
            }
            else
            {
                return;
            }
            showInfoAlert(title, prompt, 0);
        }
    }


    /**
     * Set the title and message of the alert dialog and show it.
     */
    public static void setTitleAndMessage(String title, String message)
    {
        ScrollTextItem titleWidget = (ScrollTextItem) Widget.find("TITLE");
        if (null != titleWidget)
        {
            titleWidget.setText(title);
        }
        MessageWidget messageWidget = (MessageWidget) Widget.find("MSG");
        if (null != messageWidget)
        {
            messageWidget.setMessage(message);
        }

        // show the busy indicator and overlap the alert widget
        dialogOpen = true;
        beginBusy();
        if (null != alertWidget)
            alertWidget.show();

        // notify the canvas that it needs to be repainted
        requestRepaint(false);
    }


    /**
     * Displays an error dialog box
     */
    private static void showErrorAlert(String title, String message, int minLevel)
    {
        Alert alert;

        // send the message to the user if the handling level is met
        if (alertLevel >= minLevel)
        {
            // if we don't have a dialog widget, then we can use the regular Alert class
            if (null == alertWidget)
            {
                alert = new Alert(title, message, null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                Display.getDisplay(NFLMidlet.appMIDlet).setCurrent(alert);
                return;
            }

            // else show it in the dialog widget.
            ScrollTextItem titleWidget = (ScrollTextItem) Widget.find("TITLE");
            if (null != titleWidget)
                titleWidget.setText(title);
            MessageWidget messageWidget = (MessageWidget) Widget.find("MSG");
            if (null != messageWidget)
                messageWidget.setMessage(message);
            openDialog();
        }
    }


    /**
     * Displays an information dialog box
     */
    private static void showInfoAlert(String title, String message, int minLevel)
    {
        Alert alert;

        // send the message to the user if the handling level is met
        if (alertLevel >= minLevel)
        {
            // if we don't have a dialog widget, then we can use the regular Alert class
            if (null == alertWidget)
            {
                alert = new Alert(title, message, null, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                Display.getDisplay(NFLMidlet.appMIDlet).setCurrent(alert);
                return;
            }

            // else show it in the dialog widget.
            ScrollTextItem titleWidget = (ScrollTextItem) Widget.find("TITLE");
            if (null != titleWidget)
                titleWidget.setText(title);
            MessageWidget messageWidget = (MessageWidget) Widget.find("MSG");
            if (null != messageWidget)
                messageWidget.setMessage(message);
            openDialog();
        }
    }


    /**
     * paint - Draws the image to the display
     */
    public final void paint(Graphics g)
    {
        boolean painted;
        Graphics buffer;

        // during startup or while already painting only the splash screen is drawn
        if (painting)
        {
            // draw the start up splash screen once
            if (true == splashPending)
            {
                splashPending = false;
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (null != NFLMidlet.imgSplash)
                {
                    g.drawImage(NFLMidlet.imgSplash, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }

                // The splash image is released after its one draw.
                NFLMidlet.imgSplash = null;
            }

            // avoid re-processing the paint event
            return;
        }
        // painting also guards against a paint starting while another is in progress, and is
        // cleared at the end.
        painting = true;

        if (labelsChanged)
        {
            Widget.find("SLID").paint(g);
            Widget.find("SRID").paint(g);
            labelsChanged = false;
        }

        if (!clipPlaying)
        {
            // paint the widget GUI into the back buffer
            painted = true;
            buffer = backBuffer.getGraphics();

            // fill canvas with black if needed.
            if (clearPending)
            {
                buffer.setColor(0x000000);
                buffer.fillRect(0, 0, screenWidth, screenHeight);
                clearPending = false;
            }

            // draw an alert box over the canvas when needed
            if (dialogOpen && (null != alertWidget))
            {
                // The first overlay paint snapshots the back buffer. Later paints restore that
                // snapshot before drawing the overlay, so overlay frames never pile up. Closing an
                // overlay drops the snapshot so the next one starts fresh.
                if (null == dialogBuffer)
                {
                    dialogBuffer = Image.createImage(screenWidth, screenHeight);
                    dialogBuffer.getGraphics().drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    buffer.drawImage(dialogBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
                alertWidget.paintChildren(buffer, true);
            }

            // draw the loading box over the canvas when needed
            else if (loadDialogOpen && (null != loadWidget))
            {
                if (null == dialogBuffer)
                {
                    dialogBuffer = Image.createImage(screenWidth, screenHeight);
                    dialogBuffer.getGraphics().drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    buffer.drawImage(dialogBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
                loadWidget.paintChildren(buffer, true);
            }

            // if the options menu is open, then show it over top the active widget
            else if (menuOpen && (null != optionsWidget))
            {
                if (null == dialogBuffer)
                {
                    dialogBuffer = Image.createImage(screenWidth, screenHeight);
                    dialogBuffer.getGraphics().drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    buffer.drawImage(dialogBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
                optionsWidget.paintChildren(buffer, fullRepaint);
            }

            // otherwise paint the page
            else if (null != currentPage)
            {
                try
                {
                    painted = currentPage.paintChildren(buffer, fullRepaint);
                }
                catch (Throwable t)
                {
                    System.out.println("456" + " " + t.toString());
                }
            }

            // only paint to the screen if there is image to draw
            if (painted)
            {
                g.drawImage(backBuffer, 0, 0, Graphics.TOP|Graphics.LEFT);
            }
        }

        // otherwise, paint the clip widget as needed
        else
        {
            if (null != clipWidget)
                clipWidget.paint(g);

            // show the alert dialog over the clip widget
            if (dialogOpen && (null != alertWidget))
            {
                alertWidget.paint(g);
            }
        }

        // as long as there is a video currently displaying, consult the frame sync and
        // display only the frame recommended per the sync
        long maxtime = 1500;
        long pos, waitTime;
        if (clipFrame != null && clipWidget != null)
        {
            long basetime = System.currentTimeMillis();
            try
            {
                // The playback clock is clipStartTime plus the time since setClipTiming.
                // For example, with clipStartTime 2000 set 1000 ms ago, the clock is 3000, and
                // frames positioned before 3300 are taken from the sync. Nothing is taken until
                // timing has been set, because clipClockBase must be above zero.
                while (!firstImage && !imageReady && clipClockBase > 0 && (pos = FrameSync.position()) < clipStartTime + (basetime - clipClockBase) + 300)
                {
                    // hang on to the image
                    pendingImage = FrameSync.currentImage();

                    // remove this image from the sync
                    FrameSync.advance();

                    // check to see if this is the frame we were expecting to see. If not, then presume we dropped a frame
                    lastFrameKey = FrameSync.frameId();
                    if (lastFrameKey != expectedFrame)
                    {
                        droppedFrames++;
                        continue;
                    }
                    pos = FrameSync.position();

                    // if we are on time
                    if (pos >= clipStartTime + (basetime - clipClockBase))
                    {
                        // current image is the one we want, so break and proceed to display it
                        framesDrawn++;
                        break;
                    }
                    else
                    {
                        // we were expecting this frame, but we're late, so drop it and go to the next
                        droppedFrames++;
                    }

                }

                // a frame was taken from the sync, so it is ready to show
                if (pendingImage != null)
                {
                    imageReady = true;
                    clipFrame = pendingImage;
                }

            }
            catch (Exception e)
            {
                // release references
                clipFrame = null;
            }
            pendingImage = null;

            // close the loading and alert dialogs while video is shown
            if (loadDialogOpen)
                hideLoading();
            if (dialogOpen)
                closeDialog();

            // draw the current video frame
            if (clipFrame != null && imageReady)
            {
                g.drawImage(clipFrame, getScreenWidth()/2, getScreenHeight()/2, Graphics.HCENTER|Graphics.VCENTER);
                tickCount++;
            }

            // wait until the next frame is due, at most the maximum time
            waitTime = FrameSync.position() - (clipStartTime + (basetime - clipClockBase));
            if (maxtime < waitTime)
            {
                waitTime = maxtime;
            }
            if (waitTime > 300)
            {
                waitTime -= 300;
            }
            if (waitTime < 0)
            {
                waitTime = 1;
            }
            Animator.delay((int) waitTime);

            // kill the current frame so that it doesn't reload if another paint event occurs.
            if (clipPlaying)
                imageReady = false;
        }

        // reopen the options menu when a dialog widget requests it
        if (DialogWidget.reopenMenu)
        {
            menuOpen = true;
            requestRepaint(true);
        }

        // clear the repaint flag
        repaintNeeded = false;
        fullRepaint = false;
        painting = false;
    }


    public static PageWidget getCurrentPage()
    {
        return currentPage;
    }


    /**
     * Blocks the soft key commands and shows the alert dialog over a cleared screen.
     */
    public static void showModalDialog()
    {
        clearPending = true;
        modalBlocked = true;
        openDialog();
    }


    /**
     * Returns true if the display is blocked.
     */
    public static boolean isModal()
    {
        return modalBlocked;
    }


    /**
     * Stores the URI to be opened when the application exits.
     */
    public static void setExitUri(String uri)
    {
        exitUri = uri;
    }


    /**
     * Store the milliseconds of the first available frame.
     */
    public static void setClipTiming(long mSec, int firstFrame)
    {
        clipStartTime = mSec;
        expectedFrame = firstFrame;
        // The wall-clock base is taken here, so frame times are measured from this call.
        clipClockBase = System.currentTimeMillis();
    }


    /**
     * 	This method is called when a system event occurs. Closing the device shows the
     *	closed screen, opening it shows this canvas again.
     */
    public final void systemEvent(String name, String value)
    {
        // See which event occurred.
        if ("sprint.device.formfactor".equals(name))
        {
            // Other values for the form factor event, and other events, leave the display
            // unchanged.
            if ("CLOSED".equals(value))
                Display.getDisplay(NFLMidlet.appMIDlet).setCurrent(closedCanvas);
            else if ("OPEN".equals(value))
                Display.getDisplay(NFLMidlet.appMIDlet).setCurrent(instance);
        }
    }
}
