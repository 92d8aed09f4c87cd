/*
 * Remote failure that carries the HTTP status code, which also appears in the message, for example
 * "HTTP status code 404".
 */
package unnamed;


public final class HttpStatusException extends RemoteException
{
    public int statusCode;

    public HttpStatusException(int httpStatus)
    {
        super(new StringBuffer().append("HTTP status code ").append(httpStatus).toString());
        statusCode = -1;
        statusCode = httpStatus;
    }
}
