/*
 * Keeps one player array with sound effects first and music after them, filled and prefetched by
 * loadSounds and addressed per kind through playSound and playMusic. One player is tracked as
 * current, and a new one starts only once that one has stopped. The constructor must run first to
 * store the MIDlet.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class SoundManager {
	private static MIDlet midlet;
	private static boolean enabled;
	private static int sfxCount;
	private static int midiCount;
	private static int currentIndex;
	private static Player[] players;

	public SoundManager (MIDlet aMIDlet) {
		midlet = aMIDlet;
		currentIndex = -1;
		sfxCount = 0;
		midiCount = 0;
		enabled = true;
	}

	public static void setEnabled (boolean val) {
		enabled = val;
	}

	public static void loadSounds (String[] sfx, int sfxNum, String[] music, int midiNum) {
		try {
			InputStream s;
			// Slot sfxNum + i holds music track i, which is why playMusic adds sfxCount.
			players = new Player[sfxNum + midiNum];

			/* create sound effect */
			for (int i = 0; i < sfxNum; i++) {
				try {
					s = midlet.getClass().getResourceAsStream("/" + sfx[i] + ".wav");
					players[i] = Manager.createPlayer(s, "audio/x-wav");
				} catch (Exception e) {
					players[i] = null;
				}
			}

			/* create music */
			try {
				for (int i = 0; i < midiNum; i++) {
					s = midlet.getClass().getResourceAsStream("/" + music[i] + ".mid");
					players[sfxNum + i] = Manager.createPlayer(s, "audio/midi");
				}
			} catch (Exception e) {
				// One failing track sets midiCount to 0, so no music can be played.
				midiNum = 0;
			}

			for (int i = 0; i < sfxNum + midiNum; i++) {
				try {
					// A null effect slot throws here and is skipped by this per-player catch.
					players[i].prefetch();
				} catch (Exception e) {
				}
			}
			sfxCount = sfxNum;
			midiCount = midiNum;
		} catch (Exception e) {
		}
	}

	public static void playSound (int index, boolean loop) {
		if (index >= 0 && index < sfxCount) {
			startPlayer(index, loop);
		}
	}

	public static void playMusic (int index, boolean loop) {
		if (index >= 0 && index < midiCount) {
			startPlayer(index + sfxCount, loop);
		}
	}

	public static void stopSound() {
		try {
			if (currentIndex >= 0) {
				players[currentIndex].stop();
			}
			currentIndex = -1;
		} catch (Exception e) {
		}
	}

	public static void releasePlayers() {
		try {
			// A null slot (an effect that failed to load) is skipped.
			for (int i = 0; i < sfxCount + midiCount; i++) {
				if (players[i] == null)
					continue;
				players[i].stop();
				players[i].close();
			}
		} catch (Exception e) {
		}
	}

	private static void startPlayer (int index, boolean loop) {
		if (!enabled)
			return;
		
		if (players[index] != null) {
			try {
				// A request made while the current player is still STARTED is dropped, neither
				// queued nor interrupting it.
				if (currentIndex < 0 || players[currentIndex].getState() != Player.STARTED) {
					if (loop) {
						// A loop count of -1 repeats until stopped.
						players[index].setLoopCount(-1);
					} else {
						players[index].setLoopCount(1);
					}

					VolumeControl vc = (VolumeControl)players[index].getControl("javax.microedition.media.control.VolumeControl");
					if (vc != null)
						vc.setLevel(0x28);
					players[index].start();
					currentIndex = index;
				}
			} catch (Exception e) {
			}
		}
	}
}
