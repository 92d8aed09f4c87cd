/*
 * Abstract full-screen canvas whose static state and methods run the app's screen loop.
 * TimerManager drives onTimer, which calls the subclass hooks updateModel and updateView, repaints
 * when flagged, counts down to periodic refresh requests and repeats held keys. Navigation and
 * refresh build URLs with buildUrl and post kind 5 DataRecords to MessageRouter target 3. The
 * alert overlay, dialog and loading panels are raised and dropped by flipping flags that pause or
 * resume TimerManager and request repaints, and countdownRefresh waits while any of them is up.
 * paint hands off to paintInitial or paintFrame, then finishFrame clears the dirty flags; the
 * constructor must run first because it sets instance, which the static methods call through.
 */
package unnamed;

import com.lanbedex.gui.AppMidlet;
import com.sprintpcs.lcdui.ExternalCanvas;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A single instance drives everything through statics. Keys go to the overlay first, then the
 * dialog panel, then the page view.
 */
public abstract class BaseCanvas extends ExternalCanvas implements CommandListener {
	
	/**
	 * Set by the constructor; repaintIfNeeded, showDialog, hideLoadingPanel and others call
	 * through it, so they need a constructed canvas.
	 */
	public static BaseCanvas instance;
	public static TimerManager screenManager;
	public static PageView pageView;
	/**
	 * May be null: the alert methods then fall back to a system Alert, and keyReleased and onTimer
	 * route keys to a panel only when it is non-null.
	 */
	public static PanelGroup alertPanel;
	public static PanelGroup dialogPanel;
	public static PanelGroup loadingPanel;
	public static Canvas primaryCanvas;
	public static Canvas secondaryCanvas;
	public static Image placeholderImage = null;
	public static Image emptyImage = null;
	public static Image cachedImage;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Milliseconds per timer tick. countdownRefresh subtracts it from countdown once per tick.
	 */
	public static int tickInterval = 80;
	/**
	 * Milliseconds left before the next refresh request. Setting it to 0 sends one on the next
	 * tick where no panel, load or submit is in progress.
	 */
	public static int countdown = 30000;
	/**
	 * An alert is shown only when alertLevel is at least the level passed in. The constructor sets
	 * 0, so only level 0 or lower alerts appear.
	 */
	public static int alertLevel = 1;
	public static int frameCount = 0;
	public static int pendingKey = 0;
	/**
	 * A nonzero value marks pendingKey as held for onTimer's repeat logic. keyReleased sets both
	 * back to zero.
	 */
	public static long lastKeyTime = 0;
	/**
	 * Guards against overlapping repaint requests. repaintIfNeeded returns while paint is running.
	 */
	public static boolean painting = false;
	public static boolean inputPending = false;
	/**
	 * onTimer updates, repaints and refreshes only while this is false.
	 */
	public static boolean idle = true;
	public static boolean inGame = false;
	public static boolean trialMode = false;
	public static boolean overlayActive;
	public static boolean secondaryActive;
	/**
	 * While set, setTickInterval ignores every call, and repaintIfNeeded repaints on each tick.
	 * hideLoadingPanel clears it.
	 */
	public static boolean suspended;
	public static boolean busy = false;
	public static boolean loading = false;
	public static boolean submitting = false;
	public static boolean paused = false;
	public static boolean repaintNeeded;
	public static boolean fullRepaint;
	/**
	 * While true, paint calls only paintInitial and leaves the flag set, so paintFrame is reached
	 * only after it becomes false.
	 */
	public static boolean firstPaint;
	public static boolean wasShown = false;
	public static boolean displayingTransition = false;
	public static boolean drawSecondary = false;
	/**
	 * paint fills the screen black once and clears the flag, then goes on to draw the frame in the
	 * same call.
	 */
	public static boolean clearScreen;
	public static boolean destroyed;
	public static BitmapFont whiteFont;
	public static BitmapFont grayFont;
	public static BitmapFont darkGrayFont;
	public static BitmapFont yellowFont;
	public static BitmapFont blackFont;
	public static BitmapFont boldBlackFont;
	public static BitmapFont boldGrayFont;
	public static BitmapFont boldWhiteFont;
	public static BitmapFont boldYellowFont;
	public static BitmapFont smallWhiteFont;
	public static BitmapFont largeWhiteFont;
	public static BitmapFont errorScreen;
	public static BitmapFont profileScreen;
	/**
	 * Screen-sized image made once in the constructor, using the size read at that moment.
	 */
	public Image offscreenBuffer;
	/**
	 * Copied into the deleted field of every page and refresh request.
	 */
	public static boolean forceReload = false;
	public static String baseUrl;
	/**
	 * Appended after the s parameter in every non-file URL that buildUrl produces.
	 */
	public static String urlParams = "";
	public static String title = "";
	public static String message = "";
	public static String requestedPage = "";
	/**
	 * Navigating to this page triggers a refresh instead of a load, and countdownRefresh always
	 * requests this page.
	 */
	public static String homePage = "";
	public static String pendingMessage = "";
	public static Command backCommand;
	public static Command optionsCommand;
	public static Command deleteCommand;
	/**
	 * -1 means no timeout is set; startTimeout fills this, timerBase and timeoutCode together.
	 */
	public static long timeoutMillis = -1;
	public static long timerBase = 0;
	public static int timeoutCode = 0;
	public static int refreshInterval = 30000;
	/**
	 * The s value sent by periodic refreshes. At 0 no refresh is sent.
	 */
	public static int refreshSegment = 0;
	/**
	 * Soft key slots used in full-screen mode instead of native commands; left is filled first.
	 */
	public static Command leftCommand = null;
	public static Command rightCommand = null;
	public static boolean softKeysInUse = false;
	public static String errorLog = "";

