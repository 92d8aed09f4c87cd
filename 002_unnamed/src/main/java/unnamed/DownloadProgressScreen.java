/*
 * Shows a waiting screen with a progress bar while a NetworkLoader request runs. While the screen
 * is visible, a 500 ms timer asks for a repaint on each tick. Each paint checks how long the
 * current request has run: past the loader's timeout, it shows an alert, restarts the loader and
 * stops painting. Otherwise the bar creeps forward on its own until setProgress reports a higher
 * real value. Cancel and Back restart the loader, set the app's cancelled flag for response
 * handlers, and go back to the parent screen.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import tonemaker.Tn;

public final class DownloadProgressScreen extends ListCanvas implements Runnable
{
	private Displayable parentScreen = null;
	private int displayedPercent = 0;

	public String statusMessage = null;
	
	private int targetPercent = 0;
	private int animationFrame= 0;

	public DownloadProgressScreen(Tn _app, Displayable _parentScreen, boolean _showCancel)
	{
		super(_app, null);
		_app.requestCancelled = false; // Clear any earlier cancellation.
		targetPercent = 0;
		parentScreen = _parentScreen;

		if(_showCancel) {
			addCancelCommand();
		}
	}

	public final void showNotify()
	{
		// Each tick calls onTimer, which repaints, so the timeout check and the creeping bar only
		// advance while the screen is shown.
		startTimer(500);
	}

	public final void hideNotify()
	{
		cancelTimer();
	}

	public final void onBack()
	{
		onCancel();
	}

	public final void onCancel()
	{
		try {
		NetworkLoader.restart();
		statusMessage = null;
		app.requestCancelled = true;

		app.setScreen(parentScreen);

		} catch(Exception e) {
			app.showError("onCancel " + e.toString());
		}
	}

	public final void run()
	{
	}

	public final void setProgress(int newPercent)
	{
		// Values outside 0..100 are ignored, so the bar never grows wider than its box.
		if(newPercent >= 0 && newPercent <= 100) {
			targetPercent = newPercent;
		}
	}

	public final int paintContent(Graphics g)
	{
		long lastRequestTime;
		if((lastRequestTime=NetworkLoader.getLastRequestTime())>0) {
			long curTime= new Date().getTime();
			// A timeout of zero or less turns the check off; with a 30000 ms timeout, a request
			// started 31000 ms ago ends here.
			if((NetworkLoader.defaultTimeout > 0) && ((curTime-lastRequestTime)>NetworkLoader.defaultTimeout)) {
				// In lounge mode with a mix screen, the alert goes back to the mix screen and
				// lounge mode is switched off.
				if ((Tn.loungeMode) && Tn.mixScreen != null) {
					Tn.loungeMode = false;
					app.showAlertAndReturn
							("Network Not Available",
									"Data network not responding, request cancelled.  Please try again.",
									Tn.mixScreen, Tn.mixScreen);
				} else {
					app.showAlertAndReturn
							("Network Not Available",
									"Data network not responding, request cancelled.  Please try again.",
									parentScreen, parentScreen);
				}
				try {
					NetworkLoader.restart();
				} catch (Exception e) {
					app.showError(e.toString());
				}
				return getHeight();

			}

			// While a request is pending, each paint adds 2 (0, 2, … 48, 50), so the bar shows
			// movement even before real progress arrives.
			if (displayedPercent < 49) {
				displayedPercent+=2;
			}
		}

		animationFrame++;
		if(animationFrame > 1) {
			animationFrame=0;
		}

		int contentHeight = 0;
		int h = getHeight();
		final int w = getWidth();
		
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		drawImage(g, Tn.emptyScreenImage, 0, 0, Graphics.TOP|Graphics.LEFT);	

		// "Please wait" & downloading... text
		contentHeight = h/2 - font.getHeight() + 2;
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		drawCenteredLine("Please Wait", contentHeight, g);
		contentHeight += font.getHeight() + 2;
		String downloadText;
		if(statusMessage != null) {
			downloadText = statusMessage;
		} else {
			downloadText = "Downloading...";
		}
		drawCenteredLine(downloadText, contentHeight, g);
		contentHeight += font.getHeight()*2 + 2;
		
		// Status bar line
		contentHeight+=20;
		g.setColor(0);
		g.fillRect(15, contentHeight, w-30, font.getHeight()+2);
		g.setColor(0x4a49ae);
		g.drawRect(15, contentHeight, w-30, font.getHeight()+2);
		g.setColor(0xb5dbff);
		int percentToUse;
		// The bar shows the larger of the real and the creeping value; with target 30 and
		// displayed 40, it shows 40%.
		percentToUse = (targetPercent>displayedPercent) ? targetPercent : displayedPercent;
		// With w=240 the box is 210 px wide, so 40% fills 84 px.
		g.fillRect(16, contentHeight+1, ((w-30) * percentToUse)/100, font.getHeight());
		g.setColor(0xff9800);
		g.drawString((percentToUse)+"%", (w/2)-9, contentHeight+1, Graphics.TOP | Graphics.LEFT);

		drawDebugOverlay(g);
		font.getHeight();
		
		return h;
	}
	
	public final void onTimer() {
		requestRepaint();
	}
}
