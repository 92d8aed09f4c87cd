/*
 * Stand-in for the JSR-75 interface javax.microedition.pim.Contact: only the members the parts
 * call, with the field and attribute numbers of the JSR-75 specification.
 */
package javax.microedition.pim;

public interface Contact {

    int FORMATTED_NAME = 105;

    int TEL = 115;

    int ATTR_MOBILE = 16;

    int countValues(int field);

    int getAttributes(int field, int index);

    String getString(int field, int index);
}
