package com.lorvozo.globallauncher;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.List;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import stubs.ContentServer;
import unnamed.Storage;

/**
 * Test helper: starts MicroEmulator in this JVM (headless, memory record stores, the push registry
 * stand-in) with the content server stand-in, and collects the URLs MIDlets hand to platformRequest.
 */
public final class Emulator {

	public static final java.util.List<String> requests = new Vector<String>();

	private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		System.setProperty("handset.mcc", "222");
		System.setProperty("handset.mnc", "1");
		System.setProperty("handset.midlets", "Lorvozo/Scacchi");
		ContentServer.start(18080, new File("stubs/content"));
		Message.addListener((level, title, text, throwable) -> {
			if (text.startsWith(REQUEST)) {
				requests.add(text.substring(REQUEST.length()));
			}
		});
		Headless.main(new String[] { "--appclassloader", "system", "--impl", "stubs.AutostartPushRegistry",
				Launcher.class.getName(), "--propertiesjad", "src/main/jad/GlobalLauncher.jad" });
	}

	/**
	 * A new Launcher on the stored state, as the handset builds it, with its heartbeat timer, if
	 * started, stopped so that the tests run its ticks themselves.
	 */
	public static Controller launch() throws Exception {
		start();
		MIDletBridge.setThreadMIDletContext(null);
		MIDletBridge.setCurrentMIDlet(new Launcher());
		Timer timer = (Timer) field(Launcher.controller, "timer");
		if (timer != null) {
			timer.cancel();
		}
		requests.clear();
		return Launcher.controller;
	}

	public static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Selects a test menu entry. */
	public static void select(Controller controller, int entry) throws Exception {
		List menu = (List) field(controller, "menuScreen");
		menu.setSelectedIndex(entry, true);
		controller.commandAction(List.SELECT_COMMAND, menu);
	}

	/** Selects a test menu entry and waits until the state it brings is stored. */
	public static void load(Controller controller, int entry) throws Exception {
		final String before = Storage.load().toXml();
		select(controller, entry);
		waitFor(() -> {
			try {
				return !Storage.load().toXml().equals(before);
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Waits until condition holds and the controller has stored what it applied. */
	public static void waitForApplied(Controller controller, BooleanSupplier condition) throws InterruptedException {
		waitFor(() -> {
			try {
				return condition.getAsBoolean() && field(controller, "pendingConfig") == null;
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Runs one heartbeat tick. */
	public static void tick(Controller controller) {
		new HeartbeatTask(controller).run();
	}
}
