/*
 * Builds two sets of request headers, hands both to a McdFetchTask and starts it, then lets
 * callers dispatch to the configured target through it. init must run before sendRequest, because
 * transport stays null until then.
 */
package unnamed;

public final class HttpHeaderSetup
{
    public ScreenListener transport;

    public HttpHeaderSetup()
    {
        transport = null;
    }

    public final void init()
    {
        HttpRequest headerRequest = new HttpRequest();
        headerRequest.setAccept(new String[] {"application/x-pcs-mcd+xml", "application/vnd.mcd", "application/xml", "text/xml"});
        headerRequest.setWapProfile(System.getProperty("browser.header.uaprof"));
        headerRequest.setUserAgent(ClientConfig.userAgent);
        headerRequest.setCacheControl("no-cache");

        // This second set accepts only plain text and binary content and sets no cache directive.
        HttpRequest transportRequest = new HttpRequest();
        transportRequest.setAccept(new String[] {"text/plain", "application/octet-stream"});
        transportRequest.setWapProfile(System.getProperty("browser.header.uaprof"));
        transportRequest.setUserAgent(ClientConfig.userAgent);

        transport = new McdFetchTask(headerRequest, transportRequest);
        transport.start();
    }

    public final void sendRequest()
    {
        transport.dispatch(ClientConfig.requestTarget, null, new Boolean(true), new Boolean(true));
    }

    public final Object getTransport()
    {
        return transport;
    }
}
