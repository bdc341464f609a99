package com.lorvozo.globallauncher;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStoreException;

import unnamed.Client;
import unnamed.ContentItem;
import unnamed.IntPair;
import unnamed.LastMessageBox;
import unnamed.LauncherDocument;
import unnamed.ListCanvas;
import unnamed.Log;
import unnamed.MidletApp;
import unnamed.Settings;
import unnamed.SharedInstances;
import unnamed.Shortcut;
import unnamed.Storage;
import unnamed.TestBenchMenu;
import unnamed.TestUrlList;
import unnamed.UpgradeInfo;

/**
 * Central command listener and state holder. It routes screen commands and loads a pending
 * configuration together with its images. It then merges that configuration into the live state
 * and starts the periodic heartbeat timer.
 */
public class Controller implements CommandListener {

	private static Command exitCommand;
	public static final Command heartbeatCommand = new Command("Heartbeat",
			Command.SCREEN, 1);
	public static final Command resetCommand = new Command("Reset",
			Command.SCREEN, 2);
	public static final Command debugConsoleCommand = new Command(
			"Debug console", Command.SCREEN, 2);

	public static final Command statusCommand = new Command("Status",
			Command.SCREEN, 2);

	private Launcher midlet;

	private Display display;

	private Timer timer;

	private HeartbeatTask heartbeatTask;

	/**
	 * Index 0 holds the time of the last heartbeat and index 1 the start time for teaser expiry,
	 * both in System.currentTimeMillis milliseconds.
	 */
	private long[] lastTimes;

	/**
	 * Static so getCounters works without an instance. Element 0 is incremented each time
	 * loadCounters runs and is persisted by saveCounters.
	 */
	private static int[] counters;

	private long lastCheck;

	/**
	 * applyPending can run several times, so this flag lets only the first call create the Timer.
	 */
	private boolean firstRun = true;

	private TestBenchMenu homeScreen;

	private ListCanvas detailScreen;

	private TestUrlList menuScreen;

	private List statusList;

	private Client reporter;

	public LauncherDocument state;

	/**
	 * Configuration waiting for its images; applyPending merges it into state and sets it back to
	 * null.
	 */
	private LauncherDocument pendingConfig;

	/**
	 * Maps an image URL to the ContentItem waiting for it; the pending configuration is applied
	 * only once this map is empty.
	 */
	private Hashtable pendingImages = new Hashtable();

	private Settings radio;

	public Controller(Launcher midlet) {
		this.midlet = midlet;
		this.display = Display.getDisplay(midlet);

		this.initServices();
		this.initScreens();
	}

	/**
	 * pendingConfig must be loaded before loadImages runs, and reporter must exist before it,
	 * because loadImage reports missing images through it.
	 */
	private void initServices() {
		state = new LauncherDocument();
		try {
			// If the stored configuration cannot be read, storage is wiped and read once more; a
			// second failure is logged and leaves an empty pendingConfig.
			pendingConfig = Storage.load();
		} catch (Exception e) {
			Log.logException(e);
			// force reset
			Storage.reset();
			try {
				pendingConfig = Storage.load();
			} catch (Exception ex) {
				Log.logException(ex);
				pendingConfig = new LauncherDocument();
			}
		}
		this.reporter = new Client("SEM W910i", midlet
				.getAppProperty("MIDlet-Version"), this);
		this.loadImages();
		this.radio = SharedInstances.getInstance();
	}

	private void initScreens() {
		this.homeScreen = new TestBenchMenu();
		homeScreen.setCommandListener(this);
		this.detailScreen = new ListCanvas(this);
		// The IL-ExitCommandLabel application property overrides the back label; without it the
		// label is "Back".
		String exitCommandLabel = midlet.getAppProperty("IL-ExitCommandLabel");
		exitCommand = (exitCommandLabel != null) ? new Command(
				exitCommandLabel, Command.BACK, 2) : new Command("Back",
				Command.BACK, 2);
		detailScreen.addCommand(exitCommand);
		detailScreen.setCommandListener(this);

		this.menuScreen = new TestUrlList();
		menuScreen.addCommand(exitCommand);
		menuScreen.addCommand(heartbeatCommand);
		menuScreen.addCommand(resetCommand);
		menuScreen.addCommand(debugConsoleCommand);
		menuScreen.addCommand(statusCommand);
		menuScreen.setCommandListener(this);

		LastMessageBox.instance.setCommandListener(this);

		// statusList
		statusList = new List("Status", Choice.IMPLICIT);
		statusList.addCommand(exitCommand);
		statusList.setCommandListener(this);
	}

