/*
 * Record of a time range, a set of include flags and an id list; it writes itself through
 * RecordWriter and is read by handing itself to ResponseParser.
 */
package unnamed;

import java.io.IOException;

public
class SavedRecord extends Node
{

    /**
     * The flag passed on is true when clazz is not SavedRecord itself. That class is looked up
     * once and cached in ownClass.
     */
    public final void write(RecordWriter writer, String fieldName, Class clazz)
            throws IOException
    {
        writer.write(this, fieldName, clazz != (ownClass == null ? (ownClass = SavedRecord.class) : ownClass));
    }


    /**
     * Passes itself to the reader's readLineupDetailRequest method.
     */
    public final void accept(ResponseParser reader)
            throws IOException
    {
        reader.readLineupDetailRequest(this);
    }

    public int timeStart;

    public int timeEnd;

    public boolean includeNames;

    public boolean includeDescriptions;

    public boolean includeContentUrls;

    public boolean includeIconIds;

    public boolean includeChannelNumbers;

    public boolean includeProgramData;

    public String idList;

    public static Class ownClass;

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError.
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
