package unnamed;

public final class ScrWidget extends GridPanel
{
}
