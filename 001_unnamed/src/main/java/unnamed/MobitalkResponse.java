package unnamed;

/**
 * A mobitalkResponse document: session data, the exception if the server sent one, and the replies in order.
 */
public final class MobitalkResponse {
    public String sessionData;
    public NamedCode exception;
    public ServiceLocator[] responses;
}
