package unnamed;

/**
 * The authorization reply: its status, "authorized" when the user may use the service.
 */
public final class AuthStatus {
    public String status;
}
