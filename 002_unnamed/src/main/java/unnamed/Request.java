package unnamed;

import java.util.Hashtable;

/**
 * A request waiting in NetworkLoader's queue. A plain request is sent as a GET with its params in
 * the query; the others are posted as a multipart form.
 */
public final class Request
{
    public boolean plain;
    public String name;
    public Hashtable params;
    public NetworkListener listener;

    public Request(boolean plain, String name, Hashtable params, NetworkListener listener)
    {
        this.plain = plain;
        this.name = name;
        this.params = params;
        this.listener = listener;
    }
}
