/*
 * Holds a key and a value string fixed at construction; the constructor and both getters make new
 * String copies.
 */
package unnamed;

public final class KeyValuePair
{
    private String key;
    private String value;

    public KeyValuePair(String key, String value)
    {
        this.key = new String(key);
        this.value = new String(value);
    }

    public final String getKey()
    {
        return new String(key);
    }

    public final String getValue()
    {
        return new String(value);
    }
}
