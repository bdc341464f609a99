package unnamed;

/**
 * The teaser shown above the shortcuts. text is its id, delay its ttl in milliseconds and content
 * its strip; mode and minCount must be 0 for the teaser to be adopted.
 */
public final class Teaser
    {
    public String text;
    public int rank;
    public int clickCount;
    public int score;
    public long delay;
    public Body content;
    public int mode;
    public int minCount;

    public final String toXml()
        {
        return "<teaser" + ContentItem.attr("id", text) + " posn=\"" + rank + "\" LOCAL_click_count=\"" + clickCount
            + "\" tts=\"" + score + "\" ttl=\"" + delay + "\">" + (content != null ? content.toXml() : "") + "</teaser>";
        }

    public final String toCountXml()
        {
        return "<teaser" + ContentItem.attr("id", text) + " count=\"" + clickCount + "\"/>\n";
        }
    }
