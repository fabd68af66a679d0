import static org.junit.Assert.*;

import org.junit.Test;

public class ModesTest {
	// Main menu item: 2 penalty shoot-out, 3 attack practice, 4 free-kick practice.
	private static void startMode (int item, int gameMode) {
		Phone.mainMenu();
		Phone.press(Phone.DOWN, item);
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(6, 30000);
		assertEquals(gameMode, GameCanvas.gameMode);
	}

	// Leaves a mode through the pause menu's last item.
	private static void leave () {
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(7, 5000);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the main menu", 30000, Phone.atMainMenu());
	}

	@Test
	public void aShootOutAlternatesTheTeamsAndEndsWithAWinner () {
		startMode(2, 3);
		int kicks = 0, taken = 0;
		while (Phone.intField("screenState") != 0x100000) {
			assertTrue("too many kicks", kicks < 40);
			if (Phone.intField("side") == 0 && Phone.intField("screenState") == 0x2000000 && takerReady()) {
				// the user looks, then kicks: contact point, then power, short and long in turn; the
				// taker stands six units behind the ball
				waitAtBall(8);
				Phone.press(Phone.RIGHT_SOFT);
				Phone.press(Phone.RIGHT_SOFT);
				Phone.hold(Phone.RIGHT_SOFT, taken++ % 2 == 0 ? 2 : 8);
				final int before = kicks;
				Phone.waitFor("the kick to count", 10000, new Phone.Condition() {
					boolean holds () {
						return Phone.intField("shotCount") > before;
					}
				});
			}
			Phone.sleep(100);
			kicks = Phone.intField("shotCount");
		}
		int home = GameCanvas.playerStats[0][8];
		int away = GameCanvas.playerStats[1][8];
		assertTrue(home != away);
		// best of five, then sudden death in pairs; or decided once the other side cannot catch up
		assertTrue(kicks + " kicks " + home + "-" + away, kicks >= 10 ? kicks % 2 == 0 : Math.abs(home - away) > (10 - kicks + 1) / 2);
		Phone.waitFor("the main menu", 30000, Phone.atMainMenu());
	}

	// The set-piece taker stands at the ball, holding it.
	private static boolean takerReady () {
		int[] taker = (int[])Phone.field("ballHolder");
		return taker != null && taker[25] == 12;
	}

	// As a user looks at the set piece for a second, the taker stands still within reach of the
	// ball; gives the ball's spot.
	private static int[] waitAtBall (double reach) {
		int[] taker = (int[])Phone.field("ballHolder");
		int x = taker[0], y = taker[1];
		Phone.sleep(1000);
		int[] ball = (int[])Phone.field("ballState");
		assertTrue("taker moved", Math.hypot(taker[0] - x, taker[1] - y) < 65536);
		double d = Math.hypot(taker[0] - ball[0], taker[1] - ball[1]) / 65536;
		assertTrue("taker " + d + " from the ball", d < reach);
		return new int[] {ball[0], ball[1]};
	}

	@Test
	public void practiceRestartsAfterEachAttemptUntilTheUserLeaves () {
		// free kicks: a pass, then a shot; each is struck, and the next taker waits at the ball
		startMode(4, 4);
		for (int attempt = 0; attempt < 4; attempt++) {
			Phone.waitFor("a free kick", 10000, new Phone.Condition() {
				boolean holds () {
					return Phone.intField("screenState") == 65536 && takerReady();
				}
			});
			// ten units behind it
			int[] spot = waitAtBall(11);
			final int x = spot[0], y = spot[1];
			if (attempt % 2 == 0) {
				Phone.hold(Phone.FIRE, 3);
			} else {
				// aim into the goal mouth, contact point, then a short power hold
				Phone.hold(Phone.UP, 20);
				Phone.press(Phone.RIGHT_SOFT);
				Phone.press(Phone.RIGHT_SOFT);
				Phone.hold(Phone.RIGHT_SOFT, 2);
			}
			Phone.waitFor("the ball to leave its spot, attempt " + attempt, 4000, new Phone.Condition() {
				boolean holds () {
					int[] ball = (int[])Phone.field("ballState");
					return Math.abs(ball[0] - x) + Math.abs(ball[1] - y) > 0x20000;
				}
			});
		}
		// no clock in practice
		int minute = Phone.intField("phase");
		Phone.sleep(3000);
		assertEquals(minute, Phone.intField("phase"));
		leave();
		// attack practice against the keeper: the clock does not run either
		startMode(3, 2);
		Phone.playUntil("open play", 20000, new Phone.Condition() {
			boolean holds () {
				return Phone.intField("screenState") == 64;
			}
		});
		minute = Phone.intField("phase");
		Phone.sleep(3000);
		assertEquals(minute, Phone.intField("phase"));
		// the user attacks; after each restart (the ball out, a save, a goal) the user again
		// controls a player, and play goes on to the next restart
		java.util.Random keys = new java.util.Random(1);
		long end = System.currentTimeMillis() + 120000;
		int before = 64;
		for (int restarts = 0; restarts < 3; ) {
			assertTrue("play stopped after " + restarts + " restarts", System.currentTimeMillis() < end);
			int state = Phone.intField("screenState");
			if (state != 64) {
				before = state;
				Phone.playUntil("open play again", 30000, new Phone.Condition() {
					boolean holds () {
						return Phone.intField("screenState") == 64;
					}
				});
				continue;
			}
			if (before != 64) {
				restarts++;
				before = 64;
				Phone.waitFor("a player to control", 5000, new Phone.Condition() {
					boolean holds () {
						return Phone.field("activePlayer") != null || Phone.intField("screenState") != 64;
					}
				});
			}
			int key = keys.nextInt(4);
			Phone.hold(key == 0 ? Phone.DOWN : key == 1 ? Phone.RIGHT : key == 2 ? Phone.RIGHT_SOFT : Phone.FIRE, 3 + keys.nextInt(8));
		}
		leave();
	}
}
