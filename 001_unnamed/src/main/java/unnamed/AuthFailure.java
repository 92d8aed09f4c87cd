package unnamed;

/**
 * Marks an error that means the user is not authorized; it goes to the session listener.
 */
public interface AuthFailure {
}
