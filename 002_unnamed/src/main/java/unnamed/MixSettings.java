package unnamed;

/**
 * Settings object every canvas creates; nothing reads it.
 */
public final class MixSettings
{
}
