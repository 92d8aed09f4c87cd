/*
 * Contract for a component that checks and dispatches named requests for a SessionFactory, with
 * start, stop and join lifecycle calls.
 */
package unnamed;

public interface ScreenListener
{
    boolean canHandle(String name, ClientFactory.SessionFactory source);

    boolean isHandled(String name, ClientFactory.SessionFactory source);

    boolean dispatch(String name, ScreenCallback callback, Object a, Object b);

    void setListener(ClientFactory.SessionFactory source);
    
    void start();

    void stop();

    void join();
}
