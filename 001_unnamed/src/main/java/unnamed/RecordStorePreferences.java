/*
 * Persists string preferences in an MIDP record store, one record per key, holding the key and
 * value as two writeUTF strings. open reads every record into the ConfigLoader base and maps each
 * key to its record id. setProperty updates the base at once but only queues the change; flush
 * writes the queue out by adding, replacing or deleting records.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorePreferences extends ConfigLoader {
    private RecordStore store;
    /**
     * Maps each key that has a record in the store to that record's id, as an Integer.
     */
    private Hashtable keyIds;
    /**
     * pendingKeys and pendingValues are parallel: index i of one matches index i of the other, and
     * each key appears at most once.
     */
    private Vector pendingKeys;
    private Vector pendingValues;

    /**
     * Opens a store and loads the preferences it contains.
     */
    public static RecordStorePreferences open(String name)
            throws RecordStoreException, IOException {
        RecordStorePreferences p = new RecordStorePreferences();
        p.loadRecords(name);
        return p;
    }

    private RecordStorePreferences() {
        keyIds = new Hashtable();
        pendingKeys = new Vector();
        pendingValues = new Vector();
    }

    private void loadRecords(String name)
            throws RecordStoreException, IOException {
        // Passing true creates the store if it does not exist yet, so a first run starts empty.
        store = RecordStore.openRecordStore(name, true);

        RecordEnumeration e = store.enumerateRecords(null, null, false);
        try {
            for (; e.hasNextElement();) {
                final int recordId = e.nextRecordId();

                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
                String key = in.readUTF();
                String value = in.readUTF();
                keyIds.put(key, new Integer(recordId));
                super.setProperty(key, value);
            }
        } finally {
            // destroy releases the enumeration even when a record fails to read.
            e.destroy();
        }
    }

    public final void setProperty(String key, String value) {
        if (!pendingKeys.contains(key)) {
            pendingKeys.addElement(key);
            pendingValues.addElement(value);
        } else {
            pendingValues.setElementAt(value, pendingKeys.indexOf(key));
        }

        super.setProperty(key, value);
    }

    /**
     * Reports whether there are unsaved changes.
     */
    public final boolean hasPendingChanges() {
        return !pendingKeys.isEmpty();
    }

    /**
     * Saves changes to the backing store.
     */
    public final void flush() throws IOException {
        try {
            int length = pendingKeys.size();
            for (int i = 0; i != length; i++) {
                String key = (String) pendingKeys.elementAt(i);
                String value = (String) pendingValues.elementAt(i);
                // A null value means delete: the key's record is removed if one exists, and
                // nothing is written for a key that never had a record.
                if (value != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    DataOutputStream dataOut = new DataOutputStream(out);
                    dataOut.writeUTF(key);
                    dataOut.writeUTF(value);
                    byte[] data = out.toByteArray();
                    if (keyIds.containsKey(key)) {
                        int recordId = ((Integer) keyIds.get(key)).intValue();
                        store.setRecord(recordId, data, 0, data.length);
                    } else {
                        // A new key is stored with the id returned by addRecord, so a later flush
                        // replaces this same record.
                        int recordId = store.addRecord(data, 0, data.length);
                        keyIds.put(key, new Integer(recordId));
                    }
                } else if (keyIds.containsKey(key)) {
                    new StringBuffer().append("deleting key=").append(key).toString();
                    int recordId = ((Integer) keyIds.get(key)).intValue();
                    store.deleteRecord(recordId);
                    keyIds.remove(key);
                }
            }

            // The queue is cleared only after every entry succeeded. A RecordStoreException leaves
            // the queue intact and surfaces as an IOException, but entries written before the
            // failure are already in the store.
            pendingKeys.removeAllElements();
            pendingValues.removeAllElements();
        } catch (RecordStoreException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    public final void close() throws IOException {
        try {
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            throw new IOException(e.getMessage());
        }
    }
}
