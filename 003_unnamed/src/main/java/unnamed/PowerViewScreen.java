/*
 * The main screen of the client: it boots the audio and data worker threads, fonts and soft keys,
 * then runs page navigation, media playback and painting from one shared set of static flags. Work
 * goes out through MessageRouter on queues 0, 1 and 3, and results come back on queue 4, read by
 * updateModel for track events and control messages, and on queue 5, read by updateView for track
 * data, decoded frames and page responses. Page responses go through parseResponse, which builds
 * pageView and the dialog, alert and loading panels and records the page being left in history.
 * The flags transitioning, restarting, trialMode, inGame and suspended gate what keyPressed,
 * commandAction and paintFrame do. While media plays, paintFrame hands off to the player and to
 * paintLoadedImage, which times the queued frames.
 */
package unnamed;

import com.lanbedex.gui.AppMidlet;
import com.lanbedex.gui.PVMidlet;
import com.sprintpcs.util.SystemEventListener;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements SystemEventListener so that systemEvent receives device events; the constructor
 * registers the listener before anything else is set up.
 */
public final class PowerViewScreen extends BaseCanvas implements SystemEventListener{ 
	
	/**
	 * Set together with pendingKey when a KEYP tag is parsed. At the end of parseResponse, after
	 * the page is built, the flag is cleared and the stored text is typed with typeText.
	 */
	private boolean keyPending;
	private String pendingKey;
	
	/**
	 * Target of the Home command. An empty string turns Home into a no-op. onScreenChanged also
	 * compares homePage with it to choose the left soft-key font.
	 */
	public static String homeUrl = "/sprintdesk.php";
	/**
	 * Static and only created by the constructor, so goBack, goForward, parseResponse and
	 * onScreenChanged all need a constructed screen first.
	 */
	private static NavigationHistory history;
	/**
	 * Lets paintInitial draw the splash only once; it is cleared on the first call, whether or not
	 * the splash images exist.
	 */
	public static boolean splashPending = true;
	
	/**
	 * While true, the next decoded frame in updateView becomes placeholderImage directly and is
	 * not queued. openUrl sets it; resetPlaybackState and the first frame clear it.
	 */
	private static boolean awaitingFirstImage = true;
	/**
	 * Marks placeholderImage as ready to draw. While it is true, paintLoadedImage takes no frames
	 * from the queue, and in game mode it is cleared after each draw, so every paint then pulls a
	 * new frame.
	 */
	private static boolean imageReady = false;
	/**
	 * Set by restartPlayback and cleared only by track event 5. While it is set, openUrl ignores
	 * transitioning, event 8 is skipped and event 9 starts playback.
	 */
	public static boolean restarting  = false;
	public static boolean transitioning = false;
	/**
	 * Text field that receives the Delete command and the -8 key's character deletes; null means
	 * no field has input focus.
	 */
	public static TextInputField activeList = null; 
	
	/**
	 * Set when goBack or goForward must request a page again because the history entry has no
	 * body. parseResponse then moves history in that direction instead of recording a new visit,
	 * while a Back command that arrives first only clears the flag.
	 */
	private static boolean reloadOnBack = false;
	private static boolean reloadOnForward = false;
	
	/**
	 * Matched by its label "Home" in commandAction, not by identity.
	 */
	public static Command homeCommand;
	/**
	 * Holds the int popped with the most recent frame in paintLoadedImage. A frame is accepted
	 * only when this equals timeoutCode.
	 */
	public static int imageCacheSlot = 0;
	/**
	 * Counts accepted frames; imageFailures counts frames dropped for low memory, a failed decode
	 * or a skip. resetPlaybackState zeroes all three counters.
	 */
	public static int imagesLoaded = 0;
	public static int imageFailures = 0;

    
    /**
     * The steps run in order: listener, splash canvas, buffer pool, worker threads, history,
     * fonts, soft keys, and last the start request. The threads are started before the start
     * request is posted on queue 3.
     */
    public PowerViewScreen(String s)
    {
        super(s);
        keyPending = false;
        pendingKey = "";
        
        com.sprintpcs.util.System.addSystemListener(this);
        BaseCanvas.primaryCanvas = new SplashCanvas(this);
        // The shared buffers are allocated before either worker thread exists; updateView later
        // reads received payloads out of these buffers by index and releases them.
        BufferPool.allocate(ServerConfig.bufferCount, ServerConfig.bufferBytes);
        PlayerThread audiop = new PlayerThread();
        DataThread data = new DataThread();
        
        // The router gets both threads before either is started.
        MessageRouter.init(audiop, data);
        
        audiop.start();
        data.start();
        history = new NavigationHistory();
        
        // fontFor only hands back these fields, so any font not loaded here comes back as null.
        BaseCanvas.whiteFont = BitmapFont.loadFont("white");
        BaseCanvas.yellowFont = BitmapFont.loadFont("yellow");
        BaseCanvas.grayFont = BitmapFont.loadFont("gray");
        BaseCanvas.darkGrayFont = BitmapFont.loadFont("darkgray");
        BaseCanvas.blackFont = BitmapFont.loadFont("black");
        BaseCanvas.boldWhiteFont = BitmapFont.loadFont("boldwhite");
        BaseCanvas.boldGrayFont = BitmapFont.loadFont("boldgray");
        BaseCanvas.boldYellowFont = BitmapFont.loadFont("boldyellow");
        BaseCanvas.boldBlackFont = BitmapFont.loadFont("boldblack");
        BaseCanvas.smallWhiteFont = BitmapFont.loadFont("smallwhite");
        BaseCanvas.largeWhiteFont = BitmapFont.loadFont("largewhite");

        // Home and Options become soft-key commands; their presses reach commandAction through the
        // label checks.
        homeCommand = new Command("Home", Command.SCREEN, 1);
        addSoftKey(homeCommand);
        addSoftKey(optionsCommand);
        
        // The start request is a kind-5 DataRecord on queue 3 whose title holds the full start
        // URL, built from primaryUrl, pagePath and buildStartUrl joined in that order.
        DataRecord tag = new DataRecord(5);
		tag.title = ServerConfig.primaryUrl + ServerConfig.pagePath + buildStartUrl();
		MessageRouter.post(3, tag);
		// idle is cleared and the timer manager is created only after the start request is posted.
		idle = false;
		screenManager = new TimerManager();
    }
    


    /**
     * Maps the short font names used in FNTNM widget commands to the fonts loaded in the
     * constructor. An unknown name returns null. MEDBL shares boldBlackFont and MEDW shares
     * boldWhiteFont; neither has a font of its own.
     */
    public BitmapFont fontFor(String s)
    {
    	BitmapFont bitmapfont = null;
        // s must not be null: s.equals on a null reference throws NullPointerException, and no
        // caller here catches it.
        if(s.equals("WHITE"))
            bitmapfont = whiteFont;
        else
        if(s.equals("GRAY"))
            bitmapfont = grayFont;
        else
        if(s.equals("DARKGY"))
            bitmapfont = darkGrayFont;
        else
        if(s.equals("YELLOW"))
            bitmapfont = yellowFont;
        else
        if(s.equals("BLACK"))
            bitmapfont = blackFont;
        else
        if(s.equals("BOLDW"))
            bitmapfont = boldWhiteFont;
        else
        if(s.equals("BOLDB"))
            bitmapfont = boldBlackFont;
        else
        if(s.equals("BOLDG"))
            bitmapfont = boldGrayFont;
        else
        if(s.equals("BOLDY"))
            bitmapfont = boldYellowFont;
        else
        if(s.equals("SMALLW"))
            bitmapfont = smallWhiteFont;
        else
        if(s.equals("LARGEW"))
        	bitmapfont = largeWhiteFont;
        else
        if(s.equals("MEDBL"))
        	bitmapfont = boldBlackFont;
        else
        if(s.equals("MEDW"))
        	bitmapfont = boldWhiteFont;

        return bitmapfont;
    }
    /**
     * Any code but 99 is converted by the shared instance's getGameAction, so the result depends
     * on the platform's key mapping.
     */
    public int keyActionFor(int i)
    {
    	// key code 99 is reported as FIRE
        return i != 99 ? instance.getGameAction(i) : Canvas.FIRE;
    }
    
