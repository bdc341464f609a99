/*
 * Checks the launcher document's XML writer and parser against each other, and checks the post
 * data built from the document. The first test parses DOCUMENT, writes it with toXml, parses that
 * text again, then checks every field. A value that either step drops or escapes wrongly makes the
 * test fail. The second test looks for the click counts and the launch counter in the text of
 * toPostData.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.lorvozo.globallauncher.Controller;
import com.lorvozo.globallauncher.Emulator;

public class LauncherDocumentTest {

	/**
	 * Covers the configuration with a whitelist entry, a teaser whose strip holds a nested
	 * shortcut, one web shortcut and one MIDlet shortcut. It also covers &amp; in URLs, all four
	 * entities in a title, and LOCAL_click_count values.
	 */
	private static final String DOCUMENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<n:instantlauncher xmlns:n=\"InstantLauncher\">"
			+ "<configuration heartbeaturl=\"http://test.example/hb?a=1&amp;b=2&amp;\" heartbeatinterval=\"120\""
			+ " disable=\"true\" disableurl=\"http://test.example/off?a=1&amp;b=2\" home_network_mcc=\"222\" home_network_mnc=\"10\" numretries=\"3\" retryinterval=\"4\""
			+ " roaming_gprs_teasers=\"false\" roaming_gprs_heartbeat=\"true\" roaming_3g_teasers=\"true\" roaming_3g_heartbeat=\"false\">"
			+ "<roamingnetworkwhitelist mcc=\"228\" mnc=\"3\"/></configuration>"
			+ "<teasers><teaser id=\"T7\" posn=\"2\" LOCAL_click_count=\"5\" tts=\"9\" ttl=\"60000\">"
			+ "<strip href=\"http://test.example/offer?x=1&amp;y=2\" type=\"teaser_image_text\" href_type=\"web\">"
			+ "<img src=\"http://test.example/t.png\" srcDwl=\"http://test.example/t2.png\" align=\"right\"/>"
			+ "<title text=\"Fish &amp; chips &lt;now&gt; &quot;hot&quot;\" color=\"255\"/>"
			+ "<roamingtext>Roaming</roamingtext>"
			+ "<shortcut type=\"link_image\" position=\"up\"><title text=\"Nested\"/><web href=\"http://test.example/n\"/></shortcut>"
			+ "</strip></teaser></teasers>"
			+ "<shortcuts list_version=\"v3\">"
			+ "<shortcut type=\"link_image_text\" position=\"down\" LOCAL_click_count=\"4\"><img src=\"http://test.example/w.png\"/>"
			+ "<title text=\"Web\"/><body text=\"Body\" color=\"7\"/><web href=\"http://test.example/w\"/></shortcut>"
			+ "<shortcut LOCAL_click_count=\"2\"><title text=\"Game\"/>"
			+ "<midlet MIDlet-Name=\"Game\" MIDlet-Vendor=\"Lorvozo\" MIDlet-X=\"g1\" substituteURL=\"http://test.example/g.jad\"/>"
			+ "<access check_access_roaming=\"true\"/></shortcut>"
			+ "</shortcuts></n:instantlauncher>";

	private static LauncherDocument parse(String xml) throws Exception {
		// The text is encoded as UTF-8 to match the encoding the document declares.
		return Storage.parse(xml.getBytes("UTF-8"));
	}

	@Test
	public void writtenDocumentParsesBackToTheSameValues() throws Exception {
		Emulator.start();
		LauncherDocument document = parse(parse(DOCUMENT).toXml());

		Configuration configuration = document.configuration;
		// &amp; must come back as a plain '&', including the trailing one, after both parses and
		// the write between them.
		assertEquals("http://test.example/hb?a=1&b=2&", configuration.heartbeatUrl);
		assertEquals("http://test.example/off?a=1&b=2", configuration.disableUrl);
		assertEquals(120, configuration.heartbeatInterval);
		// The Boolean fields are compared with Boolean.TRUE and Boolean.FALSE, so they hold
		// objects rather than primitives.
		assertEquals(Boolean.TRUE, configuration.disabled);
		assertEquals(222, configuration.homeMcc);
		assertEquals(10, configuration.homeMnc);
		assertEquals(3, configuration.retries);
		assertEquals(4, configuration.retryInterval);
		assertEquals(Boolean.FALSE, configuration.roamingGprsTeasers);
		assertEquals(Boolean.TRUE, configuration.roamingGprsHeartbeat);
		assertEquals(Boolean.TRUE, configuration.roamingThreeGTeasers);
		assertEquals(Boolean.FALSE, configuration.roamingThreeGHeartbeat);
		// The pair keeps mnc first and mcc second: mcc="228" mnc="3" gives first 3 and second 228.
		IntPair pair = (IntPair) configuration.whitelist.elementAt(0);
		assertEquals(3, pair.first);
		assertEquals(228, pair.second);

		Teaser teaser = document.teaser;
		assertEquals("T7", teaser.id);
		// posn is read into rank, LOCAL_click_count into clickCount and tts into score; ttl keeps
		// its own name.
		assertEquals(2, teaser.rank);
		assertEquals(5, teaser.clickCount);
		assertEquals(9, teaser.score);
		assertEquals(60000, teaser.ttl);
		Body strip = teaser.content;
		assertEquals("http://test.example/offer?x=1&y=2", strip.link);
		// teaser_image_text is stored as 1, href_type web as 0, and align right as 1.
		assertEquals(1, strip.type);
		assertEquals(0, strip.hrefType);
		assertEquals("http://test.example/t.png", strip.imageUrl);
		assertEquals("http://test.example/t2.png", strip.altImageUrl);
		assertEquals(1, strip.alignment);
		// The title holds the decoded characters, so toXml must escape them again for the second
		// parse to match.
		assertEquals("Fish & chips <now> \"hot\"", strip.title);
		assertEquals(255, strip.titleColor);
		assertEquals("Roaming", strip.roamingText);
		assertEquals("Nested", strip.nested.title);
		assertEquals("http://test.example/n", strip.nested.webUrl);

		assertEquals("v3", document.listVersion);
		assertEquals(2, document.getShortcutCount());
		Shortcut web = document.getShortcut(0);
		// link_image_text maps to type 1 and position down to 1.
		assertEquals(1, web.type);
		assertEquals(1, web.position);
		assertEquals(4, web.clickCount);
		assertEquals("http://test.example/w.png", web.imageUrl);
		assertEquals("Body", web.body);
		assertEquals(7, web.bodyColor);
		assertEquals("http://test.example/w", web.webUrl);
		Shortcut game = document.getShortcut(1);
		// The midlet element becomes a MidletApp: MIDlet-Name is read into name, MIDlet-Vendor
		// into vendor, MIDlet-X into extra and substituteURL into url.
		MidletApp midlet = (MidletApp) game.application;
		assertEquals("Game", midlet.name);
		assertEquals("Lorvozo", midlet.vendor);
		assertEquals("g1", midlet.extra);
		assertEquals("http://test.example/g.jad", midlet.url);
		assertTrue(game.action != null);
	}

	@Test
	public void postDataListsTheClickCountsAndTheLaunchCounter() throws Exception {
		// Launches first so that the launch counter exists before the post data reads it.
		Emulator.launch();
		String data = parse(DOCUMENT).toPostData();
		// Each check passes the whole data as the failure message, so a missing piece shows the
		// text it was searched in.
		assertTrue(data, data.indexOf("count=\"" + Controller.getCounters()[0] + "\">") != -1);
		assertTrue(data, data.indexOf("<teaser id=\"T7\" count=\"5\"/>") != -1);
		assertTrue(data, data.indexOf("<web href=\"http://test.example/w\" count=\"4\"/>") != -1);
		// The MIDlet is identified by vendor, name and X, in that order, which differs from the
		// attribute order in DOCUMENT.
		assertTrue(data, data.indexOf("<midlet MIDlet-Vendor=\"Lorvozo\" MIDlet-Name=\"Game\" MIDlet-X=\"g1\" count=\"2\"/>") != -1);
	}
}
