/*
 * Drives the mix-editor screen, where four tracks are changed with direction and digit keys and
 * the mix is played from a remote URL once it has been unchanged for idleTimeout ms. Each edit
 * sets needsRefresh and lastTouch. paintContent, called on each repaint, clears needsRefresh once
 * the delay has passed and calls refreshTracks, which reloads items and starts playback through
 * SoundPlayer. busy blocks input during edits and loading, and paused makes the direction keys do
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import tonemaker.Tn;

public final class ToneEditorScreen extends ListCanvas
{
	/**
	 * The time in ms since the last edit after which paintContent starts playback.
	 */
	private static int idleTimeout = 1000;
	private long lastTouch;
	public long lastNotify = 0;
	public int mode = 0; // 0:stopped 1:playing

	public boolean paused = false;
	public boolean playable = true;
	public boolean needsRefresh = true;
	private boolean resumeOnShow = false;
	public String statusText = null;
	private int frame2 = 0;

	/**
	 * The screen starts busy until playback begins or no URL is found.
	 */
	public ToneEditorScreen(Tn app) {
		super(app, null);
		this.enabled = true;
		this.addLeftCommand();
		this.addTempoCommand();

		this.setBusy(true);
	}

	/**
	 * Restarts the delay after which the current mix is played.
	 *
	 */
	public final void restartPlayDelay() {
		// Because needsRefresh is set first, refreshTracks only reloads the items here, and
		// playback waits for paintContent.
		lastTouch = System.currentTimeMillis();
		needsRefresh = true;
		resumeOnShow = false;
		this.setBusy(true);
		refreshTracks();
	}

	public final void buildStatusText()
	{
		// Needs at least four styles. Output looks like "n0 T0 / n1 T1 / n2 T2 / n3 T3".
		String[] styles = app.toneModel.trackStyles;

		statusText = "";

		for (int i = 0; i < 4; i++)
			statusText += styles[i] + " " + ScreenState.trackLabel(i) + (i == 3 ? "" : " / ");
	}

    public final void showNotify() {
		// onSave sets resumeOnShow before showing the title screen, so coming back restarts the playback
		// delay.
		if (resumeOnShow) {
			restartPlayDelay();
		}

		this.resetMarquee();
		lastNotify = System.currentTimeMillis();
		this.startTimer(500);
    }

    /**
     * Toggles pause unless busy. The key press is recorded even when ignored.
     */
    public final void onAdvanced() {
		Tn.mixKeyPressed = true;
		if (this.busy == true)
			return;
		paused = !paused;
	}

    public final void onTempo() {
		Tn.mixKeyPressed = true;
		nextTempo();
	}

    public final void hideNotify() {
    	SoundPlayer.stop();
		this.cancelTimer();
    }

    /**
     * Called when starting playback throws. It clears busy and playing state before showing the
     * alert.
     */
    public final void onIdle() {
		this.stopAudio();
		this.setBusy(false);
		mode = 0;
		this.resetDeadline();
		this.app.showAlert("Music Timeout", "Sorry, a network issue has occurred.  We apologize for the inconvenience.\n\nPress Play to try again.");
    }

    public final int paintContent(Graphics canvas) {
		int y = super.paintContent(canvas) + 2;

		this.checkIdle();

		canvas.setClip(0, 0, this.getWidth(), this.getHeight());

		if (needsRefresh) {
			// frame2 cycles back to 0 after 2, but only while a refresh is pending.
			if (frame2 > 2)
				frame2 = 0;

			// Once the mix has been unchanged for idleTimeout ms, needsRefresh is cleared so that
			// refreshTracks starts the audio.
			if (System.currentTimeMillis() - lastTouch >= idleTimeout) {
				needsRefresh = false;
				this.refreshTracks();
			}
		}

		frame2++;
		return y;
	}

    public final void onBack() {
		// The first Back only leaves pause. A second Back stops audio and leaves the screen.
		if (paused) {
			paused = false;
			return;
		}
		this.stopAudio();
		app.showMixMode();
	}

	public final void onSave() {
		this.stopAudio();

		// Demo builds go straight to the save state without the mute check.
		if (Tn.isDemo) {
			app.goToState("save");
			return;
		}

		if (app.toneModel.allTracksMuted()) {
			app.showAlertOn("All Tracks Muted", "In order to save your Music Tone, at least one track must be un-muted!", this);
			return;
		}

		resumeOnShow = true;
		app.showTitleScreen();
	}

	private void nextPart(int idx) {
		Tn.mixKeyPressed = true;
		app.toneModel.selectTrack(idx);

		int d = app.toneModel.getCurrentIndex();
		int cnt = app.toneModel.getSlotCount();

		// The test compares the index before the increment. With 5 slots, index 4 becomes 5, and
		// only 5 wraps to 0.
		if (d++ >= cnt) {
			d = 0;
		}

		app.toneModel.setCurrentIndex(d);
		this.beginBusy();
		this.busy = true;

		items = app.toneModel.getItems();
		statusText = "New " + ScreenState.trackLabel(idx) + ": " + items[idx];

		// Restarts the delay. refreshTracks only reloads items because needsRefresh is true.
		needsRefresh = true;
		lastTouch = System.currentTimeMillis();
		refreshTracks();

		this.repaintDeferred();
		this.endBusy();
		this.flushRepaints();
	}

	private void openPartList(int idx) {
		app.toneModel.selectTrack(idx);
		// Audio is stopped before the part list for the selected track is shown.
		stopAudio();
		app.showPartList(app.toneModel.getCurrentIndex());
	}

	private void replay() {
		this.beginBusy();

		// When stopped, the press schedules playback after the delay. When playing, it stops
		// playback.
		if (mode == 0) {
			busy = true;
			needsRefresh = true;
			lastTouch = System.currentTimeMillis();
			this.refreshTracks();
			this.repaintDeferred();
			this.serviceRepaints();
		}
		else {
			stopAudio();
		}

		this.endBusy();
		this.flushRepaints();
	}

	private void nextTempo() {
		if (app.toneModel.canChangeTempo() == false) {
			return;
		}

		this.beginBusy();
		this.busy = true;
		// No refreshTracks call here, so the new tempo is played only after paintContent sees the
		// delay pass.
		app.toneModel.nextTempo();
		needsRefresh = true;
		lastTouch = System.currentTimeMillis();
		this.repaintDeferred();
		this.endBusy();
		this.flushRepaints();
	}

	private void randomize() {
		this.beginBusy();

		stopAudio();

		busy = true;

		app.toneModel.randomizeTracks();
		items = app.toneModel.getItems();

		needsRefresh = true;
		lastTouch = System.currentTimeMillis();
		this.refreshTracks();
		this.buildStatusText();
		this.repaintDeferred();
		this.endBusy();
		this.flushRepaints();
	}

    /**
     * The action key first clears pause and only saves on a later press.
     */
    public final void onAction() {
		if (this.busy)
			return;

		if (paused) {
			paused = false;
			this.repaintDeferred();
			return;
		}

		this.onSave();
	}

	public final void onSelectionChanged() {
		// Disabled when the selection lies past the last item.
		enabled = (selected > (items.length - 1)) ? false : true;
		this.resetMarquee();
	}

    public final void onTimer() {
		if (Tn.simulatedMode) {
			// In simulated mode, a gap of more than 1000 ms between ticks is treated as the screen
			// being shown again, and playback is rescheduled.
			if (System.currentTimeMillis() - lastNotify > 1000) {
				this.resumeOnShow = true;
				showNotify();
			}
			lastNotify = System.currentTimeMillis();
		}

		if (enabled) {
			this.repaintDeferred();
		}
		else {
			this.requestRepaint();
		}
	}

    /**
     * The direction keys map to the same tracks as the digit keys: up 0, right 1, down 2, left 3.
     */
    public final void onLeft() {
		if (this.busy)
			return;

		if (paused == false)
		   ToneEditorScreen.this.nextPart(3);
	}

    public final void onRight() {
		if (this.busy)
			return;

		if (paused == false)
		   ToneEditorScreen.this.nextPart(1);
	}

    public final void moveDown() {
		if (this.busy)
			return;

		if (paused == false)
		   ToneEditorScreen.this.nextPart(2);
	}

    public final void moveUp() {
		if (this.busy)
			return;

		if (paused == false)
		   ToneEditorScreen.this.nextPart(0);
	}

	private void leaveIfActive() {
		if (mode != 0)
			stopAudio();
	}

	public final void onDigitKey(int keyCode) {
		// Digit keys are ignored when the screen is neither paused nor playable. mixKeyPressed is
		// set even when busy drops the key.
		if (paused == false && playable == false)
			return;

		Tn.mixKeyPressed = true;

		if (this.busy)
			return;

		// Keys 2, 6, 8 and 4 open the part lists of tracks 0, 1, 2 and 3.
		switch(keyCode) {
		case 1:
			randomize();
			break;
		case 2:
			openPartList(0);
			break;
		case 3:
			app.showMixMode();
			break;
		case 4:
			openPartList(3);
			break;
		case 5:
			onSave();
			break;
		case 6:
			openPartList(1);
			break;
		case 7:
			// lounge
			leaveIfActive();

			app.openUrlOnTone("pwap/newlounge.pwap?from=MIXS");
			Tn.loungeMode = true;
			break;
		case 8:
			openPartList(2);
			break;
		// Like key 7, playback is stopped only if it is active before another page is opened.
		case 9:
			leaveIfActive();

			app.openUrlOnTone("pwap/mytonesfolder.pwap?from=MIXS");
			Tn.loungeMode = true;
			break;
		case 0:
			break;
		case 11:
			app.showToneScreen();
			break;
		case 12:
			replay();
			break;
		}

		// Every handled key clears pause and schedules a repaint.
		paused = false;
		this.repaintDeferred();
	}

    // read Tone models item array into listbox
    public final void refreshTracks() {
		// Playback starts only when needsRefresh is already false, which paintContent guarantees
		// once the delay has passed.
		items = app.toneModel.getItems();
		if (needsRefresh == false)
			startAudio();
	}

  private void startAudio() {
		if (needsRefresh)
		   return;

		String url;
		String caption = Tn.qcelpMimeType;

		url = app.toneModel.getRemoteUrl();

		// Without a remote URL, busy is cleared and nothing plays. Otherwise the screen stays
		// busy, mode becomes 1, and a failure goes to onIdle.
		if (url != null) {
			try {
				SoundPlayer.setEnabled(true);

				this.setBusy(true);
				SoundPlayer.playRemote(app, url, caption);
				mode = 1;
			} catch (Exception e) {
				this.onIdle();
			}
		} else {
			this.setBusy(false);
		}
	}

	private void stopAudio() {

		SoundPlayer.stop();
		mode = 0;
		// Clearing needsRefresh stops paintContent from restarting playback until the next edit.
		needsRefresh = false;
	}
}
