package unnamed;

public final class WidgetFactory {
	/**
	 * Returns null for an unknown tag, a class that cannot be found, a failed instantiation or a
	 * class that is not a Widget, and logs each case. A null tag also ends in null through the
	 * generic catch. Tags match exactly and case-sensitively.
	 */
	public static Widget createWidget(String tag) {
		Widget localWidget = null;
		try {
			if (tag.equals("AV")) {
				// Class.forName takes names as written, so each string must be the class's fully
				// qualified binary name. Renaming or moving a class breaks the lookup at run time,
				// not at compile time. Each class also needs a public no-argument constructor.
				localWidget = (Widget) Class.forName("unnamed.VideoWidget").newInstance();
			} else if (tag.equals("AM")) {
				localWidget = (Widget) Class
						.forName("com.lanbedex.gui.AudioMetaWidget").newInstance();
			} else if (tag.equals("BT")) {
				localWidget = (Widget) Class.forName("unnamed.ImageTextItem").newInstance();
			} else if (tag.equals("GP")) {
				localWidget = (Widget) Class.forName("unnamed.FocusGrid").newInstance();
			} else if (tag.equals("SN")) {
				localWidget = (Widget) Class.forName("unnamed.SelectionPanel").newInstance();
			} else if (tag.equals("BD")) {
				localWidget = (Widget) Class.forName("unnamed.Registry").newInstance();
			} else if (tag.equals("IM")) {
				localWidget = (Widget) Class.forName("unnamed.ImageBox").newInstance();
			} else if (tag.equals("PD")) {
				localWidget = (Widget) Class.forName("unnamed.ExpandableCell").newInstance();
			} else if (tag.equals("NB")) {
				localWidget = (Widget) Class.forName("com.lanbedex.gui.NavWidget")
						.newInstance();
			} else if (tag.equals("NI")) {
				localWidget = (Widget) Class.forName(
						"com.lanbedex.gui.NavIconWidget").newInstance();
			} else if (tag.equals("TE")) {
				localWidget = (Widget) Class.forName("unnamed.ScrollableItem").newInstance();
			} else if (tag.equals("STE")) {
				localWidget = (Widget) Class.forName("unnamed.LabelItem").newInstance();
			} else if (tag.equals("SC")) {
				localWidget = (Widget) Class.forName("ab").newInstance();
			} else if (tag.equals("SB")) {
				localWidget = (Widget) Class.forName(
						"unnamed.PlayerCell").newInstance();
			} else if (tag.equals("VP")) {
				localWidget = (Widget) Class.forName("unnamed.ScrollPanel").newInstance();
			} else if (tag.equals("FC")) {
				localWidget = (Widget) Class.forName("unnamed.PlayDiagram").newInstance();
			} else if (tag.equals("SCR")) {
				localWidget = (Widget) Class.forName("unnamed.ScrollIndicator").newInstance();
			} else if (tag.equals("TB")) {
				localWidget = (Widget) Class.forName("unnamed.TextListBox").newInstance();
			} else if (tag.equals("OP")) {
				localWidget = (Widget) Class.forName("unnamed.ImageListView").newInstance();
			} else if (tag.equals("TEW")) {
				localWidget = (Widget) Class.forName("unnamed.TextInputField").newInstance();
			} else if (tag.equals("SBT")) {
				localWidget = (Widget) Class.forName("unnamed.ButtonWidget").newInstance();
			} else if (tag.equals("TAB")) {
				localWidget = (Widget) Class.forName("unnamed.TableView").newInstance();
			} else if (tag.equals("LIST")) {
				localWidget = (Widget) Class.forName("unnamed.ScrollContainer").newInstance();
			} else if (tag.equals("LRN")) {
				localWidget = (Widget) Class.forName("unnamed.ItemPicker").newInstance();
			} else if (tag.equals("MW")) {
				localWidget = (Widget) Class.forName("unnamed.FocusStrip").newInstance();
			} else if (tag.equals("BGT")) {
				localWidget = (Widget) Class.forName("unnamed.ChoiceGroup").newInstance();
			} else if (tag.equals("LD")) {
				localWidget = (Widget) Class.forName("com.lanbedex.gui.LoadWidget")
						.newInstance();
			} else if (tag.equals("TKR")) {
				localWidget = (Widget) Class.forName(
						"com.lanbedex.gui.TickerWidget").newInstance();
			} else if (tag.equals("ANIM")) {
				localWidget = (Widget) Class.forName("unnamed.FrameAnimation").newInstance();
			} else if (tag.equals("UDN")) {
				localWidget = (Widget) Class.forName("unnamed.DataTable").newInstance();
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
				// Unknown tags are logged, not thrown, and the caller receives null.
				System.out.println("Unknown Widget Tag: " + tag);
			}
		} catch (ClassNotFoundException exc) {
			System.out.println("Factory: Class Not Found - " + exc.toString());
		} catch (Exception exc) {
			System.out.println("Factory: Exception - " + exc.toString());
		}

		return localWidget;

	}
}
