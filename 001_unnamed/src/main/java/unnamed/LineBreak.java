package unnamed;

/**
 * A <br/> in MCD text; it marks a line break and carries nothing.
 */
public final class LineBreak {
}