	public BaseCanvas(String strUrl) {
		// The same ServerConfig.isPlaying flag makes addSoftKey and removeSoftKey use the emulated
		// slots.
		if (ServerConfig.isPlaying) {
			setFullScreenMode(true);
		}
		instance = this;
		// resetState sets tickInterval back to 80, so the heartbeat value is applied after it.
		resetState();
		instance.tickInterval = Config.heartBeatMs;

		if (AppMidlet.appMIDlet != null) {
			AppMidlet.appMIDlet.checkPermission("javax.microedition.io.Connector.http");
		}

		// Read after setFullScreenMode, so the size matches the chosen mode.
		screenWidth = instance.getWidth();
		screenHeight = instance.getHeight();
		instance.repaint();
		repaintNeeded = true;
		fullRepaint = true;
		alertLevel = 0;
		firstPaint = true;
		// A null URL is stored as an empty string.
		baseUrl = strUrl != null ? strUrl : "";
		offscreenBuffer = Image.createImage(screenWidth, screenHeight);
		
		ValueQueue.init();

		backCommand = new Command("Back", Command.SCREEN, 1);
		optionsCommand = new Command("Options", Command.SCREEN, 1);
		deleteCommand = new Command("Delete", Command.SCREEN, 1);
		new Command("Close", Command.SCREEN, 1);
	}

	/**
	 * Returns timing, key, panel and repaint flags to their defaults. It leaves alertLevel, URLs,
	 * homePage, forceReload, soft key slots and drawSecondary unchanged.
	 */
	public static void resetState() {
		destroyed = false;
		tickInterval = 80;
		countdown = 30000;
		frameCount = 0;
		pendingKey = 0;
		lastKeyTime = 0;
		painting = false;
		inputPending = false;
		idle = true;
		inGame = false;
		trialMode = false;
		busy = false;
		loading = false;
		submitting = false;
		paused = false;
		wasShown = false;
		displayingTransition = false;

		secondaryActive = false;
		overlayActive = false;
		suspended = false;
		repaintNeeded = false;
		fullRepaint = false;
		firstPaint = false;
		clearScreen = false;
		timeoutMillis = -1;
		timerBase = 0;
		timeoutCode = 0;
		refreshInterval = 30000;
		refreshSegment = 0;
	}

