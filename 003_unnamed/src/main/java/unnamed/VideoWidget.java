/*
 * Plays a video with chapters, alternate links and an on-screen progress bar, built on
 * VideoPlayer. handleCommand stores server-sent values such as chapter start times, alternate and
 * end URLs and the player URL. canAccept turns keys into pause, start/stop, chapter seeks or
 * alternate-link navigation, and paintSelf draws the background, a state icon and either a
 * position bar or a bouncing indicator. Position in seconds is dCheckPoint plus wall-clock time
 * since startTime, minus duration and the paused total dElapsedMillis. The indicator state is
 * static, so all instances share one animation.
 */
package unnamed;

import com.lanbedex.gui.AppMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VideoControl;

// VideoWidget - widget for video playback with chapter support
public final class VideoWidget extends VideoPlayer {
	/**
	 * X position of the bouncing indicator. A value of 0 means its range has not been computed
	 * yet, and onStart and onStop reset it to 0.
	 */
	private static int focused = 0;
	private static boolean scanForward = true;
	/**
	 * Text shown under the wait message. It is copied from liveUrl on start and cleared on stop.
	 */
	private String displayUrl = "";
	public VideoWidget() {
		iCurChapter = 0;
		altUrls = new Vector();
		displayUrl = "";
	}

	/**
	 * Exceptions from any command are swallowed. Unknown names go to the superclass.
	 */
	public final void handleCommand(String s, String s1) {
		try {
			if(s.equals("CTS")) {
				parseChapters(s1);
				chaptersLoaded = true;
				return;
			}
			// AVPOZ with value F makes FIRE start and stop instead of pausing, and shows the stop
			// icon. Any other AVPOZ value is dropped without reaching the superclass.
			if(s.equals("AVPOZ")) {
				if(s1.equals("F")) {
					useDefaultIcon = false;
					return;
				}
			}
			 else
			if(s.equals("ENDURL")) {
				hasNavigation = true;
				pendingUrl = s1;
			} else
			if(s.equals("AVURL")) {
				// Alternate URLs are kept in arrival order. Digit key n later selects the n-th
				// one.
				altUrls.addElement(s1);
			} else
			if(s.equals("AVPURL")) {
				VideoPlayer.setUrl(s1);
				pendingUpdate = true;
			} else {
				super.handleCommand(s, s1);
			}
		}
		catch(Exception exception) {
		}
	}

	public final void startPlayback() {
		BaseCanvas.instance.openForm(VideoPlayer.url, null, this);
		markDirty(true);
	}

	/**
	 * rtsp URLs open as a form. Any other URL is recorded as http, but a link is opened only if it
	 * starts with http. All position counters restart from zero.
	 */
	public final void onStart() {
		focused = 0;
		STATE_MAX = 0;
		STATE_MIN = 0;
		STATE_Y = 0;
		scanForward = true;
		displayUrl = VideoPlayer.liveUrl;
		playing = true;
		dStartClock = 0L;
		dElapsedMillis = 0L;
		dCheckPoint = 0L;
		dCtsTime = 0L;
		if(VideoPlayer.url.startsWith("rtsp")) {
			BaseCanvas.instance.openForm(VideoPlayer.url, null, this);
			protocol = "rtsp";
		} else
		{
			if(VideoPlayer.url.startsWith("http"))
			{
				BaseCanvas.instance.openLink(VideoPlayer.url, null, this);
			}
			protocol = "http";
		}
		touch();
		resumeOnExit = true;
	}

	public final void onStop() {
		displayUrl = "";
		focused = 0;
		STATE_MAX = 0;
		STATE_MIN = 0;
		STATE_Y = 0;
		scanForward = true;
		playing = false;
		// protocol is cleared before the test, so only the saved value decides whether the menu is
		// hidden (rtsp) or shown.
		String s = protocol;
		protocol = "";
		if("rtsp".equals(s)) {
			BaseCanvas.instance.hideMenu();
			return;
		}
		if(protocol.equals("http"))
		{
		}
		BaseCanvas.instance.showMenu();
	}

