/*
 * Holds launcher settings parsed from the configuration element and writes them back with the
 * attribute names ConfigXmlHandler reads. toXml emits the scalar fields, the roaming flags that
 * are set and a local heartbeat timestamp. It then writes one roamingnetworkwhitelist child per
 * entry, in insertion order.
 */
package unnamed;

import java.util.Vector;

public final class Configuration
    {
    public int homeMcc;
    public int homeMnc;
    public int heartbeatInterval;
    public String heartbeatUrl = ""; 
    public String disableUrl = ""; 
    public Boolean disabled;
    public int retries;
    public int retryInterval;
    public String handsetType = "";
    /**
     * Null means the attribute was absent; toXml then omits it, so parsing the output again leaves
     * the flag null.
     */
    public Boolean roamingGprsTeasers;
    public Boolean roamingGprsHeartbeat;
    public Boolean roamingThreeGTeasers;
    public Boolean roamingThreeGHeartbeat;
    private long lastHeartbeatSentAt;
    public Vector whitelist = new Vector();
    
    public final String toXml()
        {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("<configuration ");
        buffer.append("heartbeaturl=\"" + ConfigXmlHandler.xmlEscape(heartbeatUrl) + "\" "); 
        buffer.append("heartbeatinterval=\"" + heartbeatInterval + "\" "); 
        buffer.append("disableurl=\"" + ConfigXmlHandler.xmlEscape(disableUrl) + "\" "); 
        buffer.append("home_network_mcc=\"" + homeMcc + "\" "); 
        buffer.append("home_network_mnc=\"" + homeMnc + "\" "); 
        // A null disabled is written as the text null, which the handler reads back as false.
        buffer.append("disable=\"" + disabled + "\" "); 
        buffer.append("numretries=\"" + retries + "\" "); 
        buffer.append("retryinterval=\"" + retryInterval + "\" ");
         
        buffer.append("handset_type=\"" + handsetType + "\" ");
        if (roamingGprsTeasers != null)        
            buffer.append("roaming_gprs_teasers=\"" + roamingGprsTeasers + "\" ");
        if (roamingGprsHeartbeat != null)        
            buffer.append("roaming_gprs_heartbeat=\"" + roamingGprsHeartbeat + "\" ");
        if (roamingThreeGTeasers != null)
            buffer.append("roaming_3g_teasers=\"" + roamingThreeGTeasers + "\" ");
        if (roamingThreeGHeartbeat != null)        
            buffer.append("roaming_3g_heartbeat=\"" + roamingThreeGHeartbeat + "\" ");
            
        buffer.append("LOCAL_last_heartbeat_sent_at=\"" + lastHeartbeatSentAt + "\" ");
        buffer.append(">");
        
        for (int i = 0; i < whitelist.size(); i++)
            {
            IntPair entry = (IntPair)whitelist.elementAt(i);
            // mnc comes from first and mcc from second, the same mapping ConfigXmlHandler uses
            // when reading.
            buffer.append("<roamingnetworkwhitelist mnc=\"" + entry.first + "\" mcc=\"" + entry.second + "\"/>");
            }
        buffer.append("</configuration>");
        return buffer.toString();
        }
        
    public final void addWhitelistEntry(IntPair entry)
        {
        // Entries are appended with no duplicate check, so toXml writes repeats as given.
        whitelist.addElement(entry);
        }
    }
