package unnamed;

/**
 * Thrown when the server reports the user as unauthorized.
 */
public final class UnauthorizedUserException extends ServerException implements AuthFailure {

  /**
   * Also implements AuthFailure, so it can be caught as either type.
   */
  public UnauthorizedUserException(int code, String message) {
    super(code, message);
  }

}
