package unnamed;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import tonemaker.Tn;

/**
 * Title entry screen with multi-tap text input. On OK it posts the tone and its title, then
 * handles the reply.
 */
public final class ToneTitleScreen extends ListCanvas implements NetworkListener
{
	
	// ===========================  Attributes =========================== 

	public long lastNotify=0;
	
	private String titleText = Tn.defaultToneName;
	public boolean savePending = false;

	private int lastKeyCode = -1;
	
	/**
	 * Each digit key cycles through its array, and the index wraps to 0 after the last entry. For
	 * example, pressing 7 five times gives 'P' (index 4).
	 */
	public static final char[] zeroKeys = { '0' };
	public static final char[] oneKeys = { '1', ' ' };
	public static final char[] twoKeys = { 'a', 'b', 'c', 'A', 'B', 'C', '2' };
	public static final char[] threeKeys = { 'd', 'e', 'f', 'D', 'E', 'F', '3' };
	public static final char[] fourKeys = { 'g', 'h', 'i', 'G', 'H', 'I', '4' };
	public static final char[] fiveKeys = { 'j', 'k', 'l', 'J', 'K', 'L', '5' };
	public static final char[] sixKeys = { 'm', 'n', 'o', 'M', 'N', 'O', '6' };
	public static final char[] sevenKeys = { 'p', 'q', 'r', 's', 'P', 'Q', 'R', 'S', '7' };
	public static final char[] eightKeys = { 't', 'u', 'v', 'T', 'U', 'V', '8' };
	public static final char[] nineKeys = { 'w', 'x', 'y', 'z', 'W', 'X', 'Y', 'Z', '9' };
	
	private int keyCycleIndex = 0;
	
	// ===========================  Methods =========================== 
	
	public ToneTitleScreen(Tn _app)
	{
		super(_app, null);
		if (Tn.pauseSupported) {
			addBackCommand();
		} else {
			addCancelCommand();
		}
		addOkCommand();
	}
	
	/**
	 *  After a save notice, return to the tone screen; otherwise start title entry.
	 */
	
	public final void showNotify()
	{
		if(savePending) {
			// This logic may only get run when returning from receiving save tone message.
			beginBusy();
			savePending=false;
			app.showToneScreen();
			endBusy();

		} else {

			message="Save Tone";
			resetMarquee();
			startTimer(500);
			// Prefill the title from the remix source, if any.
			
			if(app.remixSourceName != null) {
				// This runs on every showNotify, so any text typed earlier is replaced by the
				// remix source name each time the screen is shown.
				titleText=app.remixSourceName;
			}
		}
	}
	
	public final void hideNotify()
	{
		cancelTimer();
	}
	
	// ===========================  Rendering Methods =========================== 
	
	public final int paintContent(Graphics g)
	{
		// Initialize various font metrics and state variables 

		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);
		
		font.getHeight();
		
		int  contentHeight = 0;
		int titleTextCursorX = 0;
		int titleTextCursorY = 0;
		final int w = getWidth();
		final int h = getHeight();
		
		// Draw the background
		drawBackground(g);
		drawImage(g, Tn.emptyScreenImage, 0, 0, Graphics.TOP|Graphics.LEFT);	
		drawErrorScreen(g);
		// Render the title entry box

		Font messageFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(messageFont);
		int messageFontH = g.getFont().getHeight();

		// Allot room for two lines of text: the label and the title.
		
		int messageAreaH = messageFontH*2 + 2;
		int messageAreaX = 10;
		int messageAreaY = 115;
		
		int messageAreaW = w - (messageAreaX*2);

		g.setColor(255, 255, 255);
		g.fillRect(messageAreaX, messageAreaY, messageAreaW, messageAreaH + 1);

		g.setColor(0);
		g.drawRect(messageAreaX, messageAreaY, messageAreaW, messageAreaH);

		// Print the label.
		g.setColor(0);

		String	titleLabel="Enter Title:";
		g.drawString(titleLabel, messageAreaX + 2, messageAreaY + 2, Graphics.TOP | Graphics.LEFT);
		
		// Render the current title text with a cursor

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		titleTextCursorY = messageAreaY + 2 + g.getFont().getHeight();
		
		Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		g.setFont(mediumFont);
		String renderText = titleText+"|";
		String filterText = renderText;
		
		int titleTextW = 0; 

		// Drop leading characters until the text fits inside the box.
		while(true) {
			Font trueFont = g.getFont();
			// The trailing "|" cursor is the last character, so dropping characters from the front
			// keeps the cursor and the newest input visible.
			if((titleTextW = trueFont.stringWidth(filterText)) <= w - (messageAreaX*2) - 2) {
				break;
			}
			filterText = filterText.substring(1);
		}
		
