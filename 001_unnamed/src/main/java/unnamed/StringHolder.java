/*
 * Mutable single-string box.
 */
package unnamed;

public final class StringHolder {
	public String value;
}
