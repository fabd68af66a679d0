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
		int kicks = 0;
		while (Phone.intField("screenState") != 0x100000) {
			assertTrue("too many kicks", kicks < 40);
			int state = Phone.intField("screenState");
			if (Phone.intField("side") == 0 && (state == 0x2000000 || state == 0x8000000 || state == 0x10000000)) {
				// the user kicks: contact point, then power
				Phone.press(Phone.RIGHT_SOFT);
				Phone.hold(Phone.RIGHT_SOFT, 5);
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

	@Test
	public void practiceRestartsAfterEachAttemptUntilTheUserLeaves () {
		// free kicks: a new spot after each attempt
		startMode(4, 4);
		for (int attempt = 0; attempt < 2; attempt++) {
			Phone.waitFor("a free kick", 10000, new Phone.Condition() {
				boolean holds () {
					return Phone.intField("screenState") == 65536;
				}
			});
			Phone.hold(Phone.FIRE, 3);
			Phone.waitFor("the attempt", 10000, new Phone.Condition() {
				boolean holds () {
					return Phone.intField("screenState") != 65536;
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
		leave();
	}
}
