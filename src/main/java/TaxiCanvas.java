import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

//----------------------
// TAXICANVAS CLASS
//----------------------
// Manages the game screen: drives the taxi over the tile map, applies the rules of the mission,
// draws the HUD and shows the pause menu
public final class TaxiCanvas extends GameCanvas implements Runnable, CommandListener
{
	// VARIABLES
	// Main thread
	Thread thread;
	boolean running = false;
	boolean paused = false;
	MainMidlet midlet = null;
	GameSettings saveStore = null;
	TileMap tileMap = null;
	boolean soundOn = false;
	int screenWidth,screenHeight;

	// Missions, in the order of TileMap.loadLevel
	static final int
		LEVEL_TAXI = 0,
		LEVEL_ROADRAGE = 1,
		LEVEL_TIMETRIAL = 2;
	// Tile codes of the level data
	static final int
		TILE_BUILDING = 3,
		TILE_PEDESTRIAN = 4,
		TILE_STOP = 5;
	/**
	 * Per mission: the goal (deliveries, squishes, checkpoints; the Time Trial map has 7 stops),
	 * the time at the start and the time a pick-up or a checkpoint adds, in frames, and the money
	 * earned for each goal.
	 */
	static final int[] GOALS = {3, 5, 7};
	/**
	 * Times are frames: 2400 is 60 shown seconds at 40 frames a second, and 400 adds 10. Road Rage
	 * never adds time.
	 */
	static final int[] START_TIME = {2400, 1600, 1200};
	static final int[] ADDED_TIME = {400, 0, 400};
	static final int[] REWARDS = {50, 20, 30};
	// The timer shows seconds of 40 frames
	static final int FRAMES_PER_SECOND = 40;
	// Pedestrian states
	static final int
		WAITING = 0,
		IN_TAXI = 1,
		GONE = 2;
	/**
	 * The most passengers the taxi carries at once. A pedestrian is left waiting while it is full.
	 */
	static final int SEATS = 4;
	// How far, in pixels, the taxi's centre may be from a cell's centre to be close to it
	static final int NEAR = 24;
	/**
	 * Mood runs from 0 to 3. It picks a 16-pixel strip of mood.png, so that image needs four
	 * strips.
	 */
	static final int WORST_MOOD = 3;
	// Pedal states set by UP and DOWN
	static final int
		PEDAL_NONE = 0,
		PEDAL_ACCEL = 1,
		PEDAL_BRAKE = 2,
		PEDAL_REVERSE = 3;
	// Taxi looks sold in the pause menu: a dearer one has a higher top speed and acceleration
	static final int[] TAXI_PRICES = {0, 200, 500};
	static final String[] TAXI_LOOKS = {"Standard ($0)", "Sport ($200)", "Turbo ($500)"};
	/**
	 * Sleep times in milliseconds. The pause menu only preselects an entry equal to the current
	 * delay.
	 */
	static final String[] DELAYS = {"10", "15", "20", "25", "30", "40"};

	// Game state
	int level;
	int money,taxi,chosenDelay,delay;
	int timeLeft,goalCount,mood,frame;
	CarSprite car = null;
	/**
	 * Stays from -2 up to 3+taxi.
	 */
	int speed;						// Pixels a frame, negative while reversing
	int pedal = PEDAL_NONE;
	// Pedestrians and stops, as cell numbers (row*columns+column)
	int[] pedestrians = null;
	int[] pedState = null;
	int[] pedDest = null;
	int passengers;
	int[] stops = null;
	Random random = new Random();

	// HUD images
	Image mapImage = null;
	Image timerIcon = null;
	Image moneyIcon = null;
	Image moodImage = null;

	// The pause menu
	Form pauseForm = null;
	StringItem moneyItem = null;
	ChoiceGroup delayChoice = null;
	ChoiceGroup taxiChoice = null;
	Command resumeCommand = new Command("Resume",Command.OK,1);
	Command buyCommand = new Command("Buy",Command.SCREEN,2);
	Command menuCommand = new Command("Main Menu",Command.BACK,1);


