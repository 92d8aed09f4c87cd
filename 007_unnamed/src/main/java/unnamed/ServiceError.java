package unnamed;

import java.io.IOException;

/**
 * The network or the server cannot be reached.
 */
public class ServiceError extends IOException {
    public ServiceError(String message) {
        super(message);
    }
}
