/*
 * Stand-in for the JSR-75 interface javax.microedition.pim.PIMList: only the members the parts call.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
