package unnamed;

/**
 * The start-session reply: the session id.
 */
public final class GameState {
    public String sessionId;
}
