/*
 * Posts itself to UiDispatcher after delay milliseconds and, when run, hands data to the screen's
 * onData unless cancel was called. A positive repeat reposts it on every run.
 */
package unnamed;

public final class DelayedTask implements Runnable {
	private BaseScreen screen;
	private Object data;
	private Object tag;
	private long delay;
	private long repeat;
	private boolean cancelled;

	public DelayedTask(final BaseScreen screen, final Object data, final Object tag, final long delay, final long repeat) {
		this.screen = screen;
		this.data = data;
		this.tag = tag;
		this.delay = delay;
		this.repeat = repeat;
	}

	public final void schedule() {
		UiDispatcher.postDelayed(this, this.delay);
	}

	public final void cancel() {
		this.cancelled = true;
	}

	public final void run() {
		if (this.cancelled) {
			return;
		}
		// The repost is queued before onData, so only cancel ends a repeating task.
		if (this.repeat > 0L) {
			UiDispatcher.postDelayed(this, this.repeat);
		}
		this.screen.onData(this.data);
	}
}
