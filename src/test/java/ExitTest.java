import org.junit.Test;
import org.microemu.MIDletBridge;

// Exit ends the MIDlet and the emulator goes back to its launcher
public class ExitTest extends Harness
{
	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		// Without a save the menu starts at New Game, and four steps down reach Exit.
		for (int i = 0; i < 4; i++)
		{
			press(DOWN);
		}
		press(FIRE);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