	/**
	 * Forward stops at the last chapter without seeking. Backward steps down but stays at 0,
	 * re-seeking to chapter 0. Example: times [0, 60, 120] at chapter 1: forward seeks 120,
	 * backward seeks 0. After an exception, l is still 0, so playback restarts from the beginning.
	 */
	private void seekChapter(boolean flag)
	{
		long l = 0L;
		try
		{
			if(flag)
			{
				if(iCurChapter + 1 >= numChapters)
				{
					iCurChapter = numChapters - 1;
					return;
				}
				iCurChapter++;
				l = Long.parseLong((String)chapterTimes.elementAt(iCurChapter));
			}
			else
			{
				if(iCurChapter < 0)
				{
					iCurChapter = 0;
					return;
				}
				if(iCurChapter > 0) iCurChapter--;
				l = Long.parseLong((String)chapterTimes.elementAt(iCurChapter));
			}
		}
		catch(Exception exception)
		{
			BaseCanvas.showInfoDialog("AVWidget Exception 1", "iCurChapter = " + iCurChapter + "numChapters = " + numChapters + " :: " + exception.toString());
			iCurChapter = 0;
		}
		// l uses dCtsTime's units (milliseconds / 1000); the seek time is l times one million, e.g. 90
		// -> 90,000,000.
		PowerViewScreen.setSeekTime(l * 1000L * 1000L);
		// Resetting the checkpoint makes paintSelf count position from the chapter start.
		dCheckPoint = l;
		PowerViewScreen.restartPlayback();
	}

	public final boolean canAccept(int i)
	{
		boolean flag = false;
		int j = -1;
		int action = BaseCanvas.instance.keyActionFor(i);
		switch(i)
		{
			// Keys map to 1-based alternate URL indices: '1' to '9' give 1 to 9, '*' gives 10, '0'
			// gives 11 and '#' gives 12.
			case 48: // '0'
				j = 11;
				break;

			case 49: // '1'
				j = 1;
				break;

			case 50: // '2'
				j = 2;
				break;

			case 51: // '3'
				j = 3;
				break;

			case 52: // '4'
				j = 4;
				break;

			case 53: // '5'
				j = 5;
				break;

			case 54: // '6'
				j = 6;
				break;

			case 55: // '7'
				j = 7;
				break;

			case 56: // '8'
				j = 8;
				break;

			case 57: // '9'
				j = 9;
				break;

			case 42: // '*'
				j = 10;
				break;

			case 35: // '#'
				j = 12;
				break;

			default:
				// FIRE pauses and resumes while playing in the default icon mode. Otherwise it
				// switches between onStart and onStop.
				if(action == Canvas.FIRE && playing && useDefaultIcon)
				{
					togglePause();
					flag = true;
					markDirty(false);
				} else
				if(action == Canvas.FIRE)
				{
					if(playing) onStop();
					else onStart();
					onFire(i);
					flag = true;
					markDirty(true);
				}
				else if(action == Canvas.RIGHT && playing && chaptersLoaded)
				{
					seekChapter(true);
					flag = true;
				}
				else if(action == Canvas.LEFT && playing && chaptersLoaded)
				{
					seekChapter(false);
					flag = true;
				}
				else
				{
					flag = super.canAccept(i);
				}
				break;
		}
		// An index beyond the list is ignored, and an empty or F entry only consumes the key. A
		// URL not starting with / goes to platformRequest, and the app quits if that reports it
		// must exit first. A URL starting with / is queued as in-app navigation and playback
		// stops.
		if(j != -1)
		{
			flag = true;
			if(altUrls.size() >= j) try
			{
				String s1 = (String)altUrls.elementAt(j - 1);
				if(s1 == null || s1.equals("") || s1.equals("F"))
				{
					flag = true;
				}
				else
				if(!s1.startsWith("/"))
				{
					BaseCanvas.instance.showMenu();
					boolean flag2 = AppMidlet.appMIDlet.platformRequest(s1);
					if(flag2) AppMidlet.appMIDlet.quitApp();
				}
				else
				{
					navigationPending = true;
					pendingUrl = s1;
					BaseCanvas.instance.showLoadingPanel();
					onStop();
					flag = true;
				}
			}
			catch(Exception exception1) { }
			return flag;
		}
		return flag;
	}