	public final void pauseScreen() {
		paused = true;
		// Only in game or trial mode are the video and all four panels hidden before the timer
		// stops.
		if (inGame || trialMode) {
			if (VideoPlayer.instance != null) {
				VideoPlayer.instance.hideVideo();
			}
			hideMenu();
			hideLoadingPanel();
			hideAlertOverlay();
			hideDialog();
		}

		ValueQueue.clearAll();

		try {
			// Outside game or trial mode hideLoadingPanel is not called, so a still-set suspended
			// flag makes this call do nothing. Exceptions here are logged, not thrown.
			setTickInterval(Config.heartBeatMs);
			TimerManager.stop();
		} catch (Exception e) {
			appendLog(e.toString());
			appendLog("Is this exception thrown?");
		}
	}

	public abstract BitmapFont fontFor(String name);

	// Newest entries come first
	public static void appendLog(String str) {
		// Example: appendLog("a") followed by appendLog("b") leaves "b\na\n".
		errorLog = new StringBuffer().append(str).append("\n").append(errorLog).toString();
	}

	public abstract int keyActionFor(int keyCode);

	public abstract int keyRepeatFor(int key);

	public abstract void openLink(String str, String str2, VideoPlayer player);

	public abstract void openForm(String str, String str2, VideoPlayer player);

	public abstract void showMenu();

	public abstract void hideMenu();

	public static void onTimer() {
		if (destroyed) {
			return;
		}
		// Widget changes seen since the last frame are folded into the repaint flag on every tick,
		// even while idle.
		repaintNeeded |= Widget.anyChanged;
		frameCount++;
		if (!idle) {
			instance.updateModel();
			// Checked again after updateModel, so a model update that sets destroyed stops the
			// tick before the view is touched.
			if (destroyed) {
				return;
			}
			instance.updateView();
			repaintIfNeeded();
			countdownRefresh();
			// A key held longer than 750 ms repeats
			if (0 < lastKeyTime) {
				long currentTime = System.currentTimeMillis();
				if (750 < currentTime - lastKeyTime) {
					inputPending = true;
					// Moving the mark back 250 ms means the next repeat fires after about 500 more
					// ms, not 750. The first repeat comes after more than 750 ms held.
					lastKeyTime = currentTime - 250;
					instance.handleKey(pendingKey);
					// While an overlay or dialog panel is up, the repeat reaches only
					// handleKey, not the page view.
					if (overlayActive && null != alertPanel) {
						return;
					}
					if (secondaryActive && null != dialogPanel) {
						return;
					}
					// Exceptions from the page view, including a null pageView, are dropped so the
					// tick still completes.
					try {
						pageView.onKeyRelease(pendingKey);
					} catch (Exception unused) {
					}
				}
			}
		}
	}

	public static void setTickInterval(int i) {
		if (suspended) {
			return;
		}
		// Stored and passed to TimerManager only when not suspended.
		tickInterval = i;
		TimerManager.setInterval(i);
	}

	public static void resetScreen() {
		// Restarts the timer, clears paused and asks for a full repaint.
		TimerManager.restart();
		paused = false;
		requestRepaint(true);
	}

	public static void refreshDisplay() {
		// Only pauses TimerManager. showDialog and the overlay methods call it, and endTransition
		// resumes it.
		TimerManager.pause();
	}

	public static void endTransition() {
		TimerManager.resume();
	}

