/*
 * Sends a message to a server-side logging script as an HTTP GET request and then closes the
 * connection. I/O errors from the request and from the close are swallowed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class DebugLogger
{
    /**
     * The name field supplies the base URL and the value field supplies the message text. A
     * non-null connection argument skips the request entirely; that connection is only closed.
     */
    public static void sendLog(NameValue nameValue, HttpConnection httpconnection)
	{
        httpconnection = openLogConnection(nameValue, httpconnection);
        closeConnection(httpconnection);
    }

    private static HttpConnection openLogConnection(NameValue nameValue, HttpConnection httpconnection)
	{
		// Stops when Connector.open throws, returning null; a non-200 reply has already set the connection,
		// so the loop ends and it is closed.
		while(httpconnection == null)
		{
			try
			{
				// The message is URL-encoded before it is appended as the msg query parameter, so
				// spaces and ampersands in it do not break the query string.
				httpconnection = (HttpConnection)Connector.open(nameValue.name + "/clientDebugLogger.php?msg=" + ServerConfig.urlEncode(nameValue.value));
				int i = httpconnection.getResponseCode();
				if(i != 200)
				{
					throw new IOException("DebugUtil.log(): HTTP response code: " + i);
				}
			}
			catch(IOException ioexception)
			{
				break;
			}
		}
		return httpconnection;
    }

    private static void closeConnection(HttpConnection httpconnection)
	{
        // A failure while closing is ignored, so an IOException here does not reach the caller.
        try
		{
            if(httpconnection != null)
			{
                httpconnection.close();
			}
		}
        catch(IOException ioexception)
		{
        }
    }
}
