package unnamed;

/**
 * The SMS service configuration reply; nothing of it is kept.
 */
public final class SmsServiceConfig {
}
