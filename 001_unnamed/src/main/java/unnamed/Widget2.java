package unnamed;

/** Base for widgets that are shown and hidden and can be placed
    relative to another widget. */
public abstract class Widget2 extends Widget {

    public Widget2() {
    }

    public Widget2(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /** Returns false by default. */
    public boolean isFocusable() {
        // Subclasses that take focus must override this.
        return false;
    }

    /** Whether a change in a child also changes this widget's layout; false by default. */
    public boolean isFocusable2() {
        return false;
    }

    /** Called when the widget is shown. */
    public abstract void onShow();

    /** Called when the widget is hidden. */
    public abstract void onHide();

    /** Hook that does nothing by default. */
    public void onHide2() {
    }

    /** Places this widget at an offset from the position of another widget.
        @param  base   The Widget to place relative to.
        @param  x      The x location offset for the Widget.
        @param  y      The y location offset for the Widget.
        @param  width  The width of the bounding rectangle.
        @param  height The height of the bounding rectangle. */
    public void placeRelative(Widget base, int x, int y, int width, int height) {
        // borderWidth and borderHeight hold the base widget's x and y, as placeAt sets them. Only
        // the region at that offset is repainted.
        repaintRegion(base.borderWidth + x, base.borderHeight + y, width, height);
    }

    /** Sets the location and size of the given Widget and marks it dirty.
        @param base   The Widget to change.
        @param x      The x location for the Widget.
        @param y      The y location for the Widget.
        @param width  The width of the bounding rectangle.
        @param height The height of the bounding rectangle. */
    public static void placeAt(Widget base, int x, int y, int width, int height) {
        // The position is kept in borderWidth and borderHeight.
        base.borderWidth = x;
        base.borderHeight = y;
        base.width = width;
        base.height = height;
        // Marks the widget dirty so the new bounds get drawn.
        base.dirty = true;
    }
}
