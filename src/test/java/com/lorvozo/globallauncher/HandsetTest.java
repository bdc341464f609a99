/*
 * Tests the controller's status screen and the launcher's start under handset networks set through
 * system properties. phone sets the network, status() reads the screen, and expect() compares it
 * with the exact text. The @After method puts the network back to 222/1, type 2, so the next test
 * starts from the same handset.
 */
package com.lorvozo.globallauncher;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

import unnamed.Settings;
import unnamed.SharedInstances;
import unnamed.Storage;

public class HandsetTest {

	private Controller controller;

	@After
	public void home() {
		// These are the values the tests go back to; the second test never sets a network itself,
		// so it runs with them.
		phone(222, 1, 2);
	}

	/**
	 * Each value is written as a decimal string, so phone(234, 15, 2) sets handset.mcc "234",
	 * handset.mnc "15" and handset.networktype "2".
	 */
	private static void phone(int mcc, int mnc, int networkType) {
		System.setProperty("handset.mcc", "" + mcc);
		System.setProperty("handset.mnc", "" + mnc);
		System.setProperty("handset.networktype", "" + networkType);
	}

	/**
	 * Gets the private status list by reflection, then fires the status command as if from the
	 * menu screen so the controller fills that list. It then joins every entry, each followed by
	 * '\n', so an empty list gives "".
	 */
	private String status() throws Exception {
		List list = (List) Emulator.field(controller, "statusList");
		controller.commandAction(Controller.statusCommand, (Displayable) Emulator.field(controller, "menuScreen"));
		StringBuffer lines = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			lines.append(list.getString(i)).append('\n');
		}
		return lines.toString();
	}

	/**
	 * Home MNC comes before Home MCC, and MNC before MCC, to match the order of the screen's
	 * entries.
	 */
	private void expect(String roaming, String heartbeat, int homeMcc, int homeMnc, int mcc, int mnc) throws Exception {
		assertEquals("Home MNC: " + homeMnc + "\nHome MCC: " + homeMcc + "\nMNC: " + mnc + "\nMCC: " + mcc
				+ "\nRoaming: " + roaming + "\nHeartBeat: " + heartbeat + "\n", status());
	}

	@Test
	public void theStatusScreenTellsWhetherHeartbeatsGoOut() throws Exception {
		Emulator.start();
		Storage.reset();
		controller = Emulator.launch();
		Emulator.load(controller, 2);
		phone(234, 15, 2);
		expect("false", "true", 234, 15, 234, 15);
		phone(222, 1, 2);
		expect("true", "true", 234, 15, 222, 1);
		phone(208, 10, 3);
		expect("true", "false", 234, 15, 208, 10);

		Emulator.load(controller, 0);
		expect("true", "true", 222, 1, 208, 10);
		phone(208, 10, 2);
		expect("true", "false", 222, 1, 208, 10);
	}

	@Test
	public void aPushAutostartRunsOnceAndLeavesTheScreenToThePhone() throws Exception {
		final int[] shows = new int[1];
		// Puts a Settings subclass that counts show calls into the private static
		// SharedInstances.instance. The finally block clears it so no other test gets the counting
		// object.
		Field instance = SharedInstances.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, new Settings() {
			public void show(Display display) {
				shows[0]++;
				super.show(display);
			}
		});
		try {
			controller = Emulator.launch();
			Launcher.instance.startApp();
			assertEquals(1, shows[0]);
			// A second startApp on the same launcher must not show the settings again, so the
			// count stays 1.
			Launcher.instance.startApp();
			assertEquals(1, shows[0]);
		} finally {
			instance.set(null, null);
		}
	}
}
