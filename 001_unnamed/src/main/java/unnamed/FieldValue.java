package unnamed;

import java.io.IOException;

public class FieldValue extends Node
{
    public String name;
    public McdAlert value;

    public static Class valueClass;

    public final void write(RecordWriter writer, String tag, Class context) throws IOException
    {
        // The flag is true unless context is the class named "dy", which is loaded once and cached
        // in valueClass.
        writer.write(this, tag, context != (valueClass == null ? (valueClass = loadClass("dy")) : valueClass));
    }

    public final void accept(ResponseParser parser) throws IOException
    {
        parser.readZipLineupRequest(this);
    }

    /**
     * Turns a missing class into an Error, so callers need no checked handling.
     */
    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
