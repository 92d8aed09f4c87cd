/*
 * Adds a Play command to a store page that streams the selected song's preview on a new thread
 * each time it is pressed. Under the class lock, each thread takes the next number from
 * previewRequest and stops any preview playing. It then prefetches its own player outside the lock
 * and starts it only if no newer press or pause came meanwhile. The one static preview is shared
 * by every such screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * A store page of songs ("0:S<n>..."). Selecting a song downloads it; Play plays the song's
 * preview (the store keeps it under preview/ where the song is under song/).
 */
public class SongListScreen extends RegistrationAlert {
    private static Player preview = null;
    /**
     * Raised by every Play press and by pause; a thread whose number is no longer the latest
     * closes its player instead of starting it.
     */
    private static int previewRequest = 0;
    private final Command previewCommand = new Command(Skin.current.getPlayLabel(), Command.ITEM, 20);

    public SongListScreen(String url) throws Exception {
        super(url, null);
        addCommand(previewCommand);
    }

    public void commandAction(Command c, Displayable d) {
        if (c != previewCommand) {
            super.commandAction(c, d);
            return;
        }
        JukeBox.flashLights();
        final String target = selectedTarget();
        // Only download links whose path holds /song/ have a preview.
        if (target == null || !target.startsWith("2:") || target.indexOf("/song/") == -1) {
            return;
        }
        new Thread() {
            public void run() {
                String url = target.substring("2:".length());
                url = url.substring(0, url.indexOf("/song/")) + "/preview/" + url.substring(url.indexOf("/song/") + "/song/".length());
                try {
                    int request;
                    synchronized (SongListScreen.class) {
                        request = ++previewRequest;
                        stopPreview();
                    }
                    // Prefetching can block on the network, so it runs outside the lock and does
                    // not hold up other presses.
                    Player player = Manager.createPlayer(new NetworkCheck(url, 0), "audio/x-wav");
                    try {
                        player.prefetch();
                    } catch (Exception ex) {
                        player.close();
                        throw ex;
                    }
                    synchronized (SongListScreen.class) {
                        if (request != previewRequest) {
                            player.close();
                            return;
                        }
                        stopPreview();
                        preview = player;
                        preview.start();
                    }
                } catch (Exception ex) {
                    RegistrationLog.logException(ex);
                }
            }
        }.start();
    }

    private static void stopPreview() {
        if (preview != null) {
            try {
                preview.stop();
            } catch (Exception ex) {
                // ended
            }
            // close runs even when stop throws.
            preview.close();
            preview = null;
        }
    }

    public void pauseApplication() {
        synchronized (SongListScreen.class) {
            // Raising the count makes a preview that is still loading close instead of starting
            // after the pause.
            previewRequest++;
            stopPreview();
        }
        super.pauseApplication();
    }
}
