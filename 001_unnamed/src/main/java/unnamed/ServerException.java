package unnamed;

public class ServerException extends RemoteException {
  /**
   * Stays -1 when built with the message-only constructor.
   */
  public int code = -1;

  public ServerException(String message) {
    super(message);
  }

  public ServerException(int code, String message) {
    super(message);
    this.code = code;
  }

  public String toString() {
    return super.toString();
  }

}
