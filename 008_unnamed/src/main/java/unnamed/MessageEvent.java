/*
 * Message with type 6 that carries an integer code, two strings and an extra int, which stays -1
 * unless the four-argument constructor sets it.
 */
package unnamed;

public final class MessageEvent extends Message {
  public int code;
  public String payload = null;
  public String label = null;
  public int extra = -1;

  public MessageEvent(int eventCode, String eventData, String eventLabel) {
    super.type = 6;
    this.code = eventCode;
    this.payload = eventData;
    this.label = eventLabel;
  }

  public MessageEvent(int eventCode, String eventData, String eventLabel, int eventExtra) {
    super.type = 6;
    this.code = eventCode;
    this.payload = eventData;
    this.label = eventLabel;
    this.extra = eventExtra;
  }
}
