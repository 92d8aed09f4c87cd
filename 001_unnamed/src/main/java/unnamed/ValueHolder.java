/*
 * Mutable wrapper holding one McdAlert in a public field.
 */
package unnamed;

public final class ValueHolder
{
    public McdAlert value;
}
