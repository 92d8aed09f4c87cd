package unnamed;

/**
 * Commands that JukeBox.gotoUrl does not handle itself. None are known, so every such URL is
 * refused and gotoUrl shows the application error page.
 */
public final class UrlDispatcher {
    public static boolean dispatch(String url) {
        RegistrationLog.out.println("UrlDispatcher.dispatch unknown " + url);
        return false;
    }
}
