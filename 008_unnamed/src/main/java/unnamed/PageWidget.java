package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A page built from the server's tagged text. Attribute tags apply to the widget they are in, R
 * starts a row, S and L size and place it, and any other tag the factory knows becomes a child
 * widget; tags no one knows go to the widget's setAttribute. Ids (I) and image names (IID) are
 * registered in the static tables, or in the body's own tables (BD) while inside one.
 */
public class PageWidget extends GridPanel
{
    public String pageUrl;
    private static String upgradeUrl = null;
    private Hashtable scopeNames = null;
    private Hashtable scopeImages = null;

    public PageWidget(String url)
    {
        pageUrl = url;
    }

    /**
     * "0x" starts hex and anything before it is ignored: "0xFF0000" gives 16711680, "255" 255.
     */
    private static int parseColor(String val)
    {
        int hex = val.indexOf("0x");
        return hex < 0 ? Integer.parseInt(val) : Integer.parseInt(val.substring(hex + 2), 16);
    }

    /**
     * A leading 'x' gives pixels, otherwise a percentage of max: with max 240, "50" gives 120 and
     * "x30" gives 30.
     */
    private static int parseSize(String val, int max)
    {
        return val.charAt(0) == 'x' ? Integer.parseInt(val.substring(1)) : max * Integer.parseInt(val) / 100;
    }

    /**
     * Applies the attributes every widget takes; false when key is not one of them.
     */
    private boolean applyAttribute(Widget c, String key, String val)
    {
        if (key.equals("I"))
            (null != scopeNames ? scopeNames : widgets).put(val, c);
        else if (key.equals("IID"))
        {
            c.setImageName(val);
            Hashtable table = null != scopeImages ? scopeImages : images;
            // a placeholder until the image arrives; an image already there is kept
            if (!table.containsKey(val))
                table.put(val, "");
        }
        else if (key.equals("N"))
            c.widgetName = val;
        else if (key.equals("F"))
            ((Selectable) c).selectable = !val.equals("F");
        else if (key.equals("T"))
            c.focused = val.equals("T");
        else if (key.equals("FRM"))
            c.focusRingVisible = val.equals("T");
        else if (key.equals("CRAD"))
            c.cornerRadius = Integer.parseInt(val);
        else if (key.equals("PAD"))
            c.padding = Integer.parseInt(val);
        else if (key.equals("J"))
            c.setAlignment(Integer.parseInt(val));
        else if (key.equals("BC"))
            c.backgroundColor = parseColor(val);
        else if (key.equals("BCS"))
            c.highlightColor = parseColor(val);
        else if (key.equals("EUR"))
            upgradeUrl = val;
        else
            return false;
        return true;
    }

    /**
     * Builds the widgets of fmt into parent; S sizes are bounded by maxWidth and maxHeight.
     */
    public final void appendContent(StringSpan fmt, Widget parent, int maxWidth, int maxHeight)
    {
        StringSpan story = fmt.copy();
        int innerWidth = maxWidth;
        int innerHeight = maxHeight;
        String tag;
        while (null != (tag = XmlTagParser.extractTagContent(story)))
        {
            StringSpan text = XmlTagParser.extractBlock(story, tag);
            if (null == text || text.isEmpty() || applyAttribute(parent, tag, text.text()))
                continue;
            if (tag.equals("R"))
            {
                // rows only in grids; a plain widget skips the row's content
                if (0 != parent.panelType)
                {
                    ((GridPanel) parent).addRow();
                    appendContent(text, parent, innerWidth, innerHeight);
                }
                continue;
            }
            if (tag.equals("S") || tag.equals("L"))
            {
                String val = text.text();
                int comma = val.indexOf(',');
                int w = parseSize(val.substring(0, comma), maxWidth);
                int h = parseSize(val.substring(comma + 1), maxHeight);
                if (tag.equals("L"))
                {
                    parent.setPosition(w, h);
                }
                else
                {
                    innerWidth = w;
                    innerHeight = h;
                    parent.setSize(w, h);
                }
                continue;
            }

            Widget child = WidgetFactory.createWidget(tag);
            if (null == child)
            {
                parent.setAttribute(tag, text.text());
                continue;
            }
            // placed before its own content, which positions itself from this origin
            child.relocate(parent.x + parent.offsetX, parent.y + parent.offsetY);
            if (2 == parent.panelType)
            {
                scopeNames = ((LookupTables) parent).nameTable;
                scopeImages = ((LookupTables) parent).valueTable;
            }
            appendContent(text, child, innerWidth, innerHeight);

            // plain widgets and those that take no focus are painted, grid items also get keys
            if (0 == child.panelType || !((Selectable) child).selectable || 0 == parent.panelType)
                parent.children.addElement(child);
            else
                ((GridPanel) parent).addItem((Selectable) child);
            if (2 == parent.panelType)
            {
                scopeNames = null;
                scopeImages = null;
            }
        }
    }