	/**
	 * timerRunning is set between the pause and resume halves of a pair, and paintSelf freezes
	 * dCtsTime while it is set. On resume, the pause length is added to dElapsedMillis. A pause of
	 * 10 seconds or more restarts playback at the frozen position, for example a pause from 1000
	 * to 13000 ms is 12000 ms, so it restarts. Shorter pauses post the same urgent NumberNode(20)
	 * as the pause did.
	 */
	public final void togglePause()
	{
		if(timerRunning) // is running
		{
			dElapsedMillis += System.currentTimeMillis() - dStartClock;
			if(System.currentTimeMillis() - dStartClock >= 10000L)
			{
				PowerViewScreen.setSeekTime(dCtsTime * 1000L * 1000L);
				dCheckPoint = dCtsTime;
				dElapsedMillis = 0L;
				PowerViewScreen.restartPlayback();
			}
			else
			{
				MessageRouter.postUrgent(1, new NumberNode(20));
			}
		}
		else
		{
			dStartClock = System.currentTimeMillis();
			MessageRouter.postUrgent(1, new NumberNode(20));
		}
		timerRunning = !timerRunning;
	}

	/**
	 * If AVBG_SKIP fails to load, chapterBackground stays null, and draws that use it are skipped
	 * by their try blocks.
	 */
	public final void loadImages()
	{
		try
		{
			chapterBackground = findImage("AVBG_SKIP");
		}
		catch(Exception exception) { }
		super.loadImages();
	}

