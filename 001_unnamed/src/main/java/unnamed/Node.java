package unnamed;

import java.io.IOException;

/** An item with a label, description, image, link and size that can be
    written out and visited. */
public class Node implements Acceptor {

    public String label;
    public String description;
    public String imageUrl;
    public String link;

    public String guideType;
    public String userId;
    public String headEndId;
    public String mso;
    public int folderId;
    public int depth;

    public int width;
    public int height;

    /**
     * expectedType is ignored; only this node and the element name are passed on.
     */
    public void write(RecordWriter out, String elementName, Class expectedType)
        throws IOException {
        out.write(this, elementName);
    }

    /**
     * Subclasses such as Block override this to dispatch elsewhere.
     */
    public void accept(ResponseParser visitor)
        throws IOException {
        visitor.readLineupRequest(this);
    }
}
