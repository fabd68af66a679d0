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
		for (int i = 0; i < 10 && !(GameCanvas.screenState2 == 4 && BaseballMenu.mode == 1 && BaseballMenu.menuNumber == 1); i++) {
			if (GameCanvas.screenState2 == 6) {
				press(LEFT_SOFT);
			}
			if (GameCanvas.screenState2 == 7 || GameCanvas.screenState2 == 13) {
				press(DOWN, 2);
				press(FIRE);
			} else if (GameCanvas.screenState2 == 4 || GameCanvas.screenState2 == 16) {
				press(RIGHT_SOFT);
			}
			sleep(500);
		}
		waitFor("main menu", 30000, new Condition() {
			boolean holds () {
				return GameCanvas.screenState2 == 4 && BaseballMenu.mode == 1 && BaseballMenu.menuNumber == 1;
			}
		});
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
		FIFA2007.gameCanvas.keyPressed(key);
		sleep(ticks * 70);
		FIFA2007.gameCanvas.keyReleased(key);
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
		try {
			java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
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
