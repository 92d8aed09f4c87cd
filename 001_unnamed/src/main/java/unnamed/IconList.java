/*
 * Plain holder for an array of byte slices, null until assigned.
 */
package unnamed;

public final class IconList
{
    public ByteSlice[] items;
}
