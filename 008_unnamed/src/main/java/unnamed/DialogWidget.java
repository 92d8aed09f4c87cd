package unnamed;

public final class DialogWidget extends PageWidget
{
    public static boolean needsClose = false;

    public DialogWidget(String url)
    {
        super(url);
    }

    public final void applyAttributes(StringSpan block) {}
    public final void show() {}
}