	public static void requestRepaint(boolean full) {
		repaintNeeded = true;
		if (full) {
			fullRepaint = true;
		}
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public abstract void updateModel();

	public abstract void updateView();

	public static void repaintIfNeeded() {
		if (painting) {
			return;
		}
		AppInfo appinfo = AppInfo.instance;

		// When resetCounter returns 115 and in-game video is showing, the repaint is skipped
		// unless a repaint is flagged.
		int uniqueValue = appinfo.resetCounter();
		if (uniqueValue == 115) {
			if (inGame && VideoPlayer.instance != null && VideoPlayer.instance.hasVideo) {
				if (!repaintNeeded && !fullRepaint) {
					return;
				}
			}
		}

		// Repaints whenever a VideoPlayer exists, even with no repaint flagged, and also while
		// suspended.
		if (VideoPlayer.instance != null || repaintNeeded || suspended) {

			// During a transition primaryCanvas is repainted; otherwise secondaryCanvas when
			// drawSecondary is set, else this canvas.
			Canvas canvas = displayingTransition ? primaryCanvas : (drawSecondary ? secondaryCanvas : instance);

			canvas.repaint();
		}
	}

	public static void showPage(String str) {
		navigate(str, null);
	}

	public static void navigate(String str, String str2) {
		navigateTo(str, str2, (String) null);
	}

	public static void navigateTo(String page, String formData, String cacheKey) {
		// Platform URLs are handed to the device; the app quits if asked to
		if (page.startsWith("ams:") || page.startsWith("midlet:")) {
			try {
				// platformRequest returns true when the MIDlet must exit before the device can
				// handle the URL, so the app quits in that case. Failures are ignored.
				if (openPlatformUrl(page)) {
					quitGame();
				}
			} catch (Exception unused) {

			} catch (Throwable unused2) {
			}
		} else if (!busy && !loading) {
			if (secondaryActive) {
				secondaryActive = false;
				hideDialog();
			}
			// The home page is not reloaded; zeroing countdown makes countdownRefresh request it
			// at the next eligible tick, if refreshSegment is above 0.
			if (page.equals(homePage)) {
				try {
					if (pageView.isNextEnabled()) {
						pageView.checkNextButton();
					}
				} catch (Exception unused3) {
				}
				countdown = 0;
			} else {
				// Set before posting, so any further navigateTo call is ignored until loading is
				// cleared.
				loading = true;
				instance.showLoadingPanel();
				requestedPage = page;
				DataRecord record = new DataRecord(5);
				// New pages are always requested with segment 0.
				record.title = buildUrl(requestedPage, 0);
				if (formData != null) {
					record.text = formData;
				}
				if (cacheKey != null) {
					record.detail = cacheKey;
				}
				record.deleted = forceReload;
				// Kind 5 request to the data queue. The deleted field carries forceReload.
				MessageRouter.post(3, record);
			}
		}
	}

	public static String buildUrl(String base, int segment) {
		String result = "";
		if (base.startsWith("file:///")) {
			result = base;
		} else {
			int qmark = base.indexOf("?");
			if (qmark > 0) {
				if (0 < base.indexOf("?", qmark + 1)) {
					System.out.println(new StringBuffer().append("Too many ? chars in url: ").append(base).toString());
					return result;
				} else if (base.length() == qmark + 1) {
					result = new StringBuffer().append(base).append("s=").append(segment).append(urlParams).toString();
				} else {
					result = new StringBuffer().append(base).append("&s=").append(segment).append(urlParams).toString();
				}
			} else {
				result = new StringBuffer().append(base).append("?s=").append(segment).append(urlParams).toString();
			}
		}
		return result;
	}

	public static String buildStartUrl() {
		if (AppInfo.instance.version != null) {
			// When AppInfo has a version, such as "2", urlParams is replaced by "&v=2", so a home
			// page "home.php" gives "home.php?s=0&v=2".
			setUrlParams(new StringBuffer().append("&v=").append(AppInfo.instance.version).toString(), true);
		}

		return buildUrl(homePage, 0);
	}

	public static void setUrlParams(String params, boolean replace) {
		// Any change of parameters zeroes countdown, so a refresh with the new parameters goes out
		// on the next eligible tick.
		countdown = 0;
		urlParams = replace ? params
				: new StringBuffer().append(urlParams).append(params).toString();
	}

	public static void countdownRefresh() {
		if (busy || loading || secondaryActive || overlayActive || submitting) {
			return;
		}

		// Example: with tickInterval 80 and countdown 30000, the request is sent after 375
		// eligible ticks.
		countdown -= tickInterval;

		if (countdown > 0) {
			return;
		}

		// Without a segment nothing is sent and countdown keeps falling. refreshSegment is the s value
		// in the URL.
		if (refreshSegment > 0) {
			// Set here so no further refresh starts while it is true. countdownRefresh never
			// clears it.
			submitting = true;

			DataRecord rec = new DataRecord(5);
			rec.title = buildUrl(homePage, refreshSegment);
			rec.deleted = forceReload;

			MessageRouter.post(3, rec);

			if (null != pageView) {
				Widget.findWidget("TKID");
			}

			// Reset only after a request is sent.
			countdown = refreshInterval;
		}
	}

	public static void removeSoftKey(Command cmd) {
		// In full-screen mode only the slot holding this exact command is cleared; otherwise the
		// native command is removed.
		if (ServerConfig.isPlaying) {
			if (leftCommand == cmd) {
				leftCommand = null;
			} else if (rightCommand == cmd) {
				rightCommand = null;
			}
		} else {
			instance.removeCommand(cmd);
		}
	}

	public static void addSoftKey(Command cmd) {
		if (ServerConfig.isPlaying) {
			// When both slots are taken, the command is dropped. The label goes to the SLID or
			// SRID widgets only if the page has them.
			if (leftCommand == null) {
				leftCommand = cmd;
				if (pageView != null && Widget.findWidget("SLID") != null) {
					Widget.findWidget("SLID").handleCommand("TX", cmd.getLabel());
					Widget.findWidget("SLIDTX").setText(cmd.getLabel());
					softKeysInUse = true;
				}
			} else if (rightCommand == null) {
				rightCommand = cmd;
				if (pageView != null && Widget.findWidget("SRID") != null) {
					Widget.findWidget("SRID").handleCommand("TX", cmd.getLabel());
					Widget.findWidget("SRIDTX").setText(cmd.getLabel());
					softKeysInUse = true;
				}
			}
		} else {
			instance.addCommand(cmd);
		}
	}

	public static void showDialog() {
		// The timer stays paused while the dialog panel is up. hideDialog resumes it.
		secondaryActive = true;
		refreshDisplay();
		if (null != dialogPanel) {
			dialogPanel.resetFocus();
		}
		// Lets the subclass react to the dialog opening, after focus has been reset.
		instance.onScreenChanged();
		requestRepaint(false);
	}

	public static void hideDialog() {
		secondaryActive = false;
		endTransition();
		// The cached image is dropped on close, and a full repaint is requested.
		cachedImage = null;
		instance.onScreenChanged();
		requestRepaint(true);
	}

	public static void showAlertOverlay() {
		if (secondaryActive) {
			hideDialog();
		}

		// Hiding the loading panel also resumes the timer, before refreshDisplay below pauses it
		// again for the overlay.
		if (suspended) {
			hideLoadingPanel();
		}

		overlayActive = true;
		refreshDisplay();
		if (null != alertPanel) {
			alertPanel.resetFocus();
		}
		requestRepaint(false);
	}

	public static void hideAlertOverlay() {
		overlayActive = false;
		endTransition();
		cachedImage = null;

		requestRepaint(true);
	}

	public abstract void showLoadingPanel();

	public static void hideLoadingPanel() {
		// Cleared first because setTickInterval does nothing while suspended.
		suspended = false;
		// In game with no VideoPlayer, the interval is left as it was.
		if (trialMode || inGame) {
			if (trialMode) {
				setTickInterval(Config.waitTickMs);
			} else if (inGame && VideoPlayer.instance != null) {
				// An ended video returns to the heartbeat interval, while a playing video uses
				// Config.playingTickMs as the interval.
				setTickInterval(VideoPlayer.instance.ended ? Config.heartBeatMs : Config.playingTickMs);
			}
		} else {
			setTickInterval(Config.heartBeatMs);
		}
		endTransition();
		instance.onScreenChanged();
		cachedImage = null;
		requestRepaint(true);
	}

	public abstract void onScreenChanged();

	public abstract void handleKey(int i);

	public void keyPressed(int i) {
	}

	public void keyReleased(int keyCode) {
		if (paused) {
			return;
		}
		// The overlay takes keys first; the dialog panel gets them only when no overlay is
		// showing.
		if (overlayActive && null != alertPanel) {
			alertPanel.onKeyRelease(keyCode);
			return;
		}
		if (secondaryActive && null != dialogPanel) {
			dialogPanel.onKeyRelease(keyCode);
			return;
		}
		try {
			// inputPending is set by onTimer's key repeat, so the first release after a repeat
			// marks the page dirty.
			if (inputPending) {
				inputPending = false;
				pageView.markDirty(true);
			}
			// Releasing any key ends the held-key repeat.
			pendingKey = 0;
			lastKeyTime = 0;
			pageView.onKeyRelease(keyCode);
		} catch (Exception unused) {
		}
	}

	/**
	 * Example: "UUF" replays key codes -1, -1 and -5 as press-release pairs; letters with no
	 * mapping are skipped. The release still obeys paused and the open panels.
	 */
	public final void typeText(String str) {
		int keyCode;
		for (int i = 0; i < str.length(); i++) {
			if ((keyCode = keyCodeForChar(str.charAt(i))) != 10000) {
				instance.keyPressed(keyCode);
				instance.keyReleased(keyCode);
			}
		}
	}

	// Maps direction letters to key codes; 10000 means no key
	public static int keyCodeForChar(char c) {
		switch (c) {
			case 'D':
				return -2;
			case 'F':
				return -5;
			case 'L':
				return -3;
			case 'R':
				return -4;
			case 'U':
				return -1;
			default:
				return 10000;
		}
	}

	public static void showErrorAlert(String str, String str2, int i) {
		// Example: with alertLevel 0, a call with level 1 does nothing, while level 0 shows the
		// alert.
		if (alertLevel >= i) {
			if (null == alertPanel) {
				Alert alert = new Alert(str, str2, null, AlertType.ERROR);
				// The alert stays until dismissed.
				alert.setTimeout(Alert.FOREVER);
				Display.getDisplay(getMidlet()).setCurrent(alert);
				return;
			}
			Widget titleWidget = Widget.findWidget("TITLE");
			if (null != titleWidget) {
				titleWidget.setText(str);
			}
			Widget msgWidget = Widget.findWidget("MSG");
			if (null != msgWidget) {
				msgWidget.setText(str2);
			}
			// Any open dialog panel is closed first by showAlertOverlay.
			showAlertOverlay();
		}
	}

	public static void showInfoAlert(String str, String str2, int i) {
		// Same steps as showErrorAlert, with an INFO alert type.
		if (alertLevel >= i) {
			if (null == alertPanel) {
				Alert alert = new Alert(str, str2, null, AlertType.INFO);
				alert.setTimeout(Alert.FOREVER);
				Display.getDisplay(getMidlet()).setCurrent(alert);
				return;
			}
			Widget titleWidget = Widget.findWidget("TITLE");
			if (null != titleWidget) {
				titleWidget.setText(str);
			}
			Widget msgWidget = Widget.findWidget("MSG");
			if (null != msgWidget) {
				msgWidget.setText(str2);
			}
			showAlertOverlay();
		}
	}

	public static void showOverlayMessage(String str, String str2) {
		// Unlike showInfoAlert, there is no level check, and any dialog panel stays open.
		Widget titleWidget = Widget.findWidget("TITLE");
		if (null != titleWidget) {
			titleWidget.setText(str);
		}
		Widget msgWidget = Widget.findWidget("MSG");
		if (null != msgWidget) {
			msgWidget.setText(str2);
		}
		overlayActive = true;
		refreshDisplay();
		if (null != alertPanel) {
			alertPanel.resetFocus();
		}
		requestRepaint(false);
	}

	/**
	 * Same steps as showOverlayMessage.
	 */
	public static void showSoftMessage(String str, String str2) {
		Widget titleWidget = Widget.findWidget("TITLE");
		if (null != titleWidget) {
			titleWidget.setText(str);
		}
		Widget msgWidget = Widget.findWidget("MSG");
		if (null != msgWidget) {
			msgWidget.setText(str2);
		}
		overlayActive = true;
		refreshDisplay();
		if (null != alertPanel) {
			alertPanel.resetFocus();
		}
		requestRepaint(false);

	}

	public static String getPageName() {
		if (homePage == null || homePage.equals("")) {
			return "";
		}
		String path = homePage;
		// Text between the first "/" and ".php": "dir/page.php" gives "page", "page.php" gives
		// "page", "a/b/c.php" gives "b/c", and "x.php/y" gives "".
		int start = path.indexOf("/") + 1;
		if (start == -1) {
			start = 0;
		}
		int end = path.indexOf(".php");
		if (end == -1) {
			end = path.length();
		}
		String result = "";
		if (start < end) {
			result = path.substring(start, end);
		}

		return result;
	}

	public void paint(Graphics g) {
		painting = true;
		if (destroyed) {
			painting = false;
			return;
		}
		try {
			// Widget requests for a full repaint are folded in before drawing.
			fullRepaint |= Widget.anyRepaint;

			// Nothing is drawn here during a transition, since repaintIfNeeded sends those
			// repaints to primaryCanvas.
			if (displayingTransition) {
				painting = false;
				return;
			}

			if (clearScreen) {
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				painting = false;
				clearScreen = false;
			}

			if (firstPaint) {
				// This path returns before finishFrame, so the repaint flags stay set.
				paintInitial(g);
				painting = false;
				return;
			}

			firstPaint = true;
			paintFrame(g);
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("BasicCanvas paint: ").append(ex.toString()).toString());
		}
		// Runs even when paintFrame throws, so the flags are still cleared.
		finishFrame();
		firstPaint = false;
		painting = false;
	}

