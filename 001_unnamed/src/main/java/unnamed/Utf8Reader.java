/*
 * InputStreamReader fixed to UTF-8 whose bulk read keeps reading until length chars have arrived
 * or the stream ends. Callers therefore get a full buffer except at the end of the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class Utf8Reader extends InputStreamReader
{
    public Utf8Reader(InputStream input) throws IOException
    {
        super(input, "UTF-8");
    }

    public final int read(char[] buffer, int offset, int length) throws IOException
    {
        int totalRead = 0;
        do
        {
            if (totalRead >= length)
            {
                break;
            }
            int read = super.read(buffer, offset, length - totalRead);
            if (read < 0)
            {
                // Returns -1 only when the stream ended before any char arrived; otherwise the
                // partial count is returned.
                if (totalRead <= 0)
                {
                    return -1;
                }
                break;
            }
            totalRead += read;
            offset += read;
        } while (true);

        return totalRead;
    }
}
