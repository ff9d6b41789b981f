import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

//----------------------
// MENUCANVAS CLASS
//----------------------
// Manages the screen for the opening menu of the game
public final class MenuCanvas extends GameCanvas implements Runnable, CommandListener 
{		
	// VARIABLES
	// Main thread
	Thread thread;
	/**
	 * Index 0 latches a fire press until render consumes it. Indexes 1 to 4 are up, down, left and
	 * right for the current frame.
	 */
	boolean[] keysHeld = null;
	// Game's state
	boolean running = false;
	boolean fireHeld = false;
	MainMidlet midlet = null; 
	/**
	 * These statics are shared by every MenuCanvas instance, and the most recently built canvas
	 * sets them.
	 */
	static int screenWidth,screenHeight;
	boolean soundOn = false;
	boolean startRequested = false;	

	// Logo variables
	int screenState = 0;
	MusicPlayer music = null; 
	Image titleImage = null;
	Image fxImage = null;
	Image timerIcon = null;
	Image logoImage = null;
	Image moneyIcon = null;
	static int menuTop;
	
	// The sound command
	Command soundCommand = new Command("Sound",Command.BACK,1);
	
	// Menu variables
	static final int rowHeight =  UiResources.defaultFont.getHeight();
	static final int rowPadding = rowHeight/2;
	int itemCount = 6;
	/**
	 * savedLevel also becomes the level passed to navigate. firstItem 1 hides Continue.
	 */
	int savedLevel,firstItem = 0;
	int pulseWidth= 0;
	int iconX,iconY = 0;
	int iconDx,iconDy = 0;
	static final int
		MENU_GAME = 0,
		MENU_NEWGAME = 1,
		MENU_HELP = 2,
		MENU_GUIDE = 3,
		MENU_ABOUT = 4,
		MENU_EXIT = 5,
		MENU_RESUME = 6;
	static String menuLabels[] = null;
	static int selectedItem;
	// Menu states
	static final int
		SHOWING_LOGO = 0,
		SHOWING_TITLE = 1,
		MENU_TITLE = 2,
		MENU_NAVIGATE = 3;


	// Class constructor
	public MenuCanvas(MainMidlet parent,int state,boolean sound,GameSettings saveStore)
	{
		// false keeps key events coming, so keyPressed still drives menu movement alongside
		// getKeyStates.
		super(false);

		this.screenState = state;
		
		// Set the midlet
		midlet = parent;
		this.soundOn = sound;
		
		// Start the sound
		if (soundOn && music == null)
		{
			music = new MusicPlayer();
			// Music starts only when sound is on, and stop() closes it.
			music.play("tiny.mid", -1);
		}

		// Set the display to full screen
		this.setFullScreenMode(true);
		
		// Set the screen dimensions
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();

		// Prepare the sound command
		this.addCommand(soundCommand);
		this.setCommandListener(this);

		// Load images
		logoImage = UiResources.loadImage("/res/logo.png");
		titleImage = UiResources.loadImage("/res/title.png");
		fxImage = UiResources.loadImage("/res/fx.png");
		timerIcon = UiResources.loadImage("/res/timer.png");
		moneyIcon = UiResources.loadImage("/res/money.png");
		
		// Load the game data
		try
		{
			// load must run before getLevel. If it fails, savedLevel stays 0 and Continue is hidden.
			saveStore.load();
			savedLevel = saveStore.getLevel();
		}
		catch (Exception e)
		{
			midlet.showError("menuScreen",e);
		}

		// Setup the main menu
		keysHeld = null;
		keysHeld = new boolean[5];
		menuLabels = null;
		menuLabels = new String[6];
		itemCount = 6;
		// Only offer "Continue" when a saved game exists
		if (savedLevel != 0)
		{
			this.firstItem = 0;
		}
		else
		{
			this.firstItem = 1;
		}
		menuLabels[0] = "Continue";
		menuLabels[1] = "New Game";
		menuLabels[2] = "Help";
		menuLabels[3] = "Instructions";
		menuLabels[4] = "About";
		menuLabels[5] = "Exit";
		// Height of the whole menu block, centred with a 5-pixel nudge. With rowHeight 16, padding
		// 8 and 6 items, the block is 96+40 = 136, and a 208-pixel screen gives menuTop (72/2)+5 =
		// 41.
		menuTop = (rowHeight*itemCount)+((itemCount-1)*rowPadding);
		menuTop = ((screenHeight - menuTop)/2)+5;
		selectedItem = firstItem;
	}
		

