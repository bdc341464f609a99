/*
 * Checks that the controller's state survives a relaunch through Storage, and that the reset
 * command wipes it and ends the MIDlet. It also checks that menu commands still work while an
 * image download hangs, and that an unreadable stored document is thrown away. Each test starts
 * the emulator and clears the storage first, so every launch begins empty unless the test has
 * saved something.
 */
package com.lorvozo.globallauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.LauncherDocument;
import unnamed.Shortcut;
import unnamed.Storage;
import unnamed.TestUrlList;

public class StorageTest {

	@Before
	public void wipe() throws Exception {
		Emulator.start();
		Storage.reset();
	}

	@Test
	public void aStartRestoresTheStateWithItsImagesAndCountsTheLaunch() throws Exception {
		Controller first = Emulator.launch();
		first.report(TestUrlList.urls[0]);
		// Waits until all six shortcuts of the reported list are applied. Each image is then
		// expected in storage under its own imageUrl.
		Emulator.waitForApplied(first, () -> first.state.getShortcutCount() == 6);
		for (int i = 0; i < 6; i++) {
			assertNotNull(Storage.loadBytes(first.state.getShortcut(i).imageUrl));
		}
		// The launch counter is read after the first launch. The relaunch below must raise it by
		// exactly one, so 41 would become 42.
		int launches = Controller.getCounters()[0];
		Launcher.instance.destroyApp(true);

		// Only titles and non-null images are compared, since the images are rebuilt from the
		// stored bytes rather than kept from the first controller.
		Controller next = Emulator.launch();
		assertEquals(6, next.state.getShortcutCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(first.state.getShortcut(i).title, next.state.getShortcut(i).title);
			assertNotNull(next.state.getShortcut(i).image);
		}
		assertEquals(3600, next.state.configuration.heartbeatInterval);
		assertEquals(launches + 1, Controller.getCounters()[0]);
	}

	@Test
	public void resetWipesTheStorageAndExits() throws Exception {
		Controller controller = Emulator.launch();
		controller.report(TestUrlList.urls[0]);
		Emulator.waitForApplied(controller, () -> controller.state.getShortcutCount() == 6);
		Launcher launcher = Launcher.instance;

		// A null MIDlet context after the reset command shows the launcher was destroyed. The next
		// launch then finds no shortcuts and no configuration at all, not an empty one.
		controller.commandAction(Controller.resetCommand, (Displayable) Emulator.field(controller, "menuScreen"));
		assertNull(MIDletBridge.getMIDletContext(launcher));

		Controller next = Emulator.launch();
		assertEquals(0, next.state.getShortcutCount());
		assertNull(next.state.configuration);
	}

	@Test
	public void theMenuCommandsWorkWhileStartupImagesArePending() throws Exception {
		// a loopback port that accepts the image request and never answers it
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Stores a document whose only shortcut image points at the silent port, so the startup
		// image request hangs on launch.
		LauncherDocument document = new LauncherDocument();
		Shortcut shortcut = new Shortcut();
		shortcut.imageUrl = "http://localhost:" + silent.getLocalPort() + "/none.png";
		document.addShortcut(shortcut);
		Storage.saveConfig(document);
		Controller controller = Emulator.launch();
		Launcher launcher = Launcher.instance;
		Displayable menu = (Displayable) Emulator.field(controller, "menuScreen");

		// All three commands must return while that request is still open; the reset must still
		// destroy the launcher.
		controller.commandAction(Controller.heartbeatCommand, menu);
		controller.commandAction(Controller.statusCommand, menu);
		controller.commandAction(Controller.resetCommand, menu);
		assertNull(MIDletBridge.getMIDletContext(launcher));
		// The port is closed only after the assert, so the image request stays pending through
		// every command.
		silent.close();
		Emulator.waitForApplied(controller, () -> true);
	}

	@Test
	public void anUnreadableStateIsWipedAndTheLauncherStartsEmpty() throws Exception {
		// Writes a document cut off after its opening tags straight into the "config" record
		// store, bypassing Storage.
		RecordStore store = RecordStore.openRecordStore("config", true);
		byte[] garbage = "<n:instantlauncher><shortcuts>".getBytes();
		store.addRecord(garbage, 0, garbage.length);
		store.closeRecordStore();

		Controller controller = Emulator.launch();
		assertEquals(0, controller.state.getShortcutCount());
		// Storage.load also giving 0 shows that the bad record was wiped, not only skipped on
		// launch.
		assertEquals(0, Storage.load().getShortcutCount());
	}
}