	public final void resume() {
		this.updateInfo();
		this.showInfo();
	}

	/**
	 * Commands not handled here return without changing the screen. A null next asks the platform
	 * to move the application to the background.
	 */
	public void commandAction(Command c, Displayable d) {
		Displayable next = null;
		if (d == homeScreen) {
			if (c == TestBenchMenu.queryCommand) {
				return;
			}
			return;
		} else if (d == detailScreen) {
			if (c == exitCommand) {
				// detail info screen menu actions
				next = null;
			} else {
				return;
			}
		} else if (d == menuScreen) {
			// test url menu screen
			if (c == List.SELECT_COMMAND) {
				next = detailScreen;
				this.reporter.report(TestUrlList.urls[menuScreen
						.getSelectedIndex()]);
			} else if (c == resetCommand) {
				// resetStorage wipes storage, then shutdown saves the counters and destroys the
				// midlet, so nothing further on this screen runs.
				this.resetStorage();
				// a bit dirty
				this.shutdown();
				return;
			} else if (c == heartbeatCommand) {
				// force send; lastTimes is null until the timer has started
				if (lastTimes != null)
					this.lastTimes[0] = 0L;
				next = detailScreen;
			} else if (c == debugConsoleCommand) {
				next = LastMessageBox.instance;
			} else if (c == statusCommand) {
				this.fillStatus();
				next = statusList;
			} else
				return;
		} else if (d == LastMessageBox.instance) {
			next = detailScreen;
		} else if (d == statusList) {
			next = menuScreen;
		} else {
			return;
		}
		display.setCurrent(next);
	}

	public final void report(String message) {
		this.reporter.report(message);
	}

	/**
	 * Replaces any configuration still waiting for images and starts loading images for the new
	 * one.
	 */
	public final void setConfig(LauncherDocument document) {
		pendingConfig = document;
		pendingImages.clear();
		this.applyConfig();
	}

	/**
	 * An upgrade takes priority: its URL is opened and the midlet is destroyed, so no other part
	 * of that configuration is applied.
	 */
	private void applyConfig() {
		if (pendingConfig.upgrade != null) {
			this.openUrl(pendingConfig.upgrade);
		} else {
			if (pendingConfig.teaser != null && state.teaser != null) {
				state.teaser.id.equalsIgnoreCase(pendingConfig.teaser.id);
			}

			// The image cache is cleared only when the new configuration brings shortcuts.
			if (pendingConfig.getShortcutCount() != 0) {
				Storage.clearCache();
			}
			loadImages();
		}
	}

	/**
	 * Requests every image the pending configuration needs. If nothing has to be fetched remotely,
	 * the configuration is applied at once. Otherwise onImageLoaded applies it after the last
	 * image arrives.
	 */
	private void loadImages() {
		if (pendingConfig.teaser != null && pendingConfig.teaser.content != null) {
			loadImage(pendingConfig.teaser.content);
			if (pendingConfig.teaser.content.nested != null) {
				loadImage(pendingConfig.teaser.content.nested);
			}
		}

		// caricamento delle immagini shortcut
		for (int i = 0; i < pendingConfig.getShortcutCount(); i++) {
			loadImage(pendingConfig.getShortcut(i));
		}

		if (pendingImages.size() == 0) {
			applyPending();
		}
	}

