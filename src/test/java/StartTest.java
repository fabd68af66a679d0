/*
 * Boots the game, passes the language list and checks the main menu, the first language and the
 * loaded texts.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void bootShowsTheLanguageListThenTheMainMenu () {
		Phone.start();
		Phone.mainMenu();
		assertEquals(1, BaseballMenu.menuNumber);
		assertEquals(0, BaseballMenu.languageIndex);
		assertTrue(GameCanvas.texts[0].length > 0);
	}
}
