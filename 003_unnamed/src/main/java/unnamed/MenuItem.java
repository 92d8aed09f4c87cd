package unnamed;

public final class MenuItem extends StreamItem
{
    public int  left;
    public int  top;
    public int  width;
    public String label;
    public int kind2;

    /**
     * Always tagged kind 13 in StreamItem. The extra argument is not stored.
     */
    public MenuItem(int kind2, int left, int top, int extra, int width, String label)
    {
        super(13);   
       	this.kind2 = kind2;
        this.left  = left;
        this.top   = top;
        this.width = width;
        this.label = label;          
    }
}