	private void loadImage(ContentItem item) {
		if (item.imageUrl != null && item.image == null) {
			if (item.imageUrl.startsWith("http://")) {
				// immagine remota
				byte[] value = null;
				try {
					value = Storage.loadBytes(item.imageUrl);
				} catch (IOException e) {
					Log.logException(e);
				} catch (RecordStoreException e) {
					Log.logException(e);
				}
				if (value == null) {
					Log.log("Immagine non presente: " + item.imageUrl);
					reporter.reportMissingImage(item.imageUrl);
					pendingImages.put(item.imageUrl, item);
				} else {
					item.image = Image.createImage(value, 0, value.length);
				}
			} else {
				// nuova risorsa locale
				try {
					item.image = Storage.loadImage(item.imageUrl);
				} catch (IOException e) {
					Log.logException(e);
				}
			}
		}
		// se presente immagine alternativa
		if (item.altImageUrl != null && item.altImage == null) {
			if (!item.altImageUrl.startsWith("http://")) {
				try {
					item.altImage = Storage.loadImage(item.altImageUrl);
				} catch (IOException e) {
					Log.logException(e);
				}
			} else {
				byte[] value = null;
				try {
					value = Storage.loadBytes(item.altImageUrl);
				} catch (IOException e) {
					Log.logException(e);
				} catch (RecordStoreException e) {
					Log.logException(e);
				}
				if (value != null) {
					item.altImage = Image.createImage(value, 0, value.length);
				} else {
					reporter.reportMissingImage(item.altImageUrl);

					pendingImages.put(item.altImageUrl, item);
				}
			}
		}
	}

	/**
	 * Links that are not pending, for example cancelled ones, are ignored. If imageUrl and
	 * altImageUrl are the same link, only image is set. The bytes are cached under the link before
	 * the entry is removed.
	 */
	public final void onImageLoaded(String link, byte[] value) {
		if (pendingImages.get(link) != null) {
			ContentItem item = (ContentItem) pendingImages.get(link);
			if (item.imageUrl != null && item.imageUrl.equals(link)) {
				item.image = Image.createImage(value, 0, value.length);
			} else if ((item.altImageUrl != null)
					&& item.altImageUrl.equals(link)) {
				item.altImage = Image.createImage(value, 0, value.length);
			}
			// save image
			try {
				Storage.saveImage(link, value);
			} catch (RecordStoreException e) {
				Log.logException(e);
			} catch (IOException ex) {
				Log.logException(ex);
			}
			pendingImages.remove(link);

			// this is the last pending image
			if (pendingImages.size() == 0) {
				applyPending();
			}
		}
	}

	/**
	 * As in onImageLoaded, removing the last pending entry applies the pending configuration;
	 * prunePending then drops the items whose images failed.
	 */
	public final void cancelImage(String link) {
		if (pendingImages.remove(link) != null && pendingImages.size() == 0) {
			applyPending();
		}
	}

	/**
	 * Index -1 selects the teaser: its link is opened for href type 0, its nested shortcut, if not
	 * pruned, moves to the front, and the teaser is cleared and saved. Index 0 or above selects a shortcut. Indices
	 * below -1 do nothing.
	 */
	public final void onSelect(int index) {
		if (index == -1 && (state.teaser != null)) {
			Shortcut teaserShortcut = state.teaser.content.nested;
			// href type 0 (web) carries a link to open
			if (state.teaser.content.hrefType == 0) {
				try {
					midlet.platformRequest(state.teaser.content.link);
				} catch (ConnectionNotFoundException e) {
					Log.logException(e);
				}
			}
			if (teaserShortcut != null)
				state.addShortcutFirst(teaserShortcut);
			state.teaser = null;
			// Save config
			try {
				Storage.saveConfig(state);
			} catch (RecordStoreException e) {
				Log.logException(e);
			}
			// update detail view
			this.updateInfo();
		} else if (index >= 0) {
			final Shortcut shortcut = state.getShortcut(index);
			if (shortcut.webUrl != null) {
				try {
					Log.log("platform request URL : " + shortcut.webUrl);
					midlet.platformRequest(shortcut.webUrl);
				} catch (ConnectionNotFoundException e) {

					Log.logException(e);
				}
			} else if (shortcut.application instanceof MidletApp) {
				// A shortcut without webUrl launches its MidletApp when installed, otherwise opens
				// its url; other applications are not launched.
				MidletApp application = (MidletApp) shortcut.application;
				Log.log("Esegue l'applicazione : " + shortcut.title + " ("
						+ application.url + ")");

				if (radio.isInstalled(application.vendor, application.name)) {
					radio.launch(application.vendor, application.name);
				} else {
					try {
						midlet.platformRequest(application.url);
					} catch (ConnectionNotFoundException e) {
						Log.logException(e);
					}
				}
			}
		}
	}

