/*
 * Plays an audio file bundled with the application through a media Player. play releases any
 * current player, builds a new one from "resource:/audio/" plus the name, then sets the loop count
 * and starts it; close releases it.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

//////////////////////////////////////////////////////
//	CLASS: MusicPlayer


public final class MusicPlayer {
	/**
	 * Holds at most one player and is set to null after release, so play and close can be called
	 * repeatedly.
	 */
	public Player player;						// The current player

	public MusicPlayer() {
	}

	// Guess the content type of a URL
	private static String guessContentType(String url)
		throws Exception
	{
		String type;
		// Matches only the suffix: "tiny.mid" gives "audio/midi", and any other ending throws,
		// which play catches.
		if (url.endsWith("wav"))
			type = "audio/x-wav";
		else if (url.endsWith("jts"))
			type = "audio/x-tone-seq";
		else if (url.endsWith("mid"))
			type = "audio/midi";
		else
			throw new Exception("Cannot guess content type from URL: " + url);
		return type;
	}
	// Create the audio player
	private void createPlayer(String url) throws Exception {
		if (url.startsWith("resource")) {
			// URL is a java resource
			int colon			= url.indexOf(':');
			String filename		= url.substring(colon + 1);
			InputStream stream	= getClass().getResourceAsStream(filename);
			String type			= guessContentType(url);

			player = Manager.createPlayer(stream, type);
		} else {
			// Standard URL
			player = Manager.createPlayer(url);
		}
	}

	// Starts playing a tune
	public final void play(String resourceName, int repeats) {
		try {
			stopPlayer();
			createPlayer("resource:/audio/" + resourceName);
			if (player != null) {
				// A count of -1 loops without end.
				player.setLoopCount(repeats);
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed play closes any partly built player and leaves none set.
			if (player != null) {
				player.close();
			}
            player = null;
		}
	}

	// Stops the player
	private void stopPlayer() {
		try {
			// Release the player
			if (player != null) {
				player.stop();
				player.close();
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final synchronized void close() {
		if (player != null) {
			player.close();
		}
		player = null;
	}

}
