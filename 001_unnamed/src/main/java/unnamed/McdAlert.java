/*
 * Plain data holder for alert fields: name, value, href, text and type.
 */
package unnamed;

public final class McdAlert {
	public String name;
	public String value;

	public String href;
	public String text;
	public String type;
}
