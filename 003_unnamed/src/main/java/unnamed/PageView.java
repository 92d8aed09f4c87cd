/*
 * Builds and updates a page's widget tree from tagged format text and paints it. parseChildren
 * reads tags with TagParser and handles each one in turn. Styling tags go to applyAttribute on the
 * parent, R, S, L and PFL shape rows, size, position and flow, and any other tag creates a widget
 * through WidgetFactory and recurses into its block. While the children of a type-2 parent are
 * parsed, or after setBodyScope(true), widget ids and image names are recorded in that Registry's
 * tables rather than the shared widgetsById and imagesByName. Item data and images later reach
 * widgets and images by those names. The constructor makes the page the static instance used by
 * the upgrade URL accessors.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PageView extends FocusGrid {

   public String pageUrl;
   private String upgradeUrl = "";
   public boolean flowEnabled;
   /**
    * When non-null, an "I" tag registers the widget here rather than in widgetsById. It points at
    * a Registry's objects table during parsing or after setBodyScope(true).
    */
   private Hashtable widgetsByName;
   /**
    * Image-name counterpart of widgetsByName, pointing at a Registry's byKey table, and consulted
    * by the IID, FIID and BDIID tags.
    */
   private Hashtable idTargets;
   /**
    * The header and footer are kept out of the child lists and painted separately at the end of
    * paint.
    */
   private Widget headerWidget;
   private Widget footerWidget;
   /**
    * Set for an enabled widget with id NBID; it is still added to its parent as well.
    */
   private Widget nextButton;

   public PageView (String url) {
      pageUrl = url;
      this.flowEnabled = false;
      // The static upgrade URL accessors act on the most recently constructed page.
      instance = this;
   }

   /**
    * Returns true when key names a known attribute and has been applied to c; false lets the
    * caller treat the tag as a child widget or a command. Integer.parseInt throws
    * NumberFormatException on non-numeric values, and the exception propagates to the caller.
    */
   private boolean applyAttribute (Widget c, String key, StringSlice val) {
      if (key.equals("T")) {
         val.equals("T");
         return true;
      }
      if (key.equals("FRM")) {
         val.equals("T");
         return true;
      }
      if (key.equals("V")) {
         c.setVisible(val.equals("T"));
         return true;
      }
      if (key.equals("FRMC")) {
         int color  = -1;
         // Colors are decimal unless the value contains "0x", in which case the part after it is
         // hex. For example, "0x00FF00" gives 65280 and "255" gives 255; a negative result such as
         // "-1" is parsed but not applied.
         int hxIx   = val.indexOf("0x");
         color = (hxIx < 0) ? Integer.parseInt(val.asString())
               : Integer.parseInt(val.sliceFrom(hxIx+2).asString(), 16);
         if (color >= 0) c.setFrameColor(color);
         return true;
      }
      if (key.equals("FRMCS")) {
         int color  = -1;
         int hxIx   = val.indexOf("0x");
         color = (hxIx < 0) ? Integer.parseInt(val.asString())
               : Integer.parseInt(val.sliceFrom(hxIx+2).asString(), 16);
         if (color >= 0) c.setFrameColorSelected(color);
         return true;
      }
      if (key.equals("FRMCH")) {
         int color  = -1;
         int hxIx   = val.indexOf("0x");
         color = (hxIx < 0) ? Integer.parseInt(val.asString())
               : Integer.parseInt(val.sliceFrom(hxIx+2).asString(), 16);
         if (color >= 0) c.setFrameColorHighlight(color);
         return true;
      }
      if (key.equals("GRAD")) {
         c.setGradient(val.asString());
         return true;
      }
      if (key.equals("FRMBDC")) {
         int color  = -1;
         int hxIx   = val.indexOf("0x");
         color = (hxIx < 0) ? Integer.parseInt(val.asString())
               : Integer.parseInt(val.sliceFrom(hxIx+2).asString(), 16);
         if (color >= 0) c.setFrameBorderColor(color);
         return true;
      }
      if (key.equals("FRMOC")) {
         int color  = -1;
         int hxIx   = val.indexOf("0x");
         color = (hxIx < 0) ? Integer.parseInt(val.asString())
               : Integer.parseInt(val.sliceFrom(hxIx+2).asString(), 16);
         if (color >= 0) c.setFrameOuterColor(color);
         return true;
      }
      if (key.equals("SDT")) {
         // Sets a static flag on PanelGroup whatever the widget or value.
         PanelGroup.shown = true;
         return true;
      }
      if (key.equals("F")) {
         ((FocusGrid)c).enabled = (val.equals("F")) ? false : true;
         return true;
      }
      if (key.equals("CRAD")) {
         c.cornerRadius = Integer.parseInt(val.asString());
         return true;
      }
      if (key.equals("J")) {
         c.applyFlags(Integer.parseInt(val.asString()));
         return true;
      }
      if (key.equals("PAD")) {
         c.padding = Integer.parseInt(val.asString());
         return true;
      }
      if (key.equals("BC")) {
         int color  = -1;
         int hxIx   = val.indexOf("0x");
         color = (hxIx < 0) ? Integer.parseInt(val.asString())
               : Integer.parseInt(val.sliceFrom(hxIx+2).asString(), 16);
         if (color >= 0) c.setBackgroundColor(color);
         return true;
      }
      if (key.equals("BCS")) {
         int color  = -1;
         int hxIx   = val.indexOf("0x");
         color = (hxIx < 0) ? Integer.parseInt(val.asString())
               : Integer.parseInt(val.sliceFrom(hxIx+2).asString(), 16);
         if (color >= 0) c.setBackgroundColorSelected(color);
         return true;
      }
      if (key.equals("BCBD")) {
         int color  = -1;
         int hxIx   = val.indexOf("0x");
         color = (hxIx < 0) ? Integer.parseInt(val.asString())
               : Integer.parseInt(val.sliceFrom(hxIx+2).asString(), 16);
         if (color >= 0) c.setBackgroundBorderColor(color);
         return true;
      }
      if (key.equals("GBC")) {
         int color  = -1;
         int hxIx   = val.indexOf("0x");
         color = (hxIx < 0) ? Integer.parseInt(val.asString())
               : Integer.parseInt(val.sliceFrom(hxIx+2).asString(), 16);
         if (color >= 0) c.setGradientColor(color);
         return true;
      }
      if (key.equals("GBCS")) {
         int color  = -1;
         int hxIx   = val.indexOf("0x");
         color = (hxIx < 0) ? Integer.parseInt(val.asString())
            : Integer.parseInt(val.sliceFrom(hxIx+2).asString(), 16);
         if (color >= 0) c.setGradientColorSelected(color);
         return true;
      }
      if (key.equals("GBCBD")) {
         int color  = -1;
         int hxIx   = val.indexOf("0x");
         color = (hxIx < 0) ? Integer.parseInt(val.asString())
               : Integer.parseInt(val.sliceFrom(hxIx+2).asString(), 16);
         if (color >= 0) c.setGradientBorderColor(color);
         return true;
      }
      if (key.equals("FGC")) {
         int color  = -1;
         int hxIx   = val.indexOf("0x");
         color = (hxIx < 0) ? Integer.parseInt(val.asString())
               : Integer.parseInt(val.sliceFrom(hxIx+2).asString(), 16);
         if (color >= 0) c.setForegroundColor(color);
         return true;
      }
      if (key.equals("N")) {
         c.text = val.asString();
         return true;
      }
      if (key.equals("I")) {
         c.id = val.asString();
         // Later ids that are equal replace earlier entries, because put overwrites.
         if (null != widgetsByName) widgetsByName.put(val.asString(), c);
         else widgetsById.put(val.asString(), c);
         return true;
      }
      if (key.equals("IID")) {
         try {
            c.setImageId(val.asString());
         }
         catch (Exception e) {
            // The failure is only logged, and the image name below is still registered.
            System.out.println("Trying to set image ID when widget doesn't"
               + " implement ImageSetter interface.  "+e.toString());
         }
         final String imgName = val.asString();
         // The name is stored with a marker string until loadItemImage supplies the Image. The
         // containsKey check keeps an existing entry, possibly an already loaded Image, from being
         // reset to the marker.
         if (null != idTargets) {
            if (idTargets.containsKey(imgName)) return true;
            idTargets.put(imgName, "body");
         }
         else {
            if (imagesByName.containsKey(imgName)) return true;
            imagesByName.put(imgName, "page");
         }
         return true;
      }
      if (key.equals("FIID")) {
         c.setFocusImageId(val.asString());
         final String imgName = val.asString();
         if (null != idTargets) {
            if (idTargets.containsKey(imgName)) return true;
            idTargets.put(imgName, "body");
         }
         else {
            if (imagesByName.containsKey(imgName)) return true;
            imagesByName.put(imgName, "page");
         }
         return true;
      }
      if (key.equals("BDIID")) {
         c.setBorderImageId(val.asString());
         final String imgName = val.asString();
         if (null != idTargets) {
            if (idTargets.containsKey(imgName)) return true;
            idTargets.put(imgName, "body");
         }
         else {
            if (imagesByName.containsKey(imgName)) return true;
            imagesByName.put(imgName, "page");
         }
         return true;
      }
      if (key.equals("IMMD")) {
         c.setImageMode(Integer.parseInt(val.asString()));
         return true;
      }
      return false;
   }

   /**
    * Clips to the given rectangle and draws the BKGD image at 0,0, not at x,y, so only the part
    * inside the rectangle shows. The caller's clip is restored afterwards.
    */
   public final void paintBackground(Graphics g, int x, int y, int w, int h) {
      int curX = g.getClipX();
      int curY = g.getClipY();
      int curW = g.getClipWidth();
      int curH = g.getClipHeight();

      g.setClip(x, y, w, h);
      Image pbkg = findImage("BKGD");
      if (null != pbkg) {
         BaseCanvas.appendLog("painting background in PW");
         g.drawImage(pbkg, 0, 0, (Graphics.LEFT| Graphics.TOP));
      }

      g.setClip(curX, curY, curW, curH);
   }

   /**
    * Returns the result of the last WidgetFactory call at this level, which may be null. Attribute
    * and layout tags do not change the return value.
    */
   public final Widget parseChildren (StringSlice fmt, Widget parent
         , int maxWidth, int maxHeight) {
      final StringSlice story = fmt.copy();
      // These start at the parent's bounds and are narrowed by an S tag. They are passed to later
      // children, so S only sizes children that follow it.
      int innerWidth  = maxWidth;
      int innerHeight = maxHeight;
      Widget curWidget0 = null;
      String curTag;
      while (null != (curTag = TagParser.readTag(story))) {
         final StringSlice text = TagParser.extractBlock(story, curTag);
         // An empty block is skipped entirely, so it neither applies an attribute nor creates a
         // widget.
         if (text.isEmpty()) continue;
         if (true == applyAttribute(parent, curTag, text)) continue;
         if (curTag.equals("R")) {
            // For a parent that is not type 0, a new row is opened and the block's contents are
            // parsed into the same parent. For a type-0 parent, the tag and its contents are
            // ignored.
            if (parent.type != 0) {
               ((FocusGrid)parent).addRow();
               parseChildren(text, parent, innerWidth, innerHeight);
            }
            continue;
         }
         if (curTag.equals("PFL")) {
            flowEnabled = true;
            continue;
         }
         if (curTag.equals("S")) {
            // The value is "w,h", each part either "x" plus pixels or a percentage of maxWidth and
            // maxHeight. For example, with maxWidth 240, "50,x30" gives width 120 and height 30. A
            // negative result sets both to 0 and skips setSize.
            final int commaIx = text.indexOfChar(',');
            if (commaIx < 0) continue;
            final String w = text.slice(0,commaIx).asString();
            innerWidth = (w.charAt(0) == 'x') ?
                  Integer.parseInt(w.substring(1))
                  : (maxWidth * Integer.parseInt(w) / 100);
            final String h = text.sliceFrom(1+commaIx).asString();
            innerHeight = (h.charAt(0) == 'x') ?
                  Integer.parseInt(h.substring(1))
                  : (maxHeight * Integer.parseInt(h) / 100);
            if (0 > innerWidth || 0 > innerHeight) {
               innerWidth = 0; innerHeight = 0;
               continue;
            }
            parent.setSize(innerWidth, innerHeight);
            continue;
         }
         if (curTag.equals("L")) {
            final int commaIx = text.indexOfChar(',');
            if (commaIx < 0) continue;
            final String x = text.slice(0,commaIx).asString();
            // Same form as S: with maxWidth 240, "25" gives x 60 and "x25" gives x 25.
            final int xPos = (x.charAt(0) == 'x') ?  Integer.parseInt(x.substring(1))
                  : (maxWidth * Integer.parseInt(x) / 100);
            final String y = text.sliceFrom(1+commaIx).asString();
            final int yPos = (y.charAt(0) == 'x') ?  Integer.parseInt(y.substring(1))
                  : (maxHeight * Integer.parseInt(y) / 100);
            parent.setPosition(xPos, yPos);
            continue;
         }

         final Widget curWidget = WidgetFactory.createWidget(curTag);
         curWidget0 = curWidget;
         if (curWidget != null) {
            // Offsets the child by its parent's position plus the parent's own offset, so nested
            // widgets accumulate offsets.
            curWidget.setOffset(parent.x + parent.offsetX, parent.y + parent.offsetY);
            // Inside a type-2 parent, ids and image names go to that Registry's tables. They are
            // reset to null after each child, at the end of the loop, which also drops any scope
            // set by setBodyScope.
            if (2 == parent.type) {
               widgetsByName = ((Registry) parent).objects;
               idTargets     = ((Registry) parent).byKey;
            }

            // Children are parsed before the widget is placed, so its id and enabled state are
            // known when deciding where it goes.
            parseChildren (text, curWidget, innerWidth, innerHeight);

            switch (curWidget.type) {

               case 0:
                  parent.addChild(curWidget);
                  break;

               default:
                  // A disabled widget with id HDID or FTID becomes the header or footer and is not
                  // added to the tree. Any other disabled widget becomes a plain child.
                  if (false == ((FocusGrid)curWidget).enabled) {
                     if (null != curWidget.id && curWidget.id.equals("HDID")) {
                        headerWidget = curWidget;
                     }
                     else if (null != curWidget.id && curWidget.id.equals("FTID")) {
                        footerWidget = curWidget;
                     }
                     else {
                        parent.addChild(curWidget);
                     }
                     break;
                  }
                  else {
                     if (null != curWidget.id && curWidget.id.equals("NBID")) {
                        nextButton = curWidget;
                     }
                     // Enabled widgets join the parent's focus rows unless the parent is type 0,
                     // in which case they are plain children.
                     switch (parent.type) {
                        case 0:
                           parent.addChild(curWidget);
                           break;

                        default:
                           ((FocusGrid)parent).addChild((FocusGrid)curWidget);
                     }
                     break;
                  }
            }
            if (parent.type == 2) {
               widgetsByName = null;
               idTargets     = null;
            }
         }
      }
      return curWidget0;
   }

   public final void setBodyScope(boolean bReg) {
      if (!bReg) {
         widgetsByName = null;
         idTargets     = null;
         return;
      }
      // Needs a SCID widget whose first item is a Registry; otherwise the dereference fails.
      SelectionPanel sc = (SelectionPanel) findWidget("SCID");
      final Registry rg = sc.getFirstItem();
      widgetsByName     = rg.objects;
      idTargets         = rg.byKey;
   }

   public final void applyToSelf(StringSlice fmt) {
      if (fmt.isEmpty()) return;
      // Sizes and percentages are taken relative to this page's own width and height.
      parseChildren(fmt, this, width, height);
   }

   public final void applyToCurrentScreen(StringSlice fmt) {
      if (fmt.isEmpty()) return;
      final Widget curScreen = (SelectionPanel) findWidget("SCID");
      if (null != curScreen) {
         parseChildren(fmt, curScreen, curScreen.width, curScreen.height);
      }
   }

   public final void applyAttributes (Widget c, StringSlice fmt) {
      // Unlike parseChildren, this never creates widgets; every tag is either an attribute or a
      // command for c.
      final StringSlice story = fmt.copy();
      String curTag;
      while (null != (curTag = TagParser.readTag(story))) {
         final StringSlice text = TagParser.extractBlock(story, curTag);
         if (text.isEmpty()) continue;
         // "EUR" sets the upgrade URL. Tags unknown to applyAttribute are passed to the widget's
         // handleCommand.
         if (curTag.equals("EUR")) {
            setUpgradeUrl(text.asString());
         }
         else if (false == applyAttribute(c, curTag, text)) {
            c.handleCommand(curTag, text.asString());
         }
      }
   }

   public final void applyItemData(StringSlice fmt) {
      final StringSlice story = fmt.copy();
      String topTag = null;
      Widget curImage = null;
      while (null != (topTag = TagParser.readTag(story))) {
         final StringSlice row = TagParser.extractBlock(story, topTag);
         if (row.isEmpty()) continue;
         if (false == topTag.equals("ITEM")) continue;

         final StringSlice rowStory = row.copy();
         String curTag = null;
         while (null != (curTag = TagParser.readTag(rowStory))) {
            final StringSlice text = TagParser.extractBlock(rowStory, curTag);
            if (curTag.equals("I")) {
               curImage = (Widget) widgetsById.get(text.asString());
               if (null == curImage) {
                  final Registry card = (Registry) widgetsById.get("BDID");
                  if (null != card) {
                     curImage = (Widget) card.objects.get(text.asString());
                  }
               }
            }
            else if (curTag.equals("DATA") && null != curImage) {
               applyAttributes(curImage, text);
               curImage.markDirty(false);
            }
         }
      }
   }

   /**
    * Reads the name (I), offset (IOFF) and length (ILEN) from one ITEM block. The image bytes
    * start at offset plus IOFF in the BufferPool buffer buffIx; for example, offset 100, IOFF 20
    * and ILEN 500 decode bytes 120 to 619.
    */
   private void loadItemImage(StringSlice fmt, int offset, int buffIx) {
      final StringSlice story = fmt.copy();
      String imgName = null;
      boolean bFreeUp = false;
      int imgOffset = 0;
      int imgLength = 0;

      String nextTag = null;
      while (null != (nextTag = TagParser.readTag(story))) {
         final StringSlice text = TagParser.extractBlock(story, nextTag);
         if (null == text || text.equals("")) continue;
         if (nextTag.equals("I")) {
            imgName = text.asString();
         }
         else if (nextTag.equals("IOFF")) {
            imgOffset = Integer.parseInt(text.asString());
         }
         else if (nextTag.equals("ILEN")) {
            imgLength = Integer.parseInt(text.asString());
         }
         else if (nextTag.equals("IFUP")) {
            bFreeUp = text.equals("T") ? true : false;
         }
      }
      if (null == imgName || imgName.equals("")) return;
      // A missing or non-positive ILEN removes the name, from imagesByName if present there, else
      // from the BDID Registry's byKey.
      if (imgLength <= 0) {
         if (imagesByName.containsKey(imgName)) {
            imagesByName.remove(imgName);
         }
         else {
            final Registry card = (Registry) findWidget("BDID");
            if (null == card) return;
            if (card.byKey.containsKey(imgName)) {
               card.byKey.remove(imgName);
            }
         }
         return;
      }
      try {
         // A name already in imagesByName is loaded there, and a null image removes it. Any other
         // name goes into the BDID Registry, whether or not it was registered there.
         if (imagesByName.containsKey(imgName)) {
            final byte[] bArray = BufferPool.get(buffIx).data;
            final Image bmp = Image.createImage(bArray, offset + imgOffset, imgLength);
            if (null != bmp) imagesByName.put(imgName, bmp);
            else imagesByName.remove(imgName);
            return;
         }
         final Registry card = (Registry) findWidget("BDID");
         if (null == card) return;
         final byte[] bArray = BufferPool.get(buffIx).data;
         final Image bmp = Image.createImage(bArray, offset + imgOffset, imgLength);
         if (null != bmp) card.byKey.put(imgName, bmp);
      }
      catch (Exception e) {
         // Any decode failure is only logged; the previous entry for the name is left unchanged.
         System.out.println("Could not load image: "+imgName+".  "+e.toString());
         return;
      }
   }

   /**
    * Only ITEM blocks are handled; each is passed whole to loadItemImage with the same buffer and
    * base offset.
    */
   public final void loadItemImages(StringSlice fmt, int offset, int buffIx) {
      final StringSlice story = fmt.copy();
      String topTag = null;
      while (null != (topTag = TagParser.readTag(story))) {
         final StringSlice text = TagParser.extractBlock(story, topTag);
         if (null == text || text.isEmpty()) continue;
         if (false == topTag.equals("ITEM")) continue;

         loadItemImage(text, offset, buffIx);
      }
   }

   /**
    * Adds the card to the SCID panel and rebinds BDID to it, so later lookups of BDID find this
    * card. Does nothing without a card or a panel.
    */
   public final void attachBody(Registry card) {
      if (null == card) return;
      final SelectionPanel sp = (SelectionPanel) findWidget("SCID");
      if (null == sp) return;
      sp.addChild(card);
      widgetsById.remove("BDID");
      widgetsById.put("BDID", card);
   }

   /**
    * Removes the panel's selected item and unbinds BDID only if something was removed; returns
    * null otherwise.
    */
   public final Registry detachBody() {
      Registry card = null;
      final SelectionPanel sp = (SelectionPanel) findWidget("SCID");
      if (null != sp) {
         card = sp.removeSelected();
         if (null != card) widgetsById.remove("BDID");
      }
      return card;
   }

   /**
    * Static because these tables are shared across all pages; clearing them drops every registered
    * widget and image.
    */
   public static void clearCaches() {
      widgetsById.clear();
      imagesByName.clear();
   }

   public final String getTitle() {
      String title = "";
      final Widget titleBar = findWidget("TTID");
      // Returns "" when there is no TTID widget.
      if (null != titleBar) title = titleBar.getName();
      return title;
   }

   public final void setTitle(String s) {
      final Widget titleBar = findWidget("TTID");
      if (null != titleBar) titleBar.setText(s);
   }

   public final boolean isNextEnabled() {
      boolean bReady = false;
      final Widget nb = findWidget("NBID");
      // Returns false when NBID is absent; NBID must be a Tile.
      if (null != nb) bReady = ((Tile)nb).isReady();
      return bReady;
   }

   /**
    * Requires a NBID widget. Only when it is ready is canAccept called with the key repeat for
    * RIGHT, while updateScreen always runs.
    */
   public final void checkNextButton() {
      if (true ==
            ((Tile)findWidget("NBID")).isReady()) {
         canAccept(BaseCanvas.instance.keyRepeatFor(Canvas.RIGHT));
      }
      updateScreen();
   }

   public final void updateScreen() {
      final Widget sb = findWidget("SCID");
      if (null != sb) {
         // With flow enabled, focus jumps to the last item of the SCID panel; otherwise the panel
         // is just made active.
         if (flowEnabled)
            ((FocusGrid)sb).moveFocusToLast();
         else
            ((FocusGrid)sb).setActive(true);
      }
   }

   /**
    * Returns true if any painted widget returned true. A forced or dirty page repaints itself and
    * forces all its children.
    */
   public final boolean paint(Graphics g, boolean force) {
      boolean forcePaint = force;
      boolean bClip      = false;
      if (!visible) return bClip;
      if (force || dirtyFlag) {
         forcePaint = true;
         paintSelf(g);
      }
      for (int i = 0; i < children.size(); ++i) {
         bClip |= ((Widget)children.elementAt(i)).paint(g, forcePaint);
      }

      Widget focalWidget = null;
      // Within the rows, the last ready widget is held back and painted after the others. Widgets
      // that have focus but are not ready are not painted here.
      for (int j = 0; j < rowCount; ++j) {
         final Vector qp = (Vector) rows.elementAt(j);
         for (int i = 0; i < qp.size(); ++i) {
            final FocusGrid rw = (FocusGrid) qp.elementAt(i);
            if (rw.isReady()) focalWidget = rw;
            else if (false == rw.hasFocus) bClip |= rw.paint(g, forcePaint);
         }
      }
      if (null != focalWidget) {
         bClip |= focalWidget.paint(g, forcePaint);
      }

      if (null != nextButton) {
         // The next button is forced whenever anything else reported true, so it is drawn over
         // what was just painted.
         nextButton.paint(g, (forcePaint || bClip));
      }

      // The header is only force-painted while the canvas has not been shown.
      boolean hdFtPaint = false;
      if (!BaseCanvas.wasShown()) {
         hdFtPaint = forcePaint;
         if (ServerConfig.isOffline) {
            // Offline, the header is also forced while NBID is ready; this lookup needs NBID in
            // widgetsById.
            hdFtPaint = hdFtPaint || ((Tile)widgetsById.get("NBID")).isReady();
         }
      }

      if (null != footerWidget) {
         bClip |= footerWidget.paint(g, forcePaint);
      }
      if (null != headerWidget) {
         bClip |= headerWidget.paint(g, hdFtPaint);
      }

      return bClip;
   }

   public final void handleKey(int keyCode) {
      // Key code 1 marks the page dirty for the next paint; every other code is ignored.
      switch (keyCode) {
      case 1:
         markDirty(false);
         break;
      case 2:
         return;
      case 4:
         return;
      default:
         break;
      }
   }


   /**
    * The most recently constructed page, used by the static upgrade URL accessors.
    */
   private static PageView instance = null;
   public static void setUpgradeUrl(String url) {
      // Does nothing before any page exists, and getUpgradeUrl then returns "".
      if (null != instance) instance.upgradeUrl = url;
   }
   public static String getUpgradeUrl() {
      return (null != instance) ? instance.upgradeUrl : "";
   }
}

// vim:et:ts=3:sw=3:nosi:ai
