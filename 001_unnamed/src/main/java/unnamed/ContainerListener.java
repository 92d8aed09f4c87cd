/*
 * Receiver for a container's invalidation and for regions given as x, y, width and height.
 */
package unnamed;

public interface ContainerListener
{
    void onInvalidate();

    void onResize(int x, int y, int width, int height);
}
