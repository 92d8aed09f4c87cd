/*
 * Holds one name and value pair; only the constructor sets them, and the getters just read them.
 */
package unnamed;

/**
 * One "name|value" line of a clip's attributes.
 */
public final class Attribute
{
    private String name;
    private String value;

    /**
     * Stores both strings as given, with no check for null or empty.
     */
    public Attribute(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public final String getName()
    {
        return name;
    }

    public final String getValue()
    {
        return value;
    }
}
