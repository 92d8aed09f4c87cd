/*
 * Keeps string pairs in a static table that is read on first use from record 1 of one record
 * store. Every put writes the whole table back as a count followed by that many key and value
 * strings (writeUTF). get, put and clear share the table; load is synchronized, so the store is
 * read only once.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Persistent string settings: identities, registration ids, subscription state and the skin. All
 * pairs live in the first record of one record store.
 */
public final class RegistrationStore {
    private static final String STORE_NAME = "JukeBoxReg";
    /**
     * Null until the first load; clear sets a new empty table instead of null, so the store is not
     * read again after a clear.
     */
    private static Hashtable values = null;

    /**
     * If reading fails, the error is logged and the pairs read before the failure stay. values is
     * already non-null, so no later call tries to read the store again.
     */
    private static synchronized Hashtable load() {
        if (values == null) {
            values = new Hashtable();
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(STORE_NAME, true);
                // Record ids begin at 1, and put only ever adds one record, so record 1 holds the
                // whole table.
                if (rs.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                    for (int n = in.readInt(); n > 0; n--) {
                        String key = in.readUTF();
                        values.put(key, in.readUTF());
                    }
                }
            } catch (Exception ex) {
                RegistrationLog.logException(ex);
            } finally {
                close(rs);
            }
        }
        return values;
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * The stored value, or null when the key was never put or the store cannot be read.
     */
    public static String get(String key) {
        return (String) load().get(key);
    }

    /**
     * The in-memory table changes before the write. If the write fails, the new value is still
     * returned by get but is not stored, and the IOException reaches the caller.
     */
    public static synchronized void put(String key, String value) throws IOException {
        Hashtable table = load();
        table.put(key, value);
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(table.size());
            for (Enumeration e = table.keys(); e.hasMoreElements();) {
                String k = (String) e.nextElement();
                out.writeUTF(k);
                out.writeUTF((String) table.get(k));
            }
            byte[] data = bytes.toByteArray();
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            // The first put adds the record, which takes id 1 in a new store; every later put
            // overwrites that record.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            // Record store exceptions are wrapped so that callers only have to handle IOException.
            throw new IOException(ex.toString());
        } finally {
            close(rs);
        }
    }

    /**
     * Drops every pair, identities and registration ids included.
     */
    public static synchronized void clear() {
        // Memory is emptied even when deleting the store throws.
        values = new Hashtable();
        try {
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (Exception ex) {
            // nothing stored yet
        }
    }
}
