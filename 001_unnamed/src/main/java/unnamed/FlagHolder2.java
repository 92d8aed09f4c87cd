/*
 * Mutable holder for a single public boolean flag, which stays false until set.
 */
package unnamed;

public final class FlagHolder2
{
    public boolean enabled;
}
