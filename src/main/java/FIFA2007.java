/*
 * MIDlet entry point that builds the game canvas once, shows it and starts its thread on each
 * start, raises the canvas's static pause flags on pause, and on exit stops the thread and frees
 * every sound player.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FIFA2007 extends MIDlet {
	public static GameCanvas gameCanvas;
	public static Display display;

	public FIFA2007 () {
		System.gc();
		gameCanvas = new GameCanvas(this);
	}

	public void startApp() {
		display = Display.getDisplay(this);
		if (gameCanvas != null) {
			display.setCurrent(gameCanvas);
			gameCanvas.startThread();
		}
	}

	public void pauseApp() {
		if (gameCanvas != null) {
			GameCanvas.paused = true;
			GameCanvas.suspended = true;
		}
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void destroyApp(boolean unconditional) {
		if (gameCanvas != null) {
			gameCanvas.stopThread();
		}
		SoundManager.releasePlayers();
		gameCanvas = null;
	}
}
