/*
 * Entry point of the MIDlet. The constructor builds the single Controller, startApp shows the
 * detail screen and runs the auto-start action once if a push autostart connection is found, and
 * destroyApp hands off to Controller.shutdown.
 */
package com.lorvozo.globallauncher;

import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;

public class Launcher extends MIDlet {

	public static Launcher instance;

	public static Controller controller;

	/**
	 * 0 means no autostart was found, so the check repeats on each start; 2 means autostart is
	 * pending; 1 means it is done.
	 */
	private int state = 0;

	public Launcher() {
		instance = this;
		controller = new Controller(this);
	}

	public void startApp() {
		controller.resume();
		if (state == 0) {
			// first start: check whether launched by push autostart
			try {
				String[] connections = PushRegistry.listConnections(true);
				for (int i = 0; i < connections.length; i++) {
					if (connections[i].startsWith("autostart://")) {
						// autostart by push need to be started
						state = 2;
						break;
					}
				}
			} catch (Exception e) {
			}
		}
		if (state == 2) {
			state = 1;
			controller.runAutoStart();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		controller.shutdown();
	}
}
