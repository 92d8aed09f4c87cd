package unnamed;

/**
 * A row of the guide grid: its icon state (icon id), the number in the count column (getHeight),
 * whether it is marked and its title.
 */
public abstract class RowInfo {
    public abstract int getState();

    public abstract int getHeight();

    public abstract boolean isSelected();

    public abstract String getTitle();
}