	public abstract void paintInitial(Graphics graphics);

	public abstract void paintFrame(Graphics graphics);

	public static void finishFrame() {
		if (PanelGroup.shown) {
			// While a PanelGroup is shown, the dialog panel flag is forced on after every
			// frame.
			secondaryActive = true;
			requestRepaint(true);
		}
		// Once cleared, repaintIfNeeded skips later ticks until something marks the screen dirty
		// again, unless a VideoPlayer exists or the canvas is suspended.
		repaintNeeded = false;
		fullRepaint = false;
		Widget.anyChanged = false;
		Widget.anyRepaint = false;
	}

	public static PageView getPageView() {
		return pageView;
	}

	public static void forceRedraw() {
		// The next paint clears the screen black, and the alert overlay is shown.
		clearScreen = true;
		wasShown = true;
		showAlertOverlay();
	}

	public static boolean wasShown() {
		return wasShown;
	}

	public static void setTitleAndMessage(String titleStr, String msgStr) {
		title = titleStr;
		message = msgStr;
		// Setting a title and message drops any pending message, and setMessage drops the title,
		// so only one of the two forms is held.
		pendingMessage = "";
	}

	public static void setMessage(String str) {
		pendingMessage = str;
		title = "";
	}

	public static void startTimeout(long timeMillis, int code) {
		timeoutMillis = timeMillis;
		timeoutCode = code;
		// The current time is recorded as the base for the given duration and code.
		timerBase = System.currentTimeMillis();
	}

	/**
	 * Always uses a system Alert, whatever alertLevel is and whether or not an alertPanel exists.
	 */
	public static void showInfoDialog(String title, String message) {
		String titleStr = new String(title);
		String msgStr = new String(message);

		Alert alert = new Alert(titleStr, msgStr, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);

		Display display = Display.getDisplay(getMidlet());
		display.setCurrent(alert);
	}

	public static void drawPanel(Graphics g, int x, int y, int w, int h) {
		if (pageView != null) {
			pageView.paintBackground(g, x, y, w, h);
		}
	}

	public static void quitGame() {
		// exitApp does the same.
		AppMidlet.appMIDlet.quitApp();
	}

	public static MIDlet getMidlet() {
		return AppMidlet.appMIDlet;
	}

	public static boolean openPlatformUrl(String url) throws ConnectionNotFoundException {
		MIDlet midlet = getMidlet();
		// Returns whether the MIDlet must exit before the request can be served; navigateTo uses
		// this.
		return midlet.platformRequest(url);
	}

	public static void exitApp() {
		AppMidlet.appMIDlet.quitApp();
	}

	public abstract void commandAction(Command command, Displayable d);
}
