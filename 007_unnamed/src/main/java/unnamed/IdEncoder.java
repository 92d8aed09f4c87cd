package unnamed;

/**
 * Encodes the server-given ids (CUID, SSKP) kept in the registration store. The scheme is not
 * known, so values pass through unchanged.
 */
public final class IdEncoder {
    public static String encode(String value) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }
}
