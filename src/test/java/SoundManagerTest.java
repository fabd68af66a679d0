/*
 * Checks that SoundManager.stopSound stops the effect that playSound started, using proxy Players
 * in place of real media players.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundManagerTest {
	// A player that keeps its state; volume control is offered.
	private static Player player () {
		return (Player)Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class}, new InvocationHandler() {
			// Fake players start PREFETCHED; start and stop switch the state, which getState then
			// reports.
			int state = Player.PREFETCHED;

			public Object invoke (Object self, Method m, Object[] args) {
				String name = m.getName();
				if (name.equals("start")) {
					state = Player.STARTED;
				} else if (name.equals("stop")) {
					state = Player.PREFETCHED;
				} else if (name.equals("getState")) {
					return new Integer(state);
				} else if (name.equals("getControl")) {
					// The control proxy shares this handler, so its calls land here too.
					return Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {javax.microedition.media.control.VolumeControl.class}, this);
				} else if (m.getReturnType() == int.class) {
					return new Integer(0);
				}
				return null;
			}
		});
	}

	@Test
	public void stopSoundStopsTheSoundThatIsPlaying () throws Exception {
		new SoundManager(null);
		Player[] players = {player(), player()};
		java.lang.reflect.Field f = SoundManager.class.getDeclaredField("players");
		f.setAccessible(true);
		// The two fakes replace the static players array and are addressed as sound slots 0 and 1.
		f.set(null, players);
		f = SoundManager.class.getDeclaredField("sfxCount");
		f.setAccessible(true);
		f.setInt(null, 2);
		SoundManager.playSound(0, false);
		// asked for while the first still plays: it does not start
		SoundManager.playSound(1, false);
		assertEquals(Player.PREFETCHED, players[1].getState());
		SoundManager.stopSound();
		// The first fake, which playSound(0) started, must be back at PREFETCHED.
		assertEquals(Player.PREFETCHED, players[0].getState());
	}
}
