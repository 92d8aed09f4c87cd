/*
 * Receives player callbacks, logs each one through ReportLog, and forwards volume and state events
 * to the current screen by posting runnables to UiDispatcher. Each runnable looks the screen up
 * when it runs and does nothing if there is none, so events that arrive with no screen are only
 * logged.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class MediaPlayerListener extends PlayerThread {
	private MediaScreen screen;
	public MediaPlayerListener(final MediaScreen screen, final Display display, final Canvas canvas) {
		super(display, canvas);
		this.screen = screen;
	}

	@Override
	public final void onError(final String data, final Throwable t, final Object o) {
		ReportLog.reportMediaException(data, t, o);
	}

	@Override
	public final void onVolumeChanged(final int volume) {
		ReportLog.reportMediaState("VolumeChanged Event New Volume = " + volume);
		// The volume is copied into the runnable because the runnable runs later, on the UI
		// thread.
		UiDispatcher.post(new Runnable() {
			private final int value;

			{
				this.value = volume;
			}

			@Override
			public final void run() {
				// The screen is looked up at run time rather than when the event arrived.
				final BaseScreen screen = MediaScreen.getScreen(MediaPlayerListener.this.screen);
				if (screen != null) {
					screen.onKey(this.value);
				}
			}
		});
	}

	@Override
	public final void onEvent(final String newState) {
		ReportLog.reportMediaState(newState);
		UiDispatcher.post(new Runnable() {
			private final String state;

			{
				this.state = newState;
			}

			@Override
			public final void run() {
				final BaseScreen screen = MediaScreen.getScreen(MediaPlayerListener.this.screen);
				if (screen != null) {
					// States map to screen hooks: STARTED to onTick, END_OF_MEDIA to onEnter,
					// ERROR to onExit, BUFFERING_STARTED to onKeyUp and BUFFERING_ENDED to
					// onKeyDown. RESUME_FAILED and any other state do nothing.
					if ("STARTED".equals(this.state)) {
						screen.onTick();
						return;
					}
					if ("END_OF_MEDIA".equals(this.state)) {
						screen.onEnter();
						return;
					}
					if ("ERROR".equals(this.state)) {
						screen.onExit();
						return;
					}
					if ("BUFFERING_STARTED".equals(this.state)) {
						screen.onKeyUp();
						return;
					}
					if ("BUFFERING_ENDED".equals(this.state)) {
						screen.onKeyDown();
						return;
					}
					if ("RESUME_FAILED".equals(this.state)) {
						;
					}
				}
			}
		});
	}
	
	/**
	 * Static accessor for the screen field, for use from other classes.
	 */
	public static MediaScreen screenOf(MediaPlayerListener listener) {
		return listener.screen;
	}
}
