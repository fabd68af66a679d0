import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	public static FIFA2007 midlet;

	public static GameLogic logic;

	public static BaseballMenu menu;

	public static GameResources resources;

	public static int frame;

	private static int players[][][], teamData[][][];

	public static int level = 3;

	private static int watchState, timeTotal, timeUnused;

	private static int phase;

	public static int currentPlayer;

	public static int playerStats[][];

	private static int ballData[];

	private static int side;

	public static int gameMode;

	public static int gameSubMode;

	private static int activePlayer[], candidateA[], awayPlayer[], targetPoint[], ballState2[];

	private static int screenState;

	public static int screenState2;

	public static char keyboard[][][];

	public static boolean enabled = false;

	private static char messageChars[];

	private static Image buttonImage;

	private static byte buttCoords[];

	public static int camera = 0;

	private static int currentView = 2;

	private static int koc = 0;

	private static int koursel = 0;

	private static int koursa[] = { 1, 4, 5 };

	private static int clockPos = 0;

	private static boolean itemVisible[] = new boolean[22];

	private static int clockA = 0;

	private static int clockX = 0;

	private static int clockY = 0;

	private static boolean hideHud = false;

	private static boolean buttonVisible[][] = new boolean[3][2];

	private static float buttonPos[][] = new float[3][3];

	private static boolean showHud = false;

	// кольцевой буфер событий матча
	private static int eventRing[];

	/**
	 * replayHead indexes eventRing; replayStart and replayTail bound the span that pushEvent
	 * copies out.
	 */
	private static int replayHead, replayStart, replayTail;

	private static byte replayState, lastEvent;

	private static Image gameIconImage;

	private static byte iconImageCoords[];

	public static byte blinkCounter;

	private static Image fastForwardAimation[];

	private static byte fontWidths[];

	private static boolean replayPaused = false;

	private static int modeTextA = -1;

	private static int fastForwardTextAspect = -1;

	private static boolean hasOverlay = false;

	private static char titleText[];

	// сохранённые записи повторов
	private static int evs[];

	private static int replayFrame;

	private static int repPos;

	private static byte numEvents;

	private static byte replayStats[];

	/**
	 * Three ints per saved replay: start and end offsets in evs and the event type. There is room
	 * for 40 entries.
	 */
	private static int evInfo[];

	private static void layoutButtons() {
		float loc[] = new float[2];
		float scr[] = new float[2];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 2; j++) {
				buttonVisible[i][j] = false;
			}
		}
		for (int i = 0; i < 3; i++) {
			boolean use = false;
			switch (i) {
			case 0:
				if (activePlayer != null) {
					use = true;
					loc[0] = activePlayer[0];
					loc[1] = activePlayer[1];
				}
				break;
			case 1:
				if (candidateA != null) {
					use = true;
					loc[0] = candidateA[0];
					loc[1] = candidateA[1];
					break;
				} else if ((screenState == 8192 || screenState == 262144 || screenState == 524288)
						&& side == 0 && targetPoint != null) {
					use = true;
					loc[0] = targetPoint[0];
					loc[1] = targetPoint[1];
				}

				break;
			case 2:
				if (awayPlayer != null) {
					use = true;
					loc[0] = awayPlayer[0];
					loc[1] = awayPlayer[1];
				}
				break;
			}
			if (use) {
				// Positions are 16.16 fixed point. The integer part is shifted by 48 and 80 and
				// scaled to world units before projection.
				loc[0] = (loc[0] / 65536 - 48) * 85.604164F;
				loc[1] = (loc[1] / 65536 - 80) * 75.675F;
				projectPoint(loc[0], loc[1], 0, scr);
				// A point counts as on screen only inside a 10 pixel margin of 240x320. Otherwise
				// an edge marker is placed instead.
				if (scr[0] < 230 && scr[0] > 10 && scr[1] > 10 && scr[1] < 310) {
					buttonVisible[i][1] = true;
					buttonPos[i][0] = loc[0];
					buttonPos[i][1] = loc[1];
				} else {
					buttonVisible[i][0] = true;

					// стороны экрана, за которые вышла точка
					int pd = 0;
					// Bits: 1 top, 2 right, 4 bottom, 8 left. A corner sets two bits, so 9 is
					// top-left. A point in the margin band that is not past an edge leaves pd at
					// 0, so the bottom frame and the unclamped position are used.
					if (scr[0] > 240) {
						scr[0] = 239;
						pd |= 2;
					} else if (scr[0] < 0) {
						scr[0] = 1;
						pd |= 8;
					}
					if (scr[1] > 320) {
						scr[1] = 319;
						pd |= 4;
					} else if (scr[1] < 0) {
						scr[1] = 1;
						pd |= 1;
					}

					// Each button owns 24 bytes of buttCoords. These are four 6-byte frames
					// (width, height, source x, source y, anchor x, anchor y) at offsets 0 bottom,
					// 6 left, 12 top and 18 right. For example, button 2's right frame starts at
					// 48+18=66.
					int coord = i * 4 * 6;
					switch (pd) {
					case 1:
						coord += 12;
						scr[1] = 0 + buttCoords[coord + 5];
						break;
					case 2:
						coord += 18;
						scr[0] = 240;
						break;
					case 3:
						coord += 12;
						scr[0] = 240;
						scr[1] = 0 + buttCoords[coord + 5];
						break;
					case 4:
						coord += 0;
						scr[1] = 320;
						break;
					case 6:
						coord += 18;
						scr[0] = 240;
						scr[1] = 320 - buttCoords[coord + 5];
						break;
					case 8:
						coord += 6;
						scr[0] = 0 + (buttCoords[coord + 4] & 0xFF);
						break;
					case 9:
						coord += 6;
						scr[0] = 0 + (buttCoords[coord + 4] & 0xFF);
						scr[1] = 0 + (buttCoords[coord + 5] & 0xFF);
						break;
					case 12:
						coord += 6;
						scr[0] = 0 + (buttCoords[coord + 4] & 0xFF);
						scr[1] = 320 - (buttCoords[coord + 5] & 0xFF);
						break;
					}

					buttonPos[i][0] = scr[0];
					buttonPos[i][1] = scr[1];
					// The frame offset is stored as a float beside the position and cast back in
					// drawButtons.
					buttonPos[i][2] = coord;
				}
			}
		}
	}

	private static void drawButtons(Graphics g) {
		for (int i = 0; i < 3; i++) {
			// Only edge markers are drawn here. While side is 1, only button 0 shows.
			if (buttonVisible[i][0] && (i == 0 || side != 1)) {
				int coord = (int) buttonPos[i][2];
				// The clip cuts one frame out of the shared sprite sheet. Anchor 20 is TOP|LEFT.
				g.setClip((int) buttonPos[i][0] - (buttCoords[coord + 4] & 0xFF),
						(int) buttonPos[i][1] - (buttCoords[coord + 5] & 0xFF), buttCoords[coord + 0],
						buttCoords[coord + 1]);
				g.drawImage(buttonImage, (int) buttonPos[i][0] - (buttCoords[coord + 4] & 0xFF)
						- (buttCoords[coord + 2] & 0xFF), (int) buttonPos[i][1] - (buttCoords[coord + 5] & 0xFF)
						- (buttCoords[coord + 3] & 0xFF), 20);
			}
		}
	}

	private static void setCameraAngle(boolean s) {
		if (s) {
			// Cameras 0 and 2 get 90 or 270 depending on s; every other camera gets 0.
			if (camera != 0 && camera != 2) {
				cameraParams[0][8] = 0;
			} else {
				cameraParams[0][8] = 90;
			}
		} else {
			if (camera != 0 && camera != 2) {
				cameraParams[0][8] = 0;
			} else {
				cameraParams[0][8] = 270;
			}
		}
	}

	private static void offsetPointTowards(int x, int y, int targetX, int targetY, int radius, int result[]) {
		// The lookup angle is taken as 1024 steps per turn. Multiplying before dividing keeps
		// precision, so 256 becomes 90 degrees.
		int reverseangle = atan2Lookup(targetX - x, targetY - y);
		reverseangle *= 360;
		reverseangle /= 1024;
		float[] nums = new float[2];
		// 0.01745328 converts degrees to radians. Sine drives x and cosine drives y, so angle 0
		// offsets along +y.
		nums[0] = (float) Math.sin(reverseangle * 0.01745328F) * radius;
		nums[1] = (float) Math.cos(reverseangle * 0.01745328F) * radius;
		// The result lies radius away from the target, not from (x, y).
		result[0] = (int) (targetX + nums[0]);
		result[1] = (int) (targetY + nums[1]);
	}

	private static void renderGame(Graphics g) {

		int animQtyA = 0;

		try {

			// Bit 1 of screenState starts a new match. Items are hidden, the clock is placed, and
			// clockA starts at -50, which keeps the black fill below active.
			if ((screenState & 1) != 0) {
				for (int i = 0; i < 22; i++) {
					itemVisible[i] = false;
				}
				clockPos = 10;
				itemVisible[clockPos] = true;
				clockX = 90;
				clockY = 90;
				clockA = -46 - 4;
				resetMatch();
			}
			if (screenState == 8 || screenState == 16) {
				showHud = false;
			} else {
				showHud = true;
			}
			if (screenState == 64 && camera != 2) {
				g.setClip(0, 0, 240, 320);
				g.setColor(64, 35, 33);
				g.fillRect(0, 0, 240, 320);
			} else {
				drawScrollingBackground(g);

			}

			// The scene has its own catch so the HUD and clock are still drawn if it throws.
			try {
				renderScene(g);
			} catch (Exception e) {
				System.out.println("gone wrong in drawScene " + e);
			}

			if (!hideHud && showHud) {
				drawButtons(g);
			}
			if (showHud) {
				drawHud(g);
			}
			if (hasOverlay && screenState2 != 7) {
				storeKeyframe();
			}
			if (gameMode != 5) {

				int bord = -1;
				if (screenState == 2048 || screenState == 1024) {
					bord = 2;
				} else if (screenState == 65536 || screenState == 131072 || gameMode == 4) {
					if (ballState2[2] > 0) {
						bord = 6;
					} else {
						bord = 8;
					}
				} else if (screenState == 8192) {
					bord = 1;
				} else if (screenState == 524288) {
					bord = 1;
				} else if (screenState == 256) {
					bord = 0;
				} else if (screenState == 1 || screenState == 2) {
					bord = 3;
				} else if (screenState == 8 || screenState == 16) {
					bord = 4;
				} else if (gameMode == 2) {
					bord = 5;
				} else if (screenState == 134217728) {
					bord = 7;
				}
				// No hint text is shown while playerStats[side][0] is 0.
				if (playerStats[side][0] == 0) {

					bord = -1;
				}
				if (bord != -1) {

					char strs[] = BaseballMenu.textChars;

					BaseballMenu.expandText(strs, 0, 10, bord);
					drawText(g, strs, 305, 60, true, 0);

				}

			}
			if (currentView != 10 && currentView != 18 && gameMode != 4)
				drawKickOverlay(g);

			if (screenState2 != 7 && gameMode == 5) {
				gameOver(g);
			}
			if (screenState2 != 7 && screenState2 != 13) {
				drawClock(g);
			}

			if (phase == 0 && screenState != 64 && (currentView == 10 || currentView == 18))
				paintMessages(g);

			// clockA only advances in game mode 2 and wraps from 9999 to 0. From -50 it takes four
			// increments to reach -46 and lift the black fill.
			if (gameMode == 2) {
				clockA++;
				if (clockA > 9999) {
					clockA = 0;
				}
			}
			// This fill comes last so it covers everything drawn above.
			if (clockA < -46) {
				g.setClip(0, 0, 240, 320);
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, 240, 320);

			}

		} catch (Exception e) {
			System.out.println("gone wrong in gameDraw " + e);
		}
	}

	/**
	 * Copies up to the last 120 recorded frames from the live ring into evs as one saved replay
	 * and sets replayState to 2.
	 */
	private static void pushEvent() {
		modeTextA = -1;
		fastForwardTextAspect = -1;

		int[] eventBuf = eventRing;
		// ищем конец последнего события, двигаясь назад по кольцевому буферу
		int item = replayHead - 4;
		// The ring is 6500 ints read in 4-int steps. 6500 is a multiple of 4, so adding 6500 on
		// underflow keeps alignment.
		if (item < 0) {
			item += 6500;
		}

		// -32768 marks a frame start. The newest marker before replayHead becomes replayTail, so a
		// frame still being written is not copied.
		while (eventBuf[item + 0] != -32768) {
			item -= 4;
			if (item < 0) {
				item += 6500;
			}
		}
		replayTail = item;

		item = replayTail - 4;
		if (item < 0) {
			item += 6500;
		}
		int steps = 0;
		int found = 0;
		// Walks back over at most 120 markers or one full lap. replayStart ends on the oldest
		// marker found.
		while (found < 120 && item != replayTail) {
			if (eventBuf[item + 0] == -32768) {
				replayStart = item;
				found++;
			}
			steps += 4;
			item -= 4;
			if (item < 0) {
				item += 6500;
			}
		}

		replayHead = replayStart;

		replayState = 2;
		frame = 0;
		int w;

		w = replayHead;

		if (numEvents > 0) {
			replayFrame = evInfo[(numEvents - 1) * 3 + 1];
			// evs holds 30000 ints. Older replays are thinned when a full ring copy of 6500 might
			// not fit.
			if (replayFrame + 6500 >= 30000) {
				compressEvents();
			}
		} else {
			replayFrame = 0;
		}
		evInfo[numEvents * 3 + 0] = replayFrame;
		while (w != replayTail && replayFrame < 30000) {
			evs[replayFrame++] = eventRing[w + 0];
			evs[replayFrame++] = eventRing[w + 1];
			evs[replayFrame++] = eventRing[w + 2];
			evs[replayFrame++] = eventRing[w + 3];
			w = (w + 4) % 6500;

		}
		evInfo[numEvents * 3 + 1] = replayFrame;
		evInfo[numEvents * 3 + 2] = lastEvent;
		replayStats[lastEvent]++;

		numEvents++;
		// This marker ends playback of the new replay. repPos keeps its offset.
		evs[replayFrame] = -32768;
		repPos = replayFrame;
		replayFrame = 0;
	}

	/**
	 * Removes entries of one event type to free space in evs. Type 2 is thinned first, then type
	 * 3. Otherwise it thins whichever of 0 and 1 holds at least twice the other, or else every
	 * second entry of both.
	 */
	private static void compressEvents() {
		int cou = 0;
		int[] removers = new int[numEvents];
		int[] evins = new int[40 * 3];
		int ppos = 0;
		int removersQty = 0;
		if (replayStats[2] > 0) {
			for (int i = 0; i < numEvents; i++) {

				if (evInfo[i * 3 + 2] == 2) {
					// Every second match (2nd, 4th, ...) is removed. With 3 or fewer, all of this
					// type go. Five type-2 entries lose the 2nd and 4th.
					if (cou == 1 || replayStats[2] <= 3) {
						removers[removersQty++] = i;
					}

					cou = cou == 0 ? 1 : 0;
				}
			}
			ppos = removersQty;
			replayStats[2] -= ppos;
		} else if (replayStats[3] > 0) {
			for (int i = 0; i < numEvents; i++) {

				if (evInfo[i * 3 + 2] == 3) {
					if (cou == 1 || replayStats[3] <= 3) {
						removers[removersQty++] = i;
					}
					cou = cou == 0 ? 1 : 0;
				}
			}
			ppos = removersQty;
			replayStats[3] -= ppos;
		} else if (replayStats[0] * 2 <= replayStats[1]) {

			for (int i = 0; i < numEvents; i++) {
				if (evInfo[i * 3 + 2] == 1) {
					if (cou == 1) {
						removers[removersQty++] = i;
					}
					cou = cou == 0 ? 1 : 0;
				}
			}
			ppos = removersQty;
			replayStats[1] -= ppos;
		} else if (replayStats[1] * 2 <= replayStats[0]) {

			for (int i = 0; i < numEvents; i++) {
				if (evInfo[i * 3 + 2] == 0) {
					if (cou == 1) {
						removers[removersQty++] = i;
					}
					cou = cou == 0 ? 1 : 0;
				}
			}
			ppos = removersQty;
			replayStats[0] -= ppos;
		} else {
			int koue = 0;
			for (int i = 0; i < numEvents; i++) {
				if (evInfo[i * 3 + 2] == 0) {
					if (cou == 1) {
						removers[removersQty++] = i;
						replayStats[0]--;
					}
					cou = cou == 0 ? 1 : 0;
				}
				if (evInfo[i * 3 + 2] == 1) {
					if (koue == 1) {
						removers[removersQty++] = i;
						replayStats[1]--;
					}
					koue = koue == 0 ? 1 : 0;
				}
			}
			ppos = removersQty;
		}

		int events = 0;
		int k = 0;
		int pos = 0;
		// Survivors move to the front of evs in their order. removers is ascending, so k only
		// moves forward.
		for (int num = 0; num < numEvents; num++) {
			if (num != removers[k]) {
				System.arraycopy(evs, evInfo[num * 3 + 0], evs, pos, evInfo[num * 3 + 1] - evInfo[num * 3 + 0]);
				evins[events * 3 + 0] = pos;
				pos += evInfo[num * 3 + 1] - evInfo[num * 3 + 0];
				evins[events * 3 + 1] = pos;
				evins[events * 3 + 2] = evInfo[num * 3 + 2];
				events++;
			} else {
				if (k < ppos - 1) {
					k++;
				}
			}
		}

		evInfo = null;
		System.gc();
		evInfo = new int[40 * 3];

		for (int i = 0; i < events; i++) {
			evInfo[i * 3 + 0] = evins[i * 3 + 0];
			evInfo[i * 3 + 1] = evins[i * 3 + 1];
			evInfo[i * 3 + 2] = evins[i * 3 + 2];
		}
		replayFrame = pos;
		numEvents -= ppos;
	}

	/**
	 * Draws one replay frame. With t 0 it reads the live ring, wrapping at 6500; otherwise it
	 * reads evs without wrap. Player and ball state is saved, overwritten by the frame, rendered,
	 * then restored, so playback leaves the match state as it was.
	 */
	private static void drawClockPanel(Graphics g, int t) {
		int p = 0, initialHead, lastInning, score1;
		int[] eventBuf;
		if (t == 0) {
			initialHead = replayHead;
			eventBuf = eventRing;
		} else if (numEvents > 0) {
			initialHead = replayFrame;
			eventBuf = evs;
			for (int i = 0; i < evInfo.length; i++) {
				if (replayFrame == evInfo[i]) {
					koursel = randomInRange(0, koursa.length - 1, koursa.length);
					koc = koursa[koursel];
				}
			}
		} else {
			initialHead = -1;
			eventBuf = null;
		}

		if (eventBuf != null) {
			p = initialHead;
			if (eventBuf[p + 0] != -32768) {
			}
			// Word 3 of the header packs two values: the low byte and the rest shifted right by 8.
			lastInning = eventBuf[p + 3] & 0xFF;
			score1 = (eventBuf[p + 3]) >> 8;
		} else {
			lastInning = -1;
			score1 = -1;
		}

		int b;
		if (t == 0) {
			// Entries after the header are 5 ints: id, three coordinates and a packed word.
			b = (initialHead + 5) % 6500;
		} else {
			b = initialHead + 5;
		}

		int op[][][] = new int[2][11][6];
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 11; j++) {
				op[i][j][0] = players[i][j][0];
				op[i][j][1] = players[i][j][1];
				op[i][j][2] = players[i][j][2];

				op[i][j][3] = players[i][j][17];

				op[i][j][4] = players[i][j][23];
				op[i][j][5] = players[i][j][22];
			}
		}
		int obx[] = new int[3];
		obx[0] = ballData[0];
		obx[1] = ballData[1];
		obx[2] = ballData[2];

		// A frame's entries end at the next -32768 marker.
		while (eventBuf[b + 0] != -32768) {
			int pp;

			pp = eventBuf[b + 0];

			// Ids 0-21 are players, with team id/11 and slot id%11, so id 14 is team 1, slot 3. Id
			// 22 is the ball.
			if (pp <= 21) {
				players[pp / 11][pp % 11][0] = eventBuf[b + 1];
				players[pp / 11][pp % 11][1] = eventBuf[b + 2];
				players[pp / 11][pp % 11][2] = eventBuf[b + 3];

				// Packed word: bits 16-23 go to field 17, bits 8-15 to field 23, bits 0-7 to field
				// 22.
				players[pp / 11][pp % 11][17] = (eventBuf[b + 4] >> 16) & 0xff;

				players[pp / 11][pp % 11][23] = (eventBuf[b + 4] >> 8) & 0xff;
				players[pp / 11][pp % 11][22] = (eventBuf[b + 4] >> 0) & 0xff;
			} else if (pp == 22) {
				ballData[0] = eventBuf[b + 1];
				ballData[1] = eventBuf[b + 2];
				ballData[2] = eventBuf[b + 3];
			}
			if (t == 0) {
				b = (b + 5) % 6500;
			} else {
				b += 5;
			}
		}
		drawScrollingBackground(g);
		renderScene(g);

		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 11; j++) {
				players[i][j][0] = op[i][j][0];
				players[i][j][1] = op[i][j][1];
				players[i][j][2] = op[i][j][2];

				players[i][j][17] = op[i][j][3];
				players[i][j][23] = op[i][j][4];
				players[i][j][22] = op[i][j][5];
			}
		}

		ballData[0] = obx[0];
		ballData[1] = obx[1];
		ballData[2] = obx[2];

		g.setClip(0, 0, 240, 320);
		g.setColor(0x0);

		g.fillRect(0, 0, 240, 17);
		g.fillRect(0, 320 - ((fontWidths[5] * 2) + 5), 240, (fontWidths[5] * 2) + 5);

		if (t == 0) {
			if (modeTextA != -1) {

				g.setClip(0, 0, 240, 320);
				char[] strs = keyboard[modeTextA][fastForwardTextAspect * 3 + 0];
				BaseballMenu.drawText(g, 3, 0, 1, strs, 0, strs.length, 0, 255, 4);
			}

			g.setClip(0, 0, 240, 320);

			// текст времени собирается, но не выводится
			("" + (score1 > 9 ? ("" + score1) : "0" + score1) + ":"
					+ (lastInning > 9 ? ("" + lastInning) : "0" + lastInning)).toCharArray();

		} else {
			g.setClip(0, 0, 240, 320);
			drawText(g, titleText, 0, 60, true, 1);
		}

		if (eventBuf != null) {
			// The icon shows 8 of every 16 frames. 16 divides the 256 byte values, so wraparound
			// keeps the rhythm.
			if (((blinkCounter++) & 15) > 7) {
				int ppx = 0;
				if (t == 0) {

					ppx = 1;

				}
				g.setClip(5, 29, iconImageCoords[ppx * 4 + 0], iconImageCoords[ppx * 4 + 1]);
				g.drawImage(gameIconImage, 5 - iconImageCoords[ppx * 4 + 2], 29 - iconImageCoords[ppx * 4 + 3], 0);
			}

		}
		if (t == 0 && (lastEvent == 0 || lastEvent == 1)) {

			int x = 120 - (fontWidths[0] * 2);
			int y = 320 - ((fontWidths[5] * 2) + 5);

			g.setClip(x, y, fontWidths[0], fontWidths[1]);
			int ig = 0;
			// Bit 0 toggles every frame, bit 1 every two frames, bit 4 every sixteen.
			if ((frame & 1) != 0) {
				ig = 1;
			}
			g.drawImage(fastForwardAimation[ig], x - fontWidths[2], y - fontWidths[3], 0);

			char[] strs = new char[] { '4' };
			g.setClip(0, 0, 240, 320);
			BaseballMenu.drawText(g, x + fontWidths[0] / 2, y + fontWidths[5], 1, strs, 0, strs.length, 0, 255, 1);

			ig = 0;
			if ((frame & 0x10) != 0) {
				ig = 1;
			}

			if (replayPaused) {
				int cx = 120 - fontWidths[4] / 2;
				g.setClip(cx, y, fontWidths[4], fontWidths[5]);
				g.drawImage(fastForwardAimation[ig], cx - fontWidths[6], y - fontWidths[7], 0);
			} else {
				int cx = 120 - fontWidths[8] / 2;
				g.setClip(cx, y, fontWidths[8], fontWidths[9]);
				g.drawImage(fastForwardAimation[ig], cx - fontWidths[10], y - fontWidths[11], 0);
			}

			strs = new char[] { '5' };
			g.setClip(0, 0, 240, 320);
			BaseballMenu.drawText(g, 120, y + fontWidths[5], 1, strs, 0, strs.length, 0, 255, 1);

			x = 120 + fontWidths[12];
			g.setClip(x, y, fontWidths[12], fontWidths[13]);

			ig = 0;
			if ((frame & 2) != 0) {
				ig = 1;
			}
			g.drawImage(fastForwardAimation[ig], x - fontWidths[14], y - fontWidths[15], 0);

			strs = new char[] { '6' };
			g.setClip(0, 0, 240, 320);
			BaseballMenu.drawText(g, x + fontWidths[12] / 2, y + fontWidths[5], 1, strs, 0, strs.length, 0, 255, 1);

			strs = BaseballMenu.textChars;
			int k = BaseballMenu.expandText(strs, 0, 11, 0);
			g.setClip(0, 0, 240, 320);
			BaseballMenu.drawText(g, 0, 320, 1, strs, 0, k, 0, 255, 36);

			strs = new char[] { '8' };
			int ppx = 0;
			x = 120 + fontWidths[12] * 3;
			g.setClip(x, y - fontWidths[15], iconImageCoords[ppx * 4 + 0], iconImageCoords[ppx * 4 + 1]);
			g.drawImage(gameIconImage, x - iconImageCoords[ppx * 4 + 2],
					y - fontWidths[15] - iconImageCoords[ppx * 4 + 3], 0);
			g.setClip(0, 0, 240, 320);
			BaseballMenu.drawText(g, x + fontWidths[12] / 2, y + fontWidths[5], 1, strs, 0, 1, 0, 255, 20);
		} else if (t == 1) {
			drawText(g, messageChars, 320 - ((fontWidths[5] * 2) + 5), 60, false, 0);
		}

		// While paused, the head returns to this frame's start so the same frame is drawn again.
		if (t == 0) {
			if (replayPaused) {
				b = p;
			}
			replayHead = b;
		} else {
			replayFrame = b;
		}
	}

}
