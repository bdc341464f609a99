/*
 * Drives the detail screen through key presses and menu commands, then checks the URLs the
 * emulator records and the changes to the controller's state and to Storage. Each test starts from
 * cleared storage, a fresh launch and document 0. Key presses go through the canvas's own key code
 * for a game action, and request checks wait rather than assert at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;

import com.lorvozo.globallauncher.Controller;
import com.lorvozo.globallauncher.Emulator;
import com.lorvozo.globallauncher.Launcher;

public class ScreensTest {

	private Controller controller;

	private ListCanvas canvas;

	@Before
	public void launch() throws Exception {
		Emulator.start();
		Storage.reset();
		controller = Emulator.launch();
		canvas = (ListCanvas) Emulator.field(controller, "detailScreen");
		Emulator.load(controller, 0);
	}

	private void press(int gameAction) {
		// Converting the game action with getKeyCode keeps the presses independent of the
		// handset's keypad mapping.
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}

	private void expectRequest(String url) throws Exception {
		// Waits until the emulator has recorded the URL.
		Emulator.waitFor(() -> Emulator.requests.contains(url));
	}

	@Test
	public void selectingAWebShortcutRequestsItsUrlAndCountsTheClick() throws Exception {
		// With nothing moved, FIRE selects shortcut 0. Its click count goes from 0 to 1, and the
		// message box shows the requested URL.
		press(Canvas.FIRE);
		expectRequest("http://test.example/it/notizie");
		assertEquals(1, controller.state.getShortcut(0).clickCount);
		assertEquals("platform request URL : http://test.example/it/notizie", LastMessageBox.instance.getString());
	}

	@Test
	public void aMidletShortcutIsLaunchedWhenInstalledElseItsUrlIsRequested() throws Exception {
		// Two DOWN presses reach shortcut 2, which is launched through a localapp URL naming its
		// vendor and name. Two more reach shortcut 4, and its .jad URL is requested instead.
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		expectRequest("localapp://jam/launch?MIDlet-Vendor=Lorvozo;MIDlet-Name=Scacchi");
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		expectRequest("http://test.example/users/tester/il2/apps/Mappe.jad");
		assertEquals(1, controller.state.getShortcut(4).clickCount);
	}

	@Test
	public void selectingTheTeaserOpensItsLinkAndMovesItsShortcutToTheFront() throws Exception {
		// Document 3 has a teaser. Selecting it clears the teaser and puts its shortcut first
		// among 7. Storage.load shows the same change, so it was saved as well as applied.
		Emulator.load(controller, 3);
		press(Canvas.FIRE);
		expectRequest("http://test.example/offers/1a");
		assertNull(controller.state.teaser);
		assertEquals(7, controller.state.getShortcutCount());
		assertEquals("Offer 1a", controller.state.getShortcut(0).title);
		assertNull(Storage.load().teaser);
		assertEquals("Offer 1a", Storage.load().getShortcut(0).title);
	}

	@Test
	public void theMenuKeyOpensTheTestMenuAndItsScreensLeadBack() throws Exception {
		Display display = Display.getDisplay(Launcher.instance);
		Displayable menu = (Displayable) Emulator.field(controller, "menuScreen");
		Displayable status = (Displayable) Emulator.field(controller, "statusList");
		Command back = (Command) Emulator.field(controller, "exitCommand");

		// KEY_STAR opens the menu screen.
		canvas.keyPressed(Canvas.KEY_STAR);
		Emulator.waitFor(() -> display.getCurrent() == menu);
		controller.commandAction(Controller.statusCommand, menu);
		Emulator.waitFor(() -> display.getCurrent() == status);
		controller.commandAction(back, status);
		Emulator.waitFor(() -> display.getCurrent() == menu);
		controller.commandAction(Controller.debugConsoleCommand, menu);
		Emulator.waitFor(() -> display.getCurrent() == LastMessageBox.instance);
		// A newly made BACK command works here, so the controller does not need a particular
		// Command instance. It leads to the detail canvas, not to the menu.
		controller.commandAction(new Command("Back", Command.BACK, 1), LastMessageBox.instance);
		Emulator.waitFor(() -> display.getCurrent() == canvas);
	}
}