	// Class constructor
	public TaxiCanvas(MainMidlet parent,int level,GameSettings saveStore,boolean sound,TileMap tileMap)
		throws Exception
	{
		super(false);
		midlet = parent;
		this.level = level;
		this.saveStore = saveStore;
		this.soundOn = sound;
		this.tileMap = tileMap;

		// Set the display to full screen
		this.setFullScreenMode(true);
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();

		// The saved progress: money, taxi look and game delay (0 keeps the mission's own)
		money = saveStore.getMoney();
		taxi = saveStore.getTaxi();
		chosenDelay = saveStore.getDelay();

		// Load the level, centred on the start
		tileMap.setViewSize(screenWidth,screenHeight);
		tileMap.loadLevel(level);
		// A saved delay of 0 means the player never chose one, so each map's own delay is used.
		delay = (chosenDelay != 0) ? chosenDelay : tileMap.getDelay();
		timeLeft = START_TIME[level];

		// The taxi stays at the centre of the view
		car = new CarSprite(Image.createImage("/res/car.png"),16,16);
		// Each look takes three sprite frames, so look 1 starts at frame 3.
		car.setFrameBase(taxi*3);
		// The map scrolls under the car, so its screen position never changes.
		car.setRefPixelPosition(screenWidth/2,screenHeight/2);

		// Find the pedestrians and stops of the level data
		pedestrians = findCells(true,TILE_PEDESTRIAN);
		pedState = new int[pedestrians.length];
		pedDest = new int[pedestrians.length];
		stops = findCells(false,TILE_STOP);

		// Draw the plan of the HUD map, one pixel a cell
		mapImage = Image.createImage(tileMap.getColumns(),tileMap.getRows());
		Graphics g = mapImage.getGraphics();
		for (int y = 0; y < tileMap.getRows(); y++)
		{
			for (int x = 0; x < tileMap.getColumns(); x++)
			{
				// Only buildings are dark on the HUD map. Pedestrians and stops are added as blips
				// each frame.
				g.setColor(tileMap.getOverlayCell(x,y) == TILE_BUILDING ? 0x404040 : 0x909090);
				g.fillRect(x,y,1,1);
			}
		}
		timerIcon = UiResources.loadImage("/res/timer.png");
		moneyIcon = UiResources.loadImage("/res/money.png");
		moodImage = UiResources.loadImage("/res/mood.png");

		// Prepare the pause menu
		pauseForm = new Form("Paused");
		moneyItem = new StringItem("Money: ","");
		delayChoice = new ChoiceGroup("Game delay (lower is faster)",Choice.POPUP,DELAYS,null);
		taxiChoice = new ChoiceGroup("Taxi upgrade",Choice.EXCLUSIVE,TAXI_LOOKS,null);
		pauseForm.append(moneyItem);
		pauseForm.append(delayChoice);
		pauseForm.append(taxiChoice);
		pauseForm.addCommand(resumeCommand);
		pauseForm.addCommand(buyCommand);
		pauseForm.addCommand(menuCommand);
		pauseForm.setCommandListener(this);
	}

	// Lists the cells of a layer that hold a tile code
	private int[] findCells(boolean overlay,int code)
	{
		int count = 0;
		// Sized for the case where every cell matches, then trimmed to the count found.
		int[] cells = new int[tileMap.getRows()*tileMap.getColumns()];
		for (int i = 0; i < cells.length; i++)
		{
			int x = i%tileMap.getColumns(), y = i/tileMap.getColumns();
			if ((overlay ? tileMap.getOverlayCell(x,y) : tileMap.getGroundCell(x,y)) == code)
			{
				// With 42 columns, column 2 of row 1 is cell 44.
				cells[count++] = i;
			}
		}
		int[] found = new int[count];
		System.arraycopy(cells,0,found,0,count);
		return found;
	}


