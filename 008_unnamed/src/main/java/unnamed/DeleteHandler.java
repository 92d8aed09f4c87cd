package unnamed;

public final class DeleteHandler extends GridPanel
{
    public final void delete() {}
}