		renderText = filterText;
			
		g.drawString(renderText, messageAreaX + 2, titleTextCursorY, Graphics.TOP | Graphics.LEFT);

		int smallFontH = Tn.fonts[0].height; 

		int marqueeSubtitleY = h - smallFontH - 4; 

		g.setColor(0);
		g.fillRect(0, marqueeSubtitleY, w, smallFontH + 4);
		drawMarqueeWithRenderer(
				"For caps and numbers, press key multiple times. For spaces, press #. To erase, press Back or left.", 
				0, marqueeSubtitleY + 2, w, smallFontH, Tn.fonts[0], g);
	
		return 0;
	}
	
	// =========================== Event Handler Methods ===========================

	/** Handle screen-level input events.
	 * @param keyCode Key code of the pressed key.
	 */

	public final int handleKey(int keyCode)
	{
		// Digits and '#' skip the superclass so it cannot consume them as commands or game actions
		// before they become text.
		if(keyCode != '#' && (keyCode<'0'||keyCode>'9')) {
			if(super.handleKey(keyCode)!=0) {
				return 1;
			}
		}

		// If we've gotten here, a key meant for some super event must not have been handled.
		if(keyCode == '#' || (keyCode >= '0' && keyCode <= '9')) {

			long thisNotify = new Date().getTime();
			long timeDiff=thisNotify-lastNotify;
			// A pause longer than 2000 ms between presses starts a new character, even on the same
			// key.
			if(timeDiff > 2000) {
				resetKeyState(); // A pause starts a fresh key cycle.
			}
			lastNotify=thisNotify;
	
			char charToRender=0;
	
			if(keyCode!='#') {
				// Digits become 0..9. '#' keeps its char code, which never falls in 0..9, so it
				// still matches its own case below.
				keyCode-=('0');	
			}
					
			switch(keyCode) {
				case 0: charToRender = cycleKeyChar(keyCode, zeroKeys); break;
				case 1: charToRender = cycleKeyChar(keyCode, oneKeys); break;
				case 2: charToRender = cycleKeyChar(keyCode, twoKeys); break;
				case 3: charToRender = cycleKeyChar(keyCode, threeKeys); break;
				case 4: charToRender = cycleKeyChar(keyCode, fourKeys); break;
				case 5: charToRender = cycleKeyChar(keyCode, fiveKeys); break;
				case 6: charToRender = cycleKeyChar(keyCode, sixKeys); break;
				case 7: charToRender = cycleKeyChar(keyCode, sevenKeys); break;
				case 8: charToRender = cycleKeyChar(keyCode, eightKeys); break;
				case 9: charToRender = cycleKeyChar(keyCode, nineKeys); break;
	
				case '#': charToRender = ' '; break;
				default: break; 
			}
			
			// lastKeyCode holds 0..9 or '#', the same values cycleKeyChar compares against.
			lastKeyCode = keyCode;
			
			// If the title is at max length, then discard input.
			if(titleText.length() >= maxTitleLength) {
				resetKeyState(); // Discarded input must not count as the start of a key cycle.
				return 1;
			}

			// On a repeated press, cycleKeyChar has already removed the previous character. The
			// length check therefore sees one fewer, and cycling still works at the 15-character
			// limit.
			titleText = titleText + charToRender;
				
			repaintDeferred();
	
			if(charToRender!=0) return 1;
		}

		int gameAction = getGameAction(keyCode);
		// Key code -8 erases like left.
		if(keyCode == -8) {
			gameAction=Canvas.LEFT;
		}
		
		switch(gameAction) {
			case Canvas.UP:
				moveUp();
				return 1;
			case Canvas.LEFT:
				// LEFT erases the last character.
				onLeft();
				return 1;
			case Canvas.RIGHT:
				// RIGHT ends the current multi-tap cycle, so the next press of the same key
				// appends a new character instead of replacing one.
				resetKeyState();
				repaintDeferred();
				return 1;
			case Canvas.DOWN:
				moveDown();
				return 1;
			case Canvas.FIRE:
				onAction();
				return 1;
		}
		
		repaintDeferred();
		return 1;
	}

	public final void onRight()
	{
	}
	
	public final void onLeft()
	{
		if(titleText.length() > 0)
			titleText = titleText.substring(0, titleText.length()-1);
		resetKeyState();
		repaintDeferred();
	}

	/**
	 * Returns the character for this press. When the key repeats, it advances the index with
	 * wraparound and removes the character the previous press added, so the new one replaces it. A
	 * different key starts at index 0.
	 */
	private char cycleKeyChar(int keyCode, char[] keys) {
		
		if(keyCode == lastKeyCode) {
			keyCycleIndex++;
			
			if(keyCycleIndex > keys.length-1)
				keyCycleIndex=0;
			
			if(titleText.length() > 0)
				titleText = titleText.substring(0, titleText.length()-1);
		} else {
			keyCycleIndex=0;
		}
		lastKeyCode = keyCode;
		return keys[keyCycleIndex];
	}

	/**
	 * Any error from restarting the loader is shown, but playback is still stopped and the mix
	 * screen is still shown.
	 */
	public final void onCancel()
	{
		try {
			NetworkLoader.restart();
		} catch(Exception e) {
			app.showError(e.toString());
		}
		SoundPlayer.stop();
		app.showMixScreen();
	}

	public final void onBack()
	{
		// Back erases while there is text and only leaves the screen once the title is empty.
		if(titleText.length() == 0) {
			onCancel();
		} else {
			onLeft();
		}
	}

	public final void onAction()
	{
		SoundPlayer.stop();

		startSubmit();
	}

