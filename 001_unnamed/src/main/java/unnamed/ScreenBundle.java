package unnamed;

/**
 * Groups screen, model and controller objects in public fields with no checks.
 */
public final class ScreenBundle
{
    public ErrorInfo screen;
    public ServiceDescriptor model;
    public ItemList controller;
}
