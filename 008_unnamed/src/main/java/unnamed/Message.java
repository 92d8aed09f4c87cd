/*
 * Base queue item; receivers switch on type before casting to a subclass.
 */
package unnamed;

public class Message {

	public Message() {
		this.type = 0;
	}
	public int type = 0;
}
