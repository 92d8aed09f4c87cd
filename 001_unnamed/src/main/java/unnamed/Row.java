package unnamed;

/**
 * A cell of a guide row, as an ItemSource hands it out.
 */
public interface Row {
}
