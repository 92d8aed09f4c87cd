package unnamed;

/**
 * A list of packages (subscriptions).
 */
public final class OptionSet {
    public AccountInfo[] options;
}
