/*
 * Resizes the screen's view to the displayable's current width and height, then attaches the
 * screen and starts its player thread, in that order.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public final class SizeRefreshRunnable implements Runnable {
	private final MediaScreen screen;
	
	public SizeRefreshRunnable(final MediaScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		MediaScreen.getView(this.screen).setSize(((Displayable)MediaScreen.getDisplayable(this.screen)).getWidth(), ((Displayable)MediaScreen.getDisplayable(this.screen)).getHeight());
		MediaScreen.getScreen(this.screen).onAttach();
		MediaScreen.getPlayer(this.screen).startThread();
	}
}