	/////////////////////////////////////////////
	/// Start the game thread.
	///
	public final void startThread()
	{
		this.thread = new Thread(this);
		this.running = true;
		this.thread.start();
	}


	/////////////////////////////////////////////
	/// Implement the Runnable interface.
	///
	public final void run()
	{
		Graphics g = this.getGraphics();
		while (this.running)
		{
			try
			{
				// The pause menu stops the moving and the timer. A mission that has ended is not
				// drawn again.
				if (!paused)
				{
					this.update();
					// update may have ended the mission and changed the screen. In Time Trial draw
					// would also read stops[goalCount] one past the last checkpoint.
					if (running)
					{
						this.draw(g);
						this.flushGraphics();
					}
				}

				// Pause for the game delay
				try
				{
					// This also runs while paused, so the paused loop waits instead of spinning.
					Thread.sleep(delay);
				}
				catch (Exception e)
				{
				}
			}
			catch (Exception e)
			{
				// Any failure in a frame ends the loop and shows the error form.
				running = false;
				midlet.showError("game",e);
			}
		}
	}


	///////////////////////////////////
	// Play one frame: drive, apply the mission's rules and run the timer
	//
	final void update() throws Exception
	{
		int keys = this.getKeyStates();
		frame++;

		// Turn a step every third frame while LEFT or RIGHT is held, only while moving
		if (speed != 0 && frame%3 == 0)
		{
			if ((keys&GameCanvas.LEFT_PRESSED) != 0){car.advance(-1);}
			else if ((keys&GameCanvas.RIGHT_PRESSED) != 0){car.advance(1);}
		}

		// The pedal works on its own, a step every few frames: fewer for a better taxi
		if (frame%(4-taxi) == 0)
		{
			if (pedal == PEDAL_ACCEL && speed < 3+taxi){speed++;}
			else if (pedal == PEDAL_REVERSE && speed > -2){speed--;}
			else if (pedal == PEDAL_BRAKE && --speed <= 0)
			{
				speed = 0;
				pedal = PEDAL_NONE;
			}
		}

		// Move the map under the taxi. A building stops it where it was.
		if (speed != 0)
		{
			// Only the cell under the car's centre is checked after the move. A building there
			// undoes the same step, so the taxi never ends a frame inside one.
			tileMap.scrollByAngle(speed,car.getFrameIndex());
			if (tileMap.getOverlayCell(carX()/16,carY()/16) == TILE_BUILDING)
			{
				tileMap.scrollByAngle(-speed,car.getFrameIndex());
				speed = 0;
				pedal = PEDAL_NONE;
				worsenMood();
			}
		}

		// The pedestrians: run over, picked up or dropped off
		int cell = carCell();
		for (int i = 0; i < pedestrians.length; i++)
		{
			// Running over needs a moving taxi on the exact cell, in any mission. It only counts
			// as a goal in Road Rage.
			if (pedState[i] == WAITING && speed != 0 && pedestrians[i] == cell)
			{
				// Squish
				removePedestrian(i);
				worsenMood();
				if (level == LEVEL_ROADRAGE){reachGoal();}
			}
			else if (pedState[i] == WAITING && level == LEVEL_TAXI && speed == 0 && passengers < SEATS && isNear(pedestrians[i]))
			{
				// Pick up, for a stop somewhere on the map
				removePedestrian(i);
				pedState[i] = IN_TAXI;
				// The Taxi map needs at least one stop, since nextInt(0) throws.
				pedDest[i] = stops[random.nextInt(stops.length)];
				passengers++;
				timeLeft += ADDED_TIME[level];
			}
			else if (pedState[i] == IN_TAXI && speed == 0 && isNear(pedDest[i]))
			{
				// Drop off
				pedState[i] = GONE;
				passengers--;
				reachGoal();
			}
		}

		// The checkpoints, one after another
		if (level == LEVEL_TIMETRIAL && isNear(stops[goalCount]))
		{
			timeLeft += ADDED_TIME[level];
			reachGoal();
		}

		// The worse the mood, the faster the time runs out
		timeLeft -= 1+mood;
		// The goal is tested before the time, so reaching it on the last frame still wins.
		if (goalCount >= GOALS[level])
		{
			endLevel();
		}
		else if (timeLeft <= 0)
		{
			// Time out: the mission is lost and the save stays as it was
			running = false;
			// Nothing is saved, so money and upgrades won in this mission are lost.
			midlet.returnToMenu(soundOn);
		}
	}

