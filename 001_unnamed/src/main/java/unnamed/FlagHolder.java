/*
 * A mutable container for one public boolean flag.
 */
package unnamed;

public final class FlagHolder {
    public boolean enabled;
}
