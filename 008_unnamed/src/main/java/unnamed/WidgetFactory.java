/*
 * Turns a short tag string into a new widget built with its no-argument constructor, so each call
 * returns a fresh instance.
 */
package unnamed;

public final class WidgetFactory {
   /**
    * Each of the 26 tags is compared exactly and case-sensitively, one after another, and no two
    * tags repeat. An unknown tag returns null, so callers must check the result, and tag itself
    * must not be null. For example, "SBT" yields a ToggleButton and "AV" a VideoWidget, while "av"
    * yields null.
    */
   public static Widget createWidget(String tag) {
      if (tag.equals("AV")) {
         return new VideoWidget();
      } else if (tag.equals("BT")) {
         return new TextItem();
      } else if (tag.equals("GP")) {
         return new GridPanel();
      } else if (tag.equals("SN")) {
         return new PagedList();
      } else if (tag.equals("BD")) {
         return new LookupTables();
      } else if (tag.equals("IM")) {
         return new ImageWidget();
      } else if (tag.equals("PD")) {
         return new ExpandableList();
      } else if (tag.equals("NB")) {
         return new CarouselMenu();
      } else if (tag.equals("NI")) {
         return new IconItem();
      } else if (tag.equals("TE")) {
         return new ScrollTextItem();
      } else if (tag.equals("SC")) {
         return new ScWidget();
      } else if (tag.equals("SB")) {
         return new DownDistanceView();
      } else if (tag.equals("VP")) {
         return new ScrollList();
      } else if (tag.equals("FC")) {
         return new BarChart();
      } else if (tag.equals("SCR")) {
         return new ScrWidget();
      } else if (tag.equals("TB")) {
         return new MessageWidget();
      } else if (tag.equals("OP")) {
         return new PagedItem();
      } else if (tag.equals("TEW")) {
         return new DeleteHandler();
      } else if (tag.equals("SBT")) {
         return new ToggleButton();
      } else if (tag.equals("TAB")) {
         return new TableItem();
      } else if (tag.equals("LIST")) {
         return new ScrollBox();
      } else if (tag.equals("LRN")) {
         return new ArrowScrollText();
      } else if (tag.equals("MW")) {
         return new CarouselPanel();
      } else if (tag.equals("BGT")) {
         return new ToggleGroup();
      } else if (tag.equals("LD")) {
         return new MarqueeLabel();
      } else {
         return tag.equals("TKR") ? new TrackerWidget() : null;
      }
   }
}
