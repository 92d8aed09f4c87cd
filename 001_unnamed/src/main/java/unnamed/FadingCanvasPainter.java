/*
 * Draws a faded region once the last of several pending requests arrives. run decrements the
 * inherited pending counter under the instance lock. When the counter reaches zero it copies the
 * saved rectangle and draws it faded into the snapshot, and also into the Graphics kept by paint
 * if there is one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FadingCanvasPainter extends FadeBase {
	private Graphics graphics;

	private FadingCanvasPainter(final MediaScreen screen) {
		super(screen, null);
	}

	public final void run() {
		int savedX;
		int savedY;
		int savedW;
		int savedH;
		synchronized (this) {
			// Only the call that brings pending to zero or below does the drawing; earlier calls
			// return at once.
			--super.pending;
			if (super.pending > 0) {
				return;
			}
			savedX = super.savedX;
			savedW = super.savedW;
			savedY = super.savedY;
			savedH = super.savedH;
		}
		this.drawFaded(savedX, savedY, savedW, savedH, super.snapshot);
		if (this.graphics != null) {
			this.drawFaded(savedX, savedY, savedW, savedH, this.graphics);
		}
	}

	@Override
	public final void paint(final Graphics graphics) {
		super.paint(graphics);
		// Keeps only the first Graphics it is given.
		if (this.graphics == null) {
			this.graphics = graphics;
		}
	}

	public FadingCanvasPainter(final MediaScreen screen, final SizeRefreshRunnable sizeRefreshRunnable) {
		this(screen);
	}
}
