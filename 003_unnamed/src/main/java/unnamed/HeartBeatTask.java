package unnamed;

import java.util.TimerTask;

/**
 * Timer task that triggers the heartbeat
 */
public final class HeartBeatTask extends TimerTask {

	/**
	 * TimerTask.run executes on the Timer's background thread, not the UI thread.
	 */
	public final void run() {
		TimerManager.heartBeat();
	}
}