    /**
     * Inverse of keyActionFor. FIRE maps back to key 99 rather than to the platform key
     * code, so a round trip keeps 99.
     */
    public int keyRepeatFor(int i)
    {
    	return Canvas.FIRE == i ? 99 : instance.getKeyCode(i);        
    }



    /**
     * The same value drives both tickInterval and the timer interval, so the two never drift apart.
     */
    private static void forceTickInterval(int i)
    {
        tickInterval = i;
        TimerManager.setInterval(i);
    }
    
    /**
     * Starts a page transition. The request is dropped while another transition is running, unless
     * restarting is set; restartPlayback sets it so that the stream can be opened again during its
     * own transition.
     */
    private static void openUrl(String s, String s1, boolean flag)
    {
    	if(false == transitioning || restarting)
        {
	        // This stays true until updateModel handles track event 5, or event 9 while not
	        // restarting. Until then, showMenu, restartPlayback and keyPressed ignore input.
	        transitioning = true;
	        
	        // The tick interval is set to the media-start value at once; the same value goes to
	        // TimerManager.setCurrent only after both requests below are posted.
	        forceTickInterval(Config.mediaStartTickMs);
	        instance.repaint();
	        
	        // trialMode makes keyPressed act only on -8 and makes showLoadingPanel keep this tick
	        // interval. Clearing ValueQueue drops any frames left from earlier media.
	        trialMode = true;
	        awaitingFirstImage = true;
	        placeholderImage = null;
	        ValueQueue.clearAll();
	        // Queue 1 gets a kind-3 NumberNode carrying the seek time in its size field; it is
	        // posted before the page request on queue 3.
	        Node tag = new NumberNode(3);
			((NumberNode)tag).size = getSeekTime();
			// The seek time is copied into the tag and then reset, so each one goes out with one
			// request only.
			resetSeekTime();
			MessageRouter.post(1, tag);
	        // The page request is a kind-1 DataRecord: title holds the URL s, summary holds s1 and
	        // pinned holds flag, which both callers pass as false.
	        tag = new DataRecord(1);
	        ((DataRecord)tag).title = s;
	        ((DataRecord)tag).pinned = flag;
	        ((DataRecord)tag).summary = s1;
	        MessageRouter.post(3, tag);
	        TimerManager.setCurrent(Config.mediaStartTickMs);
	    }        
    }
    
    /**
     * openLink and openForm do the same thing: the player is stored before openUrl so that later
     * track events find it in VideoPlayer.instance. If openUrl drops the request during a
     * transition, the stored player is still replaced.
     */
    public void openLink(String s, String s1, VideoPlayer video)
    {
    	VideoPlayer.instance = video;
        openUrl(s, s1, false);
    }
    public void openForm(String s, String s1, VideoPlayer video)
    {
    	VideoPlayer.instance = video;
        openUrl(s, s1, false);
    }

    /**
     * Ends media on the page side: the timer goes back to the heartbeat, the player is stopped and
     * released, and all frame state is reset.
     */
    private void clearPage()
    {
        forceTickInterval(Config.heartBeatMs);
        
        if(VideoPlayer.instance != null)
        {
            VideoPlayer.instance.playing = false;
        }
        VideoPlayer.instance = null;
        resetPlaybackState();
        System.gc();
    }

    /**
     * Static so restartPlayback can call it without an instance. Unlike openUrl it clears
     * awaitingFirstImage, so frames arriving after a reset are queued and not used as the
     * placeholder.
     */
    private static void resetPlaybackState()
    {
    	ValueQueue.clearAll();
        BufferPool.reset();
        placeholderImage = null;
        emptyImage = null;
        imageReady = false;
        awaitingFirstImage = false;
        // With timerBase at 0 the frame loop in paintLoadedImage takes nothing from the queue
        // until timerBase becomes positive again.
        timeoutMillis = -1L;
        timerBase = 0L;
        imagesLoaded = 0;
        imageFailures = 0;
        imageCacheSlot = 0;
        timeoutCode = 0;
        frameCount = 0;
    }
    /**
     * showLoadingPanel runs before the transition guard, so it happens even while a transition is running.
     * The rest only happens when no transition is running.
     */
    public void showMenu()
    {
        // This first check only shows the loading panel. The navigation itself waits for the guard
        // below, so while a transition runs the panel appears but the page does not change.
        if(VideoPlayer.instance != null && (VideoPlayer.instance.hasNavigation || VideoPlayer.instance.navigationPending))
        {
            showLoadingPanel();
        }
        // Clearing lastKeyTime lets keyPressed record the next key press again.
        BaseCanvas.pendingKey = 0;
        lastKeyTime = 0L;
        if(false == transitioning)
        {
        	// transitioning stays true after this until track event 5, or event 9 while not
        	// restarting, arrives on queue 4.
        	transitioning = true;
        	
        	if(VideoPlayer.instance != null && (VideoPlayer.instance.hasNavigation || VideoPlayer.instance.navigationPending))
    		{
    			VideoPlayer.instance.navigationPending = false;
    			showPage(VideoPlayer.instance.pendingUrl);
    		}
        	// clearPage runs after showPage, so the page request goes out first and the player is
        	// then released.
        	clearPage();
        	
	        // The stop pair, IntTag 0 on queue 0 and DataRecord 2 on queue 3, is the same one
	        // keyPressed posts when -8 cancels trial mode.
	        MessageRouter.post(0, new IntTag(0));
	        MessageRouter.post(3, new DataRecord(2));
	    }
    }
    
    /**
     * No separate hide path exists: hideMenu runs showMenu, which stops media and posts the stop
     * pair.
     */
    public void hideMenu()
    {
    	showMenu();
    }

    /**
     * restarting is set even when a transition is already running, so the next openUrl is not
     * blocked by that transition.
     */
    public static void restartPlayback()
    {
        restarting = true;
        inGame = false;
        trialMode = true;
        
        if(false == transitioning)
        {
        	transitioning = true;

	        // A restart posts IntTag 0 on queue 0, DataRecord 6 on queue 3 and NumberNode 19 on
	        // queue 1, then resets frame state and sets the media-start tick.
	        MessageRouter.post(0, new IntTag(0));
	        MessageRouter.post(3, new DataRecord(6));
	
	        MessageRouter.post(1, new NumberNode(19));
	        
	        resetPlaybackState();
	        forceTickInterval(Config.mediaStartTickMs);        
	
	        instance.showLoadingPanel();
        }
    }

