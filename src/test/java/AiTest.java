import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;

// The player-state, keeper and AI rules the match rests on, run on a paused match's own state.
public class AiTest {
	private static void call (String name, Object[] args) {
		Method[] methods = GameCanvas.class.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
				try {
					methods[i].setAccessible(true);
					methods[i].invoke(null, args);
					return;
				} catch (InvocationTargetException e) {
					throw new AssertionError(name + " threw " + e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new AssertionError("no " + name);
	}

	private static boolean inState (int[][] team, int state) {
		for (int j = 0; j < 11; j++) {
			if (team[j][25] == state) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void playerStatesKeeperSavesAndTheChaseOfAStillBallOnAPausedMatch () {
		// a match started from a saved situation keeps its 10:30 on the clock
		Phone.mainMenu();
		GameCanvas.startRewind(new int[] {1, 2, 0, 10, 30, 0, 48 << 16, 80 << 16, 4, 4});
		Phone.startMatch(0);
		int played = Phone.intField("phase") * 60 + Phone.intField("elapsedSeconds");
		assertTrue("clock at " + played, played >= 630 && played < 660);
		Phone.playUntil("play", 30000, new Phone.Condition() {
			boolean holds () {
				return Phone.intField("screenState") == 64;
			}
		});
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitForScreen(7, 5000);
		int[][][] players = (int[][][])Phone.field("players");
		int[] ball = (int[])Phone.field("ballState");
		int[] shot = (int[])Phone.field("ballState2");
		int human = GameCanvas.playerStats[0][0] == 1 ? 0 : 1;
		Integer team = new Integer(human);

		// a player waiting for the ball (state 31) while its y velocity is -1
		int[] p = players[human][5];
		p[25] = 31;
		ball[3] = 0;
		ball[4] = -1;
		ball[10] = 0;
		call("updatePlayerState", new Object[] {p, team});

		// state 69 sets up its pass only once the player touches the ball
		p[25] = 69;
		p[10] = 0;
		call("updatePlayerState", new Object[] {p, team});
		assertEquals(69, p[25]);

		// a dribbler turning 16 steps across heading 0 is not slowed
		p = players[human][6];
		p[25] = 9;
		p[10] = 0x400;
		p[6] = 200;
		p[16] = 250;
		p[17] = 250;
		ball[19] = 10;
		call("updatePlayerState", new Object[] {p, team});
		assertEquals(200, p[6]);

		// a defender's target while his distance to the ball is still 0
		p[30] = 0;
		call("computeDefenderTarget", new Object[] {team, p, ball});

		// a shot on target 5 units to the keeper's right is met where it goes
		Phone.set("side", 0);
		int[] keeper = players[1][0];
		int line = GameCanvas.playerStats[0][6] == 0 ? 160 : 0;
		keeper[0] = 48 << 16;
		keeper[1] = (line == 160 ? 158 : 2) << 16;
		ball[0] = 48 << 16;
		ball[1] = 80 << 16;
		shot[0] = 53 << 16;
		shot[1] = line << 16;
		shot[2] = 0;
		int saves = 0;
		for (int i = 0; i < 100; i++) {
			keeper[25] = 0;
			call("applyAction", new Object[] {players[0][9], new Integer(0)});
			// poses 41 and 51 are the keeper's moves to his right
			if (keeper[26] == 41 || keeper[26] == 51) {
				saves++;
				assertEquals(shot[0], Phone.intField("targetX"));
			}
		}
		assertTrue(saves > 0);

		// a loose ball lying still while the user's side has it: the computer's side goes for it
		Phone.set("side", human);
		for (int t = 0; t < 2; t++) {
			for (int j = 0; j < 11; j++) {
				players[t][j][10] &= ~0x400;
			}
		}
		ball[0] = 90 << 16;
		ball[1] = 80 << 16;
		ball[2] = 0;
		ball[3] = 0;
		ball[4] = 0;
		ball[5] = 0;
		ball[10] = 0;
		ball[20] = 16;
		call("tick", new Object[0]);
		assertFalse(inState(players[human], 34));
		assertTrue(inState(players[human ^ 1], 34));
		Phone.mainMenu();
	}
}
