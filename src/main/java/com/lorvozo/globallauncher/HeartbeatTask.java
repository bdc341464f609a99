/*
 * Runs the launcher's periodic maintenance. The Controller's timer fires it every 30 seconds after
 * a 1-second delay, and each run reads and updates the Controller's shared state through its
 * static accessors. A run records the check time, then sends a heartbeat once the interval has
 * passed, expires the teaser after its ttl, walks the shortcuts and saves the state.
 */
package com.lorvozo.globallauncher;

import java.util.TimerTask;

import javax.microedition.rms.RecordStoreException;

import unnamed.Log;
import unnamed.MidletApp;
import unnamed.Shortcut;
import unnamed.Storage;

public final class HeartbeatTask extends TimerTask {
	private final Controller controller;

	public HeartbeatTask(Controller controller) {
		this.controller = controller;
	}

	/**
	 * Nothing runs until a configuration is loaded and not disabled; a null disabled flag counts
	 * as enabled. Any exception from the checks is swallowed, so a failure ends only this run.
	 */
	public final void run() {
		try {
			if (Controller.getState(controller) != null
					&& Controller.getState(controller).configuration != null
					&& (Controller.getState(controller).configuration.disabled == null || !Controller
							.getState(controller).configuration.disabled
							.booleanValue())) {

				// Both timed checks below measure elapsed time from this one timestamp, so it must
				// be set before they run.
				Controller.setLastCheck(controller, System.currentTimeMillis());
				checkHeartbeat();
				checkTeaser();
				checkApps();
			}
		} catch (Exception e) {
		}
	}

	private void checkHeartbeat() {
		if (Controller.getState(controller).configuration != null) {
			// heartbeatInterval is in seconds: with 3600 the heartbeat goes out once more than
			// 3,600,000 ms have passed.
			if (Controller.getLastCheck(controller)
					- Controller.getLastTimes(controller)[0] > Controller
					.getState(controller).configuration.heartbeatInterval * 1000) {
				Log.log("*** Heartheat ***");
				Controller.getReporter(controller).sendHeartbeat(
						Controller.getState(controller));
				Controller.getLastTimes(controller)[0] = Controller
						.getLastCheck(controller);
			}
		}
	}

	private void checkTeaser() {
		if (Controller.getState(controller).teaser != null) {
			// Zero means no expiry time is running; ttl is compared directly in milliseconds.
			if (Controller.getLastTimes(controller)[1] != 0) {
				if (Controller.getLastCheck(controller) - Controller.getLastTimes(controller)[1] > Controller.getState(
						controller).teaser.ttl) {
					Log.log("*** Teaser ***");
					// On expiry the teaser is removed and its timer is zeroed, then the detail
					// screen is refreshed so the teaser leaves the view.
					Controller.getState(controller).teaser = null;
					Controller.getLastTimes(controller)[1] = 0;
					Controller.refreshInfo(controller);
				}
			}
		}
	}

	private void checkApps() {
		if (Controller.getState(controller).shortcuts != null
				&& Controller.getState(controller).getShortcutCount() > 0) {
			for (int i = 0; i < Controller.getState(controller)
					.getShortcutCount(); i++) {
				Shortcut shortcut = Controller.getState(controller)
						.getShortcut(i);
				if (shortcut.application instanceof MidletApp) {
					MidletApp app = (MidletApp) shortcut.application;
					Controller.getRadio(controller)
							.isInstalled(app.vendor, app.name);
				}
			}
		}
		// The state is saved on every run that passes the guard in run, even when nothing has
		// changed.
		try {
			Storage.saveConfig(Controller.getState(controller));
		} catch (RecordStoreException e) {
			Log.logException(e);
		}
	}
}
