/*
 * Implicit list whose entries are the labels, shown in array order.
 */
package unnamed;

import javax.microedition.lcdui.List;

public final class TestUrlList extends List
    {
    /**
     * Parallel to labels: urls[i] belongs to labels[i], so a selected list index picks its URL,
     * and both arrays must keep the same length and order.
     */
    public static final String[] urls = new String[] 
        { 
        "http://test.example/users/tester/il2/it/IT_long.xml",
        "http://test.example/users/tester/il2/dk/DK.xml",
        "http://test.example/users/tester/il2/UK.xml",        
        "http://test.example/users/tester/il2/example_teaser_shortcut_1a.xml",
        "http://test.example/users/tester/il2/example_teaser_shortcut_1b.xml",
        "http://test.example/users/tester/il2/example_teaser_shortcut_2a.xml",
        "http://test.example/users/tester/il2/example_teaser_shortcut_2b.xml",
        "http://test.example/users/tester/il2/UPGRADE_0001.xml"
        };    
    
    public static final String[] labels = new String[] 
        { 
        "IT", 
        "DK",
        "UK (IT whitelist)",
        "Teaser ID 1 (a)",
        "Teaser ID 1 (b)",
        "Teaser ID 2 (a)",
        "Teaser ID 2 (b)",
        "Upgrade"
        };
        
    public TestUrlList()
        {
        // Entries are appended in labels order, so list index i matches labels[i] and urls[i].
        super("EscapeScreen", List.IMPLICIT);
        
        for (int i = 0; i < labels.length; i++)
            append(labels[i], null);
        }
    }
