package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Level files: level N is file N of archive 5, read through ResourceReader.
 */
public final class LevelFile {

    /**
     * Returns the file as a stream, or null when the jar has no such level.
     */
    public static final DataInputStream open(int archive, int file) {
        try {
            return new DataInputStream(new ByteArrayInputStream(ResourceReader.readFile(archive, file)));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The whole file is read by open, so there is nothing left to free.
     */
    public static final void release(int archive, int file) {
    }
}
