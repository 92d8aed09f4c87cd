package unnamed;

/**
 * A parsed <mcd> document: its error, alert and listing elements in public fields with no checks.
 */
public final class ScreenBundle
{
    public ErrorInfo error;
    public ServiceDescriptor alert;
    public ItemList listing;
}
