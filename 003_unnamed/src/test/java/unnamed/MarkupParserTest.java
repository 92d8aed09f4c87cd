/*
 * Feeds markup strings to a 200x100 PageView and to TagParser, then checks the widgets that result
 * through the static Widget lookups. The cases cover tag nesting, percent and pixel sizes, rows
 * and the disabled header, ids scoped to a body, and item data applied to widgets by id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The page markup rules: tags, nesting, sizes and places, rows, ids and item data. */
public class MarkupParserTest {

    private PageView page;

    /**
     * Widget.widgetsById is static, so the caches are cleared before each test and every test
     * starts from a new 200x100 page.
     */
    @Before
    public void page() {
        PageView.clearCaches();
        page = new PageView("/p.php");
        page.setSize(200, 100);
    }

    @Test
    public void nestedBlocksOfOneTagCloseAtTheirOwnEnd() {
        // The inner <A> is counted, so the first </A> does not end the outer block; the slice is
        // left just after the outer </A>.
        StringSlice s = new StringSlice("<A>x<A>y</A>z</A>rest");
        assertEquals("A", TagParser.readTag(s));
        assertEquals("x<A>y</A>z", TagParser.extractBlock(s, "A").asString());
        assertEquals("rest", s.asString());
        assertNull(TagParser.readTag(s));
    }

    @Test
    public void sizesAndPlacesArePercentOrPixels() {
        // A plain number is a percent and "x" marks pixels: S "50,x30" gives width 50% of 200 =
        // 100 and height 30; L "10,x5" gives x 20 and y 5; for T1, y "50" is 50% of the height
        // 100.
        page.applyToSelf(new StringSlice("<SN><I>SCID</I><S>50,x30</S><L>10,x5</L></SN>"
                + "<TE><I>T1</I><S>x40,-5</S><L>x3,50</L></TE>"));
        Widget scid = Widget.findWidget("SCID");
        assertEquals(100, scid.width);
        assertEquals(30, scid.height);
        assertEquals(20, scid.x);
        assertEquals(5, scid.y);
        Widget t1 = Widget.findWidget("T1");
        assertEquals(0, t1.width);
        assertEquals(3, t1.x);
        assertEquals(50, t1.y);
    }

    @Test
    public void disabledHeaderIsHeldAsideAndEnabledWidgetsJoinTheRows() {
        // The expected counts show that the id-less <TE> adds nothing to children and that each
        // <R> adds one row.
        page.applyToSelf(new StringSlice("<TE><I>HDID</I><F>F</F></TE><TE><I>PLAIN</I><F>F</F></TE>"
                + "<TE></TE><R><TE><I>A</I></TE></R><R><TE><I>B</I></TE></R>"));
        assertEquals(1, page.children.size());
        assertSame(Widget.findWidget("PLAIN"), page.children.elementAt(0));
        assertEquals(2, page.rowCount);
        assertSame(Widget.findWidget("A"), page.getChild(0, 0));
        assertSame(Widget.findWidget("B"), page.getChild(1, 0));
        assertFalse(page.children.contains(Widget.findWidget("HDID")));
    }

    @Test
    public void bodyIdsStayInTheBodyAndItemDataReachesThem() {
        page.applyToSelf(new StringSlice("<SN><I>SCID</I><S>100,100</S></SN>"));
        // A, declared inside the body, is expected in the body's objects and not in the global
        // widgetsById.
        page.applyToCurrentScreen(new StringSlice("<BD><I>BDID</I><S>100,100</S><R><TE><I>A</I></TE></R></BD>"));
        Registry body = (Registry) Widget.widgetsById.get("BDID");
        assertTrue(body.objects.containsKey("A"));
        assertFalse(Widget.widgetsById.containsKey("A"));
        // BC is given in hex and FGC in decimal, and the expected colors check both forms; EUR
        // sets the page's static upgrade URL.
        page.applyItemData(new StringSlice("<ITEM><I>A</I><DATA><TX>Hello</TX><BC>0xFF0000</BC><FGC>255</FGC>"
                + "<EUR>http://up.example/</EUR></DATA></ITEM>"));
        Widget a = Widget.findWidget("A");
        assertEquals("Hello", a.name);
        assertEquals(0xFF0000, a.normalFillColor);
        assertEquals(255, a.foregroundColor);
        assertEquals("http://up.example/", PageView.getUpgradeUrl());
        // Detaching returns the same body object and removes its id from the lookup.
        assertSame(body, page.detachBody());
        assertNull(Widget.widgetsById.get("BDID"));
    }

    @Test
    public void aTableGivenOnlyItsTitleKeepsReadingTheItems() {
        // U has only a title in its item data; the test checks that the ITEM after it is still
        // applied.
        page.applyToSelf(new StringSlice("<UDN><I>U</I></UDN><TE><I>A</I></TE>"));
        page.applyItemData(new StringSlice("<ITEM><I>U</I><DATA><TX>Scores</TX></DATA></ITEM>"
                + "<ITEM><I>A</I><DATA><TX>Hello</TX></DATA></ITEM>"));
        assertEquals("Hello", Widget.findWidget("A").name);
    }
}
