/*
 * Plain data holder for a single text string.
 */
package unnamed;

public final class McdSummary {
	public String text;
}
