/*
 * Tests the launcher end to end inside MicroEmulator. Before each test the record stores are
 * cleared and a fresh controller is launched. The tests then select test menu entries that fetch
 * documents from the content server, apply inline XML directly, or run heartbeat ticks by hand.
 * They check the live state, the stored RMS data and the posted heartbeat bodies. Fetches run on
 * the client's queue thread, so results are polled rather than read at once.
 */
package com.lorvozo.globallauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.ContentServer;
import unnamed.ConfigXmlHandler;
import unnamed.Configuration;
import unnamed.Storage;

public class ClientTest {

	/**
	 * Base URL of the content server's test files; image and JAD URLs are built from it.
	 */
	private static final String IL = "http://test.example/users/tester/il2/";

	private Controller controller;

	@Before
	public void launch() throws Exception {
		Emulator.start();
		// The stores are cleared before launch so the new controller starts from nothing and not
		// from an earlier test's state.
		Storage.reset();
		controller = Emulator.launch();
	}

	/**
	 * Wraps the elements in the namespaced root, parses them with the same handler Storage.parse
	 * uses, and hands the document straight to setConfig, skipping HTTP.
	 */
	private void apply(String elements) throws Exception {
		String xml = "<?xml version=\"1.0\"?><n:instantlauncher xmlns:n=\"InstantLauncher\">" + elements
				+ "</n:instantlauncher>";
		ConfigXmlHandler handler = new ConfigXmlHandler();
		unnamed.SaxParserProvider.getParser().parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
		controller.setConfig(handler.document);
	}

	@Test
	public void aTestMenuEntryIsFetchedWithItsImagesAndApplied() throws Exception {
		Emulator.load(controller, 0);
		assertEquals(6, controller.state.getShortcutCount());
		for (int i = 0; i < 6; i++) {
			assertNotNull(controller.state.getShortcut(i).image);
			assertNotNull(Storage.loadBytes(controller.state.getShortcut(i).imageUrl));
		}
		assertEquals("Notizie", controller.state.getShortcut(0).title);
		assertEquals(222, controller.state.configuration.homeMcc);
		assertEquals(6, Storage.load().getShortcutCount());
		Display display = Display.getDisplay(Launcher.instance);
		Object detail = Emulator.field(controller, "detailScreen");
		// The detail screen becomes current only after the fetched document is applied, so it is
		// polled.
		Emulator.waitFor(() -> display.getCurrent() == detail);
	}

