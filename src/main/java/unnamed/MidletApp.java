package unnamed;

/**
 * A MIDlet suite a shortcut launches; url is opened when the suite is not installed.
 */
public final class MidletApp extends BaseInfo
    {
    public String name;
    public String vendor;
    public String extra;
    public String url;
    }