	public final void paintSelf(Graphics graphics)
	{
		super.paintSelf(graphics);
		int i = x + offsetX;
		int j = y + offsetY;
		Image image = background;
		try
		{
			if(chaptersLoaded) image = chapterBackground;
			// Background height picks one of three layouts: more than 25 px, less than 15 px, or
			// in between. Each has its own pixel offsets for the icon and the bar.
			if(image.getHeight() > 25)
			{
				graphics.drawImage(image, (i + bgX) - 14, j + bgY + 7, 20);
			}
			else if(image.getHeight() < 15)
			{
				graphics.drawImage(image, (i + bgX) - 0, j + bgY + 2, 20);
			}
			else
			{
				graphics.drawImage(image, (i + bgX) - 0, j + bgY - 9, 20);
			}
		}
		catch(Exception exception1) { }
		// The play icon is shown when stopped and not restarting, or while paused. Otherwise the
		// pause or stop icon is shown.
		if(!playing && !PowerViewScreen.restarting || timerRunning)
		{
			if(!timerRunning)
			{
				try
				{
					BaseCanvas.yellowFont.drawString(graphics, "Please wait for page to load.", i + width / 2, (j + height / 2) - 40, 3);
					int k = 0;
					// Up to five lines of displayUrl are drawn 10 px apart from line -2 to 2. The
					// last one is truncated instead of wrapped, and the loop ends once the
					// consumed length reaches the end of the URL.
					for(int k1 = -2; k1 < 3; k1++)
					{
						if(k1 == 2)
						{
							BaseCanvas.whiteFont.drawString(graphics, BaseCanvas.whiteFont.truncate(displayUrl.substring(k), width - 30), i + 15, j + height / 2 + 10 * k1, 6);
							k += BaseCanvas.whiteFont.wrapLine(displayUrl.substring(k), width - 30).length();
						} else
						{
							BaseCanvas.whiteFont.drawString(graphics, BaseCanvas.whiteFont.wrapLine(displayUrl.substring(k), width - 30), i + 15, j + height / 2 + 10 * k1, 6);
							k += BaseCanvas.whiteFont.wrapLine(displayUrl.substring(k), width - 30).length();
						}
						if(k >= displayUrl.length()) break;
						k--;
					}

				}
				catch(Exception exception3) { }
			}
			try
			{
				Image image1 = playIcon;
				if(image.getHeight() > 25)
				{
					graphics.drawImage(image1, i + btnX + 15, j + btnY + 18, 20);
				}
				else if(image.getHeight() < 15)
				{
					graphics.drawImage(image1, i + bgX + 17, j + bgY + 5, 20);
				}
				else
				{
					graphics.drawImage(image1, i + btnX + 19, j + btnY - 4, 20);
				}
			}
			catch(Exception exception2) { }
		} else
		{
			try
			{
				Image image2 = stopIcon;
				if(useDefaultIcon) image2 = pauseIcon;
				if(image.getHeight() > 25)
				{
					graphics.drawImage(image2, i + btnX + 14, j + btnY + 19, 20);
				}
				else if(image.getHeight() < 15)
				{
					graphics.drawImage(image2, i + bgX + 16, j + bgY + 6, 20);
				}
				else
				{
					graphics.drawImage(image2, i + btnX + 18, j + btnY - 3, 20);
				}
			}
			catch(Exception exception4) { }
		}
		try
		{
			if(selected && !chaptersLoaded) graphics.setColor(0xffff00);
		}
		catch(Exception exception5) { }
		if(playing || PowerViewScreen.restarting)
		{
			if(contentLength > 0L)
			{
				if(!timerRunning)
				{
					// dCtsTime = dCheckPoint + (now - startTime - dElapsedMillis - duration)
					// / 1000, e.g. 60 + (125000 - 5000 - 0) / 1000 = 180.
					dCtsTime = dCheckPoint + (System.currentTimeMillis() - startTime - dElapsedMillis - duration) / 1000L;
				}
				long l1 = 0L;
				// A value more than ten times contentLength resets to 0, and one just past it is
				// clamped. For example, with a length of 200, 2500 becomes 0 and 250 becomes 200.
				if(dCtsTime > 10L * contentLength)
				{
					dCtsTime = 0L;
				} else
				if(dCtsTime > contentLength)
					dCtsTime = contentLength;
				try
				{
					// The chapter index advances at most one step per paint once the next
					// chapter's start time has passed.
					if(iCurChapter + 1 < numChapters && Long.parseLong((String)chapterTimes.elementAt(iCurChapter + 1)) < dCtsTime) iCurChapter++;
				}
				catch(Exception exception6)
				{

					BaseCanvas.showInfoDialog("AVWidget Exception 2", "iCurChapter = " + iCurChapter + "numChapters = " + numChapters + " :: " + exception6.toString());
				}
				int k2 = 0;
				int l2 = 0;
				int i3 = 0;
				try
				{
					if(image.getHeight() > 25)
					{
						l2 = i + pbX + 28;
						// Bar length is proportional to position. For example, pbW 107, position
						// 50 and length 200 give (100*50)/200 = 25 px.
						k2 = (int)(((pbW - 7) * dCtsTime) / contentLength);
						i3 = (j + pbY) + 13;
					}
					else if(image.getHeight() < 15)
					{
						l2 = i + pbX + 18;
						k2 = (int)(((pbW - 24) * dCtsTime) / contentLength);
						i3 = (j + pbY) + 2;
					}
					else
					{
						l2 = i + pbX + 23;
						k2 = (int)(((pbW - 20) * dCtsTime) / contentLength);
						i3 = (j + pbY) - 5;
					}
				}
				catch(Exception exception7)
				{
					l2 = i + pbX + 23;
					k2 = (int)(((pbW - 20) * dCtsTime) / contentLength);
					i3 = (j + pbY) - 5;
				}
				// Six one-pixel lines shading from light to dark, with shorter ends at top and
				// bottom, form the rounded bar.
				graphics.setColor(14540253);
				graphics.drawLine(l2 + 2, i3, (l2 + k2) + 0, i3);
				graphics.setColor(12303291);
				graphics.drawLine(l2 + 1, i3 + 1, (l2 + k2) + 1, i3 + 1);
				graphics.setColor(10066329);
				graphics.drawLine(l2 + 0, i3 + 2, (l2 + k2) + 2, i3 + 2);
				graphics.setColor(7829367);
				graphics.drawLine(l2 + 0, i3 + 3, (l2 + k2) + 2, i3 + 3);
				graphics.setColor(0x555555);
				graphics.drawLine(l2 + 1, i3 + 4, (l2 + k2) + 1, i3 + 4);
				graphics.setColor(0x333333);
				graphics.drawLine(l2 + 2, i3 + 5, (l2 + k2) + 0, i3 + 5);
			}
				else if(contentLength == 0L)
				{
					// With no known length, the first paint fixes the bounce range and Y from the
					// layout. Later paints move the segment 4 px per paint and reverse direction
					// at either end. With a range of 50 to 150, it reverses at 146 and again below
					// 50.
					if(focused == 0)
					{
						try
						{
							if(image.getHeight() > 25)
							{
								STATE_MIN = (i + pbX + 28);
								STATE_MAX = (STATE_MIN + pbW);
								STATE_Y = (j + pbY) + 13;
							}
							else if(image.getHeight() < 15)
							{
								STATE_MIN = (i + pbX + 18);
								STATE_MAX = (STATE_MIN + pbW);
								STATE_Y = (j + pbY) + 2;
							}
							else
							{
								STATE_MIN = i + pbX + 23;
								STATE_MAX = (STATE_MIN + pbW);
								STATE_Y = (j + pbY) - 5;
							}
						}
						catch(Exception exception8)
						{
							STATE_MIN = i + pbX + 23;
							STATE_MAX = (STATE_MIN + pbW);
							STATE_Y = (j + pbY) - 5;
						}
						focused = STATE_MIN;
					} else
					{
						if(scanForward)
						{
							focused += 4;
							if(focused + 8 > STATE_MAX)
							{
								scanForward = false;
							}
						}
						else
						{
							focused -= 4;
							if(focused < STATE_MIN)
							{
								scanForward = true;
							}
						}
					}
					graphics.setColor(14540253);
					graphics.drawLine(focused + 2, STATE_Y, (focused + 6) + 0, STATE_Y);
					graphics.setColor(12303291);
					graphics.drawLine(focused + 1, STATE_Y + 1, (focused + 6) + 1, STATE_Y + 1);
					graphics.setColor(10066329);
					graphics.drawLine(focused + 0, STATE_Y + 2, (focused + 6) + 2, STATE_Y + 2);
					graphics.setColor(7829367);
					graphics.drawLine(focused + 0, STATE_Y + 3, (focused + 6) + 2, STATE_Y + 3);
					graphics.setColor(0x555555);
					graphics.drawLine(focused + 1, STATE_Y + 4, (focused + 6) + 1, STATE_Y + 4);
					graphics.setColor(0x333333);
					graphics.drawLine(focused + 2, STATE_Y + 5, (focused + 6) + 0, STATE_Y + 5);
				}
		}
	}

