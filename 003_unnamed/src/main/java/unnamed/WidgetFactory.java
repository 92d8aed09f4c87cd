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
				localWidget = (Widget) Class.forName("be").newInstance();
			} else if (tag.equals("AM")) {
				localWidget = (Widget) Class
						.forName("com.lanbedex.gui.AudioMetaWidget").newInstance();
			} else if (tag.equals("BT")) {
				localWidget = (Widget) Class.forName("bi").newInstance();
			} else if (tag.equals("GP")) {
				localWidget = (Widget) Class.forName("cd").newInstance();
			} else if (tag.equals("SN")) {
				localWidget = (Widget) Class.forName("at").newInstance();
			} else if (tag.equals("BD")) {
				localWidget = (Widget) Class.forName("bn").newInstance();
			} else if (tag.equals("IM")) {
				localWidget = (Widget) Class.forName("j").newInstance();
			} else if (tag.equals("PD")) {
				localWidget = (Widget) Class.forName("cf").newInstance();
			} else if (tag.equals("NB")) {
				localWidget = (Widget) Class.forName("com.lanbedex.gui.NavWidget")
						.newInstance();
			} else if (tag.equals("NI")) {
				localWidget = (Widget) Class.forName(
						"com.lanbedex.gui.NavIconWidget").newInstance();
			} else if (tag.equals("TE")) {
				localWidget = (Widget) Class.forName("w").newInstance();
			} else if (tag.equals("STE")) {
				localWidget = (Widget) Class.forName("an").newInstance();
			} else if (tag.equals("SC")) {
				localWidget = (Widget) Class.forName("ab").newInstance();
			} else if (tag.equals("SB")) {
				localWidget = (Widget) Class.forName(
						"com.lanbedex.gui.ScoreBoardWidget").newInstance();
			} else if (tag.equals("VP")) {
				localWidget = (Widget) Class.forName("bf").newInstance();
			} else if (tag.equals("FC")) {
				localWidget = (Widget) Class.forName("d").newInstance();
			} else if (tag.equals("SCR")) {
				localWidget = (Widget) Class.forName("by").newInstance();
			} else if (tag.equals("TB")) {
				localWidget = (Widget) Class.forName("br").newInstance();
			} else if (tag.equals("OP")) {
				localWidget = (Widget) Class.forName("y").newInstance();
			} else if (tag.equals("TEW")) {
				localWidget = (Widget) Class.forName("af").newInstance();
			} else if (tag.equals("SBT")) {
				localWidget = (Widget) Class.forName("av").newInstance();
			} else if (tag.equals("TAB")) {
				localWidget = (Widget) Class.forName("z").newInstance();
			} else if (tag.equals("LIST")) {
				localWidget = (Widget) Class.forName("c").newInstance();
			} else if (tag.equals("LRN")) {
				localWidget = (Widget) Class.forName("ak").newInstance();
			} else if (tag.equals("MW")) {
				localWidget = (Widget) Class.forName("ce").newInstance();
			} else if (tag.equals("BGT")) {
				localWidget = (Widget) Class.forName("e").newInstance();
			} else if (tag.equals("LD")) {
				localWidget = (Widget) Class.forName("com.lanbedex.gui.LoadWidget")
						.newInstance();
			} else if (tag.equals("TKR")) {
				localWidget = (Widget) Class.forName(
						"com.lanbedex.gui.TickerWidget").newInstance();
			} else if (tag.equals("ANIM")) {
				localWidget = (Widget) Class.forName("bd").newInstance();
			} else if (tag.equals("UDN")) {
				localWidget = (Widget) Class.forName("bc").newInstance();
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
