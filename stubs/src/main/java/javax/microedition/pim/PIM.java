/*
 * Stand-in for the JSR-75 class javax.microedition.pim.PIM, which MicroEmulator lacks. Its address
 * book is a text file named by the system property pim.contacts, one contact a line:
 * "Name;mobile number" (a line without ";" is a contact with a name and no number). Without the
 * property the address book is empty, as on a new phone. Read only.
 */
package javax.microedition.pim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public abstract class PIM {

    public static final int CONTACT_LIST = 1;

    public static final int READ_ONLY = 1;

    private static final PIM INSTANCE = new PIM() {
    };

    public static PIM getInstance() {
        return INSTANCE;
    }

    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("no such list " + pimListType);
        }
        return new ContactList() {
            public Enumeration items() throws PIMException {
                List<Contact> contacts = new ArrayList<>();
                String file = System.getProperty("pim.contacts");
                if (file != null) {
                    try {
                        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                            if (!line.trim().isEmpty()) {
                                contacts.add(contact(line.split(";", 2)));
                            }
                        }
                    } catch (IOException e) {
                        throw new PIMException(e.toString());
                    }
                }
                return Collections.enumeration(contacts);
            }

            public void close() {
            }
        };
    }

    private static Contact contact(final String[] fields) {
        return new Contact() {
            public int countValues(int field) {
                return field == FORMATTED_NAME ? 1 : field == TEL && fields.length > 1 ? 1 : 0;
            }

            public int getAttributes(int field, int index) {
                return field == TEL ? ATTR_MOBILE : 0;
            }

            public String getString(int field, int index) {
                if (field == FORMATTED_NAME && index == 0) {
                    return fields[0].trim();
                }
                if (field == TEL && index == 0 && fields.length > 1) {
                    return fields[1].trim();
                }
                throw new IndexOutOfBoundsException("no value " + field + "/" + index);
            }
        };
    }
}
