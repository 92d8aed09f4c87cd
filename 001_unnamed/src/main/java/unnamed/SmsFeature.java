package unnamed;

/**
 * Sends a text message; answers whether it went.
 */
public interface SmsFeature {
    boolean send(String message, String recipient);
}
