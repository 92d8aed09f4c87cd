/*
 * Plain holder for a choice's name, its two option sets and its selected flag.
 */
package unnamed;

public final class ChoiceOption
{
    public String name;
    public OptionSet normal;
    public OptionSet focused;
    public boolean selected;
}
