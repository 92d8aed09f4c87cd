/*
 * Stand-in for the JSR-75 interface javax.microedition.pim.ContactList: the phone's address book.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
