import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Owns the display and switches it between the menu canvas, the game canvas and message forms.
 * inMenu records which of the menu or the game startApp should show.
 */
public class MainMidlet extends MIDlet
{
	// VARIABLES
	private Display display = null;					// The MIDlet's application display
	private TaxiCanvas gameScreen = null;			// The game's 2d graphics driver
	boolean soundOn = false;
	boolean inMenu = false;
	MenuCanvas menuCanvas = null;
	TileMap tileMap = null;
	MenuScreen messageScreen = null;				// A form for showing messages sent to the player
	static GameSettings saveStore = null;
	
	public MainMidlet()
	{
		// A failure here is reported through showError before startApp has set the display, so
		// showError fetches the display itself. It leaves tileMap null for every later game.
		try
		{
			// Create a new record store
			saveStore = new GameSettings("TaxiSaveRMS");
			// Prepare the tile map
			tileMap = null;
			tileMap = new TileMap();
		}
		catch (Exception e)
		{
			// Let the user know that something bad has happened
			showError("main",e);
		}

		// Show the main menu
		inMenu=true;
	}

	// Called when the app is about to start
	protected final void startApp()
		throws MIDletStateChangeException
	{
		// The display is fetched on every start because startApp runs again after a pause.
		this.display = Display.getDisplay(this);
		
		
		// A restart while in the menu stops the old canvas's thread, so two menu loops never draw
		// at once, and then replays the intro.
		if(inMenu)
		{
			// Show the menu
			if(menuCanvas!=null){menuCanvas.stop();}
			menuCanvas=null;
			menuCanvas = new MenuCanvas(this,MenuCanvas.SHOWING_LOGO,soundOn,saveStore);
			menuCanvas.start();

			this.display.setCurrent(menuCanvas);
		}
		else
		{
			// Show the game
			this.display.setCurrent(gameScreen);
		}
	}

	protected final void pauseApp()
	{

	}
	
	// Called to cleanup before the app terminates.
	protected final void destroyApp(boolean unconditional)
		throws MIDletStateChangeException
	{
		// Only signals destruction. The save store is not closed here.
		notifyDestroyed();
	}

	// Shows the main menu
	protected final void returnToMenu(boolean curSoundOn)
	{
		// The sound choice made in the game carries into the new menu, which starts at MENU_TITLE
		// and skips the logo and title screens.
		soundOn = curSoundOn;
		// Show the menu
		menuCanvas = null;
		menuCanvas = new MenuCanvas(this,MenuCanvas.MENU_TITLE,soundOn,saveStore);
		menuCanvas.start();
		display.setCurrent(menuCanvas);
		inMenu=true;
	}
	
	// Ends the game
	protected final void quit()
	{
		inMenu=false;
		notifyDestroyed();
	}
	
	// Shows error messages
	protected final void showError(String location, Exception e)
	{
		// Let the user know that something bad has happened
		messageScreen = null;
		messageScreen = new MenuScreen(this);
		Display.getDisplay(this).setCurrent(messageScreen.createForm("Oops!","Taxi has encountered the following error in "+location+":\n\n"+e+"\n\n"+"Please report this error to KDM by sending an e-mail containing the message above to taxi.feedback@mail.example",soundOn));
	}

