package unnamed;

/**
 * Holds Channel items; the array is null until assigned.
 */
public final class ItemList2 {
	public Channel[] items;
}
