/*
 * Abstract screen base whose lifecycle, tick, key and data hooks are all empty, so subclasses
 * override only what they need; onEvent is the only abstract method declared here.
 */
package unnamed;

public abstract
class BaseScreen implements ItemCallback
{
    /**
     * Keeps the shared configuration in the public settings field for subclasses.
     */
    public BaseScreen(PersistentConfig wc)
    {
        settings = wc;
    }

    public void onAttach()
    {}

    public void onShow()
    {}

    public void onHide()
    {}

    public void onPause()
    {}

    public void onData(Object data)
    {}

    public void onItemData(Widget source, Object data)
    {}

    public static boolean isBlocking()
    {
        return false;
    }

    public void onEnter()
    {}

    public void onTick()
    {}

    public void onExit()
    {}

    public void onKeyUp()
    {}

    public void onKeyDown()
    {}

    public void onKey(int keyCode)
    {}

    public void onUpdate()
    {}

    public abstract void onEvent(HttpHeaderSetup cmd);

    public ScreenListener screenListener;

    public PersistentConfig settings;

}
