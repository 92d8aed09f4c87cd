package unnamed;

import com.sprintpcs.lcdui.ExternalCanvas;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shown while the flip is closed: the small logo and the time.
 */
public final class SplashCanvas extends ExternalCanvas
{
    private static Image logoImage = null;

    public SplashCanvas(MainCanvas owner)
    {
    }

    public final void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // loaded on the first paint; tried again while it fails
        if (null == logoImage)
        {
            try
            {
                logoImage = Image.createImage("/mini.png");
            }
            catch (Exception ex)
            {
                logoImage = null;
            }
        }
        if (null != logoImage)
            g.drawImage(logoImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        MainCanvas.whiteFont.drawString(g, formatTime(System.currentTimeMillis()), 5, 5, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A 12-hour clock: hour 0 gives "12:05 am", 13 gives "1:05 pm".
     */
    private static String formatTime(long millis)
    {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(millis));
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        String amPm = hour >= 12 ? "pm" : "am";
        hour = hour % 12 == 0 ? 12 : hour % 12;
        return hour + ":" + (minute < 10 ? "0" : "") + minute + " " + amPm;
    }
}