    /**
     * true registers ids and images in the body's tables until called with false.
     */
    public final void setBatchMode(boolean on)
    {
        LookupTables body = on ? ((PagedList) find("SCID")).getFirstItem() : null;
        scopeNames = on ? body.nameTable : null;
        scopeImages = on ? body.valueTable : null;
    }

    public final void setup(StringSpan fmt)
    {
        appendContent(fmt, this, width, height);
    }

    /**
     * Builds the body into the SCID container.
     */
    public final void applyContent(StringSpan fmt)
    {
        Widget body = find("SCID");
        if (null != body)
            appendContent(fmt, body, body.width, body.height);
    }

    /**
     * Each ITEM names a widget (I) and gives it attributes (DATA).
     */
    public final void applyData(StringSpan fmt)
    {
        StringSpan story = fmt.copy();
        String tag;
        while (null != (tag = XmlTagParser.extractTagContent(story)))
        {
            StringSpan item = XmlTagParser.extractBlock(story, tag);
            Widget target = null;
            String itemTag;
            while (tag.equals("ITEM") && null != (itemTag = XmlTagParser.extractTagContent(item)))
            {
                StringSpan text = XmlTagParser.extractBlock(item, itemTag);
                if (itemTag.equals("I"))
                    target = find(text.text());
                else if (itemTag.equals("DATA") && null != target)
                    applyTags(target, text);
            }
        }
    }

    private void applyTags(Widget target, StringSpan fmt)
    {
        String tag;
        while (null != (tag = XmlTagParser.extractTagContent(fmt)))
        {
            StringSpan text = XmlTagParser.extractBlock(fmt, tag);
            if (!text.isEmpty() && !applyAttribute(target, tag, text.text()))
                target.setAttribute(tag, text.text());
        }
        target.requestRepaint(false);
    }

    /**
     * Each ITEM gives an image's name (I), where its bytes start (IOFF, counted from offset) and
     * how many there are (ILEN); a length of 0 drops the image.
     */
    public final void applyImages(StringSpan fmt, int offset, int cacheId)
    {
        StringSpan story = fmt.copy();
        String tag;
        while (null != (tag = XmlTagParser.extractTagContent(story)))
        {
            StringSpan item = XmlTagParser.extractBlock(story, tag);
            String name = null;
            int imageOffset = 0;
            int imageLength = 0;
            String itemTag;
            while (tag.equals("ITEM") && null != (itemTag = XmlTagParser.extractTagContent(item)))
            {
                String text = XmlTagParser.extractBlock(item, itemTag).text();
                if (itemTag.equals("I"))
                    name = text;
                else if (itemTag.equals("IOFF"))
                    imageOffset = Integer.parseInt(text);
                else if (itemTag.equals("ILEN"))
                    imageLength = Integer.parseInt(text);
            }
            if (null == name)
                continue;
            LookupTables body = (LookupTables) widgets.get("BDID");
            Hashtable table = images.containsKey(name) || null == body ? images : body.valueTable;
            if (imageLength <= 0)
                table.remove(name);
            else
                table.put(name, Image.createImage(ImageCache.get(cacheId).data, offset + imageOffset, imageLength));
        }
        requestRepaint(true);
    }

    /**
     * Takes the body out of the SCID container, so it can be kept in the history.
     */
    public final void reset()
    {
        PagedList container = (PagedList) find("SCID");
        if (null != container && null != container.removeSelected())
            widgets.remove("BDID");
    }

    /**
     * Puts a body from the history back into the SCID container.
     */
    public final void setLookup(LookupTables lookup)
    {
        PagedList container = (PagedList) find("SCID");
        if (null == lookup || null == container)
            return;
        container.addItem(lookup);
        widgets.put("BDID", lookup);
    }

    /**
     * The title (TTID) of the page.
     */
    public final String getPageTitle()
    {
        Widget title = find("TTID");
        return null != title && null != title.label ? title.label : "";
    }

    public final void setPageTitle(String title)
    {
        ScrollTextItem titleWidget = (ScrollTextItem) find("TTID");
        if (null != titleWidget)
            titleWidget.setText(title);
    }

    /**
     * True while the page's next button (NBID) has the focus.
     */
    public final boolean hasPendingLoad()
    {
        Selectable next = (Selectable) find("NBID");
        return null != next && next.isHovered();
    }

    /**
     * Moves on from a focused next button, then shows the page.
     */
    public final void loadPage()
    {
        if (hasPendingLoad())
            handleKey(MainCanvas.toKeyCode(Canvas.RIGHT));
        showPage();
    }

    /**
     * Gives the focus to the body.
     */
    public final void showPage()
    {
        Widget body = find("SCID");
        if (null != body)
            ((GridPanel) body).setSelected(true);
        requestRepaint(true);
    }

    public final void finishPage()
    {
        showPage();
    }

    /**
     * A player state change (1) repaints the page.
     */
    public final void applyEvent(int event)
    {
        if (1 == event)
            requestRepaint(false);
    }

    public static String getUpgradeUrl()
    {
        return upgradeUrl;
    }

    public static void releaseAll()
    {
        widgets.clear();
        images.clear();
    }
}
