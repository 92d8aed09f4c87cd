/*
 * Holds a single McdAlert reference in a public field.
 */
package unnamed;

public final
class ResourceHolder
{

    public McdAlert resource;

}
