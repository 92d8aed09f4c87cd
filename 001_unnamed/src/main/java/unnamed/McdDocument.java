/*
 * Plain container with an id string and one public reference for each of many content types. It
 * has no methods, so callers set and read the fields directly.
 */
package unnamed;

public final class McdDocument {
	public String id;
	public Bookmark bookmark;
	public Catalog catalog;
	public Alert alert;
	public Banner banner;
	public Node node;
	public FieldValue fieldValue;
	public SavedRecord savedRecord;
	public Label label;
	public ChoiceOption choice;
	public Badge badge;
	public FlagHolder2 flagHolder2;
	public TwoFlags twoFlags;
	public FlagHolder flagHolder;
	public ValueHolder valueHolder;
	public StringHolder stringHolder;
	public GridView gridView;
	public NamedFlag namedFlag;
	public ListItem listItem;
	public Tag tag;
	public Action action;
	public ResourceHolder resourceHolder;
	public DataItem dataItem;
}
