package unnamed;

/**
 * A property of a mobitalk reply; nothing of it is kept.
 */
public final class Property {
}
