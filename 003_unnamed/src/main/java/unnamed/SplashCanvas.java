/*
 * Paints a splash screen: it clears to black, draws a logo centred and writes the current local
 * time in the top-left corner with BaseCanvas.whiteFont. The logo is loaded from the resource
 * /mini.png on the first paint and cached in a static field.
 */
package unnamed;

import com.sprintpcs.lcdui.ExternalCanvas;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The damn thing just displays a logo and the time.
 */
public final class SplashCanvas extends ExternalCanvas {

	private static Image splashImage = null;
	private static BaseCanvas owner;
	private static int canvasWidth, canvasHeight;

	public SplashCanvas(BaseCanvas o) {
		owner = o;
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		if (splashImage == null) {
			try {
				splashImage = Image.createImage("/mini.png");
			} catch (Exception ex) {
				// Left null on failure, so the load is retried on the next paint.
				splashImage = null;
			}
		}
		if (splashImage != null) {
			g.drawImage(splashImage, canvasWidth / 2, canvasHeight / 2,
					Graphics.VCENTER | Graphics.HCENTER);
		}
		String nowStr = formatTime(System.currentTimeMillis());
		BaseCanvas.whiteFont.drawString(g, nowStr, 5, 5, Graphics.TOP | Graphics.LEFT);
		return;
	}

	/**
	 * Converts to a 12-hour clock with two-digit minutes: 0:07 gives 12:07 am, 12:30 gives 12:30
	 * pm and 13:05 gives 1:05 pm.
	 */
	private static String formatTime(long millis) {
		Calendar now = Calendar.getInstance();
		Date currDate = new Date(millis);
		now.setTime(currDate);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		String timeStr = null;
		String amPm = "am";
		if (hour >= 12) {
			hour = hour - 12;
			amPm = "pm";
		}
		if (hour == 0) {
			hour = 12;
		}
		timeStr = new StringBuffer().append(hour).append(":")
				.append(minute < 10 ? "0" : "").append(minute).append(" ")
				.append(amPm).toString();
		return timeStr;
	}
}
