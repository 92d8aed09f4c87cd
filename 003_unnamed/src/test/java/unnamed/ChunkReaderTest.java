/*
 * Builds a byte stream of tagged chunks with DataOutputStream, copies it into buffer 0 of the
 * BufferPool, and pulls items one at a time through the private static DataThread.createChunk by
 * reflection. Each chunk starts with a three-letter tag and a zero byte, and the fields after that
 * depend on the tag. The tests check each item's type and fields, and that the loadCount values
 * add up to the stream length and to the buffer's position.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;

/** The stream reader's chunk rules (DataThread.createChunk over a pooled buffer). */
public class ChunkReaderTest {

    /**
     * The method is static, so invoke gets a null target; reflection is needed because it is
     * private.
     */
    private static StreamItem next(int pool) throws Exception {
        Method m = DataThread.class.getDeclaredMethod("createChunk", int.class);
        m.setAccessible(true);
        return (StreamItem) m.invoke(null, pool);
    }

    /**
     * Layout: tag, a zero byte, a 4-byte big-endian timestamp, a 4-byte length, then the data, so
     * the "QCP" chunk is 3+1+4+4+3 = 15 bytes.
     */
    private static void chunk(DataOutputStream out, String tag, int ts, byte[] data) throws Exception {
        out.writeBytes(tag);
        out.writeByte(0);
        out.writeInt(ts);
        out.writeInt(data.length);
        out.write(data);
    }

    @Test
    public void eachTagIsReadWithItsFieldsAndCountedByteForByte() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        chunk(out, "ATR", 7, "length|42\ntitle|x|y\n".getBytes());
        chunk(out, "QCP", 500, new byte[] {1, 2, 3});
        // WAI is written by hand as tag, zero byte and one int, with no length or data; the int is
        // expected back as encodedValue 250.
        out.writeBytes("WAI");
        out.writeByte(0);
        out.writeInt(250);
        chunk(out, "XYZ", 9, new byte[] {9, 9});
        // MOR carries two ints, which come back as left 77 and top 5 rather than as a timestamp
        // and a length.
        out.writeBytes("MOR");
        out.writeByte(0);
        out.writeInt(77);
        out.writeInt(5);
        // EOT is only the tag and its zero byte, 4 bytes in all.
        out.writeBytes("EOT");
        out.writeByte(0);
        byte[] stream = bytes.toByteArray();

        BufferPool.allocate(2, 1000);
        int pool = 0;
        // Pool 0's data array must hold the whole stream; 1000 bytes is enough here.
        System.arraycopy(stream, 0, BufferPool.get(pool).data, 0, stream.length);
        int counted = 0;

        PairListResource atr = (PairListResource) next(pool);
        assertEquals(2, atr.itemType);
        assertEquals(7, atr.timestamp);
        assertEquals("length", ((KeyValuePair) atr.pairs.elementAt(0)).getKey());
        assertEquals("42", ((KeyValuePair) atr.pairs.elementAt(0)).getValue());
        assertEquals("x|y", ((KeyValuePair) atr.pairs.elementAt(1)).getValue());
        counted += atr.loadCount;

        ByteChunk qcp = (ByteChunk) next(pool);
        assertEquals(4, qcp.itemType);
        assertEquals(500, qcp.timestamp);
        assertArrayEquals(new byte[] {1, 2, 3}, qcp.payload);
        counted += qcp.loadCount;

        WaitChunk wai = (WaitChunk) next(pool);
        assertEquals(8, wai.itemType);
        assertEquals(250, wai.encodedValue);
        counted += wai.loadCount;

        // The unknown tag XYZ yields type 0, but its loadCount is still added, so its bytes count
        // as consumed.
        StreamItem unknown = next(pool);
        assertEquals(0, unknown.itemType);
        counted += unknown.loadCount;

        PointChunk mor = (PointChunk) next(pool);
        assertEquals(5, mor.itemType);
        assertEquals(77, mor.left);
        assertEquals(5, mor.top);
        counted += mor.loadCount;

        StreamItem eot = next(pool);
        assertEquals(6, eot.itemType);
        counted += eot.loadCount;

        // The sum matches only if every item, the unknown one included, reports exactly the bytes
        // it read.
        assertEquals(stream.length, counted);
        assertEquals(stream.length, BufferPool.get(pool).position);
    }

    /**
     * The timeout stops the test if reading a line with no bar or no trailing newline never ends.
     */
    @Test(timeout = 5000)
    public void trackInfoWithALineWithoutBarOrEndIsRead() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // "x" has no bar, and "title" has neither a bar nor a newline, so only the length line is
        // expected to become a pair.
        chunk(new DataOutputStream(bytes), "ATR", 7, "x\nlength|42\ntitle".getBytes());
        BufferPool.allocate(2, 1000);
        System.arraycopy(bytes.toByteArray(), 0, BufferPool.get(0).data, 0, bytes.size());

        PairListResource atr = (PairListResource) next(0);
        assertEquals(1, atr.pairs.size());
        assertEquals("length", ((KeyValuePair) atr.pairs.elementAt(0)).getKey());
        assertEquals("42", ((KeyValuePair) atr.pairs.elementAt(0)).getValue());
    }
}
