package unnamed;

/**
 * An MCD that could not be used: M01 bad content type, M02 unparsable, M03 invalid.
 */
public final class CodedException extends RemoteException {
    public String code;

    public CodedException(String code, String message) {
        super(code + " " + message);
        this.code = code;
    }
}
