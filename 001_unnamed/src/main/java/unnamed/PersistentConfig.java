/*
 * Builds the shared configuration from bundled resource files and application properties, then
 * offers a record store for saving changed values. Instances come only from load. Storage must be
 * opened before setValue, and it must be flushed or closed to write pending changes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public class PersistentConfig extends ConfigLoader {

    /**
     * Resources are read in the given order, skipping null names and missing files, so a later
     * file overrides an earlier one. After that, each listed application property that is set
     * overrides both. resNames must not be null.
     */
    public static PersistentConfig load(MIDlet midlet, String[] resNames, ConfigLoader chainedLoader, String[] settings)
            throws IOException
    {
        PersistentConfig wc = new PersistentConfig();
        wc.midlet = midlet;
        // chainedLoader is static, so this replaces the fallback for every ConfigLoader.
        ConfigLoader.chainedLoader = chainedLoader;
        for (int i = 0; i != resNames.length; i += 1)
        {
            if (resNames[i] != null)
            {
                InputStream in = (ownClass == null ? (ownClass = PersistentConfig.class) : ownClass).getResourceAsStream(resNames[i]);
                if (in != null)
                {
                    try
                    {
                        wc.load(in);
                    }
                    finally
                    {
                        // Closed even when parsing throws, including on the EOFException from a
                        // truncated entry.
                        in.close();
                    }
                }
                else if (ownClass == null)
                {
                    ownClass = PersistentConfig.class;
                }
            }
        }

        if (settings != null)
        {
            if (settings.length > 0)
            {
                String v;

                for (int i = 0; i < settings.length; i++)
                {
                    v = midlet.getAppProperty(settings[i]);

                    if (v != null) {
                        wc.setProperty(settings[i], v);
                    }
                }
            }
        }

        return wc;
    }

    private MIDlet midlet;
    private PersistentConfig() {}

    public final void openStorage()
            throws IOException, RecordStoreException
    {
        // Opening a second time keeps the store that is already open.
        if (storage != null)
        {
            return;
        }
        storage = RecordStorePreferences.open("Mobi-Settings");
    }

    public final void flushStorage()
            throws IOException
    {
        if (storage == null)
        {
            return;
        }
        else if (storage.hasPendingChanges())
        {
            storage.flush();
        }
    }

    public final void closeStorage()
            throws IOException
    {
        if (storage == null)
        {
            return;
        }
        if (storage.hasPendingChanges())
        {
            storage.flush();
        }
        storage.close();
        // Clearing the field lets openStorage open the store again later.
        storage = null;
    }

    /**
     * Writes through to the record store only; a non-null value leaves the loaded static settings
     * unchanged, while null also resets the setting from the application property of that key.
     */
    public final void setValue(String key, String value)
    {
        if (storage == null)
        {
            throw new IllegalStateException("Must open persistent storage first");
        }
        storage.setProperty(key, value);

        if(value == null) {
            setProperty(key, midlet.getAppProperty(key));
        }

    }

    private RecordStorePreferences storage;

    public static Class ownClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    public static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
