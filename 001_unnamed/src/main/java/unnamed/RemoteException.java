package unnamed;

import java.io.IOException;

/**
 * Base of the errors a server or the network gives.
 */
public class RemoteException extends IOException {
    public RemoteException(String message) {
        super(message);
    }

    /**
     * The message is the cause's toString.
     */
    public RemoteException(Throwable cause) {
        super(cause.toString());
    }
}
