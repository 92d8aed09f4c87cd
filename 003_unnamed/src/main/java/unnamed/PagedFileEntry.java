package unnamed;

import java.io.IOException;

/**
 * Skips a stored entry: a timestamp, a content length, then that many bytes. loadCount grows by 8
 * + length, so a length of 100 gives 108.
 */
public final class PagedFileEntry extends StreamItem {

    public PagedFileEntry(int pid) throws IOException {
        super(0, pid);
        timestamp = BufferPool.readInt(pid);
        loadCount += 4;
        int cl = BufferPool.readInt(pid);
        loadCount += 4;
        try {
            BufferPool.get(pid).position += cl;
        } catch (Exception e) {
        }
        loadCount += cl;
    }
}
