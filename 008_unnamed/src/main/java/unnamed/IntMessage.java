/*
 * A Message of type 3 that carries a single int code.
 */
package unnamed;

public final class IntMessage extends Message {
	public int code;

	public IntMessage(int code) {
		this.code = code;
		this.type = 3;
	}
}
