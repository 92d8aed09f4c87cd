/*
 * Opens HTTP connections through the MIDP Connector and fills in request headers from this
 * object's fields. The inner HttpConnectionImpl applies those headers on every connect. It follows
 * redirects for GET, checks the status and content type, and writes the response headers and
 * content length back into the outer object. The static accessors are how the inner class reads
 * and writes those fields. Set every header before opening a connection, because the constructor
 * connects at once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

public final class HttpRequest
{
    private String networkType;
    private String cacheControl;
    private String contentType;
    private String wapProfile;
    private String userAgent;

    /**
     * Starts empty and is replaced after each response with {key, value} pairs, so it describes
     * the last response read.
     */
    private String[][] headers = new String[0][0];

    /**
     * Set from the content-length header of a 200 response, and 0 when that header is absent.
     */
    private int contentLength = 0;
    private String path;
    private String host;
    private int port;
    /**
     * Sent as the Accept header and also used to check the response's content type by prefix. A
     * null value skips the check and sends an empty Accept value.
     */
    private String[] accept = {"text/xml"};
    /**
     * Leaves host null, so openPostConnection throws, while openInputConnection still works
     * because it takes a full URL.
     */
    public HttpRequest() {}

    public HttpRequest(String host, int port, String path)
    {
        this.host = host;
        this.port = port;
        this.path = path;
    }

    public final void setAccept(String[] accept)
    {
        this.accept = accept;
    }

    public final void setCacheControl(String cacheControl)
    {
        this.cacheControl = cacheControl;
    }

    public final void setWapProfile(String wapProfile)
    {
        this.wapProfile = wapProfile;
    }

    public final void setNetworkType(String networkType)
    {
        this.networkType = networkType;
    }

    public final void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }

    /**
     * Only meaningful after openInputStream has returned for a 200 response.
     */
    public final int getContentLength()
    {
        return contentLength;
    }

    /**
     * The argument is the complete URL, and the read-only GET connection is opened right away.
     */
    public final InputConnection openInputConnection(String path) throws IOException
    {
        return new HttpConnectionImpl(path, Connector.READ, "GET");
    }

    public final StreamConnection openPostConnection(String path) throws IOException
    {
        if(host == null)
        {
            throw new IllegalStateException("no 'host'");
        }

        if(path == null)
        {
            path = this.path;
        }

        return new HttpConnectionImpl("http://" + host + ":" + port + path, Connector.READ_WRITE, "POST");
    }

    /**
     * Wraps one HttpConnection, which is replaced each time a redirect is followed.
     */
    private final class HttpConnectionImpl implements Connection, InputConnection, StreamConnection
    {
        private int mode;
        private String method;
        private HttpConnection connection = null;

        public HttpConnectionImpl(String url, int mode, String method) throws IOException
        {
            this.mode = mode;
            this.method = method;
            connect(url);
        }

        private void connect(String url) throws IOException
        {
            // On a redirect the previous connection is closed before the new URL is opened.
            if(connection != null)
            {
                connection.close();
            }

            // Header values are read from the outer fields on every connect, so a setter called
            // after construction takes effect only on a redirect.
            connection = (HttpConnection) Connector.open(url, mode);
            connection.setRequestMethod(method);
            // Multiple accept types go out joined with ", ".
            connection.setRequestProperty("Accept", joinList(getAccept(HttpRequest.this)));

            if(getCacheControl(HttpRequest.this) != null)
            {
                connection.setRequestProperty("Cache-Control", getCacheControl(HttpRequest.this));
            }

            if(getWapProfile(HttpRequest.this) != null)
            {
                connection.setRequestProperty("x-wap-profile", getWapProfile(HttpRequest.this));
            }

            if(getUserAgent(HttpRequest.this) != null)
            {
                connection.setRequestProperty("User-Agent", getUserAgent(HttpRequest.this));
            }

            if(getContentType(HttpRequest.this) != null)
            {
                connection.setRequestProperty("Content-Type", getContentType(HttpRequest.this));
            }

            if(getNetworkType(HttpRequest.this) != null)
            {
                connection.setRequestProperty("x-network-type", getNetworkType(HttpRequest.this));
            }
        }

        /**
         * Examines at most five responses. If the fifth still redirects, the sixth connection is
         * opened but "Too many redirects" is thrown without reading it. Under MIDP, a POST body
         * must be written through openOutputStream before this call, because reading the response
         * code ends the request phase.
         */
        public final InputStream openInputStream() throws IOException
        {
            for(int redirect = 0; redirect != 5; redirect++)
            {
                int code = connection.getResponseCode();
                String location, headerField;

                Vector headerList = new Vector();
                // Header keys are read by index until getHeaderFieldKey returns null.
                for(int index = 0; (location = connection.getHeaderFieldKey(index)) != null; index++)
                {
                    headerField = connection.getHeaderField(index);
                    headerList.addElement(new String[] {location, headerField});
                }

                // Stored for every response, including redirects.
                setHeaders(HttpRequest.this, new String[headerList.size()][]);
                headerList.copyInto(getHeaders(HttpRequest.this));

                // Only 300, 301, 302, 303 and 307 redirect and only 200 succeeds. Any other code,
                // 304 included, throws HttpStatusException.
                switch(code)
                {
                    case 300:
                    case 301:
                    case 302:
                    case 303:
                    case 307:
                        location = connection.getHeaderField("location");
                        connection.getHeaderField("Via");

                        // Only GET may be re-sent to the redirect location; any other method
                        // throws IllegalStateException.
                        if(!"GET".equals(method))
                        {
                            throw new IllegalStateException(method + " sent to redirecting URL");
                        }

                        connect(location);
                        continue;

                    default:
                        throw new HttpStatusException(code);

                    case 200:
                        // A type is accepted when it starts with any accept entry, so "text/xml;
                        // charset=utf-8" matches "text/xml". A missing header throws with a null
                        // content type.
                        if(getAccept(HttpRequest.this) != null)
                        {
                            boolean containsContentType = false;
                            String contentType = connection.getHeaderField("content-type");

                            if(contentType != null)
                            {
                                for(int index = 0; index != getAccept(HttpRequest.this).length; index++)
                                {
                                    if(contentType.startsWith(getAccept(HttpRequest.this)[index]))
                                    {
                                        containsContentType = true;
                                        break;
                                    }
                                }
                            }

                            if(!containsContentType)
                            {
                                throw new BadContentTypeException(contentType);
                            }
                        }

                        headerField = connection.getHeaderField("cache-control");
                        // Falls back to 0 when content-length is absent or unreadable.
                        setContentLength(HttpRequest.this, connection.getHeaderFieldInt("content-length", 0));
                        return new BufferedStream(connection.openInputStream());
                }
            }

            throw new IOException("Too many redirects");
        }

        /**
         * Only the plain input stream is supported.
         */
        public final DataInputStream openDataInputStream() throws IOException
        {
            throw new RuntimeException("unsupported");
        }

        public final void close() throws IOException
        {
            connection.close();
        }

        /**
         * The request body, such as a POST payload, is written through this buffered wrapper.
         */
        public final OutputStream openOutputStream() throws IOException
        {
            return new BufferingOutputStream(connection.openOutputStream());
        }

        public final DataOutputStream openDataOutputStream() throws IOException
        {
            throw new RuntimeException("unsupported");
        }
    }

    /**
     * Returns an empty string for null or empty input, otherwise joins with ", ", so {"a","b"}
     * gives "a, b".
     */
    private static String joinValues(String[] values)
    {
        StringBuffer result = new StringBuffer();
        if((values == null) || (values.length == 0))
        {
            return result.toString();
        }

        result.append(values[0]);
        for(int index = 1; index != values.length; index++)
        {
            result.append(", ");
            result.append(values[index]);
        }

        return result.toString();
    }

    public static String joinList(String[] values)
    {
        return joinValues(values);
    }

    /**
     * Static setters return the value they assign and let the inner class update the outer
     * request.
     */
    public static int setContentLength(HttpRequest request, int length)
    {
        return request.contentLength = length;
    }

    public static String[][] setHeaders(HttpRequest request, String[][] headers)
    {
        return request.headers = headers;
    }

    public static String getNetworkType(HttpRequest request)
    {
        return request.networkType;
    }

    public static String[] getAccept(HttpRequest request)
    {
        return request.accept;
    }

    public static String getContentType(HttpRequest request)
    {
        return request.contentType;
    }

    public static String[][] getHeaders(HttpRequest request)
    {
        return request.headers;
    }

    public static String getCacheControl(HttpRequest request)
    {
        return request.cacheControl;
    }

    public static String getWapProfile(HttpRequest request)
    {
        return request.wapProfile;
    }

    public static String getUserAgent(HttpRequest request)
    {
        return request.userAgent;
    }
}
