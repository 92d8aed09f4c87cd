package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The body of an HTTP GET, read from offset on (a download resumes with a Range request). Every
 * request carries the registration headers. A server that cannot be reached gives ServiceError.
 * Interrupting the worker closes the connection, and the read then ends in InterruptedIOException.
 */
public final class NetworkCheck extends InputStream {
    private final HttpConnection connection;
    private final InputStream in;
    /** Whether the server answered from the offset on (206) rather than with the whole body. */
    public final boolean resumed;
    /** Length of the body, -1 when the server does not say. */
    public final long length;

    public NetworkCheck(String url, long offset) throws IOException {
        RegistrationLog.out.println("NetworkCheck " + url + " from " + offset);
        try {
            connection = (HttpConnection) Connector.open(url);
        } catch (IllegalArgumentException ex) {
            throw new IOException(ex.toString());
        }
        try {
            if (Thread.currentThread() instanceof GotoThread) {
                ((GotoThread) Thread.currentThread()).setConnection(connection);
            }
            Registration.setRequestHeaders(connection);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int status;
            try {
                status = connection.getResponseCode();
            } catch (IOException ex) {
                checkInterrupted();
                throw new ServiceError(ex.toString());
            }
            if (status != HttpConnection.HTTP_OK && status != HttpConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + status + " " + url);
            }
            resumed = status == HttpConnection.HTTP_PARTIAL;
            length = connection.getLength();
            in = connection.openInputStream();
        } catch (IOException ex) {
            connection.close();
            throw ex;
        }
    }

    private static void checkInterrupted() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("NetworkCheck interrupted");
        }
    }

    public int read() throws IOException {
        checkInterrupted();
        try {
            return in.read();
        } catch (IOException ex) {
            checkInterrupted();
            throw ex;
        }
    }

    public int read(byte[] b, int off, int len) throws IOException {
        checkInterrupted();
        try {
            return in.read(b, off, len);
        } catch (IOException ex) {
            checkInterrupted();
            throw ex;
        }
    }

    public void close() throws IOException {
        try {
            in.close();
        } finally {
            connection.close();
        }
    }

    /**
     * Whether the phone has a data network. Without the Sprint extension it always has.
     */
    public static boolean isAvailable() {
        if (!Registration.isSprintExtended()) {
            return true;
        }
        return !"NO_SERVICE".equalsIgnoreCase(com.sprintpcs.util.System.getSystemState("sprint.device.network"));
    }

    /**
     * The whole body as UTF-8 text.
     */
    public static String fetchText(String url) throws IOException {
        NetworkCheck in = new NetworkCheck(url, 0);
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf, 0, buf.length)) != -1;) {
                bytes.write(buf, 0, n);
            }
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
