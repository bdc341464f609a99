package unnamed;

/**
 * What the access element of a shortcut makes; it carries no value yet.
 */
public final class AccessInfo
    {
    }