	private void updateInfo() {
		if (detailScreen != null) {
			this.detailScreen.reset();
			this.detailScreen.repaint();
		}
	}

	public final void showMenu() {
		display.setCurrent(menuScreen);
	}

	/**
	 * Static so it can run without an instance; failures are only logged.
	 */
	public static void resetStorage() {
		try {
			Storage.reset();
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * Incomplete items are pruned first. Shortcuts and listVersion are replaced only when the new
	 * list is non-empty. A teaser is adopted only with mode 0, minCount 0, and either no current
	 * teaser or the same id ignoring case. The timer starts on the first call even when nothing
	 * is pending.
	 */
	private void applyPending() {
		if (pendingConfig != null) {

			// partially downloaded items
			prunePending();
			if (pendingConfig.getShortcutCount() != 0) {
				// clear current cache
				state.clearShortcuts();
				state.setShortcuts(pendingConfig.shortcuts);
				state.listVersion = pendingConfig.listVersion;
			}
			if (pendingConfig.teaser != null
					&& pendingConfig.teaser.mode == 0
					&& pendingConfig.teaser.minCount == 0
					&& (state.teaser == null || state.teaser.id
							.equalsIgnoreCase(pendingConfig.teaser.id))) {
				// new dialog
				state.teaser = pendingConfig.teaser;
				if (lastTimes != null)
					lastTimes[1] = System.currentTimeMillis();
			}

			if (pendingConfig.configuration != null) {
				state.configuration = pendingConfig.configuration;
				Log.log("New heartbeat interval is: "
						+ state.configuration.heartbeatInterval);
			} else {
				Log.log("Non c'e' una nuova configurazione");
			}

			// salvare configurazione
			try {
				Storage.saveConfig(state);
			} catch (RecordStoreException e) {
				Log.logException(e);
			}
			pendingConfig = null;

			updateInfo();
		}
		if (firstRun) {
			this.startTimer();
		}
	}

	/**
	 * True only when a configuration exists and the current MCC or MNC differs from the configured
	 * values.
	 */
	private boolean isRoaming() {
		if (state.configuration != null) {
			if (state.configuration.homeMcc == radio.getMcc()
					&& state.configuration.homeMnc == radio.getMnc()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * On the configured network this always returns true. Otherwise it returns true when the flag
	 * for the current network type 3 or 2 is set, or when a roaming pair matches the current
	 * network, with second compared to mcc and first to mnc.
	 */
	private boolean shouldSendHeartbeat() {
		if (this.isRoaming()) {
			if (state.configuration.roamingThreeGHeartbeat != null
					&& state.configuration.roamingThreeGHeartbeat.booleanValue()
					&& radio.getNetworkType() == 3) {
				return true;
			} else if (state.configuration.roamingGprsHeartbeat != null
					&& state.configuration.roamingGprsHeartbeat.booleanValue()
					&& radio.getNetworkType() == 2) {
				return true;
			} else if (state.configuration.whitelist.size() != 0) {
				for (int i = 0; i < state.configuration.whitelist.size(); i++) {
					IntPair pair = (IntPair) state.configuration.whitelist
							.elementAt(i);
					if (pair.second == radio.getMcc()
							&& pair.first == radio.getMnc()) {
						return true;
					}
				}
			}
		} else {
			return true;
		}
		return false;
	}

	public final boolean hasPendingRequest() {
		return state.teaser != null;
	}

	/**
	 * notifyDestroyed sits in finally, so the midlet exits whether or not the request succeeded.
	 */
	private void openUrl(UpgradeInfo upgrade) {
		try {
			midlet.platformRequest(upgrade.url);
		} catch (ConnectionNotFoundException e) {
			Log.logException(e);
		} finally {
			midlet.notifyDestroyed();
		}
	}

	/**
	 * A missing record starts from zeros. A storage error leaves the array as it was.
	 */
	private void loadCounters() {
		// last message timers
		try {
			lastTimes = Storage.loadLastTimes();
			if (lastTimes == null) {
				lastTimes = new long[2];
				lastTimes[0] = 0L;
				lastTimes[1] = 0L;
			}
		} catch (IOException e) {
			Log.logException(e);
		} catch (RecordStoreException e) {
			Log.logException(e);
		}

		// load counters
		try {
			counters = Storage.loadCounters();
			if (counters == null) {
				counters = new int[1];
				counters[0] = 0;
			}
			counters[0]++;
		} catch (IOException e) {
			Log.logException(e);
		} catch (RecordStoreException e) {
			Log.logException(e);
		}
	}

	private void saveCounters() {
		try {
			Storage.saveLastTimes(lastTimes);
		} catch (IOException e) {
			Log.logException(e);
		} catch (RecordStoreException e) {
			Log.logException(e);
		}

		try {
			Storage.saveCounters(counters);
		} catch (IOException e) {
			Log.logException(e);
		} catch (RecordStoreException e) {
			Log.logException(e);
		}
	}

	public final void shutdown() {
		// counters and timer exist only once the timer has started
		if (timer != null) {
			// persist counters context
			this.saveCounters();
			// cancel scheduled tasks
			timer.cancel();
		}
		midlet.notifyDestroyed();
	}

	/**
	 * removes pending items whose images are not loaded yet
	 */
	private void prunePending() {
		// A missing or incomplete teaser content drops the whole teaser; an incomplete nested
		// item drops only the nested part.
		if (pendingConfig.teaser != null) {
			// remove or keep based on it's completeness
			if (pendingConfig.teaser.content == null
					|| !isComplete(pendingConfig.teaser.content)) {
				pendingConfig.teaser = null;
			} else {
				if (pendingConfig.teaser.content.nested != null
						&& !isComplete(pendingConfig.teaser.content.nested)) {
					pendingConfig.teaser.content.nested = null;
				}
			}
		}
		if (pendingConfig.getShortcutCount() > 0) {
			for (int i = pendingConfig.getShortcutCount() - 1; i >= 0; i--) {
				if (!isComplete(pendingConfig.getShortcut(i))) {
					pendingConfig.removeShortcut(i);
				}
			}
		}
	}

	/**
	 * Complete when every URL the item names has its image; an item with no URLs is complete.
	 */
	private static boolean isComplete(ContentItem item) {
		if (item.imageUrl != null && item.image == null) {
			return false;
		} else if (item.altImageUrl != null && item.altImage == null) {
			return false;
		}
		return true;
	}

	public static int[] getCounters() {
		return counters;
	}

	/**
	 * HeartbeatTask reads lastTimes, so the counters are loaded before scheduling. The first tick
	 * comes after 1 s, then one every 30 s at a fixed rate.
	 */
	private void startTimer() {
		this.loadCounters();
		timer = new Timer();
		heartbeatTask = new HeartbeatTask(this);
		timer.scheduleAtFixedRate(heartbeatTask, 1000, 30000);
		firstRun = false;
	}

	public final void showInfo() {
		display.setCurrent(detailScreen);
	}

	public final void runAutoStart() {

		radio.show(display);
	}

	/**
	 * The home network lines need state.configuration; the list is rebuilt on every Status command.
	 */
	private void fillStatus() {
		statusList.deleteAll();
		if (state.configuration != null) {
			statusList.append("Home MNC: "
					+ Integer.toString(state.configuration.homeMnc), null);
			statusList.append("Home MCC: "
					+ Integer.toString(state.configuration.homeMcc), null);
		}
		statusList.append("MNC: " + Integer.toString(radio.getMnc()), null);
		statusList.append("MCC: " + Integer.toString(radio.getMcc()), null);
		statusList.append("Roaming: " + this.isRoaming(), null);
		statusList.append("HeartBeat: " + this.shouldSendHeartbeat(), null);
	}

	/**
	 * Static accessors that give HeartbeatTask access to private fields.
	 */
	public static LauncherDocument getState(Controller controller) {
		return controller.state;
	}

	public static long setLastCheck(Controller controller, long time) {
		controller.lastCheck = time;
		return time;
	}

	public static long getLastCheck(Controller controller) {
		return controller.lastCheck;
	}

	public static long[] getLastTimes(Controller controller) {
		return controller.lastTimes;
	}

	public static Client getReporter(Controller controller) {
		return controller.reporter;
	}

	public static void refreshInfo(Controller controller) {
		controller.updateInfo();
	}

	public static Settings getRadio(Controller controller) {
		return controller.radio;
	}
}
