/*
 * Exception whose message joins an optional text, the kXML parser position and the cause. Its
 * printStackTrace prints that message and then the cause's own trace.
 */
package unnamed;

import org.kxml2.io.KXmlParser;

// ***  NESTED EXCEPTION *** //
public final class NestedException extends Exception {


    public Throwable cause;

    public NestedException(String message) {
        super(message);
    }

    public NestedException(String message, KXmlParser parser, Throwable cause) {
        super((message == null ? "" : message + " ")
                + (parser == null ? "" : "(position:" + parser.getPositionDescription() + ") ")
                + (cause == null ? "" : "caused by: " + cause));
        this.cause = cause;
    }

    public final void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
        } else {
            // Locking System.err keeps the two parts together against other code that also locks
            // it.
            synchronized (System.err) {
                System.err.println(super.getMessage() + "; nested exception is:");
                cause.printStackTrace();
            }
        }
    }
}
