package unnamed;

/**
 * Two ints; a whitelist entry keeps mnc in first and mcc in second.
 */
public final class IntPair
    {
    public int first;
    public int second;
    }
