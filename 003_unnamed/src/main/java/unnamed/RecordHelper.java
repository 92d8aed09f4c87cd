package unnamed;

import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Singleton wrapping the application's variable record store
public final class RecordHelper {

    /**
     * Once an instance exists, the store passed to later getInstance calls is ignored.
     */
    public static RecordHelper instance;
    public String storedValue = "";


    /** Singleton pattern with initialization on demand */
    public static synchronized RecordHelper getInstance(RecordStore inStore) {
        // Any Throwable from the constructor is swallowed; callers get whatever instance holds.
        try {
            if (null == instance) {
                instance = new RecordHelper(inStore);
            }
        } catch (Throwable t) {
        }
        return instance;
    }

    /**
     * Creates a new instance of RecordHelper
     */
    private RecordHelper(RecordStore inStore) throws Exception {
        // Assigned before the store is read, so a failed construction still leaves a non-null
        // instance with storedValue "".
        instance = this;

        try {
            // With four or more records, record 2 holds the stored value. Otherwise the store is
            // padded to four empty records.
            if (inStore.getNumRecords() >= 4) {
                byte[] valueBytes = inStore.getRecord(2);
                if (valueBytes != null) {
                    storedValue = new String(valueBytes);
                }//else it should default by the constructor of storedValue
            } else {
                storedValue = "";
                while (inStore.getNumRecords() < 4) {
                    inStore.addRecord(null, 0, 0);
                }
            }
        } catch (RecordStoreNotOpenException rsnoe) {
            rsnoe.printStackTrace();
            // Store errors are rethrown as IOException, keeping only the message.
            throw new IOException(rsnoe.getMessage());
        } catch (InvalidRecordIDException iride) {
            iride.printStackTrace();
            throw new IOException(iride.getMessage());
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            throw new IOException(rse.getMessage());
        }
    }


    public static RecordStore openStore() {
        RecordStore rs = null;

        try {
        	// Creates the store if missing; returns null when it cannot be opened.
        	rs = RecordStore.openRecordStore("MSPOTVARSTORE", true);
        } catch (RecordStoreException rse) {
            // ignore and return null (failure)
            rse.printStackTrace();
            rs = null;
        }
        return rs;
    }



    public static void closeStore(RecordStore recs) {
        // stop using record store
        try {
            recs.closeRecordStore();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
    }

    /**
     * Stores the value in record 2 if it differs from the current one
     */
    public synchronized final void setValue(String inValue) {
        // Only if differs
        RecordStore recs = null;
        // Nothing is written for null or for a value equal to the cached one.
        if ((null != inValue) && (0 != storedValue.compareTo(inValue))) {
            try {
                recs = RecordHelper.openStore();
                if (null == recs) {
                    return;
                }
                // Pads to two records so setRecord(2, ...) has a target.
                while (recs.getNumRecords() < 2) {
                    recs.addRecord(null, 0, 0);
                }

                // write to record 2
                recs.setRecord(2, inValue.getBytes(), 0, inValue.getBytes().length);
                storedValue = inValue;
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
            // close the recordstore
            RecordHelper.closeStore(recs);
        }
    }

    /**
     * Will attempt to write a complete record whenever it is
     * called.
     *
     * @param varComponent The record id to write to
     * @param value The value to write
     */
    private synchronized final void writeRecord(int varComponent, byte[] value, RecordStore inStore) {
        writeRecordRange(varComponent, value, 0, value.length, inStore);
    }

    /**
     * Writes part of a byte array to a record, adding the record if it does not exist yet
     */
    private synchronized final void writeRecordRange(int varComponent, byte[] value, int offset, int numBytes, RecordStore inStore) {
        if (null != value) {
            try {
                // A record ID past the count is appended instead. addRecord takes the next free
                // ID, which equals varComponent only when it is one past the count.
                if (inStore.getNumRecords() >= varComponent) {
                    inStore.setRecord(varComponent, value, offset, numBytes);
                } else {
                    inStore.addRecord(value, offset, numBytes);
                }
            } catch (RecordStoreNotOpenException rsnoe) {
                closeStore(inStore);

                rsnoe.printStackTrace();
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
                // A failed write to any record but 1 sets the flag so the next start discards the
                // store. A failure on record 1 is not retried, because writeFlag would call back
                // into this method.
                if ( (0x00000001) != varComponent) {
                    writeFlag(true, inStore);
                }
            }
        }
    }

    /**
     * Returns null when the ID is beyond the record count or the read fails.
     */
    private final byte[] readRecord(int varComponent, RecordStore inStore) throws Exception {
        byte[] value = null;
        try {
            if (inStore.getNumRecords() >= varComponent) {
                value = inStore.getRecord(varComponent);
            }
        } catch (RecordStoreNotOpenException rsnoe) {
            rsnoe.printStackTrace();
        } catch (InvalidRecordIDException iride) {
            iride.printStackTrace();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            // mark that we already read and we were invalid!
            writeFlag(true, inStore);
        }
        return value;
    }

    /**
     * Returns false only when record 1 holds a cleared flag.
     *
     * @param inStore RecordStore to query access
     */

    public final boolean isUnset(RecordStore inStore) throws Exception {
        boolean isSet = false;
        try {
            if (inStore.getNumRecords() > 0) {
         	   byte[] value = readRecord (0x00000001, inStore);
                // Only a first byte of 0 gives false. For example, [0] gives false, while [1], an
                // empty record or no record gives true.
                isSet = (null == value) || (value.length <= 0) || (0 != value[0]);
            } else {
                isSet = true;
            }
        } catch (RecordStoreNotOpenException rsnoe) {
            rsnoe.printStackTrace();
            isSet = true;
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            isSet = true;
        }


        return isSet;
    }

    /**
     * Writes the flag in record 1 as set or cleared.
     */
    public final void writeFlag(boolean isSet, RecordStore inStore) {
        byte[] valueBytes = new byte[1];
        // isUnset looks only at this first byte.
        valueBytes[0] = isSet ? (byte)1 : (byte)0;

        writeRecord (0x00000001, valueBytes, inStore);
    }

    /**
     * Delete recordstore
     * @param pRecs
     */
    public static void deleteStore(RecordStore pRecs) {
        try {
            // The store is closed first because an open store cannot be deleted. Errors are
            // ignored.
            closeStore(pRecs);
            RecordStore.deleteRecordStore("MSPOTVARSTORE");
        } catch(Exception e) {
        }
    }
}
