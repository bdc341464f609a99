package unnamed;

/**
 * The strip of a teaser: link is its href, hrefType 0 is web, and nested is its one shortcut.
 */
public final class Body extends ContentItem
    {
    public String link;
    public int type;
    public int hrefType;
    public Shortcut nested;

    public final String toXml()
        {
        return "<strip" + attr("href", link)
            + attr("type", new String[] { "teaser_image", "teaser_image_text", "teaser_text" }[type])
            + attr("href_type", new String[] { "web", "application", "none" }[hrefType]) + ">"
            + contentXml() + (nested != null ? nested.toXml() : "") + "</strip>";
        }
    }
