/*
 * Checks the menu side of MainMidlet through keys and commands sent to the emulator: the logo and
 * title screens, moving over the items, the music toggle, the Help, Instructions and About forms,
 * New Game and Continue, the RMS save and the error form. Each test starts from the menu with an
 * empty save and the sound off, and menuWithSave puts in a saved game where one is needed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

// The menu, its forms, the save and the error form
public class MenuTest extends Harness
{
	@Test
	public void startShowsLogoThenTitleThenMenu() throws Exception
	{
		// Calling startApp again brings back the logo screen, which FIRE skips to the title and
		// then to the menu.
		midlet.startApp();
		settle();
		final MenuCanvas menu = midlet.menuCanvas;
		assertSame(menu, current());
		assertEquals(MenuCanvas.SHOWING_LOGO, menu.screenState);
		press(FIRE);
		waitFor(() -> menu.screenState == MenuCanvas.SHOWING_TITLE);
		press(FIRE);
		waitFor(() -> menu.screenState == MenuCanvas.MENU_TITLE);
	}

	@Test
	public void upDownMoveOverTheShownItemsAndContinueNeedsASave() throws Exception
	{
		// With no save Continue is not shown, so UP from New Game stays there.
		press(UP);
		assertEquals(MenuCanvas.MENU_NEWGAME, MenuCanvas.selectedItem);
		// Four DOWNs reach Exit from New Game; the extra two show that the selection stops at the
		// last item.
		for (int i = 0; i < 6; i++)
		{
			press(DOWN);
		}
		assertEquals(MenuCanvas.MENU_EXIT, MenuCanvas.selectedItem);
		// A save at level 1 brings Continue back and selects it first; UP stays on it as the top
		// item, and DOWN goes to New Game.
		menuWithSave(1, 0, 0, 0);
		assertEquals(MenuCanvas.MENU_GAME, MenuCanvas.selectedItem);
		press(UP);
		assertEquals(MenuCanvas.MENU_GAME, MenuCanvas.selectedItem);
		press(DOWN);
		assertEquals(MenuCanvas.MENU_NEWGAME, MenuCanvas.selectedItem);

		// Once New Game is chosen, a key pressed before the frame that starts it moves nothing
		MenuCanvas menu = midlet.menuCanvas;
		// The loop is stopped and joined so nothing starts the game; startRequested then stands
		// for a New Game chosen but not yet started, and DOWN is ignored while it is set.
		Thread loop = menu.thread;
		menu.stop();
		loop.join();
		menu.startRequested = true;
		press(DOWN);
		assertEquals(MenuCanvas.MENU_NEWGAME, MenuCanvas.selectedItem);
	}

	@Test
	public void soundStartsStopsAndGoesIntoTheGameAndBack() throws Exception
	{
		final MenuCanvas menu = midlet.menuCanvas;
		// The sound command toggles the music: on, it makes a player that starts on its own, so
		// the test waits; off, it closes the player and drops it.
		phone().commandAction(menu.soundCommand, menu);
		final Player player = menu.music.player;
		waitFor(() -> player.getState() == Player.STARTED);
		phone().commandAction(menu.soundCommand, menu);
		assertNull(menu.music);
		assertEquals(Player.CLOSED, player.getState());

		// With the sound on again, FIRE starts New Game, selected when there is no save, and the
		// game takes the sound setting along; timing out passes it back and the menu's music plays
		// again.
		phone().commandAction(menu.soundCommand, menu);
		press(FIRE);
		TaxiCanvas game = game();
		assertTrue(game.soundOn);
		game.timeLeft = 1;
		game.update();
		assertTrue(midlet.menuCanvas.soundOn);
		assertEquals(Player.STARTED, midlet.menuCanvas.music.player.getState());
	}

	@Test
	public void helpInstructionsAndAboutOpenTheirFormsAndBackKeepsTheSound() throws Exception
	{
		// The sound is turned on first, to check that Back from each form keeps it.
		phone().commandAction(midlet.menuCanvas.soundCommand, midlet.menuCanvas);
		String[] titles = {"Help", "Instructions", "About"};
		for (int i = 0; i < titles.length; i++)
		{
			// From New Game, one DOWN selects Help, two Instructions and three About.
			for (int down = 0; down <= i; down++)
			{
				press(DOWN);
			}
			press(FIRE);
			waitFor(() -> current() instanceof Form);
			assertEquals(titles[i], ((Form) current()).getTitle());
			phone().commandAction(midlet.messageScreen.backCommand, current());
			settle();
			assertSame(midlet.menuCanvas, current());
			assertEquals(MenuCanvas.MENU_TITLE, midlet.menuCanvas.screenState);
			assertTrue(midlet.menuCanvas.soundOn);
		}
	}

	@Test
	public void newGameClearsTheSaveAndStartsTheFirstMission() throws Exception
	{
		// A save with progress, money, the Sport taxi and a delay of 30; Continue is selected, so
		// one DOWN moves to New Game.
		menuWithSave(2, 300, 1, 30);
		press(DOWN);
		press(FIRE);
		TaxiCanvas game = game();
		assertEquals(0, game.level);
		assertEquals(0, game.money);
		assertEquals(0, game.taxi);
		assertEquals(0, reopenedSave().getLevel());
	}

	@Test
	public void continueStartsTheSavedLevelWithTheSavedMoneyTaxiAndDelay() throws Exception
	{
		menuWithSave(1, 120, 1, 30);
		press(FIRE);
		TaxiCanvas game = game();
		assertEquals(1, game.level);
		assertEquals(120, game.money);
		assertEquals(1, game.taxi);
		// The Sport taxi's frames start at 1*3 = 3, and the saved delay of 30 replaces the map's
		// own.
		assertEquals(3, game.car.getFrame());
		assertEquals(30, game.delay);
	}

	@Test
	public void saveIsUpdatedLoadedAndResetThroughRms() throws Exception
	{
		// Writes through the shared store and reads through a second GameSettings on the same
		// record store, so the values must have gone to RMS.
		MainMidlet.saveStore.update(2, 340, 1, 15);
		GameSettings save = reopenedSave();
		assertEquals(2, save.getLevel());
		assertEquals(340, save.getMoney());
		assertEquals(1, save.getTaxi());
		assertEquals(15, save.getDelay());
		// Resetting through the second instance and loading the first shows that both read the one
		// record store.
		save.resetSettings();
		MainMidlet.saveStore.load();
		assertEquals(0, MainMidlet.saveStore.getLevel());
		assertEquals(0, MainMidlet.saveStore.getMoney());
	}

	@Test
	public void aNewStoreGetsItsDefaultRecordAndABrokenOneFailsToLoad() throws Exception
	{
		// A store name not used before: load creates its single record, with level 0.
		GameSettings fresh = new GameSettings("FreshRMS");
		fresh.load();
		assertEquals(0, fresh.getLevel());
		RecordStore store = RecordStore.openRecordStore("FreshRMS", false);
		assertEquals(1, store.getNumRecords());
		// Overwriting the record with four bytes makes load fail with a message starting "Error
		// loading Settings".
		store.setRecord(1, new byte[4], 0, 4);
		store.closeRecordStore();
		try
		{
			fresh.load();
			fail();
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage().startsWith("Error loading Settings"));
		}
	}

	@Test
	public void failuresShowTheOopsFormAndBackReturnsToTheMenu() throws Exception
	{
		midlet.menuCanvas.stop();
		// Level 3 is past the last mission, and the test expects the navigation to end on the Oops
		// form.
		midlet.navigate(MenuCanvas.MENU_GAME, false, 3);
		settle();
		assertEquals("Oops!", ((Form) current()).getTitle());
		midlet.showError("test", new Exception("boom"));
		settle();
		Form form = (Form) current();
		// The first item holds some leading text, then the place name, a blank line and the
		// exception's text, so the match comes after index 0.
		assertTrue(((StringItem) form.get(0)).getText().indexOf("test:\n\njava.lang.Exception: boom") > 0);
		// Back on the error form leads to the menu canvas.
		phone().commandAction(midlet.messageScreen.backCommand, form);
		settle();
		assertSame(midlet.menuCanvas, current());
	}
}
