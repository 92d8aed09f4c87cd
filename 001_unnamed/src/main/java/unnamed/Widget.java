/*
 * Base class for visual elements with a position, size, visibility and focus state. Changes reach
 * the display by two paths. invalidate marks the widget dirty and may pass that mark up the parent
 * chain. repaint sends the widget's bounds to its parent's placeRelative. Scroll-container
 * registration follows the parent chain, so setParent moves it when reparenting changes the
 * container.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	public int x;
	public int y;
	public int width;
	public int height;
	public int borderWidth;
	public int borderHeight;
	public Widget2 parent;
	public ItemCallback style;
	public boolean visible = true;
	public int index = 0;
	/**
	 * Widgets start dirty, so invalidate does nothing until validate has cleared the flag once.
	 */
	public boolean dirty = true;
	public boolean focusable = true;
	public int anchorX = -1;
	public int anchorY = -1;
	public int currentX = -1;
	public int currentY = -1;
	public boolean selected = false;
	/**
	 * Caches the Object identity hash at construction, so hashCode stays fixed even if a subclass
	 * changes equals-related state.
	 */
	private final int identityHash;

	public Widget() {
		this(0, 0, 0, 0);
	}

	public Widget(int x, int y) {
		this(x, y, 0, 0);
	}

	public Widget(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.identityHash = super.hashCode();
	}

	public final void setSize(int newWidth, int newHeight) {
		if (newWidth != this.width || newHeight != this.height) {
			this.width = newWidth;
			this.height = newHeight;
			this.invalidate();
			this.repaint();
		}
	}

	/**
	 * Registration carries over only if the widget was registered with the old container, and
	 * nothing changes when both parents resolve to the same container.
	 */
	public void setParent(Widget2 parent) {
		boolean oldActivity = false;
		ScrollManager oldContainer = this.getContainer();
		this.parent = parent;
		ScrollManager newContainer = this.getContainer();
		if (oldContainer != newContainer) {
			if (oldContainer != null) {
				if (oldActivity = oldContainer.isRegistered(this)) {
					oldContainer.unregister(this);
				}

				oldContainer.unregister(this);
			}

			// Re-register with the new container only if it was registered with the old one
			if (oldActivity && newContainer != null) {
				newContainer.register(this);
			}
		}

	}

	public ScrollManager getContainer() {
		return this.parent != null ? this.parent.getContainer() : null;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		this.repaint();
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isFocusable() {
		return false;
	}

	public final void setFocusable(boolean focusable) {
		this.focusable = focusable;
		this.invalidate();
		this.repaint();
	}

	public int getCurrentX() {
		return this.currentX;
	}

	public int getCurrentY() {
		return this.currentY;
	}

	/**
	 * Sets both the anchor and the current position, so resetPosition can later restore the
	 * current position to this point.
	 */
	public final void setAnchor(int x, int y) {
		this.anchorX = x;
		this.anchorY = y;
		this.currentX = x;
		this.currentY = y;
		this.invalidate();
	}

	public final void resetPosition() {
		this.currentX = this.anchorX;
		this.currentY = this.anchorY;
	}

	/**
	 * Propagation stops at the first widget that is already dirty, and it goes up only when the
	 * parent's isFocusable2 returns true.
	 */
	public final void invalidate() {
		if (!this.dirty) {
			this.dirty = true;
			if (this.parent != null && this.parent.isFocusable2()) {
				this.parent.invalidate();
			}
		}

	}

	public void validate() {
		this.dirty = false;
	}

	public boolean isDirty() {
		return this.dirty;
	}

	public void paint(Graphics g) {
	}

	/**
	 * Coordinates are relative to this widget, and the parent's placeRelative handles them. A
	 * widget without a parent draws nothing.
	 */
	public void repaintRegion(int dirtyX, int dirtyY, int dirtyWidth, int dirtyHeight) {
		if (this.parent != null) {
			this.parent.placeRelative(this, dirtyX, dirtyY, dirtyWidth, dirtyHeight);
		}

	}

	public final void repaint() {
		this.repaintRegion(0, 0, this.width, this.height);
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public boolean handleKey(int keyCode) {
		return false;
	}

	public int hashCode() {
		return this.identityHash;
	}
}
