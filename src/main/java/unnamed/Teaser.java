package unnamed;

/**
 * The teaser shown above the shortcuts. ttl is in milliseconds and content is its strip; mode and
 * minCount must be 0 for the teaser to be adopted.
 */
public final class Teaser
    {
    public String id;
    public int rank;
    public int clickCount;
    public int score;
    public long ttl;
    public Body content;
    public int mode;
    public int minCount;

    public final String toXml()
        {
        return "<teaser" + ContentItem.attr("id", id) + " posn=\"" + rank + "\" LOCAL_click_count=\"" + clickCount
            + "\" tts=\"" + score + "\" ttl=\"" + ttl + "\">" + (content != null ? content.toXml() : "") + "</teaser>";
        }

    public final String toCountXml()
        {
        return "<teaser" + ContentItem.attr("id", id) + " count=\"" + clickCount + "\"/>\n";
        }
    }
