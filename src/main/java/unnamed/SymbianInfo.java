package unnamed;

/**
 * Represents a Symbian application.
 */
public final class SymbianInfo extends BaseInfo
    {
    }
