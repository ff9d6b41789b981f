import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

//-----------------
// UIRESOURCES CLASS
//-----------------
// Contains UI-related static resources for the game
public final class UiResources
{
	// VARIABLES
	// Fonts
	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);

	// Private constructor
	private UiResources()
	{
	}

	// Loads a PNG image
	public static final Image loadImage(String imagePath)
	{
		// Returns null when the image can't be created. Callers must check for null before drawing
		// it.
		Image img=null;
		try
		{
			img = Image.createImage(imagePath);
		}
		catch(Exception e)
		{
		}
		return img;
	}
}
