/*
 * Root model filled by ConfigXmlHandler, holding configuration, upgrade info, at most one teaser
 * and an ordered shortcut list. toXml turns it back into launcher XML. toPostData builds a
 * separate report with the teaser's count markup and the click counts of web and MIDlet shortcuts.
 * The shortcut list is a Vector, changed by index through the add, remove, clear and set methods.
 */
package unnamed;

import com.lorvozo.globallauncher.Controller;

import java.util.Vector;

public final class LauncherDocument
    {
    public Configuration configuration;
    public UpgradeInfo upgrade;
    public Teaser teaser;
    /**
     * Index order is the order shortcuts were added or inserted, and toXml writes them in that
     * order.
     */
    public Vector shortcuts = new Vector();
    public String listVersion;
    
    
    public LauncherDocument()
        {
        }
            
    public final int getShortcutCount()
        {
        return shortcuts.size();
        }
        
    public final Shortcut getShortcut(int index)
        {
        // An index outside 0 to size-1 throws ArrayIndexOutOfBoundsException from
        // Vector.elementAt.
        return (Shortcut)shortcuts.elementAt(index);
        }
        
    public final String toXml()
        {    
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");        
        buffer.append("<n:instantlauncher xmlns:n=\"InstantLauncher\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"InstantLauncher C:\\IL_schema\\il.xsd\">");
        // Each section is written only when present: configuration when not null, the teaser
        // wrapped in teasers, and shortcuts only when the list is non-empty; upgrade is never
        // written.
        if (configuration != null)
            buffer.append(configuration.toXml());
        if (teaser != null)
            {
            buffer.append("<teasers>");
            buffer.append(teaser.toXml());
            buffer.append("</teasers>");
            }
        if (shortcuts.size() > 0)
            {            
            // A null listVersion is written as the text null.
            buffer.append("<shortcuts list_version=\"" + listVersion + "\">");
            for (int i = 0; i < shortcuts.size(); i++)
                buffer.append(((Shortcut)shortcuts.elementAt(i)).toXml());
            buffer.append("</shortcuts>");
            }  
        buffer.append("</n:instantlauncher>");              
        return buffer.toString();
        }
    public final String toPostData()
        {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");        
        buffer.append("<n:ilpostdata xmlns:n=\"InstantLauncherPostData\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"InstantLauncherPostData C:\\ActiveDesktop\\test\\IL\\IL_full4\\POST_data.xsd\">\n");
        buffer.append("<clientinfo");
        // count is the first element of the array from Controller.getCounters; the other
        // clientinfo attributes are written empty.
        buffer.append(" handset_type=\"\" client_version=\"\" list_version=\"\" count=\"" + Controller.getCounters()[0] + "\">");        

        buffer.append("<shortcut>");
        
        if (teaser != null)
            buffer.append(teaser.toCountXml());
            
        // Web shortcuts are listed first. Then every shortcut whose application is a MidletApp is
        // written as a midlet.
        for(int i = 0; i < shortcuts.size(); i++) 
            {
            if(getShortcut(i).webUrl!= null) 
                {
                  buffer.append("<web href=\""+ConfigXmlHandler.xmlEscape(getShortcut(i).webUrl)+"\" count=\""+getShortcut(i).clickCount+"\"/>\n");
                } 
            }        
            buffer.append("<applications> \n");
        for(int i=0; i<shortcuts.size();i++) 
            {         
            // Shortcuts whose application is not a MidletApp, such as SymbianInfo, are left out of
            // applications.
            if(getShortcut(i).application instanceof MidletApp)
                {                
                MidletApp ma=(MidletApp)getShortcut(i).application;
                buffer.append("<midlet MIDlet-Vendor=\""+ ConfigXmlHandler.xmlEscape(ma.vendor) + "\" "+
                            "MIDlet-Name" + "=\"" + ConfigXmlHandler.xmlEscape(ma.name) + "\" "+
                            "MIDlet-X" + "=\"" + ConfigXmlHandler.xmlEscape(ma.extra) + "\" count=\""+getShortcut(i).clickCount+"\"/>\n");                 
                }
            }    
            buffer.append("</applications>\n");
            buffer.append("</shortcut>");
        buffer.append("</clientinfo>\n");           
        buffer.append("</n:ilpostdata>");              
        return buffer.toString();
        }
   
    
    public final void addShortcut(Shortcut shortcut)
        {
        shortcuts.addElement(shortcut);
        }
        
    public final void addShortcutFirst(Shortcut shortcut)
        {
        // Puts the shortcut at index 0 and shifts the existing ones up by one; on an empty list it
        // is simply appended.
        if (shortcuts.size() == 0)
            shortcuts.addElement(shortcut);
        else
            shortcuts.insertElementAt(shortcut, 0);
        }
        
    public final void clearShortcuts()
        {
        shortcuts.removeAllElements();
        }
        
    /**
     * Keeps the caller's Vector itself rather than a copy, so later changes through either
     * reference show in both.
     */
    public final void setShortcuts(Vector vector)
        {
        shortcuts = vector;
        }
        
    /**
     * Later shortcuts shift down one index; an out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void removeShortcut(int index)
        {
        shortcuts.removeElementAt(index);
        }
    }
