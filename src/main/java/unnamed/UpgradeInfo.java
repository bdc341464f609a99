/*
 * Holds the URL read from the upgrade element's client_url attribute.
 */
package unnamed;

public final class UpgradeInfo
    {
    public String url;
    }
