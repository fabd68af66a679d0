import org.microemu.app.Headless;

// Runs the MIDlet under headless MicroEmulator in this JVM and drives it by keys.
public class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static boolean started;

	// Starts the game once and waits for the language list, then picks English.
	static synchronized void start () {
		if (started) {
			return;
		}
		started = true;
		new Thread() {
			public void run () {
				Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "FIFA2007"});
			}
		}.start();
		waitFor("language list", 30000, new Condition() {
			boolean holds () {
				return GameCanvas.screenState2 == 4 && BaseballMenu.mode == 10;
			}
		});
	}

	// Back to the main menu from the language list, a menu page or a match.
	static void mainMenu () {
		start();
		if (BaseballMenu.mode == 10 && GameCanvas.screenState2 == 4) {
			press(FIRE);
		}
		for (int i = 0; i < 10 && !atMainMenu().holds(); i++) {
			if (GameCanvas.screenState2 == 6) {
				press(LEFT_SOFT);
			}
			if (GameCanvas.screenState2 == 7 || GameCanvas.screenState2 == 13) {
				// quit is the last item
				press(UP);
				press(FIRE);
			} else if (GameCanvas.screenState2 == 4 || GameCanvas.screenState2 == 16) {
				press(RIGHT_SOFT);
			}
			sleep(500);
		}
		waitFor("main menu", 30000, atMainMenu());
	}

	// Enters the unlock sequence on the main menu.
	static void unlockCheats () {
		mainMenu();
		int[] keys = {RIGHT, RIGHT, RIGHT, LEFT, LEFT, LEFT, UP, UP, DOWN, DOWN, RIGHT};
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
		}
	}

	// From the main menu: a match between the first two teams under the given tie rule.
	static void startMatch (int tieRule) {
		mainMenu();
		press(FIRE);
		press(FIRE);
		press(FIRE);
		// the menu keeps the last choice
		press(RIGHT, (tieRule - ((int[])field(BaseballMenu.class, "picked"))[2] + 4) % 4);
		press(FIRE);
		waitForScreen(6, 30000);
	}

	// Plays on as a user would, until c holds: kicks off, takes set pieces, skips replays and
	// highlights, leaves the statistics and resumes a pause.
	static void playUntil (String what, long ms, Condition c) {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out playing until " + what + " (screen " + GameCanvas.screenState2 + ", state " + field("screenState") + ")");
			}
			int state = intField("screenState");
			if (GameCanvas.screenState2 == 6 && (state == 0x200000 || state == 0x400000)) {
				press(LEFT_SOFT);
			} else if (GameCanvas.screenState2 == 6 && (state == 16 || (state & (256 | 1024 | 2048 | 8192 | 65536 | 131072 | 524288)) != 0)) {
				hold(FIRE, 3);
			} else if (GameCanvas.screenState2 == 14) {
				press(FIRE);
			} else if (GameCanvas.screenState2 == 7) {
				press(RIGHT_SOFT);
			} else {
				sleep(50);
			}
		}
	}

	// Pauses the match and enters a cheat sequence: LEFT for the lead, RIGHT for a draw.
	static void cheat (int key) {
		waitForScreen(6, 10000);
		for (int i = 0; i < 5 && GameCanvas.screenState2 != 7; i++) {
			press(LEFT_SOFT);
			sleep(300);
		}
		waitForScreen(7, 5000);
		int[] keys = {key, key, UP, DOWN, UP, DOWN};
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
		}
		// back resumes
		press(RIGHT_SOFT);
	}

	static Condition atMainMenu () {
		return new Condition() {
			boolean holds () {
				return GameCanvas.screenState2 == 4 && BaseballMenu.mode == 1 && BaseballMenu.menuNumber == 1;
			}
		};
	}

	static abstract class Condition {
		abstract boolean holds ();
	}

	static void waitFor (String what, long ms, Condition c) {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (screen " + GameCanvas.screenState2 + ", state " + field("screenState") + ")");
			}
			sleep(20);
		}
	}

	static void waitForScreen (final int screen, long ms) {
		waitFor("screen " + screen, ms, new Condition() {
			boolean holds () {
				return GameCanvas.screenState2 == screen;
			}
		});
	}

	// Presses and holds a key for the given number of game ticks.
	static void hold (int key, int ticks) {
		GameCanvas canvas = FIFA2007.gameCanvas;
		canvas.keyPressed(key);
		sleep(ticks * 70);
		canvas.keyReleased(key);
		sleep(200);
	}

	static void press (int key) {
		hold(key, 3);
	}

	static void press (int key, int times) {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	// A private static of GameCanvas.
	static Object field (String name) {
		return field(GameCanvas.class, name);
	}

	static Object field (Class c, String name) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set (String name, int value) {
		try {
			java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int intField (String name) {
		return ((Integer)field(name)).intValue();
	}

	static void sleep (long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
