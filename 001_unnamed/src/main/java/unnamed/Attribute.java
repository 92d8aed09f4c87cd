/*
 * Holds one attribute's namespace, local name and value, and prints it as
 * {namespace}localName="value", leaving out the braces when the namespace is empty.
 */
package unnamed;

/** A simple attribute holder. */
public final class Attribute {

    public String namespace;
    public String localName;
    public String value;

    public Attribute(String namespace, String localName, String value) {
        // Null becomes empty, so after construction toString can call equals without a null check.
        this.namespace = namespace != null ? namespace : "";
        this.localName = localName;
        this.value = value;
    }

    public final String toString() {
        String ret;

        if (!namespace.equals(""))
            ret = "{" + namespace + "}" + localName;
        else
            ret = localName;

        return ret + "=\"" + value + "\"";
    }
}
