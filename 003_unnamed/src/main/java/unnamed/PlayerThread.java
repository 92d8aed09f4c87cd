/*
 * Supplies the media thread's message handling and its way of opening players from a URL or an
 * in-memory stream. handleMessages reads one route 1 item per call. These items are either ids
 * that release, seek, open a URL, hide video or toggle pause, or player events the listener
 * posted. It reacts by setting fields or posting VideoTrack and ControlMessage events on route 4.
 * openMedia tries up to five times to create and start a player, restores the saved volume, and
 * applies any seek time stored by an earlier seek message. The closed event clears player and
 * started, which lets run accept the next stream item and openMedia create a new player.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class PlayerThread extends MediaPlayerThread {
    /**
     * Position for the next openMedia, set by a seek message; reset to 0 after each open, whether
     * it succeeds or fails.
     */
    private long  seekTime = 0;
    /**
     * Used only by togglePause, and reset when the player closes.
     */
    private boolean paused = false;

    // Toggles between paused and playing.
    private void togglePause() {
        // A closed player is left alone. If stop() or start() throws, paused keeps its old value.
        if (player != null && player.getState() != Player.CLOSED) {
            try {
                if(!paused) {
                    player.stop();
                    paused = true;
                } else {
                    player.start();
                    paused = false;
                }
            } catch (Exception e) { }
        }
    }

    /**
     * Hides the video but leaves the player running.
     */
    private void hideVideo() {

        if (videoControl != null){
            videoControl.setVisible(false);
        }


    }

    public final void handleMessages() {
        Node item;


        // Handles at most one routed item per call; run calls again on its next pass.
        if (0 < MessageRouter.pendingCount(1)) {
            try {
                item = MessageRouter.peekMessage(1);

                // kind 1 items carry a NumberNode id; ids 4 and 11, posted by the listener, fall
                // to default.
                switch(item.kind) {
                case 1:
                    switch(((NumberNode)item).id)  {
                    case 1: // end of media
                        if(!isStream) {
                            MessageRouter.post(4, new VideoTrack(2));
                        }
                        release();
                        break;
                    case 2:
                        // release() posts 8 only for URL media, so together with the post below
                        // exactly one 8 goes out for either source. A stream's players post no 9
                        // when closed, so the stop posts it, to leave game mode.
                        release();
                        if(isStream) {
                            MessageRouter.post(4, new VideoTrack(8));
                            MessageRouter.post(4, new VideoTrack(9));
                        }
                        break;
                    case 17:
                        break;
                    case 18:
                        break;
                    case 3:
                        seeking = true;
                        NumberNode numberNode = (NumberNode)item;
                        // The seek position comes from the node's size and is used by the next
                        // openMedia, not by the player now playing.
                        seekTime = numberNode.size;
                        break;
                    case 5:
                        // Cases 5 and 16 post VideoTrack(1) only when the count differs from the
                        // saved state; 16 then opens the URL in label, which fails while a player
                        // exists.
                        if(setStateIfChanged(((NumberNode)item).count)) {
                            MessageRouter.post(4, new VideoTrack(1));
                        }
                        break;
                    case 16:
                        if(setStateIfChanged(((NumberNode)item).count)) {
                            MessageRouter.post(4, new VideoTrack(1));
                        }
                        if(!openMedia(((NumberNode)item).label, null, null)) {
                            MessageRouter.post(4, new VideoTrack(3));
                        }
                        break;
                    case 8: // player started
                        bufferStartTime = 0;
                        bufferStopTime = 0;
                        // After a seek, URL media posts VideoTrack(12) stamped with the clock
                        // time, and seeking is cleared for either source.
                        if(seeking) {
                            if(!isStream) {
                                VideoTrack event = new VideoTrack(12);
                                event.mediaTime =System.currentTimeMillis();
                                MessageRouter.post(4, event);
                            }
                            seeking = false;
                            
                        }
                        break;
                     default:
                        break;
                    case 19:
                        hideVideo();
                        break;
                    case 20:
                        togglePause();
                        break;
                    case 13: // buffering started
                        buffering = true;
                        bufferStartTime = System.currentTimeMillis();

                        break;
                    case 14: // buffering stopped
                         if(buffering) {
                            bufferStopTime = System.currentTimeMillis();
                            VideoTrack event = new VideoTrack(13);
                            // mediaTime carries the buffering time in milliseconds: a start at
                            // 1000 and a stop at 3500 posts 2500. A stop without a start posts
                            // nothing.
                            event.mediaTime = (bufferStopTime - bufferStartTime);
                            MessageRouter.post(4, event);
                            bufferStartTime = 0;
                            bufferStopTime = 0;
                            buffering = false;
                          }
                        break;
                    case 12: // player closed
                        // Clearing started lets run take stream items again, and a null player
                        // lets openMedia create the next one.
                        started = false;
                        player = null;
                        paused = false;
                        if(!isStream) {
                            MessageRouter.post(4, new VideoTrack(9));
                        }
                        break;
                    case 9: // player error
                        // Closing makes the player send its closed event, which comes back as id
                        // 12 and resets the fields.
                        player.close();
                        break;
                        
                    case 10: // device unavailable
                        player.close();
                        break;
                    }
                    item = null;
                    break;
                // Outer kind 5 items are ignored here.
                case 5:
                    item = null;
                    break;
                default:
                    // Any other kind ends handling for this call.
                    return;
                }
            } catch (Throwable t) {
                // Any error, including a failed cast, is swallowed.
                return;
            }
        }
    }

    public final boolean openMedia(String url, String type, ByteArrayInputStream bin) {
        int retries = 5;
        boolean opened = false;

        // Only one player exists at a time; the closed event must clear player before another can
        // open.
        if (player != null) {
            return false;
        }
        // At most five attempts are made, and the first that starts breaks out.
        while (retries > 0) {
            retries--;
            try {
                if(url != null) {
                    // isStream later decides which VideoTrack 2, 8 and 9 messages are posted.
                    isStream = false;
                    player = Manager.createPlayer(url);
                } else {
                    isStream = true;
                    player = Manager.createPlayer(bin,type);
                }

                // The listener is attached before start, so the started event reaches
                // playerUpdate.
                player.addPlayerListener(this);
                player.start();
                started = true;
                // Without a VolumeControl the cast result is null, and the level is left as it is.
                VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");

                // drop to zero, then restore the saved level
                if (vc != null) {
                    vc.setLevel(0);
                    vc.setLevel(volume);
                }

                opened = true;
                break;

            } catch (MediaException me) {
                // A failed attempt removes the listener before closing, so this close posts no
                // closed event to reset the fields.
                if (player != null) {
                    player.removePlayerListener(this);
                    player.close();
                }
                me.printStackTrace();
            } catch (IllegalArgumentException iae) {
                if (player != null) {
                    player.removePlayerListener(this);
                    player.close();
                }
                iae.printStackTrace();
            } catch (Exception e) {
                if (player != null) {
                    player.removePlayerListener(this);
                    player.close();
                }
                e.printStackTrace();
            }
        }

        if (!opened) {

            seekTime = 0;
            // After five failures the user sees a connection error and the pending seek is
            // dropped.
            MessageRouter.post(4, new ControlMessage(1, "Connection failed", "Connection failure.  If this issue continues, please restart this application and try again."));

            if (player != null) { player.close(); }
            player = null;
            return false;
        }

        // Without a pending seek, VideoTrack(5) goes out now; each successful open posts it
        // exactly once.
        if (seekTime <= 0)  {
            MessageRouter.post(4, new VideoTrack(5));
        }

        videoControl = (VideoControl)player.getControl("VideoControl");

        if (videoControl != null) {
            long actualTime = -1;
    
            // With video and a pending seek, volume is set to 0 while waiting for playback to
            // start, then restored after the jump.
            if (seekTime > 0) {
                VolumeControl mainVolume = null;
                int mainVol = 0;

                try {

                    mainVolume = (VolumeControl)player.getControl("VolumeControl");
                    if (mainVolume != null) {
                        mainVol = mainVolume.getLevel();
                        mainVolume.setLevel(0);
                    }

                    // wait until the player is running before seeking
                    while(player.getState() == Player.STARTED &&
                          (player.getMediaTime() == -1 ||
                           player.getMediaTime() == 0)) {
                        Thread.sleep(50);
                    }
                    // The loop above polls until the media time has passed 0 or the player has
                    // left the started state.
                    // setMediaTime returns the time actually reached.
                    actualTime = player.setMediaTime(seekTime);

                } catch (Exception e) {
                    // A failed seek only shows an info dialog; actualTime is still -1 if
                    // setMediaTime did not return.
                    BaseCanvas.showInfoDialog("**time started**", "actualTime = " + actualTime + ".  " + e.toString());
                }
                if (mainVolume != null) {
                    mainVolume.setLevel(mainVol); // turn volume up
                }

                MessageRouter.post(4, new VideoTrack(5));

                VideoTrack event = new VideoTrack(4);
                event.videoControl = videoControl;
                // VideoTrack(4) hands the video control on through the urgent post, after any seek
                // has been applied.
                MessageRouter.postUrgent(4,event);
            } else {
                VideoTrack event = new VideoTrack(4);
                event.videoControl = videoControl;
                MessageRouter.postUrgent(4,event);
            }

            seekTime = 0;

        } else {
            // Without video, the seek is applied at once, without waiting or muting.
            videoControl = null;
            if (seekTime > 0) {
                try {
                    player.setMediaTime(seekTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MessageRouter.post(4, new VideoTrack(5));
            }
            seekTime = 0;
        }

        return true;
    }
}
