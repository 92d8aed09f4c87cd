/*
 * Page view that, in attach, parses a non-empty slice's widgets directly into this view at its own
 * width and height. In resetFocus, it moves focus to the last item when flow is enabled, and
 * otherwise advances focus inside the first cell of the first row and marks that cell dirty.
 */
package unnamed;

import java.util.Vector;

public final class PanelGroup extends PageView {

    public static boolean shown = false;

    public PanelGroup(String url) {
        super(url);

    }


    // append all widgets to one layer.
    public final void attach(StringSlice one) {
        if (one.isEmpty()) {
            return;
        }
        parseChildren(one, this, width, height);
    }

    public final void resetFocus() {
        if (true == flowEnabled) {
            moveFocusToLast();
        } else {
            // get the first row
            Vector arow = (Vector) rows.elementAt(0);
            if (null != arow) {
                // get the first cell
                FocusGrid cell = (FocusGrid) arow.elementAt(0);
                if (null != cell) {
                    cell.moveFocusNext();
                    cell.markDirty(false);
                }
            }
        }
    }
}
