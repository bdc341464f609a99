package unnamed;

import javax.microedition.lcdui.Image;

/**
 * What a strip and a shortcut share: the img, title, body, roamingnotification and roamingtext
 * elements, and the images loaded from imageUrl and altImageUrl.
 */
public abstract class ContentItem
    {
    public String imageUrl;
    public String altImageUrl;
    public int alignment;
    public String title;
    public int titleColor;
    public String body;
    public int bodyColor;
    public boolean notificationDisabled;
    public String roamingText;
    public Image image;
    public Image altImage;

    /**
     * The child elements in the form ConfigXmlHandler reads; absent values are left out.
     */
    final String contentXml()
        {
        StringBuffer buffer = new StringBuffer();
        if (imageUrl != null)
            buffer.append("<img" + attr("src", imageUrl) + attr("srcDwl", altImageUrl)
                + attr("align", alignment == 1 ? "right" : "left") + "/>");
        if (title != null)
            buffer.append("<title" + attr("text", title) + attr("color", "" + titleColor) + "/>");
        if (body != null)
            buffer.append("<body" + attr("text", body) + attr("color", "" + bodyColor) + "/>");
        if (notificationDisabled)
            buffer.append("<roamingnotification disable=\"true\"/>");
        if (roamingText != null)
            buffer.append("<roamingtext>" + ConfigXmlHandler.xmlEscape(roamingText) + "</roamingtext>");
        return buffer.toString();
        }

    /**
     * An escaped attribute with its leading space, or nothing when value is null.
     */
    static String attr(String name, String value)
        {
        return value == null ? "" : " " + name + "=\"" + ConfigXmlHandler.xmlEscape(value) + "\"";
        }
    }
