/*
 * Stand-in for the JSR-75 class javax.microedition.pim.PIMException, which MicroEmulator lacks.
 */
package javax.microedition.pim;

public class PIMException extends Exception {

    public PIMException(String message) {
        super(message);
    }
}
