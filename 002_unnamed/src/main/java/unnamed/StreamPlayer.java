package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

/**
 * Plays a video stream on the page canvas (JSR-135). play is called on every paint and starts a
 * stream only once per address. A player that ends, fails or cannot be made at all (a phone
 * without video) leaves the stream finished.
 */
public final class StreamPlayer
{
    public static int width = 240;
    public static int height = 320;

    private static String url = null;
    private static Player player = null;
    private static boolean finished = false;

    public static synchronized void play(String address, ToneMakerCanvas canvas)
    {
        if (address == null || address.equals(url))
        {
            return;
        }
        if (player != null)
        {
            player.close();
            player = null;
        }
        url = address;
        finished = false;
        try
        {
            player = Manager.createPlayer(address);
            player.addPlayerListener(new PlayerListener()
            {
                public void playerUpdate(Player p, String event, Object data)
                {
                    if (p == player && (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event)
                        || PlayerListener.CLOSED.equals(event)))
                    {
                        finished = true;
                    }
                }
            });
            player.realize();
            VideoControl video = (VideoControl) player.getControl("VideoControl");
            video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
            video.setDisplaySize(width, height);
            video.setVisible(true);
            player.start();
        }
        catch (Exception e)
        {
            finished = true;
        }
    }

    public static boolean isFinished()
    {
        return finished;
    }

    public static synchronized void stop()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
        url = null;
        finished = false;
    }
}
