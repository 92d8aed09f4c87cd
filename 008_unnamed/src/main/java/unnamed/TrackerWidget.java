package unnamed;

public final class TrackerWidget extends BaseItem
{
    public final void click() {}
    public final void refresh() {}
    public final void finish() {}
}
