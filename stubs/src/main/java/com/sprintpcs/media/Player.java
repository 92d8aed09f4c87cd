/*
 * Stand-in for the Sprint handset media API class com.sprintpcs.media.Player: plays one clip at a
 * time, handing it on to the MIDP media API (javax.microedition.media.Manager). A repeat count of
 * -1 loops until stop(); 0 plays once. The listener hears 2 when a clip starts, 1 when it has
 * played to its end and 3 when it stops or fails.
 */
package com.sprintpcs.media;

import javax.microedition.media.Manager;

public class Player {

    private static javax.microedition.media.Player current;

    private static PlayerListener listener;

    public static synchronized void play(final Clip clip, int repeat) {
        try {
            start(clip, repeat);
        } catch (java.io.IOException | javax.microedition.media.MediaException e) {
            throw new IllegalStateException("cannot play the clip: " + e);
        }
    }

    private static void start(final Clip clip, int repeat) throws java.io.IOException, javax.microedition.media.MediaException {
        stop();
        java.lang.System.out.println("Player.play " + clip.mimeType + " repeat " + repeat);
        javax.microedition.media.Player p = Manager.createPlayer(clip.open(), clip.mimeType);
        p.addPlayerListener(new javax.microedition.media.PlayerListener() {
            public void playerUpdate(javax.microedition.media.Player player, String event, Object data) {
                PlayerListener l = listener;
                if (l == null) {
                    return;
                }
                if (event.equals(javax.microedition.media.PlayerListener.STARTED)) {
                    l.playerUpdate(2, clip);
                } else if (event.equals(javax.microedition.media.PlayerListener.END_OF_MEDIA)) {
                    l.playerUpdate(1, clip);
                } else if (event.equals(javax.microedition.media.PlayerListener.STOPPED)
                        || event.equals(javax.microedition.media.PlayerListener.ERROR)) {
                    l.playerUpdate(3, clip);
                }
            }
        });
        p.setLoopCount(repeat < 0 ? -1 : repeat + 1);
        current = p;
        p.start();
    }

    public static synchronized void stop() {
        if (current != null) {
            javax.microedition.media.Player p = current;
            current = null;
            try {
                p.stop();
            } catch (Exception e) {
                // already stopped
            }
            p.close();
        }
    }

    public static void addPlayerListener(PlayerListener l) {
        listener = l;
    }
}