	@Test
	public void aTeaserIsReplacedBySameIdAndKeepsOthersOut() throws Exception {
		Emulator.load(controller, 3);
		assertEquals("Teaser 1 (1a)", controller.state.teaser.content.title);
		assertNotNull(controller.state.teaser.content.image);
		assertNotNull(controller.state.teaser.content.nested.image);
		Emulator.load(controller, 4);
		assertEquals("Teaser 1 (1b)", controller.state.teaser.content.title);
		// Once entry 5's fetch has been processed (its image is cached and nothing is pending),
		// the teaser must still carry the 1b title.
		Emulator.select(controller, 5);
		Emulator.waitFor(() -> {
			try {
				return Storage.loadBytes(IL + "img/n2a.png") != null && Emulator.field(controller, "pendingConfig") == null;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals("Teaser 1 (1b)", controller.state.teaser.content.title);
	}

	@Test
	public void aTeaserExpiresAfterItsTtl() throws Exception {
		Emulator.load(controller, 0);
		Emulator.load(controller, 3);
		// The array is the controller's own, so writes to it steer the next tick. Index 0 set to
		// now keeps a heartbeat from being due. Index 1 is moved back by ttl + 1 ms, one
		// millisecond past the teaser's lifetime.
		long[] lastTimes = Controller.getLastTimes(controller);
		assertTrue(lastTimes[1] != 0);
		lastTimes[0] = System.currentTimeMillis();
		Emulator.tick(controller);
		assertNotNull(controller.state.teaser);
		lastTimes[1] -= controller.state.teaser.ttl + 1;
		Emulator.tick(controller);
		assertNull(controller.state.teaser);
	}

	@Test
	public void anUpgradeIsOpenedAndTheLauncherExits() throws Exception {
		Launcher launcher = Launcher.instance;
		Emulator.select(controller, 7);
		Emulator.waitFor(() -> Emulator.requests.contains(IL + "GlobalLauncher-1.1.0.jad"));
		// A null context shows the launcher's MIDlet was destroyed after handing the JAD URL to
		// platformRequest.
		assertNull(MIDletBridge.getMIDletContext(launcher));
	}

	@Test
	public void heartbeatsPostTheClickCountsWhenDueAndApplyTheAnswer() throws Exception {
		Emulator.load(controller, 0);
		long[] lastTimes = Controller.getLastTimes(controller);
		lastTimes[0] = System.currentTimeMillis();
		ContentServer.lastPost = null;
		Emulator.tick(controller);
		// The sleep gives any wrongly queued post time to show up before asserting there was none.
		Thread.sleep(300);
		assertNull(ContentServer.lastPost);

		controller.state.getShortcut(1).clickCount = 3;
		// The heartbeat command makes the next tick post. The server's answer sets
		// heartbeatInterval to 1800, and the post must carry shortcut 1's count of 3, with the
		// ampersand escaped.
		controller.commandAction(Controller.heartbeatCommand, (Displayable) Emulator.field(controller, "menuScreen"));
		Emulator.tick(controller);
		Emulator.waitForApplied(controller, () -> controller.state.configuration.heartbeatInterval == 1800);
		String post = ContentServer.lastPost;
		assertTrue(post, post.indexOf("<web href=\"http://test.example/it/meteo?citta=roma&amp;giorni=3\" count=\"3\"/>") != -1);
		assertTrue(post, post.indexOf("count=\"" + Controller.getCounters()[0] + "\">") != -1);

		ContentServer.lastPost = null;
		Configuration answered = controller.state.configuration;
		// Backdating by 1800 s plus 1 ms puts the tick just past the new interval, so it posts
		// again. A new configuration object shows the answer was applied.
		lastTimes[0] = System.currentTimeMillis() - 1800 * 1000 - 1;
		Emulator.tick(controller);
		Emulator.waitFor(() -> ContentServer.lastPost != null && controller.state.configuration != answered);

		ContentServer.lastPost = null;
		// A disabled configuration must post nothing, even with the last time at 0.
		controller.state.configuration.disabled = Boolean.TRUE;
		lastTimes[0] = 0;
		Emulator.tick(controller);
		Thread.sleep(300);
		assertNull(ContentServer.lastPost);
	}

	@Test
	public void aTickSavesTheStateAndPostsPastASymbianShortcut() throws Exception {
		// The first tick must store the click count. After the last time is cleared, the next tick
		// must still post although a symbian shortcut is present.
		apply("<configuration heartbeaturl=\"" + IL + "none\" heartbeatinterval=\"60\"/>"
				+ "<shortcuts><shortcut><title text=\"S\"/><symbian/></shortcut></shortcuts>");
		long[] lastTimes = Controller.getLastTimes(controller);
		lastTimes[0] = System.currentTimeMillis();
		controller.state.getShortcut(0).clickCount = 2;
		Emulator.tick(controller);
		assertEquals(2, Storage.load().getShortcut(0).clickCount);
		ContentServer.lastPost = null;
		lastTimes[0] = 0;
		Emulator.tick(controller);
		Emulator.waitFor(() -> ContentServer.lastPost != null);
	}

	@Test
	public void twoShortcutsInARowWhoseImagesFailAndATeaserWithoutStripArePruned() throws Exception {
		// The teaser has no strip, and two shortcuts in a row point at images the server cannot
		// supply. Only A and D may remain.
		apply("<teasers><teaser id=\"9\"/></teasers><shortcuts>"
				+ "<shortcut><img src=\"" + IL + "img/s1.png\"/><title text=\"A\"/><web href=\"http://test.example/a\"/></shortcut>"
				+ "<shortcut><img src=\"" + IL + "img/none1.png\"/><title text=\"B\"/><web href=\"http://test.example/b\"/></shortcut>"
				+ "<shortcut><img src=\"" + IL + "img/none2.png\"/><title text=\"C\"/><web href=\"http://test.example/c\"/></shortcut>"
				+ "<shortcut><title text=\"D\"/><web href=\"http://test.example/d\"/></shortcut>"
				+ "</shortcuts>");
		Emulator.waitForApplied(controller, () -> controller.state.getShortcutCount() != 0);
		assertNull(controller.state.teaser);
		assertEquals(2, controller.state.getShortcutCount());
		assertEquals("A", controller.state.getShortcut(0).title);
		assertEquals("D", controller.state.getShortcut(1).title);
	}

	@Test
	public void selectingATeaserWhoseShortcutWasPrunedKeepsTheList() throws Exception {
		// The strip's only shortcut has an image that fails. Selecting the teaser with index -1
		// must leave no shortcuts and no stored teaser.
		apply("<teasers><teaser id=\"8\"><strip href_type=\"none\"><title text=\"T\"/><shortcut><img src=\"" + IL
				+ "img/none.png\"/><web href=\"http://test.example/n\"/></shortcut></strip></teaser></teasers>");
		Emulator.waitForApplied(controller, () -> controller.state.teaser != null);
		controller.onSelect(-1);
		assertEquals(0, controller.state.getShortcutCount());
		assertNull(Storage.load().teaser);
	}
}
