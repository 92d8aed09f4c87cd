package unnamed;

/** Error for a user that is not authorized for the vending machine. */
public final class UnauthorizedUserError extends ServiceErrorException {

    public UnauthorizedUserError() {
        // The message is fixed; callers add no detail.
        super("Unauthorized User for Vending Machine");
    }
}
