package unnamed;

public interface ScreenListener
{
    boolean canHandle(String name, Session.SessionFactory source);

    boolean isHandled(String name, Session.SessionFactory source);

    boolean dispatch(String name, ScreenCallback callback, Object a, Object b);

    void handleEvent(Session.SessionFactory source);
    
    void start();

    void stop();

    void join();
}
