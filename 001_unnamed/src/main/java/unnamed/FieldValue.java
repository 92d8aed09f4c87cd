package unnamed;

import java.io.IOException;

public class FieldValue extends Node
{
    public String name;
    public McdAlert value;

    public static Class valueClass;

    public final void write(RecordWriter writer, String tag, Class context) throws IOException
    {
        // The flag is true unless context is FieldValue itself, which is looked up once and cached
        // in valueClass.
        writer.write(this, tag, context != (valueClass == null ? (valueClass = FieldValue.class) : valueClass));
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
