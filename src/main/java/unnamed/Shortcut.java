/*
 * Writes a shortcut back out as the XML element that is read in: type, position and the local
 * click count as attributes, then the shared content children, an optional web link, an element
 * for the application and an empty access marker.
 */
package unnamed;

/**
 * A shortcut opens webUrl, or launches application.
 */
public final class Shortcut extends ContentItem
    {
    public int type;
    public int position;
    public int clickCount;
    public String webUrl;
    public BaseInfo application;
    public AccessInfo action;

    public final String toXml()
        {
        StringBuffer buffer = new StringBuffer();
        // A type outside 0 to 2 throws ArrayIndexOutOfBoundsException. Position 0 writes up and
        // any other value writes down.
        buffer.append("<shortcut" + attr("type", new String[] { "link_image", "link_image_text", "link_text" }[type])
            + attr("position", position == 0 ? "up" : "down") + " LOCAL_click_count=\"" + clickCount + "\">");
        buffer.append(contentXml());
        if (webUrl != null)
            buffer.append("<web" + attr("href", webUrl) + "/>");
        // Any BaseInfo that is not a MidletApp comes out as an empty symbian element.
        if (application instanceof MidletApp)
            {
            MidletApp midlet = (MidletApp)application;
            buffer.append("<midlet" + attr("MIDlet-Name", midlet.name) + attr("MIDlet-Vendor", midlet.vendor)
                + attr("MIDlet-X", midlet.extra) + attr("substituteURL", midlet.url) + "/>");
            }
        else if (application != null)
            buffer.append("<symbian/>");
        if (action != null)
            buffer.append("<access/>");
        buffer.append("</shortcut>");
        return buffer.toString();
        }
    }
