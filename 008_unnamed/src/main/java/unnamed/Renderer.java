package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The network thread. It takes requests from queue 3: pages (kind 6) are fetched into a buffer
 * and handed to the GUI (queue 5); a clip (kind 1) is streamed from an http URL as chunks, images
 * and attributes for the GUI (queue 5), audio and the end for the player (queue 2), or for an rtsp
 * URL handed to the player to open; kind 2 stops the stream.
 */
public final class Renderer extends Thread
{
    private String clipUrl = null;
    private int sessionId = 0;
    private int streamOffset = 0;
    private int token = -1;

    public final void run()
    {
        while (true)
        {
            try
            {
                processRequests();
                if (null != clipUrl && Engine.pendingCount(2) < 2)
                    streamClip();
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
            // Engine.dispatch wakes this wait when a request arrives
            synchronized (Engine.networkQueue)
            {
                try
                {
                    if (0 == Engine.pendingCount(3))
                        Engine.networkQueue.wait(null != clipUrl ? 250 : 1000);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }

    private void processRequests()
    {
        while (0 < Engine.pendingCount(3))
        {
            Record request = (Record) Engine.takeMessage(3);
            switch (request.kind)
            {
            case 1:
                sessionId++;
                streamOffset = 0;
                token = -1;
                if (request.url.startsWith("rtsp"))
                {
                    // the player opens rtsp itself
                    clipUrl = null;
                    AudioMessage open = new AudioMessage(16);
                    open.pending = sessionId;
                    open.source = request.url;
                    Engine.dispatch(1, open);
                }
                else
                {
                    clipUrl = resolve(request.url);
                }
                break;

            case 2:
                clipUrl = null;
                break;

            case 6:
                fetchPage(resolve(request.url));
                Engine.dispatch(4, new MessageEvent(3, "", ""));
                break;
            }
        }
    }

    /**
     * Page links are relative to the configured base: "/page.php?p=x" is fetched from
     * AppConfig.baseUrl + "/page.php?p=x".
     */
    private static String resolve(String url)
    {
        return url.startsWith("http") ? url : AppConfig.baseUrl + url;
    }

    /**
     * Reads the whole reply into a free buffer. The X-Content-Offset header "a|b|c" says that the
     * first a + b bytes are text and c bytes of images follow; without it all is text. A failure
     * is reported as MessageEvent 4.
     */
    private void fetchPage(String url)
    {
        HttpConnection connection = null;
        try
        {
            connection = (HttpConnection) Connector.open(url);
            if (HttpConnection.HTTP_OK != connection.getResponseCode())
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            int length = (int) connection.getLength();
            int textA = 0;
            int textB = 0;
            String header = connection.getHeaderField("X-Content-Offset");
            if (null != header)
            {
                int bar = header.indexOf('|');
                textA = Integer.parseInt(header.substring(0, bar));
                textB = Integer.parseInt(header.substring(bar + 1, header.indexOf('|', bar + 1)));
            }
            int bi = read(connection, length);
            if (bi < 0)
                throw new IOException("no free buffer");
            Engine.dispatch(5, new LabelEntry(bi, textA, textB, length, url));
        }
        catch (Exception e)
        {
            System.out.println("Renderer: " + e.toString());
            Engine.dispatch(4, new MessageEvent(4, "", ""));
        }
        finally
        {
            close(connection);
        }
    }

    /**
     * Reads the reply into the next free buffer and returns its index, or -1 while none is free.
     */
    private static int read(HttpConnection connection, int length) throws IOException
    {
        int bi = ImageCache.acquire();
        if (bi < 0)
            return bi;
        DataInputStream in = connection.openDataInputStream();
        in.readFully(ImageCache.get(bi).data, 0, length);
        in.close();
        return bi;
    }

    private static void close(HttpConnection connection)
    {
        try
        {
            if (null != connection)
                connection.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Fetches the next part of the clip from streamOffset and hands on its chunks. A part ends
     * with MOR (the offset and token of the next part) or EOT (the clip's end).
     */
    private void streamClip()
    {
        HttpConnection connection = null;
        try
        {
            connection = (HttpConnection) Connector.open(clipUrl + "&v=2&sn=" + streamOffset + "&tk=" + token);
            if (HttpConnection.HTTP_OK != connection.getResponseCode())
                throw new IOException("HTTP " + connection.getResponseCode());
            int length = (int) connection.getLength();
            // while the frames still hold both buffers, the same part is asked for again later
            int bi = read(connection, length);
            if (bi < 0)
                return;

            boolean more = true;
            while (more && ImageCache.get(bi).position < length)
            {
                String tag = new String(ImageCache.get(bi).data, ImageCache.get(bi).position, 3);
                ImageCache.get(bi).position += 3;
                ItemSlot chunk;
                if (tag.equals("ATR"))
                    chunk = new ContentUpdate(bi);
                else if (tag.equals("IMG"))
                    chunk = new ImageElement(bi);
                else if (tag.equals("QCP"))
                    chunk = new DataChunk(bi);
                else if (tag.equals("MOR"))
                    chunk = new SizedBlock(bi);
                else
                    chunk = new ItemSlot(6, bi);
                chunk.pending = sessionId;
                streamOffset += 3 + chunk.byteCount;

                switch (chunk.index)
                {
                case 2:
                case 3:
                    Engine.dispatch(5, chunk);
                    break;
                case 4:
                    Engine.dispatch(2, chunk);
                    break;
                case 5:
                    streamOffset = ((SizedBlock) chunk).nextOffset;
                    token = ((SizedBlock) chunk).nextToken;
                    more = false;
                    break;
                case 6:
                    Engine.dispatch(2, chunk);
                    clipUrl = null;
                    more = false;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // the clip ends as if the server had sent EOT
            System.out.println("Renderer: " + e.toString());
            clipUrl = null;
            Engine.dispatch(2, new ItemSlot(6));
        }
        finally
        {
            close(connection);
        }
    }
}
