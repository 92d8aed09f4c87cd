/*
 * Reports a rejected response content type and keeps that value, which may be null.
 */
package unnamed;

public final class BadContentTypeException extends RemoteException
{
    public String contentType;

    public BadContentTypeException(String contentType)
    {
        super("Bad content type: " + contentType);
        this.contentType = contentType;
    }
}
