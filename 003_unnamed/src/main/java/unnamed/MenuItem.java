/*
 * Holds a buffer index, left and top position, length and URL, passing 13 to StreamItem; the extra
 * argument is not stored.
 */
package unnamed;

public final class MenuItem extends StreamItem
{
    public int  left;
    public int  top;
    public int  length;
    public String url;
    public int bufferIndex;

    public MenuItem(int bufferIndex, int left, int top, int extra, int length, String url)
    {
        super(13);   
       	this.bufferIndex = bufferIndex;
        this.left  = left;
        this.top   = top;
        this.length = length;
        this.url = url;          
    }
}
