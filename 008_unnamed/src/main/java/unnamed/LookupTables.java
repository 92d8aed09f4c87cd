/*
 * A grid panel of type 2 that holds two Hashtables, nameTable and valueTable, created empty.
 */
package unnamed;

import java.util.Hashtable;

public final class LookupTables extends GridPanel
{

    public Hashtable nameTable;
    public Hashtable valueTable;

    public LookupTables()
    {
        panelType = 2;
        nameTable = new Hashtable();
        valueTable = new Hashtable();
    }
}
