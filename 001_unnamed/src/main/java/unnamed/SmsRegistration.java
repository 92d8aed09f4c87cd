package unnamed;

/**
 * The SMS registration reply; nothing of it is kept.
 */
public final class SmsRegistration {
}
