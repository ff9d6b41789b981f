import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMidlet in MicroEmulator's headless mode, once for each test class (surefire gives
 * each class its own JVM), and drives it as the phone does: keys and commands go in through the
 * emulator's display.
 */
public abstract class Harness
{
	/**
	 * Negative codes are the emulated device's game keys, and 42 is '*', MIDP's KEY_STAR.
	 */
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, STAR = 42;
	static MainMidlet midlet;

	@BeforeClass
	public static void startMidlet() throws Exception
	{
		Headless.main(new String[] {"--usesystemclassloader", "MainMidlet"});
		midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
		// startApp runs on the emulator's own thread: wait for the logo screen it shows
		waitFor(() -> midlet.menuCanvas != null && current() == midlet.menuCanvas);
	}

	// Every test starts at the main menu, with no save and the sound off
	@Before
	public void backToMenu() throws Exception
	{
		// Clears the save, then writes an all-zero one before showing the menu.
		MainMidlet.saveStore.resetSettings();
		menuWithSave(0, 0, 0, 0);
	}

	static void menuWithSave(int level, int money, int taxi, int delay) throws Exception
	{
		MainMidlet.saveStore.update(level, money, taxi, delay);
		midlet.menuCanvas.stop();
		// The old menu loop is stopped before returnToMenu shows the menu again.
		midlet.returnToMenu(false);
		settle();
	}

	static DisplayAccess phone()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current()
	{
		return Display.getDisplay(midlet).getCurrent();
	}

	// Keys, commands and screen changes reach the MIDlet through the display's event queue
	static void press(int key) throws Exception
	{
		phone().keyPressed(key);
		phone().keyReleased(key);
		settle();
	}

	// Waits until the display's event queue has handled all that is in it
	static void settle() throws Exception
	{
		final boolean[] done = {false};
		// callSerially runs after the events queued before it, so done means they have been
		// handled.
		Display.getDisplay(midlet).callSerially(() -> done[0] = true);
		waitFor(() -> done[0]);
	}

	// Waits, up to five seconds, for what the MIDlet's own threads do
	static void waitFor(Callable<Boolean> done) throws Exception
	{
		// 250 tries of 20 ms give the five seconds.
		for (int i = 0; i < 250 && !done.call(); i++)
		{
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	// The game screen shown, with its loop stopped so that a test plays the frames itself
	static TaxiCanvas game() throws Exception
	{
		settle();
		waitFor(() -> current() instanceof TaxiCanvas);
		TaxiCanvas game = (TaxiCanvas) current();
		// The loop is stopped and joined so that it cannot play frames alongside the test.
		game.running = false;
		game.thread.join();
		return game;
	}

	static GameSettings reopenedSave() throws Exception
	{
		// A new instance reads what was written to RMS rather than what is held in memory.
		GameSettings save = new GameSettings("TaxiSaveRMS");
		save.load();
		return save;
	}
}
