/*
 * Holds a text label paired with a boolean flag.
 */
package unnamed;

public final
class NamedFlag
{

    public String text;

    public boolean flag;

}