//=========================== Business Logic ===========================

	private void submitTone(NetworkListener listener)
	{
		try {
			Hashtable	postData = new Hashtable();
			repaintDeferred(); 
			flushRepaints();

			String [] parts = app.toneModel.parts;
			for(int i = 0; i < parts.length; ++i) {
				if(parts[i] == null) {
					continue;
				}
				// Part keys are 1-based and null parts are skipped, so numbering can have gaps:
				// parts {a, null, c} send Part1 and Part3.
				postData.put("Part"+(i+1), parts[i]);
			}
			postData.put("Tempo", new Integer(app.toneModel.tempo).toString()); 
			// A blank or whitespace-only title is replaced by the default name, and the screen
			// keeps that replacement.
			if(titleText.trim().equals("")) {
				titleText = Tn.defaultToneName;
			}
			postData.put("ringtoneName", titleText);
			// Flag the tone as premium when the first channel slot count is not positive.
			if(app.channelSlots[0] <= 0) {
				postData.put("premium", "1");
			}
			
			String url;
			url="GiveMeAnInstallWapLinkDotPeeAitchPee.php";

			app.showOverlay(); 
			if(app.overlayScreen != null) {
				
				app.overlayScreen.statusMessage = "Saving Tone";
			}
			NetworkLoader.enqueue(true, url, postData, listener, app);
		} catch(Exception e) {
			// Submission failures are ignored.
		}
	}

	
	private void startSubmit()
	{
		// Send the save request.
		submitTone(this);
	}
	
	/** Called by NetworkLoader when new data arrives. 
	 * @param urlStatus A string identifying the data being retrieved.
	 * @param data The contents of the response.
	 */

	public final boolean onResponse(String urlStatus, byte[] data)
	{
		String	loadedString = new String(data);

		if(app.overlayScreen != null) {
			app.overlayScreen.statusMessage = null;
		}

		// If the user cancelled while awaiting a response, don't pop up an alert screen, just hide the overlay.
		if(app.requestCancelled)
			return true;
		
		SoundPlayer.stop();
		
		// A download link: hand off to the platform to install the tone.
		if(loadedString.startsWith("http://")) {
			app.setScreen(this);
			app.requestPlatformExit(loadedString, "Press OK to exit ToneMaker and begin ringtone installation. You can restart ToneMaker from Downloads / Applications when installation is complete.", "Downloading Tone");
		} else if(loadedString.startsWith("RENAME")) {
			// Strips the 6-character "RENAME" prefix. savePending stays false, so returning here
			// starts title entry again.
			app.showAlertAndReturn("Notice", loadedString.substring(6), this, this);
		} else {
			// Makes showNotify go to the tone screen once the alert returns here.
			savePending=true;
			app.showAlertAndReturn("Notice", loadedString, this, this);
		}
		return true;
	}

	public final void onProgress(int selectedItem)
	{
		app.updateOverlay(selectedItem);
	}

	public final void onNetworkError(String message)
	{
		SoundPlayer.stop();
		
		while(Tn.currentScreen == app.overlayScreen) {
			app.overlayScreen.onCancel(); // Cancel the overlay, if it's still showing.
		}
		app.showError("Network not available: "+message+" Press OK to return to ToneMaker.");
	}

//=========================== Utility Methods =========================== 

	private void resetKeyState() {
		lastKeyCode = -1;
		keyCycleIndex = 0;
	}
	
	public final void onTimer() {
		requestRepaint();
	}
	
	private static int maxTitleLength = 15;

	public final void onComplete()
	{
	}
}
