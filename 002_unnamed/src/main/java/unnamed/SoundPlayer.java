/*
 * Plays clips through the static Player API, stops them and repaints the right screen when player
 * events arrive. autoStop separates stop-on-event mode (true) from the looping remote playback
 * that playRemote starts (false). playClip and stop share playing and pendingStops under the class
 * lock. A stop asked for while Player.play runs is counted, then issued after play returns. In
 * looping mode, event code 1 stops the player and queues a "loop audio" request unless a play is
 * in progress.
 */
package unnamed;

import com.sprintpcs.media.Clip;
import com.sprintpcs.media.Player;
import com.sprintpcs.media.PlayerListener;

import java.util.Hashtable;

import tonemaker.Tn;

public final class SoundPlayer
    implements PlayerListener {

  private static boolean enabled = false;
  private static SoundPlayer instance = null;
  private static int stopCount = 0;

  public static Tn midlet;
  public static boolean playing = false;
  public static int pendingStops = 0;
  public static boolean autoStop = true;

  /**
   * With autoStop set the clip is not played; the counter is raised so the loop below issues one
   * stop instead.
   */
  public static void playClip(Clip clip) {
    if (!autoStop) {
      // playing is true only during Player.play. A stop requested through stop() in that
      // time is queued for the loop below instead of issued at once.
      playing = true;
      Player.play(clip, -1);
    }
    else {
      pendingStops++;
    }

    int stops;
    // Reading and clearing the counter under the lock stops a concurrent stop() from adding a
    // request that would then be lost.
    synchronized (SoundPlayer.class) {
      playing = false;
      stops = pendingStops;
      pendingStops = 0;
    }
    // issue one stop for every pending stop request
    while (stops > 0) {
      Player.stop();
      stops--;
    }
  }

  private static void stopPlayback() {
    ++stopCount;
    Player.stop();
  }

  public static void stop() {
    // Setting autoStop first makes later player events stop playback too.
    autoStop = true;
    synchronized (SoundPlayer.class) {
      if (playing) {
        pendingStops++;
        return;
      }
    }
    stopPlayback();
  }

  /**
   * Enabling registers a new listener each time; disabling registers null, but only when a
   * listener was registered.
   */
  public static void setEnabled(boolean enabled) {
    SoundPlayer.enabled = enabled;

    if (enabled) {
      SoundPlayer.instance = new SoundPlayer();
      Player.addPlayerListener(instance);
    }
    else {
      if (SoundPlayer.instance == null) {
        return;
      }
      SoundPlayer.instance = null;
      Player.addPlayerListener(null);
    }
  }

  /**
   * Repaints the mix screen when it is current, the part list when it is current and busy, or
   * any current ToneMakerCanvas. Otherwise it repaints the mix screen in the background.
   */
  public static void refreshDisplay() {
    if (Tn.mixScreen != null && Tn.currentScreen == Tn.mixScreen
        && Tn.mixScreen.busy == false) {
      Tn.mixScreen.recordInput();
      Tn.mixScreen.repaintDeferred();
    }
    else if (Tn.mixScreen != null && Tn.currentScreen == Tn.mixScreen
             && Tn.mixScreen.busy == true) {
      Tn.mixScreen.recordInput();
      Tn.mixScreen.repaintDeferred();
    }
    else if (Tn.partListScreen != null && Tn.currentScreen == Tn.partListScreen
             && Tn.partListScreen.busy == true) {
      Tn.partListScreen.recordInput();
      Tn.partListScreen.repaintDeferred();
    }
    else if (Tn.currentScreen != null && Tn.currentScreen instanceof ToneMakerCanvas &&
             ( (ToneMakerCanvas) Tn.currentScreen).busy) {
      ( (ToneMakerCanvas) Tn.currentScreen).recordInput();
      ( (ToneMakerCanvas) Tn.currentScreen).repaintDeferred();
    }
    else if (Tn.currentScreen != null && Tn.currentScreen instanceof ToneMakerCanvas) {
      ( (ToneMakerCanvas) Tn.currentScreen).recordInput();
      ( (ToneMakerCanvas) Tn.currentScreen).repaintDeferred();
    }
    else if (Tn.mixScreen != null && Tn.currentScreen != Tn.mixScreen) {
      Tn.mixScreen.recordInput();
      Tn.mixScreen.repaintDeferred();
    }

  }

  public final void playerUpdate(int what, Object data) {
    // remap status codes when retry mode is on
    if (Tn.mpRetryEnabled) {
      if (what == 4) {
        what = 3;
      }
      else if (what == 5) {
        what = 4;
      }
    }

    // In autoStop mode any code outside 2 to 7 stops playback.
    if ( (what != 4) &&
        (what != 3) &&
        (what != 6) &&
        (what != 5) &&
        (what != 7) &&
        (what != 2) &&
        autoStop) {
      stop();
    }
    if (!autoStop) {
      if (what == 1) {
        Player.stop();

        // The loop request is skipped while playClip is inside Player.play.
        if (!playing) {
          Hashtable requestMap = new Hashtable();
          try {
            NetworkLoader.enqueue(false, "loop audio", requestMap, null, midlet);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    if ( (what == 3) ||
        (what == 6)) {
      if (autoStop) {
        stop();
      }

    }
  }

  public static void playRemote(Tn midlet, String url, String mimeType) {
    // autoStop is cleared before loading so player events do not stop the stream; a load failure
    // sets it back to true. The first restart's error is shown but does not stop the load attempt.
    autoStop = false;
    try {
      NetworkLoader.restart();
    }
    catch (Exception ex1) {
      midlet.showError(ex1.toString());
    }
    try {
      NetworkLoader.restart();
      NetworkLoader.loadUri(midlet, url, mimeType);
    }
    catch (Exception e) {
      autoStop = true;
      midlet.showError(e.toString());
    }

  }

}
