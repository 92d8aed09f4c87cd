package unnamed;

public class VendingException extends ServerException {
  /**
   * Stays null when built with the message-only constructor; code then stays -1.
   */
  public String extra;

  /**
   * Create an exception with the given error detail
   */
  public VendingException(String text) {
    super(text);
  }

  public VendingException(int code, String text, String extra) {
    super(code, text);
    this.extra = extra;
  }

  public String getDescription() {
    return getMessage();
  }

}
