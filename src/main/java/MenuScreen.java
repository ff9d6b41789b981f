import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class MenuScreen implements CommandListener {

	// Command handlers.
	Command	       backCommand = null;
	Command	       startCommand = null;
	

	// Midlet reference.
	MainMidlet midlet = null;

	//The form and screen.
	Form      form    = null;
	
	// Sound state handed back to the menu.
	boolean   soundOn;

	/**
	 * Both commands are built once and reused, because commandAction identifies them by reference
	 * equality.
	 */
	public MenuScreen(MainMidlet midlet) {

		this.midlet = midlet;

		// Commands.
		backCommand  = null;
		startCommand = null;
		
		backCommand = new Command("Back", Command.BACK, 1);
		startCommand = new Command("Start", Command.OK, 1);
	}

	/**
	 * Creates a form that shows the given message.
	 *
	 * @param title The title.
	 * @param msg The message.
	 * @param soundOn The sound state for the menu that Back returns to.
	 *
	 * @return The form just created.
	 */
	public final Form createForm(String title, String msg, boolean soundOn) {

		form = null;
		form = new Form(title);

		// Add the text.
		form.append(msg);

		// Add the back command and a listener.
		form.addCommand(backCommand);
		form.setCommandListener(this);

		// Save the sound state off.
		this.soundOn = soundOn;

		// Return the form.
		return form;
	}

	/**
	 * The command listener for this screen.
	 *
	 * @param command The command.
	 * @param disp Displayable object.
	 */
	public final void commandAction(Command command, Displayable disp) {

		// If the user pressed the back command.
		if (command == backCommand) {

			// Call back to main midlet.
			midlet.returnToMenu(soundOn);
			
		}
		if ( command == startCommand )
		{
			// Show the about screen
			midlet.navigate(MenuCanvas.MENU_ABOUT, false, 0);
		}
	}
}
