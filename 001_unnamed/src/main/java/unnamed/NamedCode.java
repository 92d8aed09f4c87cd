/*
 * Plain pair of an integer code and its text.
 */
package unnamed;

public final class NamedCode
{
    public int code;
    public String text;
}
