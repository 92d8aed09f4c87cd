package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * Worker that runs one JukeBox.gotoUrl command. Interrupting it also closes the connection it is
 * reading from, because an interrupt alone does not wake a thread blocked in network I/O.
 */
public class GotoThread extends Thread {
    private final Object lock = new Object();
    private Connection connection = null;

    /**
     * Makes c the connection an interrupt closes; closes it at once if the worker was interrupted.
     */
    void setConnection(Connection c) throws IOException {
        synchronized (lock) {
            if (isInterrupted()) {
                c.close();
                throw new InterruptedIOException("GotoThread interrupted");
            }
            connection = c;
        }
    }

    public void interrupt() {
        super.interrupt();
        synchronized (lock) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ex) {
                    // already closed
                }
            }
        }
    }
}
