package unnamed;

/**
 * A screen that stops its work when the application is paused or its display is taken away.
 */
public interface PauseApplication {
    void pauseApplication();
}
