package unnamed;

/** Shared string constants. */
public final class Strings {
    /**
     * Not final: readers see whatever value was last assigned.
     */
    public static String empty = "";
}