	// The taxi's centre in map pixels
	private int carX()
	{
		return screenWidth/2-tileMap.getGroundLayer().getX();
	}
	private int carY()
	{
		return screenHeight/2-tileMap.getGroundLayer().getY();
	}
	private int carCell()
	{
		return (carY()/16)*tileMap.getColumns()+carX()/16;
	}

	// Whether the taxi's centre is close to the centre of a cell
	private boolean isNear(int cell)
	{
		// Within 24 pixels on both axes reaches the centres of the neighbouring cells, 16 away,
		// but not those two cells off, 32 away.
		return Math.abs(carX()-(cell%tileMap.getColumns())*16-8) <= NEAR
			&& Math.abs(carY()-(cell/tileMap.getColumns())*16-8) <= NEAR;
	}

	// Takes a pedestrian off the street
	private void removePedestrian(int i)
	{
		pedState[i] = GONE;
		// Code 0 takes the pedestrian off the overlay, so it is no longer drawn.
		tileMap.getOverlayLayer().setCell(pedestrians[i]%tileMap.getColumns(),pedestrians[i]/tileMap.getColumns(),0);
	}

	private void worsenMood()
	{
		if (mood < WORST_MOOD){mood++;}
	}

	private void reachGoal()
	{
		goalCount++;
		money += REWARDS[level];
	}

	// The goal is reached: save the progress and go on to the next mission
	private void endLevel() throws Exception
	{
		running = false;
		// A bonus for the time left
		money += 2*(timeLeft/FRAMES_PER_SECOND);
		if (level < LEVEL_TIMETRIAL)
		{
			// chosenDelay stays 0 unless the player picked a delay, so the next map keeps its own.
			saveStore.update(level+1,money,taxi,chosenDelay);
			midlet.navigate(MenuCanvas.MENU_GAME,soundOn,level+1);
		}
		else
		{
			// The last mission: the game is complete and Continue goes
			saveStore.resetSettings();
			midlet.inMenu = true;
			Display.getDisplay(midlet).setCurrent(new MenuScreen(midlet).createForm("Well Done!","You have completed all the missions of Taxi with $"+money+".",soundOn));
		}
	}


	///////////////////////////////////
	// Paint the map, the taxi and the HUD.
	//
	final void draw(Graphics g)
	{
		g.setColor(0);
		// The map may not cover the whole screen, and this clears what it leaves.
		g.fillRect(0,0,screenWidth,screenHeight);
		tileMap.getGroundLayer().paint(g);
		tileMap.getOverlayLayer().paint(g);
		car.paint(g);

		// The map with its blips: pedestrians, destinations or the checkpoint, and the taxi
		g.drawImage(mapImage,0,0,Graphics.TOP|Graphics.LEFT);
		for (int i = 0; i < pedestrians.length; i++)
		{
			if (pedState[i] == WAITING){mark(g,0xffff00,pedestrians[i]);}
			if (pedState[i] == IN_TAXI){mark(g,0xff0000,pedDest[i]);}
		}
		// This is only reached while running, so goalCount is below the number of stops.
		if (level == LEVEL_TIMETRIAL){mark(g,0xff0000,stops[goalCount]);}
		mark(g,0x00ff00,carCell());

		// The timer, the goal counter and the money
		g.setFont(UiResources.defaultFont);
		g.setColor(0xffffff);
		g.drawImage(timerIcon,screenWidth/2,0,Graphics.TOP|Graphics.RIGHT);
		// Whole seconds, rounded down: 2399 frames shows 59.
		g.drawString(String.valueOf(timeLeft/FRAMES_PER_SECOND),screenWidth/2+2,0,Graphics.TOP|Graphics.LEFT);
		g.drawString(goalCount+"/"+GOALS[level],screenWidth,0,Graphics.TOP|Graphics.RIGHT);
		g.drawImage(moneyIcon,0,screenHeight,Graphics.BOTTOM|Graphics.LEFT);
		g.drawString("$"+money,18,screenHeight,Graphics.BOTTOM|Graphics.LEFT);

		// The mood icon, with the people in the taxi in Taxi missions
		g.drawRegion(moodImage,mood*16,0,16,16,Sprite.TRANS_NONE,screenWidth,screenHeight,Graphics.BOTTOM|Graphics.RIGHT);
		if (level == LEVEL_TAXI)
		{
			// Drawn just left of the 16-pixel mood icon.
			g.drawString(String.valueOf(passengers),screenWidth-18,screenHeight,Graphics.BOTTOM|Graphics.RIGHT);
		}
	}