	/**
	 * Tokens separated by | are parsed as longs and stored back as decimal strings, stopping at
	 * the first null or empty token. A bad token shows a dialog and keeps the chapters parsed so
	 * far; handleCommand still sets chaptersLoaded.
	 */
	private void parseChapters(String s)
	{
		try
		{
			Tokenizer tokenizer = new Tokenizer(s, "|");
			String s1 = tokenizer.nextToken();
			chapterTimes = new Vector();
			numChapters = 0;
			while(s1 != null && !s1.equals(""))
			{
				chapterTimes.addElement("" + Long.parseLong(s1));
				s1 = tokenizer.nextToken();
				numChapters++;
			}

		}
		catch(Exception exception)
		{
			BaseCanvas.showInfoDialog("AVWidget Exception 3", "iCurChapter = " + iCurChapter + "numChapters = " + numChapters + " :: " + exception.toString());
		}
	}

	public final void setVideoControl(VideoControl videocontrol)
	{
		videoControl = videocontrol;
		// USE_DIRECT_VIDEO needs the Canvas passed here.
		videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, BaseCanvas.instance);
		// Location or size failures are ignored, and the video is made visible anyway.
		try
		{
			videoControl.setDisplayLocation(scrX, scrY);
			videoControl.setDisplaySize(scrW, scrH);
		}
		catch(Exception exception) { }
		videoControl.setVisible(true);
	}

	/**
	 * Sets dStartClock, the clock reading that togglePause stores when a pause begins.
	 */
	public final void setElapsed(long l)
	{
		dStartClock = l;
	}

	public final long getElapsed()
	{
		return dStartClock;
	}

	/**
	 * Sets the paused total that paintSelf subtracts from wall-clock time.
	 */
	public final void setPausedTotal(long l)
	{
		dElapsedMillis = l;
	}

	public final long getPausedTotal()
	{
		return dElapsedMillis;
	}

	public boolean timerRunning = false;
	private boolean useDefaultIcon = true;
	/**
	 * Current playback position, in seconds.
	 */
	public long dCtsTime = 0L;
	private static int STATE_MAX = 0;
	private static int STATE_MIN = 0;
	private static int STATE_Y = 0;
	public Image chapterBackground = null;
	public boolean chaptersLoaded = false;
	/**
	 * Position, in seconds, at which playback was last restarted by a seek.
	 */
	public long dCheckPoint = 0L;
	public long dStartClock = 0L;
	public long dElapsedMillis = 0L;
	/**
	 * Chapter start times as decimal strings, with numChapters entries and iCurChapter indexing
	 * into them.
	 */
	public Vector chapterTimes = null;
	public int numChapters = 0;
	public int iCurChapter = 0;
	public Vector altUrls = null;
}
