package unnamed;

/** Marker type for the package constructors of the list view helpers. */
final public class ListViewHelper {

}
