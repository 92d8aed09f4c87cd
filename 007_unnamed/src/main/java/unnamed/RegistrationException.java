package unnamed;

/**
 * Stops a command and carries the page (markup) that JukeBox.handleException shows instead.
 */
public class RegistrationException extends Exception {
    public final String url;
    public final String message;

    public RegistrationException(String url, String message) {
        super(message);
        this.url = url;
        this.message = message;
    }
}
