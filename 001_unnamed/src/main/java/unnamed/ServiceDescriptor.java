/*
 * Plain data holder for an id, a label, alias names and LineBreak children.
 */
package unnamed;

public final class ServiceDescriptor
{
    public String[] aliases;
    public String label;
    public String id;
    public LineBreak[] children;
}