	/////////////////////////////////////////////
	/// Start the animation thread.
	///
	public final void start()
	{
    	this.thread = new Thread(this);
		// running is set before the thread starts, so the loop does not exit at once.
		this.running = true;
    	this.thread.start();
	}


	/////////////////////////////////////////////
	/// Stop the animation thread and cleanup.
	///
	public final void stop()
	{
		// The loop only ends after its current iteration. fxImage is kept.
		this.running = false;
		titleImage = null;
		logoImage = null;
		moneyIcon = null;
		timerIcon = null;
		if (music != null)
		{
			music.close();
			music = null;
		}
		thread = null;
	}

		
	/////////////////////////////////////////////
	/// Implement the Runnable interface.
	///
	public final void run()
	{
		Graphics g;
		while (this.running)
		{
			try
			{
				// Read key states
				this.readKeys();

				// Draw the menu
				g = this.getGraphics();
				this.render(g);
				this.flushGraphics();

				// Pause
				try
				{
					// Each frame takes about 30 ms plus render time.
					Thread.sleep(30);
				}
				catch (Exception e)
				{
				}
			}
			catch (Exception err)
			{
				logError(err);
			}
		}
	}


	////////////////////////////
	// Log an error message
	//
	private static void logError( Exception ex )
	{	
		System.out.println( ex.getMessage());
		System.out.println(ex);
		ex.printStackTrace();
	}


