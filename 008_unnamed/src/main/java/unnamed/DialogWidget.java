package unnamed;

/**
 * The options menu (PDS), the alert dialog (PAS) or the loading box (PLS), drawn over the page.
 */
public final class DialogWidget extends PageWidget
{
    /** While set, every paint opens the options menu again. */
    public static boolean reopenMenu = false;

    public DialogWidget(String url)
    {
        super(url);
    }

    public final void applyAttributes(StringSpan fmt)
    {
        appendContent(fmt, this, width, height);
    }

    /**
     * Moves the focus from the item that had it to the first item of the first row.
     */
    public final void show()
    {
        focusFirst();
        requestRepaint(true);
    }
}
