/*
 * Builds a LauncherDocument from SAX events, mapping each element's attributes onto configuration,
 * upgrade, teaser, strip and shortcut objects. startElement pushes every element name and
 * endElement pops it, so the top of elementNames is the open element that characters and
 * parentElementName rely on. Strips and shortcuts also go on itemStack, so nested img, title,
 * body, web, midlet and similar children fill the innermost one. Elements must arrive in order:
 * the root before configuration, configuration before whitelist entries, and a teaser before its
 * strip.
 */
package unnamed;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ConfigXmlHandler extends DefaultHandler
    {
    /**
     * Result of the parse; it is created when the root opens and stays null until then.
     */
    public LauncherDocument document;
    
    /**
     * Names of the open elements, innermost on top; a raw Stack, so entries are compared with
     * equals or turned into text with toString.
     */
    private Stack elementNames;
    private Stack documentStack;
    /**
     * Open strip and shortcut objects, innermost on top; endElement pops it only for those two
     * names, matching the pushes in startElement.
     */
    private Stack itemStack;
    
    /**
     * Fresh stacks on each parse, so leftovers from an earlier or aborted parse with this handler
     * do not carry over.
     */
    public final void startDocument() throws SAXException
        {
        elementNames = new Stack();        
        documentStack = new Stack();
        itemStack = new Stack();
        }
        
    /**
     * Dispatches on the local name; unlisted names only get pushed on elementNames. Each parseInt
     * below throws NumberFormatException on a non-numeric value, and that exception propagates out
     * of the parse.
     */
    public final void startElement(String namespace, String localName, String qName, Attributes atts) throws SAXException
        {
        elementNames.push(localName);
        
        // Matched by local name, so a namespace-aware parser recognizes the prefixed
        // n:instantlauncher root that LauncherDocument.toXml writes.
        if (localName.equals("instantlauncher"))
            {
            Log.log("Root instantlauncher found");
            document = new LauncherDocument();
            documentStack.push(document);
            return;
            }

        //
        // Configuration
        //////////////////////////////////////////////////////////////////////////
        if (localName.equalsIgnoreCase("configuration"))
            {
            // The only element name matched case-insensitively; it needs the root first, since
            // document is dereferenced.
            Log.log("Configuration element found");
            
            Configuration docConfig = new Configuration();
            document.configuration = docConfig;
            
            docConfig.heartbeatUrl = atts.getValue("heartbeaturl");
            // Undoes entity escaping; if heartbeaturl is absent, getValue gives null, replaceAll
            // passes it through, and the empty default becomes null.
            docConfig.heartbeatUrl = xmlUnescape(docConfig.heartbeatUrl);
            docConfig.handsetType = atts.getValue("handset_type");

            // Numeric attributes are optional: a missing one leaves its int field at 0.
            String value = atts.getValue("home_network_mcc");
            if (value != null)
                {
                docConfig.homeMcc = Integer.parseInt(value);
                }
            value = atts.getValue("home_network_mnc");
            if (value != null)
                {    
                docConfig.homeMnc = Integer.parseInt(value);
                }        
            value = atts.getValue("heartbeatinterval");
            if (value != null)
                {
                Log.log("Configuration element heartbeat: " + Integer.parseInt(value));
                docConfig.heartbeatInterval = Integer.parseInt(value);
                }
            value = atts.getValue("disable");
            if (value != null)
                {
                Log.log("Configuration element disable: " + value);
                // Any value other than true, in any letter case, gives FALSE; a missing attribute
                // leaves disabled null.
                docConfig.disabled = new Boolean(value.equalsIgnoreCase("true"));
                }         
            value = atts.getValue("disableurl");
            if (value != null)
                {
                docConfig.disableUrl = value;
                }
            value = atts.getValue("numretries");
            if (value != null)
                {
                Log.log("Configuration element retries: " + value);
                docConfig.retries = Integer.parseInt(value);
                }
            value = atts.getValue("retryinterval");
            if (value != null)
                {
                Log.log("Configuration element retry interval: " + value);
                docConfig.retryInterval = Integer.parseInt(value);
                }
            // The four roaming flags follow the same rule and stay null when absent, which lets
            // Configuration.toXml omit them.
            value = atts.getValue("roaming_gprs_teasers");
            if (value != null)
                {
                docConfig.roamingGprsTeasers = new Boolean(value.equalsIgnoreCase("true"));
                }
            value = atts.getValue("roaming_gprs_heartbeat");
            if (value != null)
                {
                docConfig.roamingGprsHeartbeat = new Boolean(value.equalsIgnoreCase("true"));
                }   
            value = atts.getValue("roaming_3g_teasers");
            if (value != null)
                {
                docConfig.roamingThreeGTeasers = new Boolean(value.equalsIgnoreCase("true"));
                }
            value = atts.getValue("roaming_3g_heartbeat");
            if (value != null)
                {
                docConfig.roamingThreeGHeartbeat = new Boolean(value.equalsIgnoreCase("true"));
                }                        
            }
        //
        // Upgrade
        //////////////////////////////////////////////////////////////////////////
        else if (localName.equals("upgrade"))
            {
            Log.log("Creating <upgrade>");            
            UpgradeInfo upgrade = new UpgradeInfo();
            // Only client_url is kept; client_version is logged but not stored.
            upgrade.url = atts.getValue("client_url");

            Log.log("Creating <upgrade> -> " + atts.getValue("client_version"));
            Log.log("Creating <upgrade> -> " + atts.getValue("client_url"));
            
            document.upgrade = upgrade;
            }
        //
        // Roaming Network Whitelist
        //////////////////////////////////////////////////////////////////////////
        else if (localName.equals("roamingnetworkwhitelist"))
            { 
            // The pair holds mnc in first and mcc in second, the same mapping Configuration.toXml
            // writes back; a missing attribute leaves that half at 0.
            IntPair entry = new IntPair(); 
            String value = atts.getValue("mcc");
            if (value != null)
                {               
                entry.second = Integer.parseInt(value);
                }
            value = atts.getValue("mnc");
            if (value != null)
                {
                entry.first = Integer.parseInt(value);
                }
            // Needs an earlier configuration element; otherwise document.configuration is null
            // here.
            document.configuration.addWhitelistEntry(entry);
            }
        //
        // Teaser
        //////////////////////////////////////////////////////////////////////////
        else if (localName.equals("teaser"))
            {
            Log.log("Creating <teaser>");            
            Teaser teaser = new Teaser();
            // id stays a string; posn becomes rank and tts becomes score, each parsed as a decimal
            // int.
            teaser.id = atts.getValue("id");
            String value = atts.getValue("posn");
            if (value != null)
                teaser.rank = Integer.parseInt(value);
                
            value = atts.getValue("LOCAL_click_count");
            if (value != null)
                teaser.clickCount = Integer.parseInt(value);

            value = atts.getValue("tts");
            if (value != null)
                teaser.score = Integer.parseInt(value);

            value = atts.getValue("ttl");
            if (value != null)
                teaser.ttl = Integer.parseInt(value);
            
            // A later teaser element replaces an earlier one, so only the last teaser is kept.
            document.teaser = teaser;
            }
        //
        // Strip
        //////////////////////////////////////////////////////////////////////////            
        else if (localName.equals("strip"))
            {
            Log.log("Creating <strip>");            
            // Pushed so nested img, title, body and shortcut elements attach to this strip;
            // endElement pops it. A teaser must come first, since the strip is stored in
            // document.teaser.content.
            Body body = new Body();
            itemStack.push(body);
            
            body.link = atts.getValue("href");
            // type maps teaser_image to 0, teaser_image_text to 1 and anything else to 2, so
            // type="other" gives 2; href_type maps web to 0, application to 1, anything else to 2.
            String value = atts.getValue("type");
            if (value != null)
                body.type = value.equals("teaser_image") ? 0 : value.equals("teaser_image_text") ? 1 : 2;
            value = atts.getValue("href_type");
            if (value != null)
                body.hrefType = value.equals("web") ? 0 : value.equals("application") ? 1 : 2;
            
            document.teaser.content = body;
            }
        //
        // Shortcut List
        //////////////////////////////////////////////////////////////////////////            
        else if (localName.equals("shortcuts"))                        
            {
            Log.log("Creating <shortcuts>");
            document.listVersion = atts.getValue("list_version");
            }
        //
        // Shortcut
        //////////////////////////////////////////////////////////////////////////            
        else if (localName.equals("shortcut"))
            {
            Log.log("Creating <shortcut>");
            Shortcut shortcut = new Shortcut();
            
            // Inside a strip the shortcut becomes the strip's nested shortcut; inside shortcuts it
            // is appended to the document list; under any other parent it is filled but not
            // attached.
            if (parentElementName().equals("strip"))
                document.teaser.content.nested = shortcut;
            else if (parentElementName().equals("shortcuts"))                
                document.addShortcut(shortcut);

            // Pushed whatever the parent, so endElement's pop for shortcut always has a matching
            // entry.
            itemStack.push(shortcut);
            // type maps link_image to 0, link_image_text to 1 and anything else to 2; position is
            // 0 only for up and 1 for any other value.
            String value = atts.getValue("type");
            if (value != null)
                shortcut.type = value.equals("link_image") ? 0 : value.equals("link_image_text") ? 1 : 2;
            value = atts.getValue("position");
            if (value != null)
                shortcut.position = value.equals("up") ? 0 : 1;
            value = atts.getValue("LOCAL_click_count");
            if (value != null)
                shortcut.clickCount = Integer.parseInt(value);
            }
        //
        // <img>
        //////////////////////////////////////////////////////////////////////////            
        else if (localName.equals("img"))
            {
            // img, title, body and roamingnotification write into the innermost open strip or
            // shortcut; with none open, peek throws EmptyStackException.
            Log.log("Creating <img>");            
            ((ContentItem)itemStack.peek()).imageUrl = atts.getValue("src");
            String value = atts.getValue("srcDwl");
            if (value != null)
                ((ContentItem)itemStack.peek()).altImageUrl = value;
            // Alignment is 1 only for right; any other value gives 0, and a missing align leaves
            // the field unchanged.
            value = atts.getValue("align");
            if (value != null)
                {
                int alignment = value.equals("right") ? 1 : 0;
                ((ContentItem)itemStack.peek()).alignment = alignment;
                }
            }
        //
        // Web
        //////////////////////////////////////////////////////////////////////////            
        else if (localName.equals("web"))                
            {
            // web, midlet, symbian and access cast the innermost open item to Shortcut, so they
            // belong inside a shortcut element.
            Log.log("Creating <web>");            
            ((Shortcut)itemStack.peek()).webUrl = atts.getValue("href");
            }
        //
        // MIDlet
        //////////////////////////////////////////////////////////////////////////            
        else if (localName.equals("midlet"))   
            {
            Log.log("Creating <midlet>");
            // midlet and symbian both set the shortcut's application, so a later one in the same
            // shortcut replaces the earlier one.
            MidletApp midlet = new MidletApp();
            ((Shortcut)itemStack.peek()).application = midlet;             
            midlet.name = atts.getValue("MIDlet-Name");
            midlet.vendor = atts.getValue("MIDlet-Vendor");                                            
            midlet.extra = atts.getValue("MIDlet-X");
            String value = atts.getValue("substituteURL");
            if (value != null)
                midlet.url = value;
            }
        //
        // Symbian
        //////////////////////////////////////////////////////////////////////////            
        else if (localName.equals("symbian"))
            {
            SymbianInfo info = new SymbianInfo();
            ((Shortcut)itemStack.peek()).application = info;
            }
        //
        // Access
        //////////////////////////////////////////////////////////////////////////            
        else if (localName.equals("access"))
            {
            AccessInfo access = new AccessInfo();
            ((Shortcut)itemStack.peek()).action = access;
            }
        //
        // Title
        //////////////////////////////////////////////////////////////////////////            
        else if (localName.equals("title"))
            {
            // The title comes from the text attribute, not from element content.
            Log.log("Assigning title");
            
            ((ContentItem)itemStack.peek()).title = atts.getValue("text");
            // Parsed as a decimal int: "255" gives 255, while a hex form such as "#FF" throws
            // NumberFormatException.
            String value = atts.getValue("color");
            if (value != null)
                ((ContentItem)itemStack.peek()).titleColor = Integer.parseInt(value);
            }
        //
        // Body
        //////////////////////////////////////////////////////////////////////////            
        else if (localName.equals("body"))
            {
            Log.log("Assigning body");
            
            ((ContentItem)itemStack.peek()).body = atts.getValue("text");
            String value = atts.getValue("color");
            if (value != null)
                ((ContentItem)itemStack.peek()).bodyColor = Integer.parseInt(value);
            }
        //
        // Roaming notification
        //////////////////////////////////////////////////////////////////////////            
        else if (localName.equals("roamingnotification"))
            {
            // Unlike the configuration flags, this comparison is case-sensitive, so TRUE gives
            // false.
            String value = atts.getValue("disable");
            if (value != null)
                ((ContentItem)itemStack.peek()).notificationDisabled = value.equals("true");
            }            
        }

    /**
     * The text's element is the top of elementNames; text inside roamingtext is stored on the
     * innermost open strip or shortcut.
     */
    public final void characters(char[] chars, int start, int length) throws SAXException
        {
        if (elementNames.peek().equals("roamingtext"))
            {
            ((ContentItem)itemStack.peek()).roamingText = new String(chars, start, length);
            return;
            }
        if (elementNames.peek().equals("option1"))
            {
            itemStack.peek();
            new String(chars, start, length);
            return;
            }        
        if (elementNames.peek().equals("option2"))
            {
            itemStack.peek();
            new String(chars, start, length);
            return;
            }        
        if (elementNames.peek().equals("option3"))
            {
            itemStack.peek();
            new String(chars, start, length);
            return;
            }        
        }
        
    public final void endDocument() throws SAXException
        {
        }
        
    /**
     * Undoes the pushes from startElement: every element pops its name, and shortcut and strip
     * also pop their item, so the next sibling's children attach to the right parent.
     */
    public final void endElement(String namespace, String localName, String qName) throws SAXException
        {
        elementNames.pop();
        if (localName.equals("shortcut") || localName.equals("strip"))
            {
            itemStack.pop();
            }
        }
        
    /**
     * Gives the parent of the element being opened by popping the top name, peeking at the one
     * below and pushing the top back; it needs two open elements, else peek throws
     * EmptyStackException.
     */
    private synchronized String parentElementName()
        {
        String elementName = elementNames.pop().toString();
        String element = elementNames.peek().toString();
        elementNames.push(elementName);
        return element;
        }

    public final void startPrefixMapping(String prefix, String uri) throws SAXException {}
    
    public final void endPrefixMapping(String prefix) throws SAXException {}    
    
    //
    // Utilities
    //////////////////////////////////////////////////////////////////////////

    // Replaces every occurrence of search in input with replace.
    private static String replaceAll(String input, String search, String replace)
        {
        // A null input, such as an absent attribute, comes back as null.
        if (input == null)
            return null;
        
        String result = "";
        int j = 0;
        int i;
        for (i = 0; i < input.length(); i++)
            {
            // A candidate starts where the first search character appears; the inner loop checks
            // the rest and fails if the input ends first.
            if (input.charAt(i) == search.charAt(0))
                {            
                boolean match = true;
                for (int k = 1; k < search.length(); k++)
                    {
                    if (i + k == input.length() || input.charAt(i + k) != search.charAt(k))
                        {
                        match = false;
                        break;
                        }
                    }
                if (match)
                    {
                    // Copies the unmatched run since j, then the replacement; j then points just
                    // past the match. Example: ("a&amp;b", "&amp;", "&") gives "a&b".
                    result += input.substring(j, i) + replace;
                    // i moves to the match's last character so the loop's i++ resumes right after
                    // it, and matches never overlap.
                    i += search.length() - 1;
                    j = i + 1;                
                    }
                }
            }
        // Copies the unmatched tail. For ("a&lt;", "&lt;", "<") both i and j end at 5, so nothing
        // is added; with no match, as in "abc", j stays 0 and the whole input is copied.
        if (i > j)
            result += input.substring(j, i);            
        return result;        
        }
            
    /**
     * Ampersands go first; otherwise the & in an &lt; made by an earlier pass would become
     * &amp;lt;. Example: a<b gives a&lt;b.
     */
    public static String xmlEscape(String input)
        {
        return replaceAll(
            replaceAll(
              replaceAll(
                replaceAll(
                  replaceAll(input, "&", "&amp;"), 
                "'", "&apos;"), 
              "\"", "&quot;"), 
            "<", "&lt;"), 
          ">", "&gt;");        
        }
    
    /**
     * Used for heartbeaturl; &amp; is handled first.
     */
    private static String xmlUnescape(String input)
        {
        return replaceAll(
            replaceAll(
              replaceAll(
                replaceAll(
                  replaceAll(input, "&amp;", "&"), 
                "&apos;", "'"), 
              "&quot;", "\""), 
            "&lt;", "<"), 
          "&gt;", ">");                  
        }            
    }