	// Loads a level, starts the game or shows a help screen
	public final void navigate(int which,boolean inputSoundOn,int curLevel)
	{
		try
		{
			// which is one of the MenuCanvas.MENU_* constants. Any other value changes nothing.
			// Each case sets inMenu so that startApp, after a pause, reopens the right screen.
			switch(which)
			{
				// Load/continue the game
				case MenuCanvas.MENU_GAME:
					// From the menu, curLevel holds the value saveStore.getLevel() returned, so
					// Continue resumes from the saved level.
					inMenu=false;
					// Show the gameplay screen
					gameScreen = null;
					display = Display.getDisplay(this);
					gameScreen = new TaxiCanvas(this,curLevel,saveStore,inputSoundOn,tileMap);
					gameScreen.startThread();
					display.setCurrent(gameScreen);
					break;

				// Start a new game
				case MenuCanvas.MENU_NEWGAME:
					inMenu=false;
					// Show the gameplay screen
					gameScreen = null;
					display = Display.getDisplay(this);
					// Clear the save store
					try
					{
						// Erasing the store before the game is built makes New Game start at level
						// 0 with no saved progress. A reset failure does not stop the new game
						// from starting.
						saveStore.resetSettings();
					}
					catch (Exception e)
					{
						// Let the user know that something bad has happened
						messageScreen = null;
						messageScreen = new MenuScreen(this);
						display.setCurrent(messageScreen.createForm("Oops!","Taxi has encountered the following error:\n\n"+e+"\n\n"+"Please report this error to KDM by sending an e-mail containing the message above to taxi.feedback@mail.example",inputSoundOn));
					}
					// Start the game from the first level
					gameScreen = new TaxiCanvas(this,0,saveStore,inputSoundOn,tileMap);
					gameScreen.startThread();
					display.setCurrent(gameScreen);
					break;

				// Show the help screen
				case MenuCanvas.MENU_HELP:
					// Help, Instructions and About all count as menu screens, so a resume after a
					// pause rebuilds the menu canvas.
					inMenu=true;
					// Show the form
					messageScreen = null;
					messageScreen = new MenuScreen(this);
					display.setCurrent(messageScreen.createForm("Help","The Controls...\n\n"+"Accelerate/Brake: Push the UP (2) Key. You only need to press it once. The car will accelerate on its own. If the car is reversing, pressing UP will cause the car to stop. Press UP again to accelerate when the car has stopped.\n\n"+"Reverse/Brake: Push the DOWN (8) Key.  You only need to press it once. The car will decelerate on its own and come to a stop. To reverse, press DOWN again when the car has stopped.\n\n"+"Turning: Press the LEFT (4) and RIGHT (6) Keys to turn the car. The car will only turn if it is moving.\n\n"+"Pause Menu: Press the asterisk (*) Key to pause the game and show the pause menu. In this menu, you can change the game delay (lower numbers give faster gameplay) and you can upgrade your taxi.\n\n"+
							"In the main menu, you can use the RIGHT SOFT KEY to toggle sound on and off.",inputSoundOn));
					break;

				// Show a guide screen
				case MenuCanvas.MENU_GUIDE:
					inMenu=true;
					// Show the form
					messageScreen = null;
					messageScreen = new MenuScreen(this);
					display.setCurrent(messageScreen.createForm("Instructions","How To Play...\n\n"+"The game has 3 types of Missions: Taxi, Road Rage and Time Trial.\n\n"+"Taxi: In these missions, you will have to pick up a certain number of passengers (Yellow blip in the map) and take them to their destinations (Red blip in the map) within the time limit. Stop close to a pedestrian to pick him up and stop close to his destination to drop him off. You can pick up 4 passengers at a time. Picking up passengers will increase the time left for the mission.\n\n"+"Road Rage: You will have to run over a certain number of people (Yellow blips) within the time limit. The car must pass directly over the pedestrians in order to squish them.\n\n"+"Time Trial: These missions involve racing through a number of checkpoints (Red blips) before the time expires. Drive close to a checkpoint to make the next checkpoint appear and to extend the time left.\n\n"+"The HUD...\n\n"+"The heads-up-display consists of the MAP in the upper left corner, the TIMER in the top centre, the GOAL COUNTER in the upper right corner, your MONEY in the lower left corner and the MOOD icon in the lower right corner.\n\n"+"MAP ICONS: The Yellow blips in the map show the location of the pedestrians. The Green blip shows your current position. Red blips show a passenger's destination point if you are in a TAXI mission or a checkpoint if you are in a TIME TRIAL mission.\n\n"+"MOOD ICON: The mood icon shows the passengers' current mood if you are in a TAXI mission or your mood otherwise. Hitting walls or running over people will cause the mood to change. As the mood changes, the time decrements faster. In TAXI missions, the number next to the mood icon shows how many people are in the taxi.\n\n"+"MONEY: You earn money throughout the missions which you can use to upgrade your taxi in the pause menu (* Key). The more expensive the upgrade, the higher the top speed and acceleration. You will gain a money bonus at the end of each level depending on the time left.\n\n"+"Your game will be saved after each level. Select Continue from the main menu to play from the level you've reached. If you select New Game, any saved progress will be erased.",inputSoundOn));
					break;

				// Show the about screen
				case MenuCanvas.MENU_ABOUT:
					inMenu=true;
					// Show the form
					messageScreen = null;
					messageScreen = new MenuScreen(this);
					display.setCurrent(messageScreen.createForm("About","The Credits...\n\n"+"Taxi v1.0\n"+"2007 Nova Arcade Studio\n\n"+
							"Programmer: KDM\n"+"Trinidad, W.I.\n\n"+"Please send any bug reports, comments or criticisms to taxi.feedback@mail.example",inputSoundOn));
					break;

				// End the game
				case MenuCanvas.MENU_EXIT:
					quit();
					break;

				// Return to the running game
				case MenuCanvas.MENU_RESUME:
					// Resume creates no new canvas or thread. It only works if gameScreen was
					// built by an earlier MENU_GAME or MENU_NEWGAME.
					inMenu=false;
					display.setCurrent(gameScreen);
					break;
			}
		}
		catch (Exception e)
		{
			// Let the user know that something bad has happened
			messageScreen = null;
			messageScreen = new MenuScreen(this);
			// Any failure while building a screen ends with the error form shown instead.
			display.setCurrent(messageScreen.createForm("Oops!","Taxi has encountered the following error:\n\n"+e+"\n\n"+"Please report this error to KDM by sending an e-mail containing the message above to taxi.feedback@mail.example",inputSoundOn));
		}
	}
}
