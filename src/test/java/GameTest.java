/*
 * Drives TaxiCanvas one frame at a time. play starts a mission through the MIDlet, and game()
 * stops its thread, so each test calls update itself and sets fields directly. moveTo places the
 * taxi by shifting both layers, and taxiCell reads the cell back with the same sum carCell uses;
 * the maps here are 42 columns wide. The tests cover driving, turning and crashing, each mission's
 * pick-ups, squishes and checkpoints, the HUD blips and the timer. They also cover level end and
 * time out, with what each leaves in the save, and the pause menu's delay and upgrades.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Test;

// The game screen: driving, the three missions, the HUD, level end, time out and pause
public class GameTest extends Harness
{
	// Starts a mission as Continue does, with the saved money, taxi and delay
	static TaxiCanvas play(int level) throws Exception
	{
		// Stops the menu canvas before navigating, as the other direct navigate calls here do;
		// game() then waits for the TaxiCanvas to be shown and ends its thread, so only the test
		// calls update.
		midlet.menuCanvas.stop();
		midlet.navigate(MenuCanvas.MENU_GAME, false, level);
		return game();
	}

	/**
	 * Each call is one frame, so the frame-based steps (a turn every third frame, a pedal step
	 * every 4-taxi frames) fall on fixed counts.
	 */
	static void frames(TaxiCanvas game, int count) throws Exception
	{
		for (int i = 0; i < count; i++)
		{
			game.update();
		}
	}

	// Puts the taxi's centre on the centre of a cell
	static void moveTo(TaxiCanvas game, int cell)
	{
		int cols = game.tileMap.getColumns();
		// Solves carX = screenWidth/2 - layerX for layerX, so the taxi's centre lands on
		// (column*16+8, row*16+8); for cell 86 that is column 2, row 2, centre (40, 40). Both
		// layers move so that the overlay's buildings and pedestrians stay over the ground.
		int x = game.screenWidth / 2 - (cell % cols) * 16 - 8, y = game.screenHeight / 2 - (cell / cols) * 16 - 8;
		game.tileMap.getGroundLayer().setPosition(x, y);
		game.tileMap.getOverlayLayer().setPosition(x, y);
	}

	static int taxiCell(TaxiCanvas game)
	{
		TiledLayer ground = game.tileMap.getGroundLayer();
		// The same sum as TaxiCanvas.carCell, with 16-pixel cells.
		return (game.screenHeight / 2 - ground.getY()) / 16 * game.tileMap.getColumns() + (game.screenWidth / 2 - ground.getX()) / 16;
	}

	@Test
	public void upDrivesTheTaxiAndTheMapScrollsUnderIt() throws Exception
	{
		TaxiCanvas game = play(0);
		int top = game.tileMap.getGroundLayer().getY();
		press(UP);
		// With the standard taxi the pedal steps every fourth frame, so 12 frames give speeds 1, 2
		// and 3 at frames 4, 8 and 12, and 3 is the cap of 3+taxi.
		frames(game, 12);
		assertTrue(game.speed > 0);
		// The test expects the map to scroll down under the taxi as it heads off at frame index 0,
		// so the layer's y grows.
		assertTrue(game.tileMap.getGroundLayer().getY() > top);
		// The map lies right of the screen's left edge here, and its offset reads the same each time
		int x = game.tileMap.getGroundLayer().getX();
		assertTrue(x > 0);
		assertEquals(-x, game.tileMap.getOffsetX());
		assertEquals(-x, game.tileMap.getOffsetX());
	}

	@Test
	public void downBrakesToAStopThenReversesAndUpStopsTheReversing() throws Exception
	{
		TaxiCanvas game = play(0);
		press(UP);
		frames(game, 12);
		press(DOWN);
		// Braking takes one from the speed every fourth frame, so from 3 it reaches 0 within 12
		// frames and the pedal is cleared; 20 frames leave room.
		frames(game, 20);
		assertEquals(0, game.speed);
		int top = game.tileMap.getGroundLayer().getY();
		// At speed 0, DOWN selects reverse, which steps down to -2 and no further; the map now
		// moves the other way, so y falls.
		press(DOWN);
		frames(game, 12);
		assertTrue(game.speed < 0);
		assertTrue(game.tileMap.getGroundLayer().getY() < top);
		// UP on a reversing taxi sets the speed to 0 at once, inside keyPressed, with no frame
		// needed.
		press(UP);
		assertEquals(0, game.speed);
	}

	@Test
	public void theTaxiTurnsOnlyWhileMoving() throws Exception
	{
		TaxiCanvas game = play(0);
		phone().keyPressed(LEFT);
		// LEFT is held but the speed is 0, so no turn is taken and the frame index stays 0.
		frames(game, 6);
		assertEquals(0, game.car.getFrameIndex());
		press(UP);
		// Frames go on from 6: the first pedal step at frame 8 comes after that frame's turn
		// check, so turns fall on frames 9, 12, 15 and 18, four left steps that the test expects
		// to leave the index above 8.
		frames(game, 12);
		phone().keyReleased(LEFT);
		assertTrue(game.car.getFrameIndex() > 8);
	}

	@Test
	public void aBuildingStopsTheTaxiOutsideItAndWorsensTheMood() throws Exception
	{
		TaxiCanvas game = play(0);
		// Cell 86 is column 2, row 2; driving up, the test expects the taxi to stop in cell 44,
		// one row higher, because the move into the row above hits a building and is undone.
		moveTo(game, 2 * 42 + 2);
		press(UP);
		frames(game, 40);
		assertEquals(0, game.speed);
		assertEquals(1, game.mood);
		assertEquals(42 + 2, taxiCell(game));
	}

	@Test
	public void eachMissionLoadsItsMapWithTheTaxiOnAStreet() throws Exception
	{
		// Pedestrian and stop counts per mission; the Time Trial's 7 stops match its goal of 7
		// checkpoints.
		int[] pedestrians = {6, 8, 0}, stops = {8, 0, 7};
		for (int level = 0; level < 3; level++)
		{
			TaxiCanvas game = play(level);
			assertEquals(level, game.level);
			assertEquals(1, game.tileMap.getGroundCell(game.tileMap.startX, game.tileMap.startY));
			assertEquals(game.tileMap.startY * 42 + game.tileMap.startX, taxiCell(game));
			assertEquals(pedestrians[level], game.pedestrians.length);
			assertEquals(stops[level], game.stops.length);
			// The save from backToMenu has delay 0, so each mission keeps the delay of its map.
			assertEquals(game.tileMap.getDelay(), game.delay);
		}
	}

	@Test
	public void taxiPicksUpAPedestrianStoppedNearHimAndDropsHimAtHisDestination() throws Exception
	{
		TaxiCanvas game = play(0);
		// The cell right of the pedestrian is 16 pixels from him, within NEAR (24) but not on his
		// cell, so the stopped taxi picks him up instead of running him over.
		moveTo(game, game.pedestrians[0] + 1);
		int time = game.timeLeft;
		game.update();
		assertEquals(TaxiCanvas.IN_TAXI, game.pedState[0]);
		assertEquals(1, game.passengers);
		// ADDED_TIME gives 400 frames and the frame costs 1, a net gain of 399.
		assertTrue(game.timeLeft > time);
		// The destination is a random stop, so the test reads it back instead of fixing one.
		moveTo(game, game.pedDest[0]);
		game.update();
		assertEquals(TaxiCanvas.GONE, game.pedState[0]);
		assertEquals(0, game.passengers);
		assertEquals(1, game.goalCount);
		// Money started at 0 in the save, so one delivery leaves exactly the Taxi reward of 50.
		assertEquals(TaxiCanvas.REWARDS[0], game.money);
	}

	@Test
	public void aFullTaxiLeavesThePedestrianWaiting() throws Exception
	{
		TaxiCanvas game = play(0);
		// With all four seats taken the pick-up branch is skipped, and with speed 0 on another
		// cell nothing else applies.
		game.passengers = TaxiCanvas.SEATS;
		moveTo(game, game.pedestrians[0] + 1);
		game.update();
		assertEquals(TaxiCanvas.WAITING, game.pedState[0]);
	}

	@Test
	public void roadRageSquishesAPedestrianDrivenOver() throws Exception
	{
		TaxiCanvas game = play(1);
		int pedestrian = game.pedestrians[0];
		moveTo(game, pedestrian - 1);
		// Starting on the cell left of the pedestrian, the sprite is turned four steps, which the
		// test relies on to head it toward him.
		game.car.advance(4);
		press(UP);
		// The loop stops at the first squish so later frames do not drive on; 30 frames bound it.
		for (int i = 0; i < 30 && game.goalCount == 0; i++)
		{
			game.update();
		}
		assertEquals(1, game.goalCount);
		assertEquals(1, game.mood);
		assertEquals(TaxiCanvas.REWARDS[1], game.money);
		// removePedestrian clears the overlay cell to 0, so the pedestrian tile no longer shows.
		assertEquals(0, game.tileMap.getOverlayLayer().getCell(pedestrian % 42, pedestrian / 42));
	}

	@Test
	public void timeTrialCheckpointsCountOnlyInTheirOrderAndAddTime() throws Exception
	{
		TaxiCanvas game = play(2);
		// Only stops[goalCount] counts, so standing on the second checkpoint first does nothing.
		moveTo(game, game.stops[1]);
		game.update();
		assertEquals(0, game.goalCount);
		moveTo(game, game.stops[0]);
		int time = game.timeLeft;
		game.update();
		assertEquals(1, game.goalCount);
		assertTrue(game.timeLeft > time);
	}

	@Test
	public void hudMapShowsPedestriansDestinationAndTaxi() throws Exception
	{
		TaxiCanvas game = play(0);
		// After the pick-up, pedestrian 0 is gone and not marked, pedestrian 1 still waits, and
		// pedestrian 0's stop gets a red blip.
		moveTo(game, game.pedestrians[0] + 1);
		game.update();
		Image screen = Image.createImage(game.screenWidth, game.screenHeight);
		// The HUD map is drawn at the origin, one pixel per cell, so cell c's blip covers pixel (c
		// % 42, c / 42); blips are 2x2 and the taxi's is drawn last.
		game.draw(screen.getGraphics());
		assertEquals(0xffff00, pixel(screen, game.pedestrians[1]));
		assertEquals(0xff0000, pixel(screen, game.pedDest[0]));
		assertEquals(0x00ff00, pixel(screen, taxiCell(game)));
	}

	static int pixel(Image image, int cell)
	{
		int[] rgb = new int[1];
		// getRGB gives ARGB, and the mask drops the alpha byte so plain colours compare.
		image.getRGB(rgb, 0, 1, cell % 42, cell / 42, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void aWorseMoodRunsTheTimerFaster() throws Exception
	{
		TaxiCanvas game = play(1);
		int time = game.timeLeft;
		game.update();
		// Road Rage adds no time, so a frame at mood 0 costs exactly 1.
		assertEquals(time - 1, game.timeLeft);
		game.mood = TaxiCanvas.WORST_MOOD;
		game.update();
		// At the worst mood, 3, each frame costs 1+3 = 4.
		assertEquals(time - 1 - (1 + TaxiCanvas.WORST_MOOD), game.timeLeft);
	}

	@Test
	public void reachingTheGoalSavesWithTheBonusAndStartsTheNextMission() throws Exception
	{
		TaxiCanvas game = play(0);
		game.goalCount = TaxiCanvas.GOALS[0];
		game.money = 100;
		// The timer drops by 1 before the goal check, leaving 400 frames: 400/40 = 10 seconds, and
		// 2 a second adds 20 to the 100, making 120.
		game.timeLeft = 10 * TaxiCanvas.FRAMES_PER_SECOND + 1;
		game.update();
		// endLevel saved level 1 and $120, and the next canvas reads its money from that save.
		TaxiCanvas next = game();
		assertNotSame(game, next);
		assertEquals(1, next.level);
		assertEquals(120, next.money);
		assertEquals(1, reopenedSave().getLevel());
		assertEquals(120, reopenedSave().getMoney());
	}

	@Test
	public void theLastMissionCompletesTheGameAndClearsTheSave() throws Exception
	{
		MainMidlet.saveStore.update(2, 50, 0, 0);
		TaxiCanvas game = play(2);
		// One checkpoint short of 7; stopping on stops[6] makes the seventh and ends the game.
		game.goalCount = TaxiCanvas.GOALS[2] - 1;
		moveTo(game, game.stops[game.goalCount]);
		game.update();
		// The Well Done form is set through the display's queue, so settle before reading it.
		settle();
		assertEquals("Well Done!", ((Form) current()).getTitle());
		assertEquals(0, reopenedSave().getLevel());
	}

	@Test
	public void timeOutReturnsToTheMenuWithTheSaveAsItWas() throws Exception
	{
		MainMidlet.saveStore.update(1, 70, 0, 0);
		TaxiCanvas game = play(1);
		// Money earned in a mission is only written by endLevel, so this 500 is lost on time out.
		game.money = 500;
		game.timeLeft = 1;
		game.update();
		settle();
		assertSame(midlet.menuCanvas, current());
		assertEquals(1, reopenedSave().getLevel());
		assertEquals(70, reopenedSave().getMoney());
	}

	@Test
	public void pauseStopsTheGameAndResumeGoesOnWithTheChosenDelay() throws Exception
	{
		// Unlike play, this keeps the game's own loop running, since pausing acts on that loop.
		midlet.menuCanvas.stop();
		midlet.navigate(MenuCanvas.MENU_GAME, false, 0);
		settle();
		final TaxiCanvas game = (TaxiCanvas) current();
		press(STAR);
		assertSame(game.pauseForm, current());
		// The wait lets a frame the loop had begun before the pause finish, so the timer read next
		// no longer moves.
		Thread.sleep(100);
		int time = game.timeLeft;
		Thread.sleep(200);
		assertEquals(time, game.timeLeft);
		// Index 5 of DELAYS is "40"; Resume parses it and adopts it when it differs from the
		// current delay.
		game.delayChoice.setSelectedIndex(5, true);
		phone().commandAction(game.resumeCommand, game.pauseForm);
		settle();
		assertSame(game, current());
		assertEquals(40, game.delay);
		waitFor(() -> game.timeLeft < time);
		// Stops the loop so that it does not run on into the next test.
		game.running = false;
	}

	@Test
	public void anUpgradeTooDearIsRefusedAndABoughtOneChangesTheTaxi() throws Exception
	{
		TaxiCanvas game = play(0);
		// $250 buys the Sport taxi ($200) but not the Turbo ($500).
		game.money = 250;
		press(STAR);
		game.taxiChoice.setSelectedIndex(2, true);
		phone().commandAction(game.buyCommand, game.pauseForm);
		settle();
		assertTrue(current() instanceof Alert);
		assertEquals(250, game.money);
		assertEquals(0, game.taxi);
		game.taxiChoice.setSelectedIndex(1, true);
		phone().commandAction(game.buyCommand, game.pauseForm);
		assertEquals(50, game.money);
		// The Sport look starts at frame 1*3 = 3.
		assertEquals(3, game.car.getFrame());
		phone().commandAction(game.resumeCommand, game.pauseForm);
		settle();
		press(UP);
		frames(game, 40);
		// With taxi 1 the pedal steps every 3 frames and the cap is 3+1 = 4, which 40 frames
		// reach.
		assertEquals(4, game.speed);
		press(STAR);
		phone().commandAction(game.menuCommand, game.pauseForm);
		settle();
		assertSame(midlet.menuCanvas, current());
		// The purchase is kept only in the canvas until endLevel saves it, so leaving through Main
		// Menu keeps the saved taxi at 0.
		assertEquals(0, reopenedSave().getTaxi());
	}
}
