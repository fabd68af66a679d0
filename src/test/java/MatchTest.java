import static org.junit.Assert.*;

import org.junit.Test;

public class MatchTest {
	private static Phone.Condition screen (final int s) {
		return new Phone.Condition() {
			boolean holds () {
				return GameCanvas.screenState2 == s;
			}
		};
	}

	@Test
	public void aMatchRunsAGoalCountsTheReplayEndsAndTheMatchEndsOnItsResult () {
		Phone.unlockCheats();
		Phone.startMatch(0);
		assertEquals(1, GameCanvas.gameMode);
		Phone.playUntil("a goal", 180000, new Phone.Condition() {
			boolean holds () {
				return GameCanvas.playerStats[0][8] + GameCanvas.playerStats[1][8] > 0;
			}
		});
		// the goal's replay plays, and ends on the kick-off
		Phone.waitFor("the replay", 15000, new Phone.Condition() {
			boolean holds () {
				return Phone.intField("screenState") == 0x200000;
			}
		});
		Phone.sleep(1000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the kick-off", 5000, new Phone.Condition() {
			boolean holds () {
				return Phone.intField("screenState") == 8;
			}
		});
		Phone.cheat(Phone.LEFT);
		assertEquals(GameCanvas.playerStats[1][8] + 2, GameCanvas.playerStats[0][8]);
		// full time: the statistics, then the result leads back to the main menu
		Phone.playUntil("the statistics", 60000, screen(14));
		Phone.playUntil("the main menu", 60000, Phone.atMainMenu());
	}

	// A 1-1 draw at 90 minutes under the tie rule; returns when the break page or the main menu shows.
	private static void drawAtNinety (int tieRule) {
		Phone.startMatch(tieRule);
		assertEquals(tieRule, GameCanvas.lastEvent);
		Phone.cheat(Phone.RIGHT);
		Phone.playUntil("full time", 60000, new Phone.Condition() {
			boolean holds () {
				return GameCanvas.screenState2 == 13 || GameCanvas.screenState2 == 3;
			}
		});
	}

	private static void breakPage (int kind) {
		Phone.waitForScreen(13, 10000);
		assertEquals(kind, BaseballMenu.state[1]);
		// continue
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(6, 10000);
	}

	private static void mainMenuNext () {
		Phone.playUntil("the main menu", 60000, Phone.atMainMenu());
	}

	@Test
	public void theTieRuleDecidesWhatFollowsADrawAtNinety () {
		Phone.unlockCheats();
		// 0: the draw stands
		drawAtNinety(0);
		mainMenuNext();
		assertEquals(GameCanvas.playerStats[0][8], GameCanvas.playerStats[1][8]);
		// 2: penalties at once
		drawAtNinety(2);
		breakPage(4);
		assertEquals(3, GameCanvas.gameMode);
		// 1: extra time, then the draw stands
		drawAtNinety(1);
		breakPage(2);
		assertEquals(3, GameCanvas.difficulty3);
		Phone.cheat(Phone.RIGHT);
		assertEquals(4, GameCanvas.difficulty3);
		mainMenuNext();
		// 3: extra time, then penalties
		drawAtNinety(3);
		breakPage(2);
		Phone.cheat(Phone.RIGHT);
		Phone.playUntil("the end of extra time", 60000, screen(13));
		breakPage(4);
		assertEquals(3, GameCanvas.gameMode);
		Phone.mainMenu();
	}

	// A tackle's foul as the tackle code leaves it: the spot, the fouled side and the level.
	private static void foul (int x, int y) {
		Phone.playUntil("open play", 30000, new Phone.Condition() {
			boolean holds () {
				return Phone.intField("screenState") == 64;
			}
		});
		Phone.set("ballStartX", x << 16);
		Phone.set("ballStartY", y << 16);
		Phone.set("sideIndex", 0);
		Phone.set("foulLevel", 2);
		Phone.set("actionDelay", 1);
	}

	@Test
	public void aFoulLeadsToAFreeKickOrInTheAreaToAPenalty () {
		Phone.startMatch(0);
		// team 1 fouls team 0 at midfield: a free kick, taken by the user
		foul(48, 80);
		Phone.waitFor("the free kick", 10000, new Phone.Condition() {
			boolean holds () {
				return Phone.intField("screenState") == 0x20000 || Phone.intField("screenState") == 65536;
			}
		});
		assertEquals(1, GameCanvas.playerStats[1][12]);
		Phone.waitFor("the kick", 10000, new Phone.Condition() {
			boolean holds () {
				return Phone.intField("screenState") == 65536;
			}
		});
		Phone.hold(Phone.FIRE, 3);
		// then in the area that team 0 attacks: a penalty
		foul(48, GameCanvas.playerStats[0][6] == 0 ? 150 : 10);
		Phone.waitFor("the penalty", 10000, new Phone.Condition() {
			boolean holds () {
				return Phone.intField("screenState") == 0x1000000 || Phone.intField("screenState") == 0x2000000;
			}
		});
		assertEquals(2, GameCanvas.playerStats[1][12]);
		Phone.mainMenu();
	}

	// Sends the ball over a touchline at mid-length off team 1 and waits for the user's thrower
	// to stand with it, then gives the receivers two seconds to come in.
	private static void throwIn (int x) {
		int tries = 0;
		do {
			assertTrue("no throw-in", tries++ < 10);
			Phone.playUntil("open play", 60000, new Phone.Condition() {
				boolean holds () {
					return Phone.intField("screenState") == 64;
				}
			});
			int[] ball = (int[])Phone.field("ballState");
			ball[0] = x << 16;
			ball[1] = 80 << 16;
			ball[3] = x < 0 ? -65536 : 65536;
			ball[4] = 0;
			ball[10] = 0;
			ball[18] = 1;
			Phone.set("side", 1);
			for (int i = 0; i < 60 && Phone.intField("screenState") != 256; i++) {
				Phone.sleep(50);
			}
		} while (Phone.intField("screenState") != 256);
		assertEquals(1, GameCanvas.playerStats[Phone.intField("side")][0]);
		Phone.waitFor("the thrower", 10000, new Phone.Condition() {
			boolean holds () {
				int[] thrower = (int[])Phone.field("ballHolder");
				return thrower != null && thrower[25] == 12;
			}
		});
		Phone.sleep(2000);
	}

	@Test
	public void aThrowInIsTakenWithALongOrAShortHoldAndToAMateOnTheLine () {
		Phone.startMatch(0);
		int[] ticks = {1, 10, 1};
		for (int i = 0; i < ticks.length; i++) {
			throwIn(i == 2 ? 99 : -3);
			if (i == 0) {
				// a mate on the touchline 12 units along it, the thrower aiming at him
				int[][] mates = ((int[][][])Phone.field("players"))[0];
				int[] mate = mates[Phone.field("ballHolder") == mates[5] ? 6 : 5];
				mate[0] = mate[14] = mate[18] = 1 << 15;
				mate[1] = mate[15] = mate[19] = 92 << 16;
				Phone.hold(Phone.LEFT, 14);
				Phone.sleep(2500);
				assertSame(mate, Phone.field("candidateA"));
			}
			Phone.hold(Phone.FIRE, ticks[i]);
			Phone.waitFor("play after a hold of " + ticks[i], 5000, new Phone.Condition() {
				boolean holds () {
					return Phone.intField("screenState") != 256 && Phone.intField("screenState") != 128;
				}
			});
		}
		Phone.mainMenu();
	}
}
