/*
 * Runs a media player on its own thread and connects it to the message routes. The player's
 * listener turns player events into numbered messages on route 1, and the subclass's
 * handleMessages reads them on each pass of run. While no player has started, run also takes
 * stream items from route 2. It opens a player over their byte payload and reports the outcome,
 * plus an acknowledgement, on route 4. When running turns false or an exception escapes the loop,
 * the player is released and a released notice is posted on route 4.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public abstract class MediaPlayerThread extends Thread implements PlayerListener {

    /**
     * run calls handleMessages and openMedia through this reference, and cleanup sets it to null
     * once the loop has ended.
     */
    public MediaPlayerThread self = this;

    public boolean buffering = false;
    public boolean started = false;
    /**
     * Starts at -1, so the first setStateIfChanged call with any other value reports a change.
     */
    public int   state = -1;

    public long   bufferStartTime = 0;
    public long   bufferStopTime  = 0;

    public boolean   seeking = false;
    public boolean   isStream = true;

    public boolean running   = true;
    /**
     * Written by the listener callback and read when a player is opened, so the saved level
     * carries over to the next player.
     */
    public volatile int volume       = 50;       // 0 mutes audio, 0<volume<=100 will scale it

    public Player player            = null;

    public VideoControl videoControl = null;


    // Forwards player events as numbered messages on route 1.
    public synchronized void playerUpdate(Player player, String event, Object eventData) {
        // Any exception here, such as a failed cast or number parse, is swallowed and the event is
        // dropped without a message.
        try {
		    // Event names map to ids as follows: ended 1, started 8, closed 12, stopped 4,
		    // buffering 13 and 14, error 9, device unavailable 10, volume changed 11;
		    // PlayerThread's handleMessages acts on these ids.
		    if(event.equals("endOfMedia")) {
                MessageRouter.post(1, new NumberNode(1));
            } else if(event.equals("started")) {
                MessageRouter.post(1, new NumberNode(8));
            } else if(event.equals("closed")) { 
                MessageRouter.post(1, new NumberNode(12));

		    } else if(event.equals("stopped")) {
                MessageRouter.post(1, new NumberNode(4));

		    } else if(event.equals("bufferingStarted")) {
                MessageRouter.post(1, new NumberNode(13));

		    } else if(event.equals("bufferingStopped")) {

                MessageRouter.post(1, new NumberNode(14));

            } else if (event.equals("error")) {
                MessageRouter.post(1, new NumberNode(9));

            } else if (event.equals("deviceUnavailable")) {
                MessageRouter.post(1, new NumberNode(10));

            } else if (event.equals("volumeChanged")) {

                VolumeControl vc =(VolumeControl)eventData;
                int newLevel   = vc.getLevel();

                // A level of 0 is not saved, so the next player is not opened silent.
                if(newLevel > 0) {
                    volume = newLevel;
                }

                MessageRouter.post(1, new NumberNode(11));

            } else if(event.equals("durationUpdated")) {

                String duration = eventData.toString();

                // The duration string is parsed as an int and divided by 1000; a value outside the
                // int range throws, and the event is dropped.
                int lengthInSeconds = Integer.valueOf(duration).intValue()/1000;
                MessageRouter.post(4, new VideoTrack(6, lengthInSeconds));
            }
		} catch (Exception pe) { }
    }


    /**
     * If current state is different, update the saved state, and
     * return true, otherwise leave state alone and return false.
     */

    public final boolean setStateIfChanged(int newState) {
        if(state != newState) { state = newState; return true; }
        return false;   
    }

    /**
     * Hides video, then mutes and stops a started player before closing it; a failure while
     * stopping is ignored so close still runs. Only media opened from a URL posts VideoTrack(8)
     * here, and PlayerThread posts it for streams itself.
     */
    public final void release() {

        if (videoControl != null) { videoControl.setVisible(false); }
        if (player != null) {
            // Always stop if you are started
            try {

                if(player.getState() == Player.STARTED) {

                    VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
                    if (vc != null) { vc.setMute(true); }

                    player.stop();
                }
            } catch (Exception e) { ; }
            player.close();
        }

        if(!isStream) {
            MessageRouter.post(4, new VideoTrack(8));
        }
    }

    public abstract void handleMessages();
    public abstract boolean openMedia(String url, String type, ByteArrayInputStream bin);

	public void run() {
        try {

            while(running) {

                self.handleMessages();

                // running may be cleared while handleMessages runs, and this check stops a stream
                // item from being opened after that.
                if(!running) { break; }

                /**
                 * Only if not started, check to see if we have a source for
                 * the stream. If true used that
                 */
                if(!started && 0 < MessageRouter.pendingCount(2)) {

                    Node item = MessageRouter.peekMessage(2);

                    // Only kind 5 items are treated as stream items; any other kind is ignored on
                    // this pass.
                    switch(item.kind) {

                        case 5:
                            switch(((StreamItem)item).itemType) {
                                case 4:
                                     ByteChunk stream = (ByteChunk)item;

                                    // A new updateCount posts VideoTrack(1) carrying that count
                                    // and the current clock time, before the payload is opened.
                                    if(setStateIfChanged(((StreamItem)item).updateCount)) {
                                        state = stream.updateCount;

                                        VideoTrack event = new VideoTrack(1);
                                        event.repeatCount = state;
                                        event.mediaTime = System.currentTimeMillis();
                                        MessageRouter.post(4, event);
                                    }

                                    if(null != stream.payload) {
                                   
                                        // The payload is wrapped in memory and played with the
                                        // configured audio MIME type; openMedia refuses while a
                                        // player exists, which shows up as VideoTrack(3).
                                        ByteArrayInputStream bin = new ByteArrayInputStream(stream.payload);
                                        
                                        // The player reads the media straight from the stream, no file is needed.
                                        boolean success = self.openMedia(null, ServerConfig.audioMimeType, bin);

                                        if(!success) { MessageRouter.post(4, new VideoTrack(3)); }
                                        else {
                                            // On success, the event carries the chunk's timestamp
                                            // and update count.
                                            VideoTrack event = new VideoTrack(11);
                                            event.mediaTime = stream.timestamp;
                                            event.repeatCount = stream.updateCount;
                                            MessageRouter.post(4, event);
                                        }
			            
                                    }

                                    // Frees the payload whether or not the open succeeded.
                                    stream.clearPayload();
                                    stream = null;
                                    break;

                                // itemType 6 marks the end of streaming and posts VideoTrack(2).
                                case 6:
                                    // No further streaming to do...
                                    MessageRouter.post(4, new VideoTrack(2));
                                    break;

                                default:
                                   break;
                            }

                            // acknowledge the stream item
                            MessageRouter.post(4, new ControlMessage(3, "",""));
                            item = null;
                            break;

                        default:
                            item = null;
                    }
                }

                // Waits up to one second, or less if notified, so new messages are picked up on
                // the next pass.
                synchronized(this) { // Wait for some messages
                    try { this.wait(1000);
                    } catch (InterruptedException e) { }
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, clears started, and still falls through to cleanup.
            this.started = false;
            e.printStackTrace();
        }

        // cleanup releases the player, so a URL source posts VideoTrack(8) before the released
        // notice.
        cleanup();
        sendReleased();
    }

    /**
     * Clears self first, then releases and drops the player and the video control.
     */
    private void cleanup() {
        self = null;

        release();

        player = null;
        videoControl = null;
    }

    public static void sendReleased() {
        MessageRouter.post(4,  new ControlMessage(6, "", ""));
     }
}
