/*
 * Widget one pixel wide whose height and anchor height default to the shared renderer's line
 * height.
 */
package unnamed;

public final class DefaultLineSpacer extends Widget
{
    public DefaultLineSpacer()
    {
        this(TextRenderer.getInstance().lineHeight());
    }

    public DefaultLineSpacer(int height)
    {
        setSize(1, height);
        setAnchor(1, height);
    }
}
