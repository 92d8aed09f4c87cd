package unnamed;

/**
 * The <listing> of an MCD: its categories.
 */
public final class ItemList {
    public ProgramEntry[] items;
}
