/*
 * A node holding a name string and a value string.
 */
package unnamed;

public final class NameValue extends Node {
	public String name;
	public String value;
}
