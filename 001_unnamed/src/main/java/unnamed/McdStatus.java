/*
 * Plain data holder pairing a text string with a boolean flag.
 */
package unnamed;

public final class McdStatus {
	public String text;
	public boolean flag;
}
