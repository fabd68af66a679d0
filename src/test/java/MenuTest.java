/*
 * Two end-to-end menu tests drive the running game with simulated key presses through Phone and
 * check static fields of GameCanvas and BaseballMenu, many read by reflection. The first sets
 * options, teams and a tie rule, then checks that the match, the pause and the tactics screens
 * keep them. The second plays a cheated competition round and checks the recorded table. Both
 * begin and end at the main menu because Phone starts the game only once.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
	@Test
	public void optionsTeamsAndTieRuleReachTheMatchAndPauseAndTacticsKeepIt () {
		Phone.mainMenu();
		// options: sound off, vibration on, difficulty 1, 4 minutes, camera 3, far, snow
		Phone.press(Phone.DOWN, 6);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		// Each RIGHT steps the setting, and the static is read back after every press instead of
		// counting presses, so this works from whatever value an earlier run left.
		while (GameCanvas.difficulty != 1) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.DOWN);
		while (GameCanvas.level != 4) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.DOWN);
		// state[174] holds the camera choice and state[173] the next one; the match copies them to
		// cameraPreset and presetStep, which are asserted below.
		while (BaseballMenu.state[174] != 3) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.DOWN);
		while (BaseballMenu.state[173] != 2) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.DOWN);
		while (GameCanvas.fieldLimit != 3) {
			Phone.press(Phone.RIGHT);
		}
		assertFalse(GameCanvas.soundOn);
		assertFalse(((Boolean)Phone.field(SoundManager.class, "enabled")).booleanValue());
		assertEquals(1, GameCanvas.level2);
		Phone.press(Phone.RIGHT_SOFT);
		// match: your team Norvania, opponent Caladria, extra time
		Phone.press(Phone.FIRE);
		// picked[0] indexes teamNames for the user's side, and RIGHT cycles it until that name
		// starts with N.
		while (GameCanvas.teamNames[((int[])Phone.field(BaseballMenu.class, "picked"))[0]][0] != 'N') {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.FIRE);
		while (GameCanvas.teamNames[((int[])Phone.field(BaseballMenu.class, "picked"))[1]][0] != 'C') {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.FIRE);
		// picked[2] is the remembered tie rule, and this many RIGHTs wrap it to 1: from 3,
		// (1-3+4)%4 = 2 presses, going 3 to 0 to 1.
		Phone.press(Phone.RIGHT, (1 - ((int[])Phone.field(BaseballMenu.class, "picked"))[2] + 4) % 4);
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(6, 30000);
		assertEquals("Norvania", new String(GameCanvas.charTable[0]).trim());
		assertEquals("Caladria", new String(GameCanvas.charTable[1]).trim());
		assertEquals("NRV", new String(GameCanvas.countryCodes[0]));
		assertEquals(1, GameCanvas.lastEvent);
		assertEquals(3, GameCanvas.cameraPreset);
		assertEquals(2, GameCanvas.presetStep);
		assertEquals(3, GameCanvas.fieldLimit);
		assertEquals(4, GameCanvas.level);
		// difficulty 1 scales the speed rating by 255/256
		int[][][] ratings = (int[][][])Phone.field(BaseballMenu.class, "squadRatings");
		int[][][] players = (int[][][])Phone.field("players");
		// For example, a rating of 200 gives 200*255>>8 = 199.
		assertEquals(ratings[1][3][5] * 255 >> 8, players[0][3][42]);

		// pause, then resume: the clock carries on where it was
		Phone.playUntil("some minutes", 60000, new Phone.Condition() {
			boolean holds () {
				return Phone.intField("phase") >= 3 && Phone.intField("screenState") == 64;
			}
		});
		// Screen 6 is the match and screen 7 the pause menu; four seconds on the pause menu must
		// leave phase unchanged.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(7, 5000);
		int minute = Phone.intField("phase");
		Phone.sleep(4000);
		assertEquals(minute, Phone.intField("phase"));
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(6, 5000);
		Phone.sleep(300);
		int resumed = Phone.intField("phase");
		assertTrue(minute + " then " + resumed, resumed >= minute && resumed <= minute + 1);

		// tactics: a new formation, and back into the same match with score and clock kept
		int formation = GameCanvas.playerStats[0][1];
		int[] score = {GameCanvas.playerStats[0][8], GameCanvas.playerStats[1][8]};
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(7, 5000);
		minute = Phone.intField("phase");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(16, 20000);
		final StringBuffer shown = new StringBuffer();
		// The anonymous Graphics records each drawChars run followed by |; a "[C@" in that text
		// would mean a char array was printed through its toString.
		BaseballMenu.paint(new javax.microedition.lcdui.Graphics() {
			public void drawChars (char[] s, int off, int len, int x, int y, int anchor) {
				shown.append(s, off, len).append('|');
			}
		});
		assertTrue(shown.toString(), shown.indexOf("|Formation: ") >= 0 && shown.indexOf("|Tactic: ") >= 0 && shown.indexOf("[C@") < 0);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitForScreen(6, 30000);
		// One RIGHT steps the formation, wrapping from 9 to 0.
		assertEquals((formation + 1) % 10, GameCanvas.playerStats[0][1]);
		assertEquals(score[0], GameCanvas.playerStats[0][8]);
		assertEquals(score[1], GameCanvas.playerStats[1][8]);
		assertTrue(Phone.intField("phase") >= minute);
		assertEquals(1, GameCanvas.difficulty3);
		Phone.mainMenu();
	}

	@Test
	public void aCompetitionRoundRecordsTheResultOrdersTheTableAndMovesOn () {
		Phone.unlockCheats();
		// competition with the first team
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		while (((int[])Phone.field(BaseballMenu.class, "picked"))[0] != 0) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.FIRE);
		// A round robin of n teams takes n-1 rounds, so 8 teams give 7.
		int rounds = GameCanvas.fixtures.length;
		assertEquals(GameCanvas.leagueOrder.length - 1, rounds);
		// every team plays once a round
		for (int r = 0; r < rounds; r++) {
			boolean[] seen = new boolean[GameCanvas.leagueOrder.length];
			for (int i = 0; i < GameCanvas.fixtures[r].length; i++) {
				assertFalse(seen[GameCanvas.fixtures[r][i]]);
				seen[GameCanvas.fixtures[r][i]] = true;
			}
		}
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(6, 30000);
		assertEquals(1, GameCanvas.difficulty2);
		assertEquals(0, GameCanvas.lastEvent);
		// the user's team leads 2-0 at 91 minutes
		Phone.cheat(Phone.LEFT);
		Phone.playUntil("the round's results", 60000, new Phone.Condition() {
			boolean holds () {
				return GameCanvas.screenState2 == 4 && BaseballMenu.mode == 23;
			}
		});
		assertEquals(1, GameCanvas.seasonRound);
		int[] r = GameCanvas.fixtureResults;
		int goals = 0;
		for (int t = 0; t < GameCanvas.leagueOrder.length; t++) {
			// played, won + drawn + lost, goals against
			assertEquals(1, r[t * 7]);
			assertEquals(1, r[t * 7 + 1] + r[t * 7 + 2] + r[t * 7 + 3]);
			// Points are 3 per win and 1 per draw, so a single win gives 3.
			assertEquals(r[t * 7 + 1] * 3 + r[t * 7 + 2], r[t * 7 + 6]);
			goals += r[t * 7 + 4] - r[t * 7 + 5];
		}
		// Each goal counts for one team and against another, so the goal differences sum to zero.
		assertEquals(0, goals);
		// Team 0, the user's team, has its row at offset 0: one win, 3 points and a two-goal
		// margin.
		assertEquals(1, r[1]);
		assertEquals(3, r[6]);
		assertEquals(2, r[4] - r[5]);
		// the table is ordered by points, then goal difference, then goals
		int[] table = (int[])invoke("table");
		for (int i = 1; i < table.length; i++) {
			int a = table[i - 1] * 7, b = table[i] * 7;
			// Adjacent rows in table order must not rise in points, then in goal difference, then
			// in goals for.
			assertTrue(r[a + 6] > r[b + 6] || r[a + 6] == r[b + 6] && (r[a + 4] - r[a + 5] > r[b + 4] - r[b + 5]
				|| r[a + 4] - r[a + 5] == r[b + 4] - r[b + 5] && r[a + 4] >= r[b + 4]));
		}
		// continue to the league page, whose next match is round 2's
		Phone.press(Phone.FIRE);
		assertEquals(13, BaseballMenu.mode);
		Phone.mainMenu();
	}

	/**
	 * Calls a private static no-argument method of BaseballMenu and wraps any reflection failure
	 * in a RuntimeException, so the tests need no throws clause.
	 */
	private static Object invoke (String name) {
		try {
			java.lang.reflect.Method m = BaseballMenu.class.getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
