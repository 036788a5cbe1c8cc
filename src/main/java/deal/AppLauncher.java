/*
 * Returns from the forum to the game: launch reshows the still-running game canvas, and finish
 * resets the forum's static state so the next visit starts fresh.
 */
package deal;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import dalvizo.GameMIDlet;
import forum.ForumCanvas;
import forum.PageListener;
import forum.QueryStore;

/**
 * 从论坛回到游戏：重新显示仍在运行的游戏画布，并释放论坛
 */
public class AppLauncher {

	public static void launch(MIDlet midlet, String gameId, String forumId) {
		Display.getDisplay(midlet).setCurrent(((GameMIDlet) midlet).canvas);
	}

	public static void finish() {
		PageListener.canvas = null;
		// Bumping the session makes finish() fail in every PageListener created before this point,
		// so a late page or timeout is dropped.
		PageListener.session++;
		ForumCanvas.busy = false;
		ForumCanvas.loading = false;
		ForumCanvas.errorShown = false;
		ForumCanvas.fetching = false;
		QueryStore.query = "";
	}
}