	// Marks a cell with a blip on the map
	private void mark(Graphics g,int color,int cell)
	{
		g.setColor(color);
		g.fillRect(cell%tileMap.getColumns(),cell/tileMap.getColumns(),2,2);
	}


	// Event source for key hits.
	protected final void keyPressed(int keyCode)
	{
		// Checked before getGameAction. The loop keeps sleeping while paused but no longer
		// updates.
		if (keyCode == KEY_STAR)
		{
			// Show the pause menu
			paused = true;
			moneyItem.setText("$"+money);
			for (int i = 0; i < DELAYS.length; i++)
			{
				// If the current delay is not in the list, the old selection stays.
				if (Integer.parseInt(DELAYS[i]) == delay){delayChoice.setSelectedIndex(i,true);}
			}
			// The taxi number is also the index into TAXI_LOOKS and TAXI_PRICES.
			taxiChoice.setSelectedIndex(taxi,true);
			Display.getDisplay(midlet).setCurrent(pauseForm);
			return;
		}
		switch (this.getGameAction(keyCode))
		{
		case UP:
			// Stop a reversing car, else accelerate
			if (speed < 0)
			{
				speed = 0;
				pedal = PEDAL_NONE;
			}
			else
			{
				pedal = PEDAL_ACCEL;
			}
			break;
		case DOWN:
			// Brake a moving car, reverse a stopped one
			if (speed > 0){pedal = PEDAL_BRAKE;}
			else if (speed == 0){pedal = PEDAL_REVERSE;}
			break;
		default:
			break;
		}
	}


	// The commands of the pause menu
	public final void commandAction(Command command,Displayable displayable)
	{
		if (command == buyCommand)
		{
			int look = taxiChoice.getSelectedIndex();
			if (TAXI_PRICES[look] > money)
			{
				Display.getDisplay(midlet).setCurrent(new Alert("Taxi","Not enough money!",null,AlertType.ERROR),pauseForm);
			}
			else
			{
				money -= TAXI_PRICES[look];
				taxi = look;
				// The new look shows at once, but it and the money only reach the save when the
				// mission is completed.
				car.setFrameBase(taxi*3);
				moneyItem.setText("$"+money);
			}
		}
		else if (command == resumeCommand)
		{
			// A delay other than the current one is the player's choice from now on
			int chosen = Integer.parseInt(delayChoice.getString(delayChoice.getSelectedIndex()));
			// Only a changed delay becomes the player's. Resuming with the same one keeps the map
			// delays for later missions.
			if (chosen != delay){chosenDelay = delay = chosen;}
			paused = false;
			midlet.navigate(MenuCanvas.MENU_RESUME,soundOn,level);
		}
		else if (command == menuCommand)
		{
			// Stops the loop before leaving. Nothing is saved.
			running = false;
			midlet.returnToMenu(soundOn);
		}
	}
}
