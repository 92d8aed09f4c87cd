/*
 * Maps a short tag string to a new Widget, making a fresh object on each call. Most tags construct
 * a class directly, and some load a class by name through reflection. An unknown tag, a missing
 * class or any other exception is printed to standard output and yields null, so callers must
 * check the result.
 */
package unnamed;

public final class WidgetFactory {
	public static Widget createWidget(String tag) {
		Widget localWidget = null;
		try {
			// Tags match case-sensitively. A null tag throws NullPointerException here, and the
			// general catch turns it into a null result.
			if (tag.equals("AV")) {
				// The tags whose class is not in this program keep a Class.forName lookup, which
				// takes the class's fully qualified binary name and ends in the null below.
				localWidget = new VideoWidget();
			} else if (tag.equals("AM")) {
				// A loaded class that is not a Widget fails the cast and also ends in the general
				// catch.
				localWidget = (Widget) Class
						.forName("com.lanbedex.gui.AudioMetaWidget").newInstance();
			} else if (tag.equals("BT")) {
				localWidget = new ImageTextItem();
			} else if (tag.equals("GP")) {
				localWidget = new FocusGrid();
			} else if (tag.equals("SN")) {
				localWidget = new SelectionPanel();
			} else if (tag.equals("BD")) {
				localWidget = new Registry();
			} else if (tag.equals("IM")) {
				localWidget = new ImageBox();
			} else if (tag.equals("PD")) {
				localWidget = new ExpandableCell();
			} else if (tag.equals("NB")) {
				localWidget = (Widget) Class.forName("com.lanbedex.gui.NavWidget")
						.newInstance();
			} else if (tag.equals("NI")) {
				localWidget = (Widget) Class.forName(
						"com.lanbedex.gui.NavIconWidget").newInstance();
			} else if (tag.equals("TE")) {
				localWidget = new ScrollableItem();
			} else if (tag.equals("STE")) {
				localWidget = new LabelItem();
			} else if (tag.equals("SC")) {
				localWidget = (Widget) Class.forName("ab").newInstance();
			} else if (tag.equals("SB")) {
				localWidget = new PlayerCell();
			} else if (tag.equals("VP")) {
				localWidget = new ScrollPanel();
			} else if (tag.equals("FC")) {
				localWidget = new PlayDiagram();
			} else if (tag.equals("SCR")) {
				localWidget = new ScrollIndicator();
			} else if (tag.equals("TB")) {
				localWidget = new TextListBox();
			} else if (tag.equals("OP")) {
				localWidget = new ImageListView();
			} else if (tag.equals("TEW")) {
				localWidget = new TextInputField();
			} else if (tag.equals("SBT")) {
				localWidget = new ButtonWidget();
			} else if (tag.equals("TAB")) {
				localWidget = new TableView();
			} else if (tag.equals("LIST")) {
				localWidget = new ScrollContainer();
			} else if (tag.equals("LRN")) {
				localWidget = new ItemPicker();
			} else if (tag.equals("MW")) {
				localWidget = new FocusStrip();
			} else if (tag.equals("BGT")) {
				localWidget = new ChoiceGroup();
			} else if (tag.equals("LD")) {
				localWidget = (Widget) Class.forName("com.lanbedex.gui.LoadWidget")
						.newInstance();
			} else if (tag.equals("TKR")) {
				localWidget = (Widget) Class.forName(
						"com.lanbedex.gui.TickerWidget").newInstance();
			} else if (tag.equals("ANIM")) {
				localWidget = new FrameAnimation();
			} else if (tag.equals("UDN")) {
				localWidget = new DataTable();
			} else if (tag.equals("LP")) {
				localWidget = (Widget) Class.forName(
						"com.lanbedex.gui.LastPlayedWidget").newInstance();
			} else if (tag.equals("BATT")) {
				localWidget = (Widget) Class.forName(
						"com.lanbedex.gui.BatteryWidget").newInstance();
			} else if (tag.equals("NET")) {
				localWidget = (Widget) Class.forName(
						"com.lanbedex.gui.NetworkWidget").newInstance();
			} else {
				// Unknown tags fall through with localWidget still null.
				System.out.println("Unknown Widget Tag: " + tag);
			}
		} catch (ClassNotFoundException exc) {
			System.out.println("Factory: Class Not Found - " + exc.toString());
		} catch (Exception exc) {
			System.out.println("Factory: Exception - " + exc.toString());
		}

		// Null unless a branch completed without exception.
		return localWidget;

	}
}
