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
	
	// Flag for back command.
	boolean   backFlag;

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
	 * @param backFlag A flag for the back command.
	 *
	 * @return The form just created.
	 */
	public final Form createForm(String title, String msg, boolean backFlag) {

		form = null;
		form = new Form(title);

		// Add the text.
		form.append(msg);

		// Add the back command and a listener.
		form.addCommand(backCommand);
		form.setCommandListener(this);

		// Save the back flag off.
		this.backFlag = backFlag;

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
			midlet.returnToMenu(backFlag);
			
		}
		if ( command == startCommand )
		{
			// Screen 4 is requested with false and 0; the meaning of these arguments lives in
			// MainMidlet.navigate.
			midlet.navigate(4, false, 0);
		}
	}
}
