package unnamed;

/**
 * A bookmark of a lineup: name and path.
 */
public final class Section {
    public String name;
    public String href;
}
