package unnamed;

public final class PagedList extends GridPanel
{
}
