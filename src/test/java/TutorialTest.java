import static org.junit.Assert.*;

import org.junit.Test;

public class TutorialTest {
	// per lesson: the key and how many ticks it is held
	private static final int[][] LESSON_KEYS = {{Phone.UP, 3}, {Phone.FIRE, 1}, {Phone.FIRE, 6}, {Phone.RIGHT_SOFT, 1}, {Phone.FIRE, 3},
		{Phone.RIGHT_SOFT, 3}, {Phone.DOWN, 3, Phone.FIRE, 6}, {Phone.RIGHT_SOFT, 6}, {Phone.LEFT, 3, Phone.RIGHT_SOFT, 1}};

	@Test
	public void theKeysEachLessonAsksForCarryItThroughNineLessonsBackToTheMainMenu () {
		Phone.mainMenu();
		Phone.press(Phone.DOWN, 5);
		Phone.press(Phone.FIRE);
		Phone.waitForScreen(6, 30000);
		assertEquals(5, GameCanvas.gameMode);
		for (int l = 0; l < 9; l++) {
			final int lesson = l;
			Phone.waitFor("lesson " + l + " instruction", 20000, new Phone.Condition() {
				boolean holds () {
					return Phone.intField("cursorIndex") == lesson && Phone.intField("menuAction") == 2;
				}
			});
			assertEquals(25, BaseballMenu.state[2]);
			assertEquals(l, BaseballMenu.state[3]);
			// any key closes the instruction; lesson 8 waits for left, so up closes it there
			Phone.press(l == 8 ? Phone.UP : Phone.LEFT);
			if (l == 0) {
				// a wrong key does not move the lesson on
				Phone.press(Phone.DOWN);
				Phone.hold(Phone.FIRE, 6);
				Phone.sleep(1500);
				assertEquals(0, Phone.intField("cursorIndex"));
			}
			int[] k = LESSON_KEYS[l];
			for (int i = 0; i < k.length; i += 2) {
				Phone.hold(k[i], k[i + 1]);
				Phone.sleep(300);
			}
		}
		Phone.waitForScreen(4, 20000);
		Phone.waitFor("main menu", 20000, Phone.atMainMenu());
	}
}
