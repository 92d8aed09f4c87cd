/*
 * Public fields group a byte array with an offset and a length.
 */
package unnamed;

public final class ByteSlice
{
    public byte[] data;
    public int offset;
    public int length;
}
