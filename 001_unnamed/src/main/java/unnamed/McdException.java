package unnamed;

/**
 * The text of an MCD <error> element.
 */
public final class McdException extends RemoteException {
    public McdException(String text) {
        super(text);
    }
}
