/*
 * Closing-tag token that points back to its owning element and holds the tag name and the trailing
 * text.
 */
package unnamed;

public class EndTag extends XmlToken {
	public XmlElement owner;
	public String text;
	public String name;

	public EndTag(int type, XmlElement owner, String text, String name) {
		super(type, null);
		this.owner = owner;
		// Null text is stored as an empty string.
		this.text = text == null ? "" : text;
		this.name = name;
	}

	public final String getName() {
		return this.name;
	}

	public String toString() {
		return (new StringBuffer()).append("EndTag </").append(this.name).append(">").toString();
	}
}
