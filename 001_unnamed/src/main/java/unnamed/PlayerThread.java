/*
 * Runs media playback on a dedicated thread that follows a short instruction string, where each
 * character names one step such as creating, realizing, prefetching, placing, sizing or starting a
 * player. Callers on the UI thread queue open requests and set pause, stop and shutdown flags
 * under the object's lock, then notify. run() sleeps, wakes, picks one action from the numeric
 * state and those flags, and does the media work outside the lock. Player callbacks and UI
 * requests for volume, mute and full screen arrive as events that the loop handles in arrival
 * order. A new player is built in loadingPlayer and replaces activePlayer only once the whole
 * instruction string has run, and results reach subclasses through the empty onEvent, onError and
 * onVolumeChanged hooks.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public class PlayerThread extends Thread implements PlayerListener
{
	public Display display;
	public Canvas canvas;
	/**
	 * Player being built by the current instruction string; it becomes activePlayer only when the
	 * string runs to its end.
	 */
	public Player loadingPlayer;
	public Player activePlayer;
	/**
	 * Default instruction string; executeMicrocode interprets each character and skips unknown
	 * ones. Being static, setMicrocode changes it for every instance.
	 */
	public static String microcode = "nrwxdcpizlsv";
	/**
	 * Holds the part of the instruction string still to run, not a media address: action 1 sets it
	 * to the whole string, and steps 'e', 'w' and 'b' store the remainder after themselves so a
	 * later pass can resume there.
	 */
	public String url;
	/**
	 * Suffixes that step '3' accepts as already marking a video address; the first one is appended
	 * to any other address.
	 */
	public static String[] videoExtensions = new String[] { ".3gp", ".3g2" };

	// commands and events
	public Stack commands = new Stack();
	/**
	 * postEvent appends here under the lock; run swaps this stack with its own empty one so the
	 * events are handled without holding the lock.
	 */
	public Stack events = new Stack();

	// state
	public int state;
	/**
	 * Set by the UI-thread continuation of step 'b' so the loop adopts the state it stored instead
	 * of overwriting it.
	 */
	public boolean stateRequested;

	/**
	 * Read and cleared by run under the lock; when set, the next pass skips sleeping, takes action
	 * 5 and resets state to 0.
	 */
	public boolean stopRequested;
	/**
	 * Stays set until resumePlayback; while set and not yet paused, run skips sleeping and takes
	 * action 2.
	 */
	public boolean pauseRequested;
	public boolean muted = false;
	/**
	 * Loop exit flag; volatile because run tests it in the while condition outside the lock.
	 */
	public volatile boolean stopping;

	/**
	 * Does the video start to play for real? This should be set "true" when the
	 * PlayerListener reports back a "started" message
	 */
	public volatile boolean started;
	/**
	 * Set by step 'v' and cleared whenever the loop reports a non-started state; getVideoRect
	 * returns null while it is false.
	 */
	public volatile boolean videoVisible;
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Last location passed to setDisplayLocation by step 'l' or 'L'; returned by getVideoRect.
	 */
	public int displayX = 0;
	public int displayY = 0;
	/**
	 * Source size read by steps 'P' and 'A' to compute videoWidth and videoHeight, which maxWidth
	 * and maxHeight bound.
	 */
	public int sourceWidth = 176;
	public int sourceHeight = 144;
	public int maxWidth = 176;
	public int maxHeight = 144;
	/**
	 * Display size last computed by 'P' or 'A' and applied by 'z'; also the width and height
	 * returned by getVideoRect.
	 */
	private int videoWidth = 176;
	private int videoHeight = 144;
	public int volume = -1; // -1: no volume level known yet
	/**
	 * Added to offsetY by steps 'l' and 'L'.
	 */
	public int baseOffsetY = 0;
	public boolean fullScreen = false;
	/**
	 * Media time seen at the previous buffering check; step 's' resets it to 0 for the new clip.
	 */
	private long lastMediaTime = 0;
	/**
	 * True between BUFFERING_STARTED and BUFFERING_ENDED, so each is reported once per stall.
	 */
	private boolean buffering = false;
	/**
	 * Set by step 'u'; from then on restoreCanvas makes the canvas current again, also when
	 * buffering ends.
	 */
	private boolean canvasOnReady = false;
	/**
	 * When true, releasePlayer hides and mutes a player before stopping it.
	 */
	public boolean hideVideoOnClose = false;

	// mimetypes
	public static Hashtable mimeTypes;
	/**
	 * Each row lists names for one format; initMimeTypes maps the row's first name to the earliest
	 * name in the row that the device supports.
	 */
	private static String[][] mimeAliases = new String[][]
	{
		{ "audio/aac", "audio/mp4a-latm" },
		{ "video/3gpp", "video/3gp", "video/mp4", "video/mp4v-es", "video/h263"
		},
		{ "audio/wav", "audio/x-wav" },
	};

	/**
	 * A null argument restores the built-in default string.
	 */
	public static void setMicrocode(String microcode)
	{
		PlayerThread.microcode = microcode != null ? microcode
			: "nrwxdcpizlsv";
	}

	public PlayerThread(Display display, Canvas canvas)
	{
		this.display = display;
		this.canvas = canvas;
		initMimeTypes();
	}

	private static void initMimeTypes()
	{
		// The static table is filled only by the first construction and shared by later instances.
		if (mimeTypes != null)
		{
			return;
		}
		mimeTypes = new Hashtable();
		// Passing null asks Manager for the content types of all protocols.
		String[] supportedTypes = Manager.getSupportedContentTypes(null);
		Hashtable typesAvailable = new Hashtable();
		for (int i = 0; i < supportedTypes.length; i++)
		{
			// Copied into a Hashtable so each alias lookup is a key test rather than an array
			// scan.
			typesAvailable.put(supportedTypes[i], supportedTypes[i]);
		}
		int i;
		int j;
		for (i = 0; i < mimeAliases.length; i++)
		{
			String[] aliases = mimeAliases[i];
			for (j = 0; j < aliases.length; j++)
			{
				// Example: if the device lists "audio/x-wav" but not "audio/wav", the row maps
				// "audio/wav" to "audio/x-wav"; the break keeps the earliest match, and a row with
				// no supported name adds no entry.
				if (typesAvailable.containsKey(aliases[j]))
				{
					mimeTypes.put(aliases[0], aliases[j]);
					break;
				}
			}
		}
	}

	/**
	 * Takes effect at the next 'l' or 'L' step, not on a video already placed.
	 */
	public final void setOffset(int offsetX, int offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * Read by the next 'P' or 'A' step.
	 */
	public final void setSourceSize(int width, int height)
	{
		sourceWidth = width;
		sourceHeight = height;
	}

	/**
	 * Bounds read by steps 'P', 'A', 'L' and 'R'.
	 */
	public final void setMaxSize(int width, int height)
	{
		maxWidth = width;
		maxHeight = height;
	}

	/**
	 * Call only from main thread! Asks the player thread to microcode the URL's
	 * contents.
	 *
	 * @param url
	 *            Contains a URL that the player should display.
	 */
	public final synchronized void open(String url)
	{
		// Clearing first drops queued commands, so only the newest open survives, and the loop
		// closes the current players before it takes this command.
		requestStop();
		// Command 2 makes step 'n' build the player from the text as a locator.
		enqueue(2, null, url);
	}

	/**
	 * Call only from main thread! Instructs the player thread to stop playback
	 * and close the player.
	 */
	public synchronized final void requestStop()
	{
		this.stopRequested = true;
		// Dropped commands have their streams closed here.
		this.trimCommands(0);
		// Wakes run from its wait so the stop is handled at once.
		this.notify();
	}

	/**
	 * Unloads player. This can be used to free up memory, for example.
	 */
	public synchronized final void release()
	{
		// The players are also released here on the calling thread, while run closes them on its
		// next pass too.
		this.requestStop();
		this.releasePlayer(this.activePlayer);
		this.releasePlayer(this.loadingPlayer);
	}

	/**
	 * Call only from main thread! You must call this method in order to start
	 * the thread. Otherwise, the player thread will not run.
	 */
	public final void startThread()
	{
		super.start();
	}

	/**
	 * Call only from main thread! Asks the player thread to pause playback.
	 */
	public synchronized final void pause()
	{
		this.pauseRequested = true;
		this.notify();
	}

	public final void setFullScreen(boolean state)
	{
		// Queued as an event so the VideoControl call happens on the player thread.
		this.postEvent(null, "SET_FULLSCREEN", new Boolean(state));
	}

	/**
	 * Call only from main thread! Asks the player thread to resume playback
	 * after an earlier request to pause().
	 */
	public synchronized final void resumePlayback()
	{
		this.pauseRequested = false;
		this.notify();
	}

	/**
	 * Call only from main thread! Asks the player thread to exit.
	 */
	public final void shutdown()
	{
		synchronized (this)
		{
			// stopping is set first so that once the interrupted wait returns, the while test ends
			// the loop and the finally block closes players and streams.
			this.stopping = true;
			this.requestStop();
			// Breaks a wait in progress; the resulting InterruptedException is reported through
			// onError.
			this.interrupt();
			this.notify();
		}
	}

	public final void repaintVideo()
	{
		int[] rect = getVideoRect();
		if (rect != null)
		{
			// Example: a rect at y 20 with height 144 repaints from row 164 to the bottom, leaving
			// the video area alone; with no visible video the whole canvas repaints.
			int nStartY = rect[1] + rect[3];
			this.canvas.repaint(0, nStartY, this.canvas.getWidth(),
				this.canvas.getHeight() - nStartY);
		}
		else
		{
			this.canvas.repaint();
		}
	}

	private synchronized void enqueue(int command, InputStream in, String url)
	{
		// Command 1 creates the player from a stream, so it needs one.
		if (command == 1 && in == null)
		{
			throw new NullPointerException("enqueue: stream is null");
		}
		Command item = new Command(command, in, url);
		// The newest goes to the bottom, so pop() returns the oldest.
		this.commands.insertElementAt(item, 0);
		this.notify();
	}

	private synchronized void postEvent(Player source, String message,
		Object data)
	{
		PlayerEvent event = new PlayerEvent(source, message, data);
		this.events.addElement(event);
		this.notify();
	}

	private void trimCommands(int maxCommands)
	{
		// Pops from the end, so the oldest queued commands are dropped first and each dropped
		// stream is closed.
		while (this.commands.size() > maxCommands)
		{
			Command command = (Command)this.commands.pop();
			closeStream(command.stream);
		}
	}

	/**
	 * Each pass has two phases: under the lock it picks one action from the flags, state and
	 * queues and takes ownership of a command or of the pending events; outside the lock it
	 * performs that action, then reports a change of state through onEvent.
	 */
	public void run()
	{
		// newstate carries the result of the last action into the next pass, oldstate is the last
		// state reported, and stateBeforePause lets a resume return to the state it paused from.
		int newstate = 0;
		int stateBeforePause = 0;
		int oldstate = 0;
		// Second buffer swapped with events so events can be handled outside the lock.
		Stack tmpEventStack = new Stack();
		int action = 0;
		// Command being run; kept across passes while its instruction string is unfinished, and
		// its stream closed when it is replaced or dropped.
		Command command = null;
		String message = null;
		try
		{
			while (!this.stopping) // a kill request?
			{
				message = null;
				// Action 7 means no work; the decision block below may replace it with 0 to 6.
				action = 7; // nothing to do
				try
				{
					// update state?
					synchronized (this)
					{
						try
						{
							long sleepTime = 30000;
							// The UI-thread continuation of step 'b' has stored its result in
							// state; adopt it instead of the loop's own value.
							if (this.stateRequested)
							{
								newstate = this.state;
								this.stateRequested = false;
							}
							this.state = newstate;
							// decide how long to sleep
							if (this.stopRequested || this.pauseRequested
								&& this.state != 1)
							{
								// A pending stop, or a pause not yet applied, is handled without
								// sleeping.
								sleepTime = 0;
							}
							else
							{
								switch (this.state)
								{
									case 0:
									case 6:
										// Idle or failed with no player: wait the full 30 s unless
										// a command is queued, since enqueue notifies anyway.
										if (this.commands.isEmpty())
										{
											sleepTime = 30000;
										}
										else
										{
											sleepTime = 0;
										}
									break;
									case 1:
										// While paused, only resumePlayback or a stop needs to
										// wake the loop, and both notify.
										sleepTime = this.pauseRequested ? 30000
											: 0;
									break;
									case 3:
										/*
										 * Sleep until the clip is near its end,
										 * polling at least every second.
										 */
										if (activePlayer != null
											&& activePlayer.getState() == Player.STARTED)
										{
											// Times are in microseconds: duration 10,000,000 and
											// media time 9,400,000 leave 600,000, which divided by
											// 1000 gives a 600 ms wait; anything above a second is
											// capped at 1000 ms.
											long duration = activePlayer
												.getDuration();
											if (duration != Player.TIME_UNKNOWN)
											{
												long mediaTime = activePlayer
													.getMediaTime();
												if (mediaTime != Player.TIME_UNKNOWN)
												{
													sleepTime = Math.min(
														(duration - mediaTime)
															/ 1000, 1000);
													break;
												}
											}
										}
										// fall through
									case 2:
									case 4:
									case 7:
										// While the active player plays, poll each second for
										// buffering and end of clip; otherwise run the next pass
										// without sleeping.
										sleepTime = 0;
										if (this.activePlayer != null
											&& this.activePlayer.getState() == Player.STARTED)
										{
											sleepTime = 1000;
										}
									break;
									case 5:
										// Waiting for the UI thread to finish step 'b'; poll each
										// second for its result.
										sleepTime = 1000;
									break;
									default:
										// keep the default timeout
									break;
								}
							}
							// is it time to wake?
							if (sleepTime > 0)
							{
								// wait releases the lock, so the UI thread can queue commands and
								// set flags meanwhile, and their notify cuts the wait short.
								this.wait(sleepTime);
							}
							// examine state and or wakeup reason
							// to decide what to do next
							if (this.stopRequested)
							{
								action = 5;
								// A stop beats every other reason and returns the loop to state 0.
								this.state = 0;
								this.stopRequested = false;
							}
							else if (this.pauseRequested
								&& this.state != 1)
							{
								action = 2;
							}
							else
							{
								switch (this.state)
								{
									case 0:
										if (!this.commands.isEmpty())
										{
											action = 1;
										}
									break;
									case 1:
										if (!this.pauseRequested)
										{
											action = 3;
											// The state saved when pausing is restored before
											// action 3 restarts the player.
											this.state = stateBeforePause;
										}
										else
										{
											action = 7;
										}
									break;
									case 2:
									case 7:
										// Commands come before events, and events before checking
										// the active player.
										if (!this.commands.isEmpty())
										{
											action = 1;
										}
										else if (!this.events.isEmpty())
										{
											action = 4;
										}
										else if (this.activePlayer != null)
										{
											if (this.activePlayer.getState() != Player.STARTED)
											{
												// The active player is no longer started: an error
												// state becomes 6 because the player will be closed,
												// any other becomes 0, and everything is closed.
												this.state = isErrorState(this.state) ? 6
													: 0;
												action = 5;
											}
											else
											{
												// Still playing, so watch for buffering.
												action = 6;
											}
										}
									break;
									case 3:
										if (this.activePlayer != null)
										{
											long mediaTime = this.activePlayer
												.getMediaTime();
											if (mediaTime != Player.TIME_UNKNOWN)
											{
												long duration = this.activePlayer
													.getDuration();
												if (duration != Player.TIME_UNKNOWN
													&& duration
														- mediaTime < 1000)
												{
													// Fewer than 1000 microseconds remain: resume the
													// part of the string that step 'w' left.
													action = 0;
													break;
												}
												// Otherwise watch for buffering; the fall-through
												// into case 4 may still replace this with action 0
												// or 4.
												action = 6;
											}
										}
										// fall through
									case 4:
										if (this.activePlayer != null)
										{
											if (this.activePlayer.getState() == Player.PREFETCHED)
											{
												// Step 'e' left the rest of the string waiting for
												// the active player to reach PREFETCHED.
												action = 0;
											}
											else if (!this.events.isEmpty())
											{
												action = 4;
											}
										}
										else
										{
											// No active player to wait on, so resume the string.
											action = 0;
										}
									break;
									case 5:
										// The UI thread owns the work for now; do nothing until
										// its result arrives.
										action = 7;
									break;
									case 6:
										if (!this.events.isEmpty())
										{
											action = 4;
										}
										if (!this.commands.isEmpty())
										{
											// Tested last, so a queued command wins over pending
											// events.
											action = 1;
										}
									break;
									default:
									break;
								}
							}
							if (action == 4)
							{
								// take over the pending events
								Stack swap = this.events;
								// The loop takes the filled stack and leaves an empty one in
								// events for new arrivals.
								this.events = tmpEventStack;
								tmpEventStack = swap;
								this.events.removeAllElements();
							}
							else if (action == 1)
							{
								if (command != null)
								{
									// The previous command is finished or abandoned, so its stream
									// is closed before the next is taken.
									closeStream(command.stream);
								}
								command = (Command)this.commands.pop();
							}
						}
						catch (InterruptedException e)
						{
							// Caused by shutdown's interrupt; action 7 lets the while test end the
							// loop.
							onError("run", e, new Integer(this.state));
							action = 7;
						}
						// Captured under the lock so the action starts from the state just
						// decided, including the reset made by a stop.
						newstate = this.state;
					}
					switch (action)
					{
						case 0: // continue with the current command or the loading player
							if (command != null)
							{
								// Continues the remainder held in url with the current command;
								// once a loading player exists the command is dropped and its
								// stream closed, so later passes use command type 3.
								newstate = executeMicrocode(this.url,
									command.command, command.stream,
									command.text);
								if (this.loadingPlayer != null)
								{
									closeStream(command.stream);
									command = null;
								}
							}
							else if (this.loadingPlayer != null)
							{
								// Continues the saved remainder on the loading player; type 3
								// matches no creation branch in step 'n'.
								newstate = executeMicrocode(this.url, 3, null,
									null);
							}
							else
							{
								// Nothing left to run: report the plain started state 2.
								newstate = 2;
							}
						break;
						case 1: // run the next command from the start of the microcode
							// Every new command starts at the beginning of the full instruction
							// string.
							this.url = microcode;
							newstate = executeMicrocode(this.url,
								command.command, command.stream, command.text);
						break;
						case 2: // pause
							if ((this.activePlayer != null)
								&& (this.activePlayer.getState() == Player.STARTED))
							{
								try
								{
									this.activePlayer.stop();
									// Recorded only if stop() succeeds; on failure pauseRequested
									// stays set and the pause is tried again next pass.
									stateBeforePause = this.state;
									this.state = newstate = 1;
								}
								catch (MediaException e)
								{
									logError("run: ACTION_PAUSE_PLAYER", e);
								}
							}
						break;
						case 3: // resume
							if (this.activePlayer != null)
							{
								if (this.activePlayer.getState() == Player.PREFETCHED)
								{
									try
									{
										// Only a PREFETCHED player, as left by stop(), is
										// restarted.
										this.activePlayer.start();
									}
									catch (MediaException e)
									{
										logError("run: ACTION_RESUME_PLAYER",
											e);
									}
								}
							}
							else
							{
								onEvent("RESUME_FAILED");
							}
						break;
						case 4: // handle player events
						{
							// Events are handled in arrival order, and message ends up as the last
							// one set.
							int length = tmpEventStack.size();
							for (int i = 0; i < length; i++)
							{
								PlayerEvent event = (PlayerEvent)tmpEventStack
									.elementAt(i);
								Player source = event.player;
								String eventName = event.type;
								if ("error".equals(eventName))
								{
									// Only errors of the loading player, or of
									// the active one while nothing is loading,
									// count.
									Player errPlayer = source;
									// Errors from a player that is already being replaced are
									// ignored.
									if (this.loadingPlayer == errPlayer
										|| this.activePlayer == errPlayer
										&& this.loadingPlayer == null)
									{
										newstate = 6;
										message = "ERROR";
									}
								}
								else if ("endOfMedia".equals(eventName))
								{
									Player endPlayer = source;
									if (endPlayer == this.activePlayer)
									{
										message = "END_OF_MEDIA";
										// End of the clip while plainly playing returns to state
										// 0, and in error state 7 moves to 6.
										if (newstate == 2)
										{
											newstate = 0;
										}
										else if (newstate == 7)
										{
											newstate = 6;
										}
									}
								}
								else if ("started".equals(eventName))
								{
									Player startPlayer = source;
									if (startPlayer == this.activePlayer)
									{
										message = "STARTED";
									}
								}
								else if ("CHANGE_VOLUME".equals(eventName))
								{
									VolumeControl volume = (VolumeControl)((Controllable)this.activePlayer)
										.getControl("VolumeControl");
									if (volume != null)
									{
										volume.setLevel(
											((Integer)event.data).intValue());
									}
								}
								else if ("volumeChanged".equals(eventName))
								{
									if (event.data != null)
									{
										// The event data is used directly when it is a
										// VolumeControl, otherwise the control is fetched from the
										// reporting player; onVolumeChanged runs before volume is
										// updated, so the hook can still read the old level.
										VolumeControl volume = (VolumeControl)
											(event.data instanceof VolumeControl
												? event.data
												: source.getControl(
													"VolumeControl"));
										if (volume != null)
										{
											int newlevel = volume.getLevel();
											onVolumeChanged(newlevel);
											this.volume = newlevel;
										}
									}
								}
								else if ("SET_FULLSCREEN"
									.equals(eventName))
								{
									boolean state = ((Boolean)event.data)
										.booleanValue();
									if (this.activePlayer != null)
									{
										try
										{
											VideoControl v = (VideoControl)((Controllable)this.activePlayer)
												.getControl("VideoControl");
											if (v != null)
											{
												v.setDisplayFullScreen(state);
												this.fullScreen = state;
											}
										}
										catch (Exception e)
										{
											logError("run: PLAYER_SET_FULLSCREEN",
												e);
										}
									}
									// Turning full screen off always clears the flag, even with no
									// player or after a failed control call.
									if (!state)
									{
										this.fullScreen = false;
									}
								}
								else if ("SET_MUTE".equals(eventName))
								{
									if (this.activePlayer != null)
									{
										try
										{
											VolumeControl volume = (VolumeControl)((Controllable)this.activePlayer)
												.getControl("VolumeControl");
											if (volume != null)
											{
												boolean mute = ((Boolean)event.data)
													.booleanValue();
												volume.setMute(mute);
												synchronized (this)
												{
													// Step 't' reads this so later loading players start
													// muted too.
													this.muted = mute;
												}
											}
										}
										catch (Exception e)
										{
											logError("run: PLAYER_SET_MUTE", e);
										}
									}
								}
							}
						}
							// Empties the buffer so it is ready for the next swap.
							tmpEventStack.trimToSize();
							tmpEventStack.removeAllElements();
						break;
						case 5: // close everything
							if (activePlayer != null)
							{
								releasePlayer(this.activePlayer);
								activePlayer = null;
							}
							if (loadingPlayer != null)
							{
								releasePlayer(this.loadingPlayer);
								loadingPlayer = null;
							}
							if (command != null)
							{
								closeStream(command.stream);
								command = null;
							}
							// state is 0 or 6 here, so getVideoRect returns null and the whole
							// canvas repaints.
							repaintVideo();
						break;
						case 6: // watch for buffering
						{
							long currentTime = this.activePlayer
								.getMediaTime();
							// Example: media time 5,000,000 on two checks a second apart counts as
							// a stall; time 0 never does, so a clip that has not started is not
							// reported.
							if (currentTime > 0
								&& currentTime == this.lastMediaTime)
							{
								// The clip is not progressing. This is
								// generally due to buffering.
								if (!this.buffering)
								{
									onEvent("BUFFERING_STARTED");
								}
								this.buffering = true;
							}
							else
							{
								this.lastMediaTime = currentTime;
								if (this.buffering)
								{
									this.buffering = false;
									restoreCanvas();
									onEvent("BUFFERING_ENDED");
								}
							}
						}
						break;
						default:
						break;
					}
				}
				catch (Throwable t)
				{
					onError("run", t, new Integer(action));
					// Stop the connection seeing as we can't know what state it
					// is in
					synchronized (this)
					{
						this.stopRequested = true;
					}
				}
				// state change callback
				try
				{
					synchronized (this)
					{
						if (this.stopRequested)
						{
							// about to stop: no state change notifications
							continue;
						}
					}
					// Report only when the state differs from the one last reported.
					if (oldstate != newstate)
					{
						// new state callback
						boolean wasStarted = isStartedState(oldstate);
						boolean isStarted = isStartedState(newstate);
						boolean isError = isErrorState(newstate);
						// update state status
						oldstate = newstate;
						if (!isStarted)
						{
							// Leaving a started state clears both flags at once, so isPlaying
							// returns false and getVideoRect returns null.
							this.videoVisible = false;
							this.started = false;
						}
						// A move between two started states, or between two non-started non-error
						// states, with no event message is not reported.
						if (wasStarted == isStarted && message == null
							&& !isError)
						{
							// not interesting
							continue;
						}
						// go handle state change
						if (message == null)
						{
							if (isError)
							{
								message = "ERROR";
							}
							else if (isStarted)
							{
								message = "STARTED";
							}
						}
						// Example: a change from 0 to 2 with no message reports STARTED, from 2 to
						// 6 reports ERROR, and from 2 to 0 after END_OF_MEDIA reports that
						// message.
						this.onEvent(message);
					}
				}
				catch (Throwable t)
				{
					logError("run.callback", t);
				}
			} // main loop ends
		}
		finally
		{
			// On exit the thread closes what it owns: the command stream, both players and any
			// queued command streams.
			if (command != null)
			{
				closeStream(command.stream);
				command = null;
			}
			closePlayer(this.loadingPlayer);
			closePlayer(this.activePlayer);
			trimCommands(0);
		}
	}

	private void restoreCanvas()
	{
		// Acts only after step 'u' has asked for it.
		if (canvasOnReady && canvas != null && display != null)
		{
			display.setCurrent(canvas);
		}
	}

	/**
	 * Runs the microcode characters one by one and returns the resulting
	 * state.
	 */
	private int executeMicrocode(String microcode, int commandType,
		InputStream stream, String text)
	{
		// Return values: 2 when the string finishes and the loading player is promoted; 3, 4 or 5
		// when 'w', 'e' or 'b' suspend the run; 6 or 7 on failure, 7 when an active player
		// remains.
		int microcodeLength = microcode.length();
		for (int i = 0; i < microcodeLength; i += 1)
		{
			char c = microcode.charAt(i);
			try
			{
				boolean ok;
				switch (c)
				{
					case 'n': // start player
						if (this.loadingPlayer != null)
						{
							// A leftover loading player is closed before another is created.
							this.closePlayer(this.loadingPlayer);
							this.loadingPlayer = null;
						}
						switch (commandType)
						{
							case 1:
								// Command 1 reads from the stream with text as its content type,
								// command 2 treats text as a locator, and any other type leaves
								// loadingPlayer null.
								this.loadingPlayer = Manager.createPlayer(stream,
									text);
							break;
							case 2:
								this.loadingPlayer = Manager.createPlayer(text);
							break;
						}
						if (this.loadingPlayer != null)
						{
							// Registers this thread so the player's events reach the event queue.
							this.loadingPlayer.addPlayerListener(this);
						}
						else
						{
							if (this.activePlayer != null)
							{
								return 7;
							}
							else
							{
								return 6;
							}
						}
					break;
					case 'r': // realize player
						if (this.loadingPlayer != null)
						{
							this.loadingPlayer.realize();
						}
					break;
					case 'm': // save or restore the volume
						// Two cases: with only an active player, remember its level and silence
						// it; with only a loading player and a known level, give it that level.
						if (this.activePlayer != null && this.loadingPlayer == null)
						{
							VolumeControl vol = (VolumeControl)
								((Controllable)this.activePlayer).getControl(
								"VolumeControl");
							if (vol != null)
							{
								this.volume = vol.getLevel();
								vol.setLevel(0);
							}
						}
						else if (this.activePlayer == null
							&& this.loadingPlayer != null && this.volume >= 0)
						{
							VolumeControl vol = (VolumeControl)
								((Controllable)this.loadingPlayer).getControl(
								"VolumeControl");
							if (vol != null)
							{
								vol.setLevel(this.volume);
							}
						}
					break;
					case 'V': // apply the volume to the loading player
						if (this.loadingPlayer != null)
						{
							VolumeControl vol = (VolumeControl)
								((Controllable)this.loadingPlayer).getControl(
								"VolumeControl");
							if (vol != null)
							{
								if (this.volume == -1)
								{
									// An unknown level defaults to 50 before it is applied.
									this.volume = 50;
								}
								vol.setLevel(this.volume);
							}
						}
					break;
					case 'P': // start video filled
					{
						VideoControl v = getVideoControl();
						if (v != null)
						{
							// video fill
							this.videoWidth = this.sourceWidth * (this.maxHeight)
								/ this.sourceHeight;
							this.videoHeight = this.sourceHeight * (this.maxWidth)
								/ this.sourceWidth;
							if (this.videoWidth <= this.maxWidth)
							{
								this.videoHeight = this.maxHeight;
							}
							else
							{
								this.videoWidth = this.maxWidth;
							}
							// Odd sizes are rounded up to even, for example 195 becomes 196.
							this.videoWidth += this.videoWidth % 2;
							this.videoHeight += this.videoHeight % 2;
							v.setDisplaySize(this.videoWidth, this.videoHeight);
						}
					}
					break;
					case 'p': // prefetch player
						if (this.loadingPlayer != null)
						{
							this.loadingPlayer.prefetch();
						}
					break;
					case 'e':
					{
						if (this.activePlayer != null)
						{
							// Saves the rest after 'e' and returns 4, in which the loop resumes
							// once the active player is PREFETCHED; with no active player the step
							// is skipped.
							this.url = microcode.substring(i + 1);
							return 4;
						}
					}
					break;
					case 'w':
					{
						if (this.activePlayer != null)
						{
							// Saves the rest after 'w' and returns 3, in which the loop resumes
							// once fewer than 1000 microseconds of the active clip remain.
							this.url = microcode.substring(i + 1);
							return 3;
						}
					}
					break;
					case 'R': // repaint below the video
					{
						// Repaints below the maximum video area, using maxHeight rather than the
						// computed video height.
						int y = this.offsetY + this.maxHeight;
						this.canvas.repaint(0, y, this.canvas.getWidth(),
							this.canvas.getHeight() - y);
					}
					break;
					case 'c': // close current
						// Closes the active player but keeps the reference; it is released again
						// when the loading player replaces it.
						this.closePlayer(this.activePlayer);
					break;
					case 'b': // continue the rest of the microcode on the UI thread
					{
						// The rest of the string runs on the UI thread through callSerially, while
						// the loop waits in state 5 and polls each second.
						this.url = microcode.substring(i + 1);
						final String nextUrl = this.url;
						display.callSerially(new Runnable()
						{
							public void run()
							{
								// Runs without the lock; its result is handed back only if the
								// loop is still in state 5, so a stop or new command in between
								// discards it.
								int newstate = executeFrom(PlayerThread.this,
									nextUrl, 3, null, null);
								synchronized (PlayerThread.this)
								{
									if (state == 5)
									{
										state = newstate;
										stateRequested = true;
										PlayerThread.this.notify();
									}
								}
							}
						});
					}
					return 5;
					case 'd': // deallocate
						if (this.activePlayer != null)
						{
							this.activePlayer.deallocate();
						}
					break;
					case 'l': // set video origin
					{
						VideoControl v = getVideoControl();
						if (v != null)
						{
							// Places the video at the offsets without centering.
							this.displayX = this.offsetX;
							this.displayY = this.offsetY + this.baseOffsetY;
							v.setDisplayLocation(this.displayX, this.displayY);
						}
					}
					break;
					case '3': // check file content
						if (commandType == 2)
						{
							if (videoExtensions != null)
							{
								ok = false;
								for (int j = 0; j < videoExtensions.length; j
									+= 1)
								{
									// Example: "clip.3gp" is kept, "clip" becomes "clip?a=b.3gp"
									// and "clip?x=1" becomes "clip?x=1&a=b.3gp"; a '?' at index 0
									// still gets another '?'.
									if (text.endsWith(videoExtensions[j]))
									{
										ok = true;
										break;
									}
								}
								if (!ok && videoExtensions.length > 0)
								{
									// if not, make it reported as a video file
									StringBuffer buf = new StringBuffer(text);
									if (text.indexOf('?') > 0)
									{
										buf.append('&');
									}
									else
									{
										buf.append('?');
									}
									buf.append("a=b");
									buf.append(videoExtensions[0]);
									// Only the local text changes, so later steps in this call,
									// such as 'n', see the altered address.
									text = buf.toString();
								}
							}
						}
					break;
					case 'i': // init video to canvas
					{
						VideoControl v = getVideoControl();
						if (v != null)
						{
							// Direct video renders onto the canvas given here.
							v.initDisplayMode(v.USE_DIRECT_VIDEO, this.canvas);
						}
					}
					break;
					case 't': // mute the loading player if muted
						if (this.loadingPlayer != null && this.muted)
						{
							VolumeControl volume = (VolumeControl)((Controllable)this.loadingPlayer)
								.getControl("VolumeControl");
							if (volume != null)
							{
								volume.setMute(true);
							}
						}
					break;
					case 'L': // set video centered
					{
						VideoControl v = getVideoControl();
						if (v != null)
						{
							// video unscaled, centered
							int extrax = (this.maxWidth
								- this.videoWidth) / 2;
							int extray = (this.maxHeight
								- this.videoHeight) / 2;
							this.displayX = this.offsetX + extrax;
							this.displayY = this.offsetY + this.baseOffsetY
								+ extray;
							v.setDisplayLocation(this.displayX, this.displayY);
						}
					}
					break;
					case 'z': // apply the current video size
					{
						VideoControl v = getVideoControl();
						if (v != null)
						{
							v.setDisplaySize(videoWidth, videoHeight);
						}
					}
					break;
					case 'A': // source size, clipped to the maximum size
					{
						VideoControl v = getVideoControl();
						if (v != null)
						{
							// Example: a 320x240 source with max 176x144 is clipped on each axis
							// separately to 176x144, so the aspect ratio can change.
							this.videoWidth = this.sourceWidth;
							this.videoHeight = this.sourceHeight;
							if (this.videoWidth > this.maxWidth)
							{
								this.videoWidth = this.maxWidth;
							}
							if (this.videoHeight > this.maxHeight)
							{
								this.videoHeight = this.maxHeight;
							}
							v.setDisplaySize(this.videoWidth, this.videoHeight);
						}
					}
					break;
					case 'v': // show video
					{
						VideoControl v = getVideoControl();
						if (v != null)
						{
							v.setVisible(true);
							this.videoVisible = true;
						}
					}
					break;
					case 'u': // show canvas on ready
						this.canvasOnReady = true;
						this.restoreCanvas();
					break;
					case 's': // play player
						if (this.loadingPlayer != null)
						{
							this.loadingPlayer.start();
							// Resets the stall detector for the new clip.
							this.lastMediaTime = 0;
						}
					break;
					case 'x': // stop the active player
						if (this.activePlayer != null)
						{
							this.activePlayer.stop();
						}
					break;
					default:
						// unknown microcode characters are ignored
					break;
				}
			}
			catch (Throwable e)
			{
				// Any failing step ends the run; the error context names the step character.
				onError("code." + c, e, text);
				if (activePlayer != null)
				{
					return 7;
				}
				else
				{
					return 6;
				}
			}
		}
		// Reached only when every step ran: the old active player is released and the loading one
		// takes its place.
		if (this.activePlayer != null)
		{
			this.releasePlayer(this.activePlayer);
		}
		this.activePlayer = this.loadingPlayer;
		this.loadingPlayer = null;
		return 2;
	}

	/**
	 * Static entry point used by the UI-thread continuation of step 'b'.
	 */
	public static int executeFrom(PlayerThread player, String microcode,
		int commandType, InputStream stream, String text)
	{
		return player.executeMicrocode(microcode, commandType, stream, text);
	}

	public final VideoControl getVideoControl()
	{
		// Video steps act on the loading player only; with none they do nothing.
		if (this.loadingPlayer == null)
		{
			return null;
		}
		return (VideoControl)((Controllable)this.loadingPlayer)
			.getControl("VideoControl");
	}

	public final synchronized void setVolume(int level)
	{
		// Posts only on a change; the level is applied on the player thread.
		if (level == this.volume)
		{
			return;
		}
		this.volume = level;
		this.postEvent(null, "CHANGE_VOLUME", new Integer(this.volume));
	}

	/**
	 * Callback. Called by the system to indicate changes to a player.
	 */
	public void playerUpdate(Player player, String event, Object eventData)
	{
		// Called by the player's thread, so it only queues the event; started is set directly so
		// isPlaying reacts without waiting for the loop.
		this.postEvent(player, event, eventData);
		if (event.equals("started"))
		{
			this.started = true;
		}
	}

	/**
	 * Hook for subclasses, receiving STARTED, ERROR, END_OF_MEDIA, BUFFERING_STARTED,
	 * BUFFERING_ENDED or RESUME_FAILED; the default does nothing.
	 */
	public void onEvent(String message)
	{
	}
	public void onError(String context, Throwable t, Object arg)
	{
	}

	public void onVolumeChanged(int volume)
	{
	}

	public static boolean isStartedState(int state)
	{
		switch (state)
		{
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
				return true;
		}
		return false;
	}
	public static boolean isErrorState(int state)
	{
		switch (state)
		{
			case 6:
			case 7:
				return true;
		}
		return false;
	}
	/**
	 * Returns true if the player is active and playing. When the screen is
	 * locked, this function returns false, even though the music is still
	 * playing. In this way, this function is targeted at screens that play
	 * video.
	 */
	public final synchronized boolean isPlaying()
	{
		// Needs both a started state from the loop and a "started" callback from the player.
		return isStartedState(this.state) && this.started
			? true
			: false;
	}

	/**
	 * Returns the screen rectangle used for the video.
	 *
	 * @return a suitable {x,y,w,h} if the video is playing; null otherwise.
	 */
	public final synchronized int[] getVideoRect()
	{
		if (!isPlaying() || !this.videoVisible)
		{
			return null;
		}
		// A new array each call, so callers may keep or change it.
		int[] rect = new int[] { this.displayX, this.displayY, this.videoWidth,
			this.videoHeight };
		return rect;
	}
	private void logError(String where, Throwable t)
	{
		onError(where, t, null);
	}
	private void closePlayer(Player player)
	{
		if (player == null)
		{
			return;
		}
		try
		{
			// An already closed player is skipped by checking its state first.
			if (player.getState() != Player.CLOSED)
			{
				player.close();
			}
		}
		catch (Throwable t)
		{
			onError("finalize", t, player);
		}
	}
	private void closeStream(InputStream stream)
	{
		try
		{
			if (stream != null)
			{
				stream.close();
			}
		}
		catch (Throwable t)
		{
			onError("close", t, stream);
		}
	}
	/**
	 * Each step has its own try, so a failing stop or deallocate still lets close run.
	 */
	private void releasePlayer(Player player)
	{
		// optionally hide and mute the player before closing it
		if (hideVideoOnClose)
		{
			try
			{
				VideoControl video = (VideoControl)((Controllable)player).getControl(
						"VideoControl");
				if (video != null)
				{
					video.setVisible(false);
				}
				VolumeControl volume = (VolumeControl)((Controllable)player).getControl(
						"VolumeControl");
				if (volume != null)
				{
					volume.setMute(true);
				}
			}
			catch (Exception e)
			{
				logError("closeSafely", e);
			}
		}
		try
		{
			player.stop();
		}
		catch (Exception e)
		{
			logError("closeSafely", e);
		}
		try
		{
			player.deallocate();
		}
		catch (Exception e)
		{
			logError("closeSafely", e);
		}
		try
		{
			player.close();
		}
		catch (Exception e)
		{
			logError("closeSafely", e);
		}
	}
	private static class Command
	{
		int command;
		InputStream stream;
		String text;
		Command(int command, InputStream stream, String text)
		{
			this.command = command;
			this.stream = stream;
			this.text = text;
		}
	}

	private static class PlayerEvent
	{
		Player player;
		String type;
		Object data;
		PlayerEvent(Player player, String type, Object data)
		{
			this.player = player;
			this.type = type;
			this.data = data;
		}
	}
}