    /**
     * Reads queue 4 while pendingCount reports messages. Only track events and control messages
     * cause actions; the other kinds only raise an error alert carrying their id or kind.
     */
    public void updateModel()
    {
        while(0 < MessageRouter.pendingCount(4))
        {
            // Each message is handled in its own try, so a cast or null failure on one message is
            // swallowed and the loop goes on to the next.
            try
            {
                Node tag = MessageRouter.peekMessage(4);
                switch(tag.kind)
                {
                case 1:
                {
                	NumberNode audio2 = (NumberNode)tag;
                    showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved an Audio Message - " + audio2.id, 0);
                    break;
                }
                case 2:
				{
					VideoTrack track;
                    // Most handled track events are also passed on to pageView.handleKey with
                    // the same index.
                    switch((track = (VideoTrack)tag).trackIndex)
                    {
                    case 1:
                        pageView.handleKey(track.trackIndex);
                        break;

                    // Event 2 ends media: the player is stopped and made active, then a pending
                    // navigation is followed or, without one, goBack runs; clearPage then releases
                    // the player.
                    case 2:
                        forceTickInterval(Config.heartBeatMs);
                        if(VideoPlayer.instance != null)
                        {
                            VideoPlayer.instance.playing = false;
                            VideoPlayer.instance.setActive(true);
                            if(VideoPlayer.instance.hasNavigation || VideoPlayer.instance.navigationPending)
                    		{
								VideoPlayer.instance.navigationPending = false;
								showPage(VideoPlayer.instance.pendingUrl);
                    		}
                    		else
                    		{
                    			goBack();
                    		}
                        }
                        clearPage();
                        // The media has ended: a stream gets no event 9, so game mode ends here,
                        // or the page gone back to is never drawn.
                        inGame = false;
                        instance.repaint();
                        pageView.handleKey(track.trackIndex);
                        break;

                    // Event 3: in game or trial mode it stops everything through hideMenu;
                    // otherwise it navigates or goes back, then clears the page like event 2.
                    case 3:
                        hideLoadingPanel();
                        hideDialog();
                        if(inGame || trialMode)
                        {
                            hideMenu();
                        }
                        else
                        {
                        	if(VideoPlayer.instance.hasNavigation || VideoPlayer.instance.navigationPending )
                    		{
								VideoPlayer.instance.navigationPending = false;
								showPage(VideoPlayer.instance.pendingUrl);
                    		}
                    		else
                    		{
                    			goBack();
                    		}
                        	clearPage();
                            pageView.handleKey(track.trackIndex);
                        }
                        break;

                    // Event 4 hands the track's videoControl to the current player before pageView
                    // sees the event.
                    case 4:
                    	VideoPlayer.instance.setVideoControl(track.videoControl);
                        pageView.handleKey(track.trackIndex);
                        break;

                    // This event ends a transition. It clears restarting and transitioning and
                    // switches the screen into game mode.
                    case 5:
                        hideLoadingPanel();
                        hideAlertOverlay();
                        hideDialog();
                        restarting = false;
                        
                        transitioning = false;
                        
                        forceTickInterval(Config.playingTickMs);
                        trialMode = false;
                        inGame = true;
                        if(VideoPlayer.instance != null)
                        {
                            VideoPlayer.instance.setActive(false);
                            VideoPlayer.instance.refresh();
                        }
                        onScreenChanged();
                        pageView.handleKey(track.trackIndex);
                        break;

                    case 6:
                    	if(VideoPlayer.instance != null)
                        {
                    		// startFrame is divided by 1000 using integer division: 2500 gives 2.
                    		VideoPlayer.instance.seekIfRtsp(track.startFrame / 1000);
                        }
                    	pageView.handleKey(track.trackIndex);
                    	break;

                    // Event 7 is accepted and does nothing; unlike most events it is not passed to
                    // pageView.
                    case 7:
                        break;

                    case 8:
                    	// Ignored while restarting, so the restart is not torn down.
                    	if(restarting)
                    	{
                    		break;
                    	}
                    	
                    	instance.repaint();
                    	if(VideoPlayer.instance != null)
                        {
                        	VideoPlayer.instance.playing = false;
                            VideoPlayer.instance.setActive(true);
                            
                            if(VideoPlayer.instance.hasNavigation || VideoPlayer.instance.navigationPending)
                    		{
								VideoPlayer.instance.navigationPending = false;
								
								showPage(VideoPlayer.instance.pendingUrl);
                    		}
                    		else if(homePage.startsWith("/videoclip.php"))
                    		{
                    			goBack();
                    		}
                        }
                        else
                        {
                        	hideAlertOverlay();
                            hideDialog();
                            
                            if(homePage.startsWith("/videoclip.php"))
                            {
                            	goBack();
                            }
                        }
                        // trialMode is cleared before hideMenu, so once the menu is closed
                        // keyPressed no longer treats keys as trial-mode cancels.
                        if(inGame || trialMode )
                        {
                        	trialMode = false;
                            hideMenu();
                        }
                        else
                        {
                        	instance.repaint();	                        	
                        }
                        break;

                    // While restarting, this starts playback. Otherwise it ends the transition and
                    // leaves game mode.
                    case 9:
                    	instance.repaint();
                        if(restarting)
                        {
                        	((VideoWidget)VideoPlayer.instance).startPlayback();
                        }
                        else
                        {
                            inGame = false;
                            
                            transitioning = false;
                            onScreenChanged();
                        }
                        break;

                    // Event 11 passes the track's mediaTime and repeatCount to startTimeout;
                    // paintLoadedImage reads timeoutMillis, timerBase and timeoutCode for its
                    // frame timing.
                    case 11:
                    	startTimeout(track.mediaTime, track.repeatCount);
                    	break;

                    // Events 12 and 13 only store mediaTime on the player, as start time and
                    // duration, and do nothing when no player is set.
                    case 12:
                    	if(VideoPlayer.instance != null)
                        {
                        	VideoPlayer.instance.setStartTime(track.mediaTime);
                        }
                        break;

                    case 13:
                    	if(VideoPlayer.instance != null)
                        {
                    		VideoPlayer.instance.duration = track.mediaTime;
                        }
                    	break;

                    default:
                        showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved an unhandled Audio Event - " + track.trackIndex, 0);
                        break;
                    }
                    break;
                }

                case 4:
                {
                	DataRecord data = (DataRecord)tag;
                    showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved a Data Message - " + data.sequence, 0);
                    break;
                }
                    
                case 5:
                { 
                	StreamItem barpos;
                    switch((barpos = (StreamItem)tag).itemType)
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
	                    showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved a Content Element - " + barpos.itemType, 0);
	                    break;

                    default:
                        showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved an unhandled Content Event - " + barpos.itemType, 0);
                        break;	                    
                    }
                    break;
                }

                // Control codes: 1 shows an info alert, 2 an error alert, 3 forces a full repaint
                // and 4 hides the loading panel; any other code shows an error alert with the
                // code.
                case 6:
                {
                	ControlMessage guimsg;
                    switch( (guimsg = (ControlMessage)tag).code)
                    {
                    case 1:
                        showInfoAlert(guimsg.title, guimsg.subtitle, guimsg.position);
                        break;

                    case 2:
                        showErrorAlert(guimsg.title, guimsg.subtitle, guimsg.position);
                        break;

                    case 3:
                        requestRepaint(true);
                        break;

                    case 4:
                        hideLoadingPanel();
                        break;

                    default:
                        showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved an unhandled GUI message - " + guimsg.code, 0);
                        break;
                    }
                    break;
                }

                default:
                	showErrorAlert("GUI MESSAGE", "GUI Message Queue recieved an unhandled Message - " + tag.kind, 0);
                    break;
                }
            }
            catch(Throwable throwable) { }
        }
    }

    /**
     * Reads queue 5 while messages are pending. Only stream items of type 2, 3 and 13 are acted
     * on; other kinds only raise an alert, and unknown kinds or types are ignored without one.
     */
    public void updateView()
    {
        while(0 < MessageRouter.pendingCount(5))
        {
        	try
        	{
        		Node tag;
                switch((tag = MessageRouter.peekMessage(5)).kind)
                {
                case 1:
                {
                	NumberNode audio2 = (NumberNode)tag;
                    showErrorAlert("GUI MESSAGE", "GUIDATA Message Queue recieved a Audio Message - " + audio2.id, 0);
                    break;
                }
                case 2:
                {
                	VideoTrack audio = (VideoTrack)tag;
                    showErrorAlert("GUI MESSAGE", "GUIDATA Message Queue recieved an Audio Event - " + audio.trackIndex, 0);
                    break;
                }
                case 4:
                {
                	DataRecord data = (DataRecord)tag;
                    showErrorAlert("GUI MESSAGE", "GUIDATA Message Queue recieved a Data Message - " + data.sequence, 0);
                    break;
                }
                
                case 5:
                {
	            	StreamItem item;
	                switch((item = (StreamItem)tag).itemType)
	                    {
	                    case 1:
	                    case 4:
	                    case 5:
	                    case 6:
	                    case 7:
	                    case 8:
	                    case 9:
	                    case 12:
	                    	showErrorAlert("GUI MESSAGE", "GUIDATA Message Queue recieved a Content Element - " + item.itemType, 0);
	                    	break;

	                    // Type 2 carries track data as a PairListResource; with no player it is
	                    // dropped.
	                    case 2:
	                    {
	                    	PairListResource item2 = (PairListResource)item;
	                    	if(VideoPlayer.instance != null)
	                        {
	                    		VideoPlayer.instance.parseTrack(item2);
	                        }
	                        break;
	                    }

	                    case 3:
	                    {
	                    	ImageEntry item3;
	                        item3 = (ImageEntry)item;
                            // The frame bytes are at BufferPool index item3.index; imageWidth and
                            // dataLength are passed as the createImage offset and length. The
                            // finally releases the buffer even when decoding throws.
                            if(awaitingFirstImage)
                            {
                            	try
                            	{
                            		placeholderImage = Image.createImage(BufferPool.get(item3.index).data, item3.imageWidth, item3.dataLength);
                            	}
                            	finally
                            	{
                            		BufferPool.release(item3.index);
                            	}
                                awaitingFirstImage = false;
                                imagesLoaded++;
                                imageReady = true;
                                hideLoadingPanel();
                            }
                            else
                            {
                            	// Later frames are decoded only when, after a gc, more than 15000
                            	// bytes are free; otherwise the frame counts as a failure and its
                            	// buffer is still released.
                            	System.gc();
                            	try
                            	{
                            	long l = Runtime.getRuntime().freeMemory();
                            	if(l > 15000L)
                            	{
                            		Image bitmap;
                            		if((bitmap = Image.createImage(BufferPool.get(item3.index).data, item3.imageWidth, item3.dataLength)) != null)
                            		{
                            			// Each frame is stored as three values pushed in this
                            			// order: image, updateCount, timestamp. paintLoadedImage
                            			// peeks the timestamp to decide when to pop them.
                            			ValueQueue.pushImage(bitmap);
                                        ValueQueue.pushInt(item3.updateCount);
                                        ValueQueue.pushLong(item3.timestamp);
                            		}
                            		else
                            		{
                            			imageFailures++;
                            		}                                 
                        		}
                            	else
                            		imageFailures++;
                            	
                            	}
                            	finally
                            	{
                            	BufferPool.release(item3.index);
                            	}
                            }
                            // The repaint runs for placeholder and queued frames alike, so
                            // paintFrame can call paintLoadedImage.
                            instance.repaint();
	                        break;
                    	}

	                    case 13:
	                    {
	                    	MenuItem item1;
	                        int k1;
	                        // Payload length is left + top. When that sum is 0 or less, length is
	                        // used instead; for example, left 100 and top 20 read 120 bytes.
	                        if((k1 = (item1 = (MenuItem)item).left + item1.top) <= 0)
	                        {
	                            k1 = item1.length;
	                        }
	                        int i2 = item1.bufferIndex;
	                        // The url must contain "?". If it does not, substring throws and the
	                        // catch below drops the message.
	                        String s1, s = item1.url.substring(0, item1.url.indexOf("?"));
	                        int l1;
	                        // s1 is requestedPage cut at its "?" when the "?" is at index 1 or
	                        // later; otherwise the whole string is used.
	                        if((l1 = requestedPage.indexOf("?")) > 0)
	                        {
	                            s1 = requestedPage.substring(0, l1);
	                        }
	                        else
	                        {
	                            s1 = requestedPage;
	                        }
	                        // ignore responses that belong to neither the requested page nor the start page
	                        if(0 >= s.indexOf(s1) && 0 >= s.indexOf(ServerConfig.pagePath))
	                        {
	                            // A dropped response clears submitting, so a pending form
	                            // submission is not left waiting.
	                            submitting = false;
	                            break;
	                        }
	                        // The k1 bytes are turned into text with the platform's default
	                        // character encoding.
	                        StringSlice s4 = new StringSlice(new String(BufferPool.get(i2).data, 0, k1));
	                        // The length and buffer index are passed on so that PID tags can read
	                        // image data from the same buffer.
	                        parseResponse(s4, k1, i2);
	                        break;
	                    }

	                    default:
	                        break;
	                    }
	                    break;
                }

                default:
                    break;
                }
        	}
        	catch(Throwable throwable) { }
        }
    }


    /**
     * Commands are matched by label, so two commands with the same label act alike. Nothing
     * happens until the first page has built pageView.
     */
    public void commandAction(Command command, Displayable screen)
    {          
        if(pageView == null)
        {
            return; 
        }
        try
        {
        	// Every command type but SCREEN and EXIT is ignored.
        	int i = command.getCommandType();
            if(Command.SCREEN == i)
            {
                if(command.getLabel().equals("Back"))
                {
                	// Back is refused during a transition. While busy, it works only to follow a
                	// player's pending navigation.
                	if(transitioning)
                	{
                		return;
                	}
                	if(busy)
                    {
                		if(!VideoPlayer.instance.hasNavigation && !VideoPlayer.instance.navigationPending)
                		{
                			return;
                		}
						VideoPlayer.instance.navigationPending = false;
						showPage(VideoPlayer.instance.pendingUrl);
						return;
                    }
                    // In game, Back stops the media through hideMenu and does not leave the page.
                    if(inGame)
                    {
                        hideMenu();
                        return;
                    }
                    loading = false;
                    hideAlertOverlay();
                    hideLoadingPanel();
                    hideDialog();
                    // A pending reload flag is consumed instead of navigating. The request already
                    // sent still arrives, but parseResponse then records a normal visit because
                    // the flag is gone.
                    if(reloadOnBack)
                    {
                    	reloadOnBack = false;
                    	return;
                    }
                    if(reloadOnForward)
                    {
                    	reloadOnForward = false;
                    	return;
                    }
                    goBack();
                    return;
                }
                // Close only hides the options dialog.
                if(command.getLabel().equals("Close"))
                {
                	hideDialog();
                	return;
                }
                // Home loads homeUrl as a new page unless it is empty.
                if(command.getLabel().equals("Home"))
                {	
                	if(!homeUrl.equals(""))
                	{
                		showPage(homeUrl);
                	}
                	return;
                }
                // Delete removes a character from the focused text field, if there is one.
                if(command.getLabel().equals("Delete"))
                {
                	if(activeList != null)
                	{
                		activeList.deleteChar();
                	}
                	return;
                }
                // Forward is refused while busy, but not during a transition.
                if(command.getLabel().equals("Forward"))
                {
                	if(busy )
                    {
                        return;
                    }                    
                    loading = false;
                    hideDialog();
                    goForward();
                    return;
                }
                if(command.getLabel().equals("Upgrade"))
                {   
                	// The app quits when there is no upgrade URL, or when platformRequest reports
                	// that the MIDlet must exit first.
                	boolean quit = true;
                    if(PageView.getUpgradeUrl() != null)
                    {
                    	quit = AppMidlet.appMIDlet.platformRequest(PageView.getUpgradeUrl());                    	
                    }                    	
                    if(quit)
                        AppMidlet.appMIDlet.quitApp();
                    return;
                }
                // Options opens the dialog only when no transition, dialog or page load is in
                // progress.
                if(command.getLabel().equals("Options"))
                {                	
                    if(transitioning)
                	{
                		return;
                	}
                	if(secondaryActive)
                    {
                        return;
                    }
                    if(busy)
	                {
	                    return;
	                }     
	                loading = false;
	                hideLoadingPanel();
                	showDialog();
                	return;
                }
                if(command.getLabel().equals("About"))
                {
                    hideDialog();
                    
                    // The text is Config.ABOUT_TEXT plus the version ("0.1" when the version is
                    // null), then a dot and the resetCounter result.
                    String s1 = Config.ABOUT_TEXT + (AppInfo.instance.version != null ? AppInfo.instance.version : "0.1");
                    showInfoAlert("Power View", s1 + "." + AppInfo.instance.resetCounter(), 0);
                    return;
                }
                if(command.getLabel().equals("Done"))
                {
                	// Done acts only when title is non-empty. With an empty title it falls through
                	// to the dialog and overlay checks below without looking at pendingMessage.
                	if(title != null && !title.equals(""))
                	{
                		if(message != null && !message.equals(""))
                		{
                			// The connection is opened and closed only to request the ping URL (message)
                			// before the title is handed to the platform.
                			HttpConnection connection = HttpHelper.openConnection(message, "application/x-pcs-mcd+xml,plain/text");
                			try
                			{
                				connection.getResponseCode();
                			}
                			finally
                			{
                				connection.close();
                			}
                		}
                		if(AppMidlet.appMIDlet.platformRequest(title))
                		{
                			AppMidlet.appMIDlet.quitApp();
                		}
                		return;
                	}
                } else
                if(pendingMessage != null && !pendingMessage.equals(""))
                {
                	hideAlertOverlay();
                	showPage(pendingMessage);	
                    return;
                }
                // The last fallbacks close the dialog first, then the alert overlay, one per
                // press.
                if(secondaryActive)
                {
                	hideDialog();
                    return;
                }
                if(overlayActive)
                {
                    hideAlertOverlay();
                    return;
                }
            } else
            if(Command.EXIT == i)
            {                
                AppMidlet.appMIDlet.quitApp();
            }
            return;
        }
        catch(Exception exception) { }        
    }


    /**
     * Turns the screen into its waiting state. Outside trial mode the timer switches to the wait
     * tick.
     */
    public void showLoadingPanel()
    {        
    	// In trial mode the timer interval chosen by openUrl or restartPlayback is kept.
    	if(false == trialMode)
    		forceTickInterval(Config.waitTickMs);
    	refreshDisplay();
    	
        FrameAnimation scrollable;
        // The named animation widget, when present, is reset so that its animation starts over
        // each time the panel appears.
        if(null != (scrollable = (FrameAnimation)Widget.findWidget("SPRINT")))
        {
            scrollable.reset();
        }
        // suspended sends keyPressed to its suspended branch and makes paintFrame draw
        // loadingPanel; onScreenChanged then dims the soft-key labels to match.
        suspended = true;
        
        onScreenChanged();
        
        requestRepaint(true);
    }

    /**
     * Forwards to the shared instance's keyPressed; the paused check is repeated there.
     */
    public void handleKey(int i)
    {
    	if(paused)
    	{
    		return;
    	}
        instance.keyPressed(i);
    }
    
    /**
     * Keys pass through the checks in priority order: pause, transition, no page, alert overlay,
     * dialog, trial mode, loading panel, busy or loading, and only then to the page.
     */
    public void keyPressed(int i)
    {
        if(paused)
        {
        	return;
        }
        
        if(transitioning)
        {
        	return;
        }
        
        System.gc();
        if(pageView == null)
        {
            return;
        }
        // The alert overlay takes every key. -8 also clears title and message, so a later Done
        // finds no title and does nothing.
        if(overlayActive && null != alertPanel)
        {
        	if(i == -8)
        	{
        		title = "";
    	        message = "";
    	        
    	        hideAlertOverlay();
        	}
        	else
        		alertPanel.canAccept(i);
            return;
        }
        // The dialog closes when it returns false for a key.
        if(secondaryActive && null != dialogPanel)
        {
            if(false == dialogPanel.canAccept(i))
            {
                secondaryActive = false;
                hideDialog();
            }
            return;
        }
        // In trial mode only -8 acts: it stops the player and posts the stop pair. If a page is
        // being parsed, trial mode and the loading panel stay.
        if(trialMode)
        {
            if(i == -8)
            {
                if(VideoPlayer.instance != null)
                {
                    VideoPlayer.instance.playing = false;
                    VideoPlayer.instance.setActive(false);
                    VideoPlayer.instance = null;
                }
                
                MessageRouter.post(0, new IntTag(0));
                MessageRouter.post(3, new DataRecord(2));
                
                if(busy)
                {
                    return;
                }
                loading = false;
                trialMode = false;
                hideLoadingPanel();
            }
            return;
        }
        // -8 on the loading panel gives up the request: requestedPage goes back to homePage, so
        // updateView drops a late response for the abandoned URL unless it matches pagePath.
        if(suspended)
        {
            if(i == -8)
            {
                if(busy)
                {
                    return;
                }
                loading = false;
                requestedPage = homePage;
                hideLoadingPanel();
            }
            return;
        }
        if(busy || loading)
        {
            return;
        }
        switch(i)
        {
        // -8 in game stops media. Otherwise it deletes from a non-empty text field, or acts as the
        // Back command.
        case -8: 
            if(inGame)
            {
                hideMenu();
                return;
            }            
            if(null != activeList && !activeList.text.equals(""))
            {              
            	activeList.deleteChar();         	
            }	
            else
            {                
            	if(backCommand != null)
                {                    
                    commandAction(backCommand, Display.getDisplay(AppMidlet.appMIDlet).getCurrent());
                }
            }
            break;

        // -7 runs rightCommand, except in game.
        case -7: 
            if(inGame || suspended)
            {
                return;
            }            
            if(rightCommand != null)
            {                
            	commandAction(rightCommand, Display.getDisplay(AppMidlet.appMIDlet).getCurrent());
            }
            break;

        // -6 runs leftCommand; in game it stops the media first and still runs the command.
        case -6: 
            if(inGame)
                hideMenu();
            if(leftCommand != null)
            {                
            	commandAction(leftCommand, Display.getDisplay(AppMidlet.appMIDlet).getCurrent());
            }
            break;
            
        // Key 8 goes to the page without setting pendingKey or lastKeyTime.
        case 8: 
            pageView.canAccept(i);
            break;

        default:
        	// Only the first key after a reset is timed. showMenu clears lastKeyTime.
        	if(0 >= lastKeyTime)
            {
            	BaseCanvas.pendingKey = i;
                lastKeyTime = System.currentTimeMillis();
            }            
            
            pageView.canAccept(i);
            break;
        }
        return;
    }
    
    
    /**
     * When the back entry kept its body, the page is swapped in memory; otherwise the back URL is
     * requested again with reloadOnBack set.
     */
    private void goBack()
    {
    	System.gc();
		if(null != pageView)
		{	
			// This early return also skips refreshDisplay and endTransition at the end of the
			// method.
			if(busy || loading)
			{
				return;
			}			
			Registry s;
			// BDID is the page body widget; without it, history does not move.
			if(null != (s = (Registry)Widget.findWidget("BDID")))
			{				
				if(history.backHasBody())
				{
					// Snapshot of the page being left, including its refresh interval and segment, to
					// swap into the history.
					ListEntry l = new ListEntry(pageView.getTitle(), pageView.pageUrl, s);
					l.refreshInterval = refreshInterval;
					l.refreshSegment = refreshSegment;
	                // Timer entries are expired and the body detached before history.goBack, so
	                // the snapshot leaves with its body and the restored body is the only one
	                // attached.
	                TimerManager.expireEntries();
	                pageView.detachBody();
	                
					// history.goBack takes the snapshot of the current page and returns the entry
					// to show.
					l = history.goBack(l);
					Registry s2 = l.body;
					
					pageView.attachBody(s2);
					
	                homePage = l.url;
	                requestedPage = homePage;
					pageView.pageUrl = homePage;
					pageView.setTitle(l.title);
					refreshSegment = l.refreshSegment;
					refreshInterval = l.refreshInterval;
					// countdown starts over at the restored refresh interval.
					countdown = refreshInterval;
	                
	                pageView.updateChildren();
	                
	                requestRepaint(true);
	                onScreenChanged();
				}                
				else
				{
					String backUrl = history.peekBackUrl();
					if(backUrl != "")
					{
						reloadOnBack = true;
						showPage(backUrl);
					}
				}
			}
		}
		// refreshDisplay and endTransition run even when no BDID widget was found or nothing
		// changed.
		refreshDisplay();
		endTransition();
		System.gc();
	}
    
    /**
     * Mirror of goBack using the forward side of history and reloadOnForward.
     */
    private void goForward()
    {
    	System.gc();
    	if(null != pageView)
		{	
			if(busy || loading)
			{
				return;
			}			
			Registry s;
			if(null != (s = (Registry)Widget.findWidget("BDID")))
			{				
				// Same swap as goBack: snapshot, expire timers, detach, swap, restore url, title
				// and refresh values.
				if(history.forwardHasBody())
				{
					ListEntry l = new ListEntry(pageView.getTitle(), pageView.pageUrl, s);
					l.refreshInterval = refreshInterval;
					l.refreshSegment = refreshSegment;
	                TimerManager.expireEntries();
	                pageView.detachBody();
	                
					l = history.goForward(l);
					Registry s2 = l.body;
					
					pageView.attachBody(s2);
					
					homePage = l.url;
	                requestedPage = homePage;
					pageView.pageUrl = homePage;
					pageView.setTitle(l.title);
					refreshSegment = l.refreshSegment;
					refreshInterval = l.refreshInterval;
					countdown = refreshInterval;
	                
	                pageView.updateChildren();
	                
	                requestRepaint(true);
	                onScreenChanged();
				}                
				else
				{
					String forwardUrl = history.peekForwardUrl();
					if(forwardUrl != "")
					{
						reloadOnForward = true;
						showPage(forwardUrl);
					}
				}
			}
		}
    	refreshDisplay();
    	endTransition();
		System.gc();
    }
    
    
    /**
     * Each soft-key widget is restyled in its own try, so a failure on one does not stop the
     * others. FNTNM names are the short names resolved by fontFor.
     */
    public void onScreenChanged()
    {
        ScrollableItem item;
        try
        {
        	if(null != pageView)
	        {
	            if((item = (ScrollableItem)Widget.findWidget("SLIDTX")) != null)
	            {
	                item.resetFonts();
	                // The left label uses MEDW (boldWhiteFont) away from the home page when no
	                // loading panel is up, and BOLDG (boldGrayFont) otherwise.
	                if(!homePage.equals(homeUrl) && !suspended)
	                {
	                	item.handleCommand("FNTNM","MEDW");	                	
	                    item.markDirty(false);
	                    
	                } else
	                {
	                	item.handleCommand("FNTNM","BOLDG");        	
	                    item.markDirty(false);
	                }
	                // softKeysInUse makes the next paintFrame repaint the soft-key widgets through
	                // paintSlides.
	                softKeysInUse = true;
	            }
	        }
        }
        catch(Exception exception) { }
        try
        {
        	if(null != pageView)
	        {
        		if((item = (ScrollableItem)Widget.findWidget("SRIDTX")) != null)
	            {
	                item.resetFonts();
	                // The right label is bright unless in game or on the loading panel.
	                if(!inGame && !suspended)
	                {
	                	item.handleCommand("FNTNM","MEDW");	                	
	                    item.markDirty(false);
	                    
	                } else
	                {
	                	item.handleCommand("FNTNM","BOLDG");        	
	                    item.markDirty(false);
	                }
	                softKeysInUse = true;
	            }
	        }
        }
        catch(Exception exception) { }
        try
        {
        	// OP1 lives in the dialog, so it is restyled only while a dialog exists.
        	if(null != dialogPanel)
	        {
	            if((item = (ScrollableItem)Widget.findWidget("OP1")) != null)
	            {
	                item.resetFonts();
	                // When forward history exists, OP1 gets BLACK and then WHITE, so WHITE is the
	                // font that stays.
	                if(history.canGoForward())
	                {	
	                	item.handleCommand("FNTNM","BLACK");	                	
	                	item.handleCommand("FNTNM","WHITE");
	                	item.handleCommand("F","T");	                	
	                    item.markDirty(false);
	                	
	                } else
	                {
	                	// With no forward history, OP1 is drawn dark gray and made inactive.
	                	item.handleCommand("FNTNM","DARKGY");
	                	item.handleCommand("FNTNM","DARKGY");
	                	item.setActive(false);
	                	item.handleCommand("F","F");
	                	item.markDirty(false);
	                }
	            }
	        }
        }
        catch(Exception exception) { }
    }



	/**
	 * Builds the page from a tagged response. Tags are handled in the order they arrive, and the
	 * mode flags set by PDS, PAS and PLS decide which panel later PGD and PID tags go to.
	 */
	private void parseResponse(StringSlice payload, int payloadLength, int index)
    {
		boolean smsAlert = false;
		System.gc();
		// The parse works on a copy, so reading tags does not move the caller's slice.
		StringSlice response = payload.copy();
        try
        {        	        	
	        boolean stepwise = false;
	        boolean isOverlay = false;
	        boolean isModal = false;
	        boolean isInactive = false;
	        
	        // This return is inside the try, so the finally still clears busy and submitting and,
	        // after the first page, hides the loading panel.
	        if(false == loading && false == busy && false == submitting && false == firstPaint)
        	{
            	return;
	        }	        
	        // busy blocks Back, Forward, Options and page keys until the finally clears it.
	        busy = true;
    		loading = false;
	        
	        // The page now counts as loaded, so homePage takes the requested URL; a later HOME tag
	        // can still replace it.
	        homePage = requestedPage;
	        
	        // The snapshot is taken before any tag replaces pageView, so the history records the
	        // page being left.
	        ListEntry info = null;
	        // The snapshot is only filed in history when a PBS tag arrives and the request was not
	        // a submission.
	        if(null != pageView)
	        {
	        	Registry registry;
	            if((registry = (Registry)Widget.findWidget("BDID")) != null)
	            {
	                info = new ListEntry(pageView.getTitle(), pageView.pageUrl, registry);
	            	info.refreshInterval = refreshInterval;
	            	info.refreshSegment = refreshSegment;
	            	refreshSegment = 0;
	            }
	        }
	        
	        // the response is a tagged block whose outer tag is "P"
	        String s2 = TagParser.readTag(response);
	        if(!s2.equals("P"))
	        {
	            return;
	        }	        
	        // From here on response holds only the contents of the P block, and each loop pass
	        // reads one tag and its block.
	        response.assign(TagParser.extractBlock(response, s2));
	        while(null != (s2 = TagParser.readTag(response))) 
	        {
	        	StringSlice s3 = TagParser.extractBlock(response, s2);
        	
	            if(s2.equals("SST"))
	            {
	                // A non-numeric SST or SRT makes parseInt throw; the catch below then ends the
	                // parse and the remaining tags are skipped.
	                refreshSegment = Integer.parseInt(s3.asString());
	            } else if(s2.equals("SRT"))
	            {
	            	// SRT is read as seconds: "5" sets refreshInterval and countdown to 5000.
	            	refreshInterval = Integer.parseInt(s3.asString()) * 1000;
	                countdown = refreshInterval;	                	                
	            } else if(s2.equals("RESET"))
	            {
	            	// RESET drops all panels and pageView, so a later PBS in the same response
	            	// does nothing unless a PHS tag rebuilds the page first.
	            	if(null != pageView)
		            {
	            		PageView.clearCaches();
		            }
	            	TimerManager.clearAll();
	                alertPanel = null;
	                dialogPanel = null;
	                loadingPanel = null;
	                pageView = null;
	            } else if(s2.equals("HOME"))
	            {
	            	homePage = s3.asString();
	            } else if(s2.equals("PTX"))
	            {
		            ServerConfig.currentPage = s3.asString();
	            } else if(s2.equals("PHVAL"))
	            {
		            // Status 2 or 3 raises the SMS alert after parsing; the two statuses choose
		            // its text.
		            ServerConfig.phoneNumberStatus = Integer.parseInt(s3.asString());
		            if(ServerConfig.phoneNumberStatus == 2 || ServerConfig.phoneNumberStatus == 3)
		            {
		            	smsAlert = true;
		            }
	            } else if(s2.equals("KEYP"))
	            {
	            	((PowerViewScreen)instance).keyPending = true;
	            	((PowerViewScreen)instance).pendingKey = s3.asString();
	            } else if(s2.equals("PHS"))
	            {
	            	// PHS builds a new full-screen PageView for homePage and clears the panel mode
	            	// flags, so later PGD and PID tags go to the page.
	            	isInactive = isModal = isOverlay = false;
	                pageView = new PageView(homePage);
	                pageView.text = "PAGEWIDGET";
	                pageView.setSize(screenWidth, screenHeight);
	                pageView.applyToSelf(s3);

	            } else if(s2.equals("PBS"))
	            {	                
	            	if(null != pageView)
		            {
	            		isInactive = isModal = isOverlay = false;
			            // A form submission replaces the page body without touching history.
			            // Otherwise a pending reload flag moves history in its direction and
			            // empties the entry it lands on, and with no flag the old page is recorded
			            // as a visit.
			            if(null != info && false == submitting)
		                {
		                	TimerManager.expireEntries();
		                	if(reloadOnBack)
		                	{	         
		                		reloadOnBack = false;     
		                		history.goBack(info).clearBody();
		                	}
		                	else if(reloadOnForward)
		                	{
		                		reloadOnForward = false;
		                		history.goForward(info).clearBody();
		                	}
		                	else
		                	{
		                		history.visit(info);
		                	}
		                	
		                	// urlParams is cleared only when history was updated.
		                	urlParams = "";
		                }
			            // The old body is detached before the new one is applied, and pageUrl is
			            // then set to homePage.
			            pageView.detachBody();
			            pageView.applyToCurrentScreen(s3);
	                    stepwise = true;
	                    
	                    pageView.pageUrl = homePage;
	                }	                
	            } else if(s2.equals("PDS"))
	            {
	            	// PDS builds the options dialog and makes later PGD and PID tags go to it.
	            	dialogPanel = new PanelGroup(homePage);
	                dialogPanel.text = "DIALOGWIDGET";
	                dialogPanel.setSize(screenWidth, screenHeight);
	                dialogPanel.attach(s3);
	                isModal = true;
	                isOverlay = false;
	                isInactive = false;
	                dialogPanel.pageUrl = homePage;

	            } else if(s2.equals("PAS"))
	            {
		            // PAS builds the alert panel in the same way and routes later tags to it.
		            alertPanel = new PanelGroup(homePage);
	                alertPanel.text = "DIALOGWIDGET";
	                alertPanel.setSize(screenWidth, screenHeight);
	                alertPanel.attach(s3);
	                isOverlay = true;
	                isModal = false;
	                isInactive = false;
	                alertPanel.pageUrl = homePage;
	            } else if(s2.equals("PLS"))
	            {
		            // PLS builds the loading panel; isInactive is its routing flag.
		            loadingPanel = new PanelGroup(homePage);
	                loadingPanel.text = "DIALOGWIDGET";
	                loadingPanel.setSize(screenWidth, screenHeight);
	                loadingPanel.attach(s3);
	                isInactive = true;
	                isOverlay = false;
	                isModal = false;
	                loadingPanel.pageUrl = homePage;
	            } else if(s2.equals("PGD"))
	            {
	                // PGD goes to the alert, loading or dialog panel in that order of flags, as
	                // long as that panel exists, and to the page otherwise.
	                if(isOverlay && null != alertPanel)
	                {
	                    alertPanel.applyItemData(s3);
	                } else
	                if(isInactive && null != loadingPanel)
	                {
	                    loadingPanel.applyItemData(s3);
	                } else
	                if(isModal && null != dialogPanel)
	                {
	                    dialogPanel.applyItemData(s3);
	                } else
	                if(null != pageView)
	                {
	                    pageView.applyItemData(s3);
	                }
	            } else if(s2.equals("PID"))
	            {
	                // PID follows the same routing and also gets the payload length and buffer
	                // index for reading image data.
	                if(isOverlay && null != alertPanel)
	                {
	                    alertPanel.loadItemImages(s3, payloadLength, index);
	                } else
	                if(isInactive && null != loadingPanel)
	                {
	                    loadingPanel.loadItemImages(s3, payloadLength, index);
	                } else
	                if(isModal && null != dialogPanel)
	                {
	                    dialogPanel.loadItemImages(s3, payloadLength, index);
	                } else
	                if(null != pageView)
	                {
	                    pageView.loadItemImages(s3, payloadLength, index);
	                }
	            }
	        }
	        // The screen is updated only when a PBS tag was applied; the first such update clears
	        // firstPaint.
	        if(stepwise)
	        {
	        	if(firstPaint) 
		        {
	        		if(null != pageView)
		            {
	        			pageView.updateScreen();
		                firstPaint = false;
		            }		            
		        }
		        else
		        {
		        	if(null != pageView)
		            {
	        			pageView.updateScreen();
		            }
		        }
	        }
        } catch(Exception exception) 
        {
        	System.out.println("Exception: " + exception.toString());
        }
        finally
        {
    		// Until the first page paints, firstPaint keeps the loading panel up; after that every
    		// parse ends by hiding it and restyling the soft keys.
    		if(false == firstPaint) 
	        {
	            hideLoadingPanel();	            
	            onScreenChanged();
	        }
            submitting = false;
            busy = false;
        }
        
        System.gc();
        
        // A pending baseUrl is loaded before any SMS alert, and only one of the two runs per
        // response.
        if(null != baseUrl && baseUrl.length() > 0)
        {
        	clearScreen = true;
        	showPage(baseUrl);
        	baseUrl = null;
        }
        else if(smsAlert)
        {
        	// clearScreen is set before the alert is shown; a status other than 2 or 3 never
        	// reaches here.
        	clearScreen = true;
        	String s2, s3;
        	if(ServerConfig.phoneNumberStatus == 2)
        	{
        		s2 = "SMS Phone Number";
    	        s3 = "The phone number you entered to recieve SMS messages was invalid.  Please visit our Alerts page and re-enter your phone number.";
    	        showInfoAlert(s2, s3, 0);
        	}
        	else if(ServerConfig.phoneNumberStatus == 3)
        	{
        		s2 = "SMS Phone Number";
    	        s3 = "The SMS message sent to verify your phone number has not been returned.  Please check your SMS messages and verify your phone number.";
    	        showInfoAlert(s2, s3, 0);
        	}
        } 
        // The pending key is typed last, after the page and any redirect request are in place.
        if(((PowerViewScreen)instance).keyPending)
        {
        	PowerViewScreen t = (PowerViewScreen)instance;
        	t.keyPending = false;
        	instance.typeText(t.pendingKey);
        }
    }


    /**
     * For a screen height of 320, splitY is 272: the splash is centred at y 136 on a black area,
     * and the footer's top edge sits at y 272, leaving 48 pixels for it.
     */
    public void paintInitial(Graphics g)
    {
    	if(true == splashPending)
        {	        
	        splashPending = false;
	        if(null != PVMidlet.imgSplash && null != PVMidlet.imgSplashFoot)
	    	{
	        	int splitY = screenHeight - 48;
	        	
	        	g.setColor(0);
	        	g.fillRect(0, 0, screenWidth, splitY);
	        	g.drawImage(PVMidlet.imgSplash, screenWidth / 2, splitY / 2, Graphics.HCENTER | Graphics.VCENTER);
	        	g.drawImage(PVMidlet.imgSplashFoot, screenWidth / 2, splitY, Graphics.TOP | Graphics.HCENTER);
	    	}
	    	else
	        {
		        g.setColor(0);
			    g.fillRect(0, 0, screenWidth, screenHeight);
	        }
	        // The splash images are dropped whether or not they were drawn, so the splash can
	        // never be drawn again.
	        PVMidlet.imgSplash = null;
	        PVMidlet.imgSplashFoot = null;
        }
    }

	/**
	 * Outside game mode, panels and the page are drawn into offscreenBuffer and copied to the
	 * screen. In game mode the player and any overlay draw straight onto g.
	 */
	public void paintFrame(Graphics g)
    {
    	Graphics g2 = offscreenBuffer.getGraphics();
        boolean image = true;

        // paintSlides draws the soft keys, on the buffer or, in game, on the screen, before the
        // panels.
        if(softKeysInUse)
        {
            paintSlides(g, g2);
        }
        if(!inGame)
        {
            // Only one layer is painted: the alert beats the loading panel, which beats the
            // dialog, which beats the page.
            if(overlayActive && null != alertPanel)
            {
            	// On the first frame with a panel the current buffer is copied into cachedImage.
            	// On later frames that copy is drawn back first, so the panel is painted over a
            	// fixed background.
            	if(null == cachedImage)
                {
            		cachedImage = Image.createImage(screenWidth, screenHeight);
            		Graphics cacheGraphics = cachedImage.getGraphics();
            		cacheGraphics.drawImage(offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            	else
            	{
            		g2.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            	}
            	
                alertPanel.paint(g2, true);
            }            
            else if(suspended && null != loadingPanel)
            {
            	if(null == cachedImage)
                {
            		cachedImage = Image.createImage(screenWidth, screenHeight);
            		Graphics cacheGraphics = cachedImage.getGraphics();
            		cacheGraphics.drawImage(offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            	else
            	{
            		g2.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            	}
                loadingPanel.paint(g2, true);
            } else
            if(secondaryActive && null != dialogPanel)
            {
            	if(null == cachedImage)
                {
            		cachedImage = Image.createImage(screenWidth, screenHeight);
            		Graphics cacheGraphics = cachedImage.getGraphics();
            		cacheGraphics.drawImage(offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            	else
            	{
            		g2.drawImage(cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            	}
                dialogPanel.paint(g2, fullRepaint);
            } else
            if(null != pageView)
            {
                // Only the page can return false and so skip copying the buffer to the screen; the
                // panels always lead to a copy.
                image = pageView.paint(g2, fullRepaint);
            }
            if(image)
            {
                g.drawImage(offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } else
        {
            // In game the alert overlay wins over the loading panel; the dialog is not drawn.
            if(null != VideoPlayer.instance)
                VideoPlayer.instance.paintSelf(g);
            if(overlayActive && null != alertPanel)
            	alertPanel.paintSelf(g);
            else            
                if(suspended && null != loadingPanel)
                	loadingPanel.paintSelf(g);
        }
        	        
        // Queued frames are handled only when a player is set and a placeholder exists, which
        // openUrl prepares through awaitingFirstImage.
        if(placeholderImage != null && VideoPlayer.instance != null)
        {
            paintLoadedImage(g);
        }
    }
    

		
    /**
     * In game, g2 is replaced by the screen graphics, so the soft keys bypass the buffer.
     */
    private static void paintSlides(Graphics g, Graphics g2)
    {
        try
        {
            if(inGame)
            {
                g2 = g;
            }
            if(null != pageView)
            {
	            // SLID and SRID are painted without a null check; if one is missing, the exception
	            // is caught and softKeysInUse stays true, so the next frame tries again.
	            Widget.findWidget("SLID").paintSelf(g2);
	            Widget.findWidget("SRID").paintSelf(g2);
	            if(null != (ScrollableItem)Widget.findWidget("SLIDTX"))
	            {
	            	Widget.findWidget("SLIDTX").paintSelf(g2);
	            }
	            if(null != (ScrollableItem)Widget.findWidget("SRIDTX"))
	            {
	            	Widget.findWidget("SRIDTX").paintSelf(g2);
	            }
            }         
            
            // Cleared only after a full paint, so the soft keys are redrawn only when
            // onScreenChanged asks again.
            softKeysInUse = false;
        }
        catch(Exception exception) { }
    }

    /**
     * Chooses and draws the current frame by comparing queued timestamps with the media clock,
     * timeoutMillis + (now - timerBase), and then schedules the next tick.
     */
    private static void paintLoadedImage(Graphics g)
    {    	    	
    	// maxWait caps the next tick at 1500 ms.
    	long maxWait = 1500L;
    	long now = System.currentTimeMillis();
    	
    	try
        {
        	long loadTime;
        	// skip queued frames until one matches the current slot and is not yet due
        	while(!awaitingFirstImage && !imageReady && timerBase > 0L && (loadTime = ValueQueue.peekLong()) < timeoutMillis + (now - timerBase) + Config.frameLeadMs)
            {
        		// Each pass pops one frame, its timestamp and its slot int; emptyImage keeps the
        		// most recent frame popped.
        		emptyImage = ValueQueue.popImage(ServerConfig.maxQueuedFrames);                
                ValueQueue.popLong(ServerConfig.maxQueuedFrames);
                imageCacheSlot = ValueQueue.popInt(ServerConfig.maxQueuedFrames);

                // With clock 1500 and a next stamp of 1400, a matching frame is skipped for the
                // next one; a next stamp of 1600 accepts it.
                if(imageCacheSlot == timeoutCode)
                {
                	loadTime = ValueQueue.peekLong();
                    if(loadTime < timeoutMillis + (now - timerBase))
                    {
                        imageFailures++;
                        continue;
                    }
                    imagesLoaded++;
                    break;
                }
                imageFailures++;
            }            
                        
            // Whatever frame was popped last is shown, even when the loop ended on frames that did
            // not match.
            if(emptyImage != null)
            {
                imageReady = true;
                placeholderImage = emptyImage;                
            }
        }
        catch(Exception exception)
        {
            // Any failure, such as reading an empty queue, leaves no placeholder, so nothing is
            // drawn until a new frame arrives.
            placeholderImage = null;
        }
        emptyImage = null;

        // The first frame drawn takes down the loading panel and any alert overlay.
        if(suspended)
        {
            hideLoadingPanel();
        }
        if(overlayActive)
        {
            hideAlertOverlay();
        }        
        
        // frameCount counts every frame actually drawn.
        if(placeholderImage != null && imageReady)
        {
            g.drawImage(placeholderImage, getScreenWidth() / 2, getScreenHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            frameCount++;
        }
        
        // The wait is the next stamp minus the clock, capped at 1500. For example, 3000 ms ahead
        // gives 1500, and 400 ms ahead gives 400, less Config.frameLeadMs when the wait exceeds it.
        long sysimer = ValueQueue.peekLong() - (timeoutMillis + (now - timerBase));
        
        long timer = maxWait < sysimer ? maxWait : sysimer;
        
        if(timer > Config.frameLeadMs)
        {
        	timer -= Config.frameLeadMs;
        }
        
        // A negative wait means the next frame is already late, so the timer is set to 1 ms.
        if(timer < 0L)
        {
        	timer = 1L;
        }
        TimerManager.setCurrent((int) timer);
        // In game, clearing imageReady lets the next call pull a new frame from the queue.
        if(inGame)
        {
            imageReady = false;
        }
    }    


    /**
     * Only the form-factor event is handled; events with any other id are ignored.
     */
    public void systemEvent(String id, String s)
    {
        if("sprint.device.formfactor".equals(id))
        {
            boolean flag = false;
            Display display = Display.getDisplay(getMidlet());
            // CLOSED shows the splash canvas created in the constructor and sets
            // displayingTransition.
            if("CLOSED".equals(s))
            {
                display.setCurrent(primaryCanvas);
                flag = true;
            } else
            {
                // Values other than CLOSED and OPEN return before displayingTransition is touched.
                if(!"OPEN".equals(s))
                    return;
                display.setCurrent(instance);
            }
            // OPEN shows the shared canvas and clears displayingTransition.
            displayingTransition = flag;
        }
    }

    /**
     * Public and static; setSeekTime stores it, openUrl sends it with the next request and resets
     * it to 0.
     */
    public static long seekTime = 0L;
    private static long getSeekTime()
    {
    	return seekTime;
    }
    public static void setSeekTime(long l)
    {
    	seekTime = l;
    }
    private static void resetSeekTime()
    {
    	seekTime = 0L;
    }
}