	///////////////////////////////////
	// Paint the entire canvas.
	//
	private void render( Graphics g )
	{
		try
		{
			// Clear the screen
			g.setColor( 0 );
			g.fillRect( 0, 0, screenWidth, screenHeight );
			// Continue and New Game draw "Loading..." in one frame and navigate on the next, so
			// the text is on screen while the game loads.
			if(startRequested)
			{
				// Stopping first ends this loop once navigate, which runs on this thread, returns.
				stop();
				midlet.navigate(selectedItem, soundOn, savedLevel);
			}
			else
			{
				// Show logo
				if (screenState == SHOWING_LOGO)
				{
					// Show the logo
					g.drawImage(logoImage, screenWidth/2, screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
		
					// Handle key presses
					if (keysHeld[0] && !fireHeld)
					{
						// Stop further repetition of this code segment
						keysHeld[0] = false;
						fireHeld = true;
		
						// Show the title image
						screenState++;
					}
				}
		
				// Show title
				else if (screenState == SHOWING_TITLE)
				{
					// Show the title image
					g.drawImage(titleImage, screenWidth/2, screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
		
					// Handle key presses
					if (keysHeld[0] && !fireHeld)
					{
						// Stop further repetition of this code segment
						keysHeld[0] = false;
						fireHeld = true;
		
						// Show the menu
						screenState++;
					}
				}
				else
				{
					// Show the menu's background
					if ((iconX+16) >= screenWidth){iconDx=-8;}
					// The icon moves 8 pixels per frame and reverses when it reaches an edge. The
					// 16 used for the icon size is a fixed value.
					if (iconX <= 0){iconDx=8;}
					if ((iconY+16) >= screenHeight){iconDy=-8;}
					if (iconY <= 0){iconDy=8;}
					iconX = iconX + iconDx;iconY = iconY + iconDy;
					if (moneyIcon != null)
					{
						g.drawImage(moneyIcon, iconX, iconY, Graphics.TOP|Graphics.LEFT);
						g.drawImage(moneyIcon, screenWidth-iconX, screenHeight-iconY, Graphics.TOP|Graphics.LEFT);
					}
		
					// Show the menu
					if (screenState==MENU_TITLE)
					{
						// Show the Menu title
						g.setFont(UiResources.defaultFont);
						g.setColor(0xcc3300);
						g.drawString("! T A X I !", screenWidth/2, 0, Graphics.TOP|Graphics.HCENTER);
		
						// Draw the menu items
						for (int i = firstItem; i < itemCount; i++)
						{
							// Paint the selected item in a highlighted color
							if (i == selectedItem)
							{
								g.setColor(0x6666ff);
								// The highlight grows 4 pixels per frame, 0, 4, ... 48, 52, and
								// restarts from 0 when the selection changes.
								if (pulseWidth < 50){pulseWidth+=4;}
								g.fillRect((screenWidth/2), menuTop+(i*rowHeight)+rowPadding, pulseWidth, (rowHeight-1));
								g.fillRect((screenWidth/2)-pulseWidth, menuTop+(i*rowHeight)+rowPadding, pulseWidth, (rowHeight-1));
								if (timerIcon != null)
								{
									g.drawImage(timerIcon, (screenWidth/2)-pulseWidth, menuTop+(i*rowHeight)+rowPadding-2, Graphics.TOP|Graphics.HCENTER);
									g.drawImage(timerIcon, (screenWidth/2)+pulseWidth, menuTop+(i*rowHeight)+rowPadding-2, Graphics.TOP|Graphics.HCENTER);
								}
								g.setColor(0xccff00);
							}
							else
							{
								g.setColor(0x33ff00);
							}
		
							// Now paint the menu item text
							g.drawString(menuLabels[i], (screenWidth/2), menuTop+(i*rowHeight)+rowPadding, Graphics.TOP|Graphics.HCENTER);
						}
		
						// Handle key presses
						if (keysHeld[0] && !fireHeld)
						{
							// Stop further repetition of this code segment
							keysHeld[0] = false;
							fireHeld = true;
							if (selectedItem==MENU_GAME || selectedItem==MENU_NEWGAME)
							{
								startRequested = true;
								g.setColor( 0 );
								g.fillRect( 0, 0, screenWidth, screenHeight );
								g.setColor(0xccff00);
								g.drawString("Loading...", this.screenWidth/2, this.screenHeight/2-8, Graphics.TOP|Graphics.HCENTER);
							}
							else
							{
		
								stop();
								midlet.navigate(selectedItem, soundOn, savedLevel);
							}
						}
		
					}
		
				}
		
				// Show the glitter FX
				if (fxImage != null)
				{
					g.drawImage(fxImage, screenWidth, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
				}
			}
		}
		catch (Exception e)
		{
			midlet.showError("draw2D", e);
		}
	}


	// Toggles sound on and off
	public final void commandAction(Command command, Displayable displayable) 
	{
		// The sound state set here is passed to navigate and on into the game.
		if (command == soundCommand)
		{
			if (!soundOn)
			{
				// Turn sound on
				soundOn = true;
				// Created the music player
				if (music == null)
				{
					music = new MusicPlayer();
					music.play("tiny.mid", -1);
				}
			}
			else
			{
				// Turn sound off
				soundOn = false;
				// Stop the player
				if (music != null)
				{
					music.close();
					music = null;
				}
			}
		}
	}


    // Get a snapshot of the key states.
    private void readKeys()
    {
		int keys = this.getKeyStates();


		if ( ! keysHeld[ 0 ] && (keys&GameCanvas.FIRE_PRESSED)!=0 )
		{
			keysHeld[ 0 ] = true;
		}
		// fireHeld stays true while fire is down, so an action fires on the first frame after
		// release, from the latched keysHeld[0].
		fireHeld = ( (keys&GameCanvas.FIRE_PRESSED)!=0 );


		if ( (keys&GameCanvas.UP_PRESSED)!=0 )
			keysHeld[ 1 ] = true;
		else
			keysHeld[ 1 ] = false;

		if ( (keys&GameCanvas.DOWN_PRESSED)!=0)
			keysHeld[ 2 ] = true;
		else
			keysHeld[ 2 ] = false;

		if ( (keys&GameCanvas.LEFT_PRESSED)!=0)
			keysHeld[ 3 ] = true;
		else
			keysHeld[ 3 ] = false;

		if ( (keys&GameCanvas.RIGHT_PRESSED)!=0)
			keysHeld[ 4 ] = true;
		else
			keysHeld[ 4 ] = false;
 	}

    // Event source for key hits.
    protected final void keyPressed( int keyCode )
    {
		// Ignore this all while the logo or title image is shown, or once a game start is chosen.
		if ( this.screenState <= SHOWING_TITLE || startRequested )
			return;

		// Menu navigation.
		int action = this.getGameAction( keyCode );
		// MENU_NAVIGATE reverses up and down. The selection stays within firstItem..itemCount-1.
		switch ( action )
		{
	 	case Canvas.UP:
			// Move back to the previous main menu item.
			if ( this.screenState == MENU_TITLE && selectedItem - 1 >= firstItem )
				--selectedItem;
			else if ( this.screenState == MENU_NAVIGATE && selectedItem + 1 < itemCount )
				++selectedItem;
			
			pulseWidth = 0;
		    break;
	 	case Canvas.DOWN:
			// Move to the next main menu item.
			if ( this.screenState == MENU_TITLE && selectedItem + 1 < itemCount )
				++selectedItem;
			else if ( this.screenState == MENU_NAVIGATE && selectedItem - 1 >= firstItem )
				--selectedItem;
			
			pulseWidth = 0;
		  	break;
	 	default:
		    break;
		}
     }

    // Dummy event sink for when the display is hidden/shown.
	public final void hideNotify() {}
	/**
	 * The animation thread keeps running while the canvas is hidden.
	 */
	public final void showNotify() {}
}
