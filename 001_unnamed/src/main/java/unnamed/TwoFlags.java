/*
 * A mutable container for two independent public boolean flags.
 */
package unnamed;

public final class TwoFlags {
    public boolean active;
    public boolean locked;
}
