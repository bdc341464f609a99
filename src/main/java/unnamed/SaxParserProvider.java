/*
 * Creates SAX parsers from one factory, built on first use as namespace-aware, which
 * ConfigXmlHandler needs because it matches local names. The factory also turns off external
 * entity loading where the parser supports it.
 */
package unnamed;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class SaxParserProvider
    {
    private static SAXParserFactory parserFactory;
    
    private SaxParserProvider()
        {
        }
    
    public static SAXParser getParser() throws ParserConfigurationException, SAXException
        {
        if (parserFactory == null)
            initFactory();

        // Each call returns a new parser; the factory is shared.
        return parserFactory.newSAXParser();
        }
    
    private static void initFactory()
        {
        parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        try
            {
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
        catch (Exception e)
            {
            // The parser does not support these features.
            }
        }    
    }
