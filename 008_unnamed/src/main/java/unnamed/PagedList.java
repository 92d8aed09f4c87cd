package unnamed;

import java.util.Vector;

/**
 * The one-row container (SCID) that holds the page body: the body is taken out to be kept in the
 * history and put back from it.
 */
public final class PagedList extends GridPanel
{
    public final void addRow()
    {
        if (rowCount < 1)
            super.addRow();
    }

    public final LookupTables getFirstItem()
    {
        return (LookupTables) getItem(0, 0);
    }

    /**
     * Removes and returns the body, or null when there is none.
     */
    public final LookupTables removeSelected()
    {
        LookupTables body = getFirstItem();
        if (null != body)
            ((Vector) rows.elementAt(0)).removeElementAt(0);
        return body;
    }
}
