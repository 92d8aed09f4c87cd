/*
 * Plays media on a background loop. Player events reach playerUpdate, which turns them into
 * AudioMessages on queue 1, and run handles those one at a time through processPlayerEvents, so
 * player state changes only on this thread. While nothing plays, run also takes downloaded data
 * from queue 2 and builds a player over the bytes; a type-16 message on queue 1 opens a locator
 * instead. Results go to queue 4 as Selection and MessageEvent items. createPlayer refuses a new
 * source until the CLOSED event has cleared player.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class MediaPlayerThread extends Thread implements PlayerListener {
	/**
	 * True between buffering started and stopped; case 14 adds the gap to totalBufferedTime only
	 * while it is set.
	 */
	public boolean buffering = false;
	public boolean playing = false;
	/**
	 * Starts at -1, so the first reported state other than -1 counts as a change.
	 */
	public int currentState = -1;
	public long lastStartTime = 0;
	public long totalBufferedTime = 0;
	private long bufferStartMillis = 0, bufferEndMillis = 0;
	private boolean pendingSeek = false;
	/**
	 * False for a player built from a locator string and true for one built from downloaded bytes;
	 * it decides which Selection closing and end-of-media send.
	 */
	public boolean isStreamSource = true;
	public long pauseStartMillis = 0;
	public long mediaOffset = 0;
	public boolean videoVisible = false;
	private Player player = null;
	/**
	 * Written in playerUpdate and read in createPlayer, so a new player starts at the last
	 * reported level.
	 */
	public volatile int volumeLevel = 50;
	public VideoControl videoControl = null;

	public MediaPlayerThread() {
		lastStartTime = 0;
	}

	/**
	 * Synchronized on this, like the wait in run(). Every exception is swallowed, including a
	 * non-numeric duration. The duration is converted from microseconds to milliseconds:
	 * 95000000 gives 95000.
	 */
	public final synchronized void playerUpdate(Player player, String s, Object obj) {
		// Forwards each player event to queue 1, and unknown events are dropped.
		try {
			if (s.equals(PlayerListener.END_OF_MEDIA))
				Engine.dispatch(1, new AudioMessage(1));
			else if (s.equals(PlayerListener.STARTED))
				Engine.dispatch(1, new AudioMessage(8));
			else if (s.equals(PlayerListener.CLOSED))
				Engine.dispatch(1, new AudioMessage(12));
			else if (s.equals(PlayerListener.STOPPED))
				Engine.dispatch(1, new AudioMessage(4));
			else if (s.equals("bufferingStarted"))
				Engine.dispatch(1, new AudioMessage(13));
			else if (s.equals("bufferingStopped"))
				Engine.dispatch(1, new AudioMessage(14));
			else if (s.equals(PlayerListener.ERROR))
				Engine.dispatch(1, new AudioMessage(9));
			else if (s.equals(PlayerListener.DEVICE_UNAVAILABLE))
				Engine.dispatch(1, new AudioMessage(10));
			else if (s.equals(PlayerListener.VOLUME_CHANGED)) {
				VolumeControl vc = (VolumeControl) obj;
				int lvl = vc.getLevel();
				// A level of 0 is not stored, so muting keeps the last audible level for the next
				// player.
				if (lvl > 0)
					volumeLevel = lvl;
				Engine.dispatch(1, new AudioMessage(11));
			} else if (s.equals("durationUpdated"))
				Engine.dispatch(4, new Selection(6, (int) (Long.parseLong(
						obj.toString()) / 1000L)));
		} catch (Exception e) {

		}
	}

	/**
	 * Returns true only when the state differs, so a repeated state dispatches no Selection(1).
	 */
	private boolean updateState(int state) {
		if (currentState != state) {
			currentState = state;
			return true;
		}
		return false;
	}

	private void showVideo() {
		this.videoVisible = true;
		if (videoControl != null) {
			videoControl.setVisible(this.videoVisible);
		}
	}

	/**
	 * Stops only a player in Player.STARTED before closing it. playing and player are reset
	 * later, when CLOSED arrives (case 12).
	 */
	private void closePlayer() {
		if (videoControl != null)
			videoControl.setVisible(false);
		if (player != null) {
			try {
				if (player.getState() == Player.STARTED)
					player.stop();
			} catch (Exception ex) {
			}
			player.close();
		}
		// Only a locator player sends Selection(8) here; for a byte-stream player, only the stop
		// case (2) sends it.
		if (!isStreamSource)
			Engine.dispatch(4, new Selection(8));
	}

	/**
	 * Handles at most one queue-1 message per call, which is one per pass of run. Any Throwable is
	 * swallowed.
	 */
	private void processPlayerEvents() {
		if (0 < Engine.pendingCount(1))
			try {
				Message m = Engine.takeMessage(1);
				switch (m.type) {
				case 1:
					AudioMessage ma = (AudioMessage) m;
					switch (ma.index) {
					case 9: // player error
						player.close();
						break;
					case 10: // device unavailable
						player.close();
						break;
					case 3: // reset timing
						mediaOffset = 0;
						totalBufferedTime = 0;
						pendingSeek = true;
						break;
					case 14: // buffering stopped
						// For example, buffering that starts at 1000 ms and stops at 1600 ms adds
						// 600. A stop with no matching start is ignored.
						if (this.buffering) {
							this.bufferEndMillis = System.currentTimeMillis();
							totalBufferedTime += this.bufferEndMillis
									- this.bufferStartMillis;
							bufferStartMillis = 0;
							bufferEndMillis = 0;
							this.buffering = false;
						}
						break;
					case 13: // buffering started
						this.buffering = true;
						bufferStartMillis = System.currentTimeMillis();
						break;
					case 8: // started
						this.bufferStartMillis = 0;
						this.bufferEndMillis = 0;
						// Only the first STARTED after a reset (case 3) recomputes mediaOffset: 0
						// for a byte stream, and the time since pauseStartMillis for a locator.
						if (this.pendingSeek) {
							mediaOffset = isStreamSource ? 0 : (System
									.currentTimeMillis() - pauseStartMillis);
							pendingSeek = false;
						}
						break;
					case 5: // state update
						if (updateState(ma.pending))
							Engine.dispatch(4, new Selection(1));
						break;
					case 12: // closed
						// Clearing playing lets run take the next chunk, and a null player lets
						// createPlayer build another.
						playing = false;
						player = null;
						break;
					case 16: // open the given media source
						if (updateState(ma.pending))
							Engine.dispatch(4, new Selection(1));
						if (!createPlayer(ma.source, null, null))
							Engine.dispatch(4, new Selection(3));
						break;
					case 1: // end of media
						if (!isStreamSource)
							Engine.dispatch(4, new Selection(2));
						closePlayer();
						break;
					case 2: // stop playback
						closePlayer();
						if (isStreamSource)
							Engine.dispatch(4, new Selection(8));
						break;
					case 17: { // show video
						this.showVideo();
						break;
					}
					}
					break;

				case 5:
					break;

				}
			} catch (Throwable t) {
				// ignore
			}
	}

	private boolean createPlayer(String media, String mimeType,
			ByteArrayInputStream bais) {

		// Makes up to five attempts, and each failure closes the half-built player before
		// retrying.
		int limit = 5;
		// A new player is refused while the previous one is held, until CLOSED or a failed call
		// clears it.
		if (player != null)
			return false;
		while (limit > 0) {
			limit--;
			try {
				if (media != null) {
					isStreamSource = false;
					player = Manager.createPlayer(media);
				} else {
					isStreamSource = true;
					player = Manager.createPlayer(bais, mimeType);
				}
				player.addPlayerListener(this);
				player.start();
				// Sets the volume to 0, then to volumeLevel, after start. A player without
				// VolumeControl throws here and counts as a failed attempt.
				VolumeControl vc = (VolumeControl) ((Controllable) player)
						.getControl("VolumeControl");
				vc.setLevel(0);
				vc.setLevel(this.volumeLevel);
				playing = true;
			} catch (MediaException me) {
				if (player != null) {
					player.removePlayerListener(this);
					player.close();
				}
				me.printStackTrace();
				continue;
			} catch (IllegalArgumentException me) {
				if (player != null) {
					player.removePlayerListener(this);
					player.close();
				}
				me.printStackTrace();
				continue;
			} catch (Exception me) {
				if (player != null) {
					player.removePlayerListener(this);
					player.close();
				}
				me.printStackTrace();
				continue;
			}

			// Reached only after an attempt succeeds.
			Engine.dispatch(4, new Selection(5));

			videoControl = (VideoControl) ((Controllable) player)
					.getControl("VideoControl");
			// A video player is drawn directly on MainCanvas and made visible, while an audio-only
			// player leaves videoControl null.
			if (videoControl != null) {
				Engine.dispatch(4, new Selection(4));
				videoControl.initDisplayMode(
						VideoControl.USE_DIRECT_VIDEO,
						MainCanvas.instance);
				try {
					// Centers the video horizontally, 12 pixels below the clip widget's screenY;
					// failures keep the default placement.
					if (MainCanvas.clipWidget != null) {
						videoControl
								.setDisplayLocation(
										(MainCanvas
												.getScreenWidth() - MainCanvas.clipWidget.screenWidth) / 2,
										MainCanvas.clipWidget.screenY + 12);
						videoControl.setDisplaySize(
								MainCanvas.clipWidget.screenWidth,
								MainCanvas.clipWidget.screenHeight);
					}
				} catch (Exception dfe) {
				}
				showVideo();
			} else
				videoControl = null;
			return true;
		}
		// The loop ends only when limit reaches 0, so this text always begins with "0 : ".
		Engine.dispatch(4, new MessageEvent(1,
				"Connection failed", (limit) + " : "
						+ "Connection failure."
						+ "  If this issue continues, please restart this application and try again."));

		if (player != null)
			player.close();
		player = null;
		return false;
	}

	/**
	 * Each pass handles one player event, then one queue-2 item only while nothing is playing,
	 * then waits up to a second on this. Any exception that escapes ends the thread with playing
	 * false.
	 */
	public final void run() {
		while (true) {
			try {
				processPlayerEvents();
				if (!playing && 0 < Engine.pendingCount(2)) {
					Message m = Engine.takeMessage(2);
					switch (m.type) {

					case 5: {
						ItemSlot s = (ItemSlot) m;
						switch (s.index) {
						case 4: // media data downloaded
							DataChunk chunk = (DataChunk) s;
							// A new state stamps lastStartTime and notifies queue 4.
							if (updateState(s.pending)) {

								this.lastStartTime = System
										.currentTimeMillis();
								Engine.dispatch(4, new Selection(1));
							}
							if (chunk.data != null) {
								ByteArrayInputStream bais = new ByteArrayInputStream(
										chunk.data);
								if (!this.createPlayer(null,
										AppSettings.mediaMimeType, bais)) {
									Engine.dispatch(4, new Selection(3));
								} else
									MainCanvas.setClipTiming(
											chunk.lastTime, chunk.pending);
							}
							// The chunk's bytes are released whether or not a player was built.
							chunk.clearData();
							break;
						case 6:
							Engine.dispatch(4, new Selection(2));
							break;
						}
						// Sent after every type-5 item, whatever its index.
						Engine.dispatch(4, new MessageEvent(3, "", ""));
					}
						break;
					default:
						break;
					}
				}
				synchronized (this) {
					try {
						this.wait(1000);
					} catch (InterruptedException ie) {
					}
				}
			} catch (Exception ex) {
				playing = false;
				ex.printStackTrace();
				return;
			}
		}
	}

}
