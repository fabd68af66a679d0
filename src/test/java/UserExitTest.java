import static org.junit.Assert.*;

import org.junit.Test;

// Runs last (surefire runs the classes in alphabetical order): it ends the MIDlet.
public class UserExitTest {
	@Test
	public void exitFromTheMainMenuDestroysTheMidlet () {
		Phone.mainMenu();
		// exit is the last item
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the MIDlet to be destroyed", 10000, new Phone.Condition() {
			boolean holds () {
				return FIFA2007.gameCanvas == null;
			}
		});
		assertEquals(9, GameCanvas.screenState2);
	}
}
