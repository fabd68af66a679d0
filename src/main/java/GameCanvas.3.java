import javax.microedition.lcdui.Canvas;

/**
 * Canvas that also runs as the game thread; match state lives in static arrays shared by every
 * method.
 */
public class GameCanvas extends Canvas implements Runnable
{

	public static FIFA2007 game;
	public static ResourceLoader loader;
	public static Renderer renderer;
	public static SoundPlayer audio;
	public static Thread gameThread;
	public static int frame;
	private static int[][] animTable;
	private static int[][][] players;
	private static int[][][] bodyParts;
	public static int level = 3;
	private static int animTimer;
	public static int difficulty;
	private static int[] extraData;
	private static int flags;
	private static int[] ballPosX;
	private static int[] ballPosY;
	private static int[] limitsStep;
	public static int[][] playerStats;
	private static int[] ballState;
	private static int[] activeObject;
	private static int kickPower;
	private static int passPower;
	private static int side;
	private static int actionFlag;
	public static int gameMode;
	private static int delayTicks;
	private static int timer;
	private static int[] sinTable;
	private static int[] activePlayer;
	private static int[] candidateA;
	private static int[] awayPlayer;
	private static int[] ballHolder;
	private static int[] ballData;
	private static int[] reservedPieceB;
	private static int[] ballState2;
	private static int ballStartX;
	private static int ballStartY;
	private static int[] flags2;
	private static int sideIndex;
	private static int[] hintPiece;
	private static int foulLevel;
	private static int actionDelay;
	private static int[] savedLimits;
	private static int facingDir;
	private static boolean flagK;
	private static boolean flagL;
	private static boolean flagQ;
	private static boolean flagR;
	private static boolean looseBallFlag;
	private static boolean humanActionFlag;
	private static boolean actionRequest;
	private static int aimX;
	private static int aimY;
	private static int[] actionTable;
	private static int ballDistance;
	private static int screenState;
	public static boolean exitRequested2 = false;
	private static byte groupKind;

	// Advances a single player's state for this frame and picks the player's next action.
	private static boolean updatePlayerState(int[] player, int team)
	{
		int dx = 0;
		int dy = 0;
		// Many cases below pass player[26] to applyAnimFrame once the countdown in player[27] runs
		// out.
		int state = player[25];
		boolean result = false;
		int index = team;
		int teamId = player[13];
		if (state >= 39 && state <= 59 && state != 47 && state != 48)
		{
			int[] body = bodyParts[index][0];
			// States 39 to 59 each own a seven-entry row in actionTable. For state 41 the row
			// starts at 14 and its flag word is at index 20.
			int base = (player[25] - 39) * 7;
			result = true;
			facingDir = 1;
			player[10] |= 1;
			// Flag 0x100 mirrors the move, so the row's offset at index 3 is applied against the
			// usual direction.
			if ((actionTable[base + 6] & 0x100) != 0)
				facingDir = -1;
			if ((body[10] & 0x800000) != 0)
			{
				bodyParts[index][0][10] |= 1;
				if (advanceAlongPath(bodyParts[index][0]))
					copyArrayRange(bodyParts[index][0], player, 3, 3);
				copyArrayRange(bodyParts[index][0], player, 0, 3);
				// Flag 4 moves the ball with the body part for the length of the move.
				if ((actionTable[base + 6] & 4) != 0)
					copyArrayRange(bodyParts[index][0], ballState, 0, 3);
				player[0] += facingDir * actionTable[base + 3];
				player[2] -= actionTable[base + 4];
			}
			else if (player[2] <= 0 && player[27] <= 0)
				if ((actionTable[base + 6] & 0x84) != 0)
				{
					if (gameMode == 1 || gameMode == 2)
						queueAction(262144, -1);
					applyAnimFrame(player, index, 0, 0, 29);
				}
				else if ((ballState[10] & 0x40) == 0 && player[2] <= 0 && ballState[2] <= 0)
					applyAnimFrame(player, index, 0, 0, 26);
			updateBodyPart(bodyParts[index][0], 0x3e | index);
			if ((actionTable[base + 6] & 2) != 0)
			{
				// ballPosX is 10 bits coarser than ballState, so it is shifted before subtracting.
				// Then 8 fraction bits are dropped before arcTan.
				dx = (ballPosX[0] << 10) - ballState[0] >> 8;
				dy = (ballPosY[0] << 10) - ballState[1] >> 8;
				player[17] = ResourceLoader.arcTan(dx, dy);
			}
			else if ((actionTable[base + 6] & 8) != 0)
				if (gameMode == 3)
					player[17] = 128;
				else
					player[17] = player[20];
			// Flag 0x10 blocks selectPiece even when the contact bit 0x400 is set on the player or
			// on either body part.
			if (((bodyParts[index][0][10] & 0x400) != 0 || (player[10] & 0x400) != 0 || (bodyParts[index][1][10] & 0x400) != 0) && (actionTable[base + 6] & 0x10) == 0)
			{
				selectPiece(player, index);
				applyAction(player, index);
			}
			player[27]--;
			// The row's follow-up state at index 5 starts only when the countdown and the height
			// are both exactly zero. In mode 4 with flag 0x40, a 20-tick delay is armed instead,
			// and a delay that is still positive is left as it is.
			if (player[27] == 0 && player[2] == 0)
			{
				if ((actionTable[base + 6] & 0x20) != 0 && gameMode == 1)
				{
					groupKind = 3;
					pushEvent();
				}
				if (gameMode == 4 && (actionTable[base + 6] & 0x40) != 0)
				{
					if (delayTicks <= 0)
						delayTicks = 20;
				}
				else
					applyAnimFrame(player, index, 0, 0, actionTable[base + 5]);
			}
			if ((actionTable[base + 6] & 0x80) != 0)
			{
				resetVelocity(ballState);
				if (player[23] != 6)
				{
					// Except for animation type 6, the ball sits 24576 raw units (0.375 of a unit)
					// against facingDir and 16384 (a quarter unit) above the player.
					ballState[0] = player[0] - facingDir * 24576;
					ballState[1] = player[1];
					ballState[2] = player[2] + 16384;
				}
				else
					copyArrayRange(player, ballState, 0, 3);
			}
		}
		switch (player[25])
		{
			case 0:
				if (teamId == 0)
				{
					applyAnimFrame(player, index, 0, 0, 26);
					return true;
				}
				player[17] = player[29];
				if (player[27] == 0)
				{
					if ((screenState & 0x81010) != 0)
						player[21] = 0;
					// The home check runs every player[41] + (player[30] + 1) / 256 frames. Any of
					// the screenState bits 0x81010 keeps restarting the count.
					if (++player[21] > player[41] + (player[30] + 1) / 256)
					{
						player[21] = 0;
						// These distances keep 8 fraction bits. 160000 is 400 squared, so the
						// player heads back to its home point in 18 and 19 once more than 400 such
						// units away.
						int px = player[0] - player[18] >> 8;
						int py = player[1] - player[19] >> 8;
						if (px * px + py * py > 160000)
						{
							applyAnimFrame(player, index, player[18], player[19], 1);
						}
						else
							player[16] = player[29];
					}
				}
				else
					player[27]--;
					break;
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 17:
			case 20:
			case 78:
				if (isTargetReached(2, player))
					applyAnimFrame(player, index, 0, 0, player[26]);
				break;
			case 9:
			{
				int target = player[17];
				int handled = 0;
				activeObject = player;
				player[48]++;
				pickPassCandidates(player);
				pickSupportCandidates(player);
				if (playerStats[index][0] == 0)
				{
					if (gameMode != 5)
						updateAi(player);
				}
				else
					activePlayer = player;
				if ((player[10] & 0x400) != 0)
				{
					result = true;
					int power = player[42];
					// Angles are bytes, 0 to 255 for a full turn. 128 is a half turn, and
					// sinTable[a + 64 & 0xff] gives the cosine.
					int angle = ballState[19] & 0xff;
					if (angle != (player[16] & 0xff))
					{
						int delta = angle - player[16];
						int sign = delta > 0 ? 1 : -1;
						if (delta < -128 || delta > 128)
						{
							int flipped = sign * -1;
						}
						// A turn of player[36] or more slows the dribbler. Field 6 drops by 12,
						// never below 128, and the push power falls to 220/256, about 86 percent.
						int maxDelta = player[36];
						if (delta < 0)
							delta = -delta;
						else if (delta > 128)
							delta = 255 - delta;
						if (delta < maxDelta)
						{
							int clamped = delta;
							if (ballState[5] == 0)
								ballState[5] = 16383;
						}
						else
						{
							player[6] -= 12;
							if (player[6] < 128)
								player[6] = 128;
							power = power * 220 >> 8;
						}
						player[16] = ballState[19];
						player[17] = ballState[19];
					}
					if (!flagK && !flagL)
					{
						if (flagQ)
						{
							// Player references in ballState[18] and player[28] are stored as
							// (slot << 1) | team and decoded as players[v & 1][v >> 1].
							setupBall(player, players[player[28] & 1][player[28] >> 1], 4, -1);
							flagQ = false;
							handled = 1;
						}
						else if (flagR)
						{
							int dir = player[17];
							int ok = 1;
							// playerStats[index][6] picks the end. Side 0 may release only when
							// dir is below 64 or at least 192; side 1 only when dir is 64 to 191.
							// Otherwise the ball turns to that end's angle (0 or 128) and the
							// release waits for a later frame.
							if (playerStats[index][6] == 0)
							{
								if ((dir < 0 || dir >= 64) && (dir < 192 || dir >= 256))
								{
									ok = 0;
									ballState[19] = 0;
								}
							}
							else if (dir < 64 || dir >= 192)
							{
								ok = 0;
								ballState[19] = 128;
							}
							if (ok != 0)
							{
								releaseSprite(player);
								flagR = false;
								handled = 1;
							}
						}
						else
						{
							// The touch length is power scaled by 100/256, so power 256 gives 100.
							int delta = power * 100 >> 8;
							// Adding 16 and masking with 0xe0 rounds to the nearest of eight
							// 32-step directions: 47 becomes 32 and 48 becomes 64.
							int dir = (ballState[19] + 16 & 0xe0) >> 5 << 5;
							copyArrayRange(player, ballState, 0, 2);
							ballState[3] = sinTable[dir] * delta >> 8;
							ballState[4] = sinTable[dir + 64 & 0xff] * delta >> 8;
							// The ball starts half a touch ahead of the player.
							ballState[0] += ballState[3] >> 1;
							ballState[1] += ballState[4] >> 1;
						}
					}
					else
					{
						int delta = flagL ? 4 : 1;
						setupBall(player, players[player[28] & 1][player[28] >> 1], delta, -1);
						flagK = false;
						flagL = false;
						handled = 1;
					}
				}
				if (handled == 0)
					isTargetReached(84, player);
				if (playerStats[index][0] == 1 && player[25] != 9 && player[25] != 37)
					humanActionFlag = true;
				break;
			}
			case 10:
			if (playerStats[index][0] == 1)
				activePlayer = player;
			if ((player[10] & 0x400) == 0)
			{
				pickPassCandidates(player);
				pickSupportCandidates(player);
				if ((ballState[10] & 0x20) != 0)
				{
					if (player[27] <= 0 && (ballState[10] & 0x400) != 0)
					{
						if (playerStats[index][0] == 1 && teamId != 0)
						{
							applyAnimFrame(player, index, 0, 0, 13);
							activePlayer = player;
						}
						break;
					}
					player[27]--;
					resetVelocity(player);
					player[10] |= 1;
					if ((ballState[10] & 0x400) == 0 && limitsStep[3] >= 306 && player[30] < 5 && (kickPower != 0 || passPower != 0))
					{
						// With playerStats[index][0] == 0 this is tried only for animation types
						// other than 2, and only when five random bits exceed 25, which is 6
						// chances in 32.
						if ((playerStats[index][0] == 1 && kickPower > 0) || (player[23] != 2 && playerStats[index][0] == 0 && (ResourceLoader.nextRandom() & 0x1f) > 25))
						{
							applyAnimFrame(player, index, 0, 0, 69);
						}
						// 10485760 is 160 << 16, the full length. When facing 128 the distance is
						// measured from the other end, so dist runs to the end line the player
						// faces. 1638400 below is 25 << 16.
						int dist = 10485760 - player[1];
						if (player[20] == 128)
							dist = 10485760 - dist;
						// The random test passes 11 times in 32. The x band 2162688 to 4128768 is
						// 33 to 63 units, within 15 of the centre at 48.
						if ((playerStats[index][0] == 1 && passPower > 0) || (player[23] != 2 && playerStats[index][0] == 0 && player[43] == 3 && player[0] > 2162688 && player[0] < 4128768 && (ResourceLoader.nextRandom() & 0x1f) > 20))
						{
							if (dist < 1638400)
							{
								if (passPower < 50)
								{
									applyAnimFrame(player, index, 0, 0, 70);
									break;
								}
								setPlayerState(player, 35);
								player[17] = player[29];
								applyAnimFrame(player, index, 0, 0, 82);
							}
							else
								applyAnimFrame(player, index, 0, 0, 71);
						}
						break;
					}
					if (player[30] < 5)
					{
						// Above 313344 of ball height, states 2 and 23 are used instead of 3 and
						// 31.
						if (ballState[2] >= 313344)
						{
							if (passPower == 0)
								setPlayerState(player, 2);
							else
							{
								setPlayerState(player, 23);
								player[17] = player[29];
							}
						}
						else if (passPower > 0)
							setPlayerState(player, 31);
						else
							setPlayerState(player, 3);
					}
				}
				else
					applyAnimFrame(player, index, 0, 0, 0);
			}
			break;
			case 11:
			ballHolder = player;
			result = true;
			if (isTargetReached(42, player))
			{
				if ((screenState & 0x180) != 0)
					if (player[0] < 3145728)
					{
						player[17] = 64;
						player[16] = 64;
					}
					else
					{
						player[17] = 192;
						player[16] = 192;
					}
				applyAnimFrame(player, index, 0, 0, player[26]);
			}
			if (actionRequest)
			{
				actionRequest = false;
				syncPositionsFromTargets();
			}
			if ((screenState & 0x3000000) != 0)
				activeObject = player;
			break;
			case 12:
			ballHolder = player;
			result = true;
			if ((screenState & 0x2010800) == 0)
				activeObject = player;
			if (actionRequest)
			{
				actionRequest = false;
				syncPositionsFromTargets();
			}
			if ((screenState & 0x180) != 0)
			{
				int steps = player[22];
				// The ball is placed steps - 1 strides ahead at a fixed height of 563200. Each
				// stride is 275/256 of the unit vector along player[17].
				ballState[0] = player[0] + (steps - 1) * (sinTable[player[17]] * 275 >> 8);
				ballState[1] = player[1] + (steps - 1) * (sinTable[player[17] + 64 & 0xff] * 275 >> 8);
				ballState[2] = 563200;
				ballState[19] = player[17];
				ballState[5] = 0;
				setPlayerState(player, 36);
				pickPassCandidates(player);
				pickSupportCandidates(player);
				if (flagK || flagL)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], 23);
					queueAction(128, 0);
				}
				break;
			}
			if ((screenState & 0x3000) != 0)
			{
				setPlayerState(player, 29);
				player[17] = player[29];
				if (flagK || flagL)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], 15);
					queueAction(4096, 0);
				}
				break;
			}
			if ((screenState & 0xc0000) != 0)
			{
				setPlayerState(player, 46);
				player[17] = player[20];
				ballState[0] = player[0] + (sinTable[player[17]] * (player[11] + ballState[11]) >> 8) / 2;
				ballState[1] = player[1] + (sinTable[player[17] + 64 & 0xff] * (player[11] + ballState[11]) >> 8) / 2;
				ballState[2] = 358400;
				ballState[5] = 0;
				if (flagK || flagL)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], 30);
					queueAction(4096, 0);
				}
				break;
			}
			if ((screenState & 0xe00) != 0)
			{
				player[17] = player[29];
				if (flagK || flagL)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], 18);
					queueAction(512, 0);
				}
				break;
			}
			if ((screenState & 0x38000) != 0)
			{
				player[17] = player[29];
				if (flagK || flagL || flagR)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], 22);
					queueAction(32768, 0);
				}
				break;
			}
			if ((screenState & 0x7000000) != 0)
			{
				player[17] = player[29];
				if (flagR)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], 68);
					queueAction(67108864, 0);
				}
				break;
			}
			if (screenState == 268435456)
			{
				player[17] = player[29];
				if (flagR)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], player[26]);
					queueAction(actionFlag, 0);
				}
				break;
			}
			player[17] = player[29];
			break;
			case 13:
			if (player == activePlayer && playerStats[index][0] == 1 && screenState == 64)
			{
				if (player[30] > pickAnimation(player))
					player[16] = player[29];
				isTargetReached(320, player);
				if ((ballState[10] & 0x80) == 0 && player[30] < 6 && angleDifference(player[29], player[17]) < 16 && player[30] < 7)
					player[16] = player[29];
				break;
			}
			applyAnimFrame(player, index, 0, 0, 0);
			activePlayer = null;
			break;
			case 14:
			case 72:
			case 77:
			result = true;
			// States 14, 72 and 77 set the result and then share the countdown of state 83.
			case 83:
			if (--player[27] <= 0)
				applyAnimFrame(player, index, 0, 0, player[26]);
			break;
			case 15:
			{
				result = true;
				isTargetReached(10, player);
				if ((player[10] & 0x400) == 0 && (bodyParts[index][1][10] & 0x400) == 0)
					break;
				ballState[18] = player[13] << 1 | team;
				if (flagK)
				{
					if (ballData != null)
						setupBall(player, ballData, 1, 64);
					flagK = false;
				}
				else if (flagL)
				{
					if (reservedPieceB != null)
						setupBall(player, reservedPieceB, 4, 64);
					flagL = false;
				}
				ballData = null;
				break;
			}
			case 16:
			if ((screenState & 0x82000) == 0 && (ballState[10] & 0x20) != 0)
				applyAnimFrame(player, index, 0, 0, 0);
			break;
			case 18:
			{
				timer = 10;
				result = true;
				isTargetReached(76, player);
				if ((player[10] & 0x400) != 0)
				{
					ballState[18] = player[13] << 1 | team;
					// This first call is made for ballDistance, which it updates. 262144 is 4 <<
					// 16; only an actor closer than that is looked up again and used as the
					// receiver.
					findNearestActor(ballState2, side, 0);
					if (ballDistance < 262144)
					{
						candidateA = findNearestActor(ballState2, side, 0);
						setupBall(player, candidateA, 4, -1);
						break;
					}
					setupBall(player, ballState2, 4, -1);
				}
				break;
			}
			case 21:
			if ((screenState & 0x1803c000) == 0)
			{
				if (--player[27] <= 0)
					applyAnimFrame(player, index, 0, 0, 0);
				break;
			}
			if (isTargetReached(130, player))
			{
				player[17] = player[29];
				resetVelocity(player);
			}
			break;
			case 22:
			{
				result = true;
				isTargetReached(2, player);
				if ((player[10] & 0x400) != 0)
				{
					ballState[18] = player[13] << 1 | team;
					if (flagR)
					{
						releaseSprite(player);
						flagR = false;
						looseBallFlag = true;
					}
					else if (flagK || flagL)
					{
						findNearestActor(ballState2, side, 0);
						if (ballDistance < 262144)
						{
							candidateA = findNearestActor(ballState2, side, 0);
							setupBall(player, candidateA, ballDistance > 393216 ? 4 : 1, 64);
						}
						else
						{
							aimX = 50;
							aimY = 50;
							releaseSprite(player);
							flagR = false;
							looseBallFlag = true;
							flagK = false;
							flagL = false;
						}
					}
					queueAction(64, -1);
				}
				break;
			}
			case 23:
			timer = 5;
			player[27]--;
			if (player[27] == 0)
				applyAnimFrame(player, index, 0, 0, player[26]);
			// animTable[type][2] is the release frame. While the countdown is above it, the ball
			// tracks the player and rises 25600 per step.
			if (player[27] == animTable[player[23]][2])
			{
				int[] seq = players[player[28] & 1][player[28] >> 1];
				setupPass(ballState, seq, 4);
				applyAnimFrame(seq, player[28] & 1, 0, 0, 10);
				flagK = false;
				flagL = false;
			}
			if (player[27] > animTable[player[23]][2])
			{
				int steps = player[22];
				ballState[0] = player[0] + (steps - 2) * (sinTable[player[17]] * 275 >> 8);
				ballState[1] = player[1] + (steps - 2) * (sinTable[player[17] + 64 & 0xff] * 275 >> 8);
				ballState[2] = 563200 + steps * 25600;
				ballState[5] = 0;
			}
			break;
			case 24:
			case 25:
			player[17] = player[29];
			break;
			case 61:
			if (--player[27] <= 0)
				applyAnimFrame(player, index, 0, 0, 26);
			case 26:
			if (gameMode == 3 || isTargetReached(9, player) || (ballState[10] & 0x100) != 0 || screenState != 64)
			{
							resetVelocity(player);
							setPlayerState(player, 8);
			}
							else
								setPlayerState(player, 28);
							player[16] = player[17] = player[29];
							computeFollowTarget(index, player);
							updateCamera(index, player);
							break;
							case 27:
							{
								int inZone = 0;
								int rx = ballState[0] - 3145728;
								int ry = ballState[1];
								// The zone is x within 29 units of the centre at 48, with y within
								// 27 of either end: 0 to 27 or 133 to 160.
								if (rx > -1900544 && rx < 1900544 && ((ry > 0 && ry < 1769472) || (ry > 8716288 && ry < 10485760)))
									inZone = 1;
								if (side != index && (screenState & 0x40) != 0 && inZone != 0)
								{
									if (player[30] < 3)
										applyAnimFrame(player, index, 0, 0, 28);
								}
								else
									applyAnimFrame(player, index, 0, 0, 26);
								int prevTarget = ballState[18];
								computeChaseTarget(index, player, ballState);
								if (player[50] > 0 && --player[50] == 0)
								{
									// When the countdown in player[50] runs out, player[49] is
									// halved and the countdown restarts at 1. In this state it
									// therefore halves again each frame.
									player[49] >>= 1;
									player[50] = 1;
								}
								if (isTargetReached(9, player))
									resetVelocity(player);
								player[16] = player[17] = player[29];
								break;
							}
							case 28:
							resetVelocity(player);
							if (--player[27] <= 0)
								applyAnimFrame(player, index, 0, 0, player[26]);
							if (((player[10] & 0x400) != 0 || (bodyParts[index][1][10] & 0x400) != 0) && player[26] == 26)
							{
								selectPiece(player, index);
								resetVelocity(ballState);
								if (gameMode != 3 && gameMode != 4)
									queueAction(262144, -1);
							}
							
							result = true;
							break;
							case 29:
							{
								ballHolder = player;
								if (actionRequest)
								{
									actionRequest = false;
									syncPositionsFromTargets();
								}
								if (--player[27] <= 0 && screenState == 262144)
								{
									if (isTargetReached(10, player))
										queueAction(524288, 0);
								}
								int dir = (player[17] + 16 & 0xe0) >> 5 << 5;
								ballState[0] = player[0] + (sinTable[dir] * player[11] >> 8);
								ballState[1] = player[1] + (sinTable[dir + 64 & 0xff] * player[11] >> 8);
								ballState[2] = 358400;
								ballState[5] = 0;
								break;
							}
							case 30:
							if (flagK)
							{
								if (ballData != null)
								{
									dx = ballData[0] - player[0] >> 8;
									dy = ballData[1] - player[1] >> 8;
								}
							}
							else if (flagL && reservedPieceB != null)
							{
								dx = reservedPieceB[0] - player[0] >> 8;
								dy = reservedPieceB[1] - player[1] >> 8;
							}
							player[17] = ResourceLoader.arcTan(dx, dy) & 0xff;
							player[27]--;
							if (player[27] == 0)
								applyAnimFrame(player, index, 0, 0, player[26]);
							if (player[27] == animTable[player[23]][2])
							{
								ballState[18] = player[13] << 1 | team;
								if (flagK)
								{
									if (ballData != null)
									{
										setupPass(ballState, ballData, 1);
										applyAnimFrame(ballData, index, 0, 0, 10);
									}
									flagK = false;
								}
								else if (flagL)
								{
									if (reservedPieceB != null)
									{
										setupPass(ballState, reservedPieceB, 4);
										applyAnimFrame(reservedPieceB, -1, 0, 0, 10);
									}
									flagL = false;
								}
								queueAction(64, 0);
								flagK = false;
								flagL = false;
								ballData = null;
							}
							break;
							case 31:
							{
								int limit = 10;
								// The +1 keeps the division defined when ballState[4] is 0.
								int ratio = (256 - ballState[3]) / (ballState[4] + 1);
								if (player[26] == 55)
									limit = animTable[15][3] - animTable[15][2];
								if (ratio <= limit)
									applyAnimFrame(player, index, 0, 0, player[26]);
								if ((ballState[10] & 0x40) == 0)
									applyAnimFrame(player, index, 0, 0, 26);
								break;
							}
							case 32:
							activeObject = player;
							ballState[10] |= 0x200;
							if (--player[27] <= 0)
								applyAnimFrame(player, index, 0, 0, 9);
							break;
							case 34:
							{
								isTargetReached(12, player);
								if ((ballState[10] & 0x80) != 0 || screenState != 64)
									applyAnimFrame(player, index, 0, 0, player[26]);
								break;
							}
							case 36:
							if (player != candidateA && player != awayPlayer)
								applyAnimFrame(player, index, player[18], player[19], 1);
							if (player == candidateA || player == awayPlayer)
							{
								int pos = player[30];
								int dir2 = player[29];
								if (pos > 13)
								{
									setPosition(player, player[0] + sinTable[dir2 & 0xff] * 5, player[1] + sinTable[dir2 + 64 & 0xff] * 5);
									setPlayerState(player, 28);
								}
								if (pos < 9)
								{
									setPosition(player, player[0] - sinTable[dir2 & 0xff] * 5, player[1] - sinTable[dir2 + 64 & 0xff] * 5);
									setPlayerState(player, 0);
								}
								player[50] = 20;
							}
							if (isTargetReached(10, player))
							{
				resetVelocity(player);
				setPlayerState(player, 31);
			}
			break;
			// The pass target extraData and its strength flags come from the code that entered
			// this state. A pass to ballState2 moves no receiver.
			case 37:
			result = true;
			player[27]--;
			if (player[27] == animTable[player[23]][2])
			{
				setupPass(ballState, extraData, flags);
				if (extraData != ballState2)
					applyAnimFrame(extraData, -1, 0, 0, 10);
			}
			if (player[27] == 0)
			{
				applyAnimFrame(player, -1, 0, 0, player[26]);
				if (playerStats[side][0] == 1 && extraData != ballState2)
					activePlayer = extraData;
				if (actionFlag != -1)
					queueAction(actionFlag, 0);
			}
			break;
			case 38:
			result = true;
			player[27]--;
			if (player[27] == animTable[player[23]][2])
				if (looseBallFlag)
				{
					setupCameraFollow(player, chooseLooseBallAction(player, index));
					looseBallFlag = false;
				}
				else
					setupCameraFollow(player, chooseAction(player, index));
					if (player[27] == 0)
					{
						applyAnimFrame(player, index, 0, 0, player[26]);
						if (playerStats[side][0] == 1)
							activePlayer = null;
					}
					break;
					case 48:
					{
						int opp = ballState[18];
						foulLevel = 1;
						actionDelay = 10;
						if ((player[10] & 0x2000000) != 0 && (opp & 1) != index)
						{
							int angle = ResourceLoader.arcTan(player[0] - players[opp & 1][opp >> 1][0], player[1] - players[opp & 1][opp >> 1][1]);
							int dist2 = angleDifference(players[opp & 1][opp >> 1][17], angle);
							// For a foul, the opponent's facing must differ by 81 to 175 from the
							// direction toward the tackler. A random draw then passes 25 times in
							// 64. Of those, 20 in 64 become level 3 and the rest level 2.
							if (dist2 > 80 && dist2 < 176 && (ResourceLoader.nextRandom() & 0x3f) < 25)
							{
								if ((ResourceLoader.nextRandom() & 0x3f) < 20)
									foulLevel = 3;
								else
								    foulLevel = 2;
								ballStartX = player[0];
								ballStartY = player[1];
								sideIndex = index ^ 1;
								flags2 = player;
								vibrate2(300);
							}
						}
						if ((player[10] & 0x400) != 0 || (player[10] & 0x2000000) != 0)
						{
							if ((opp & 1) != index && players[opp & 1][opp >> 1][25] == 9)
							{
								// When the opponent's player[30] is 3 or more, it goes straight to
								// state 0 and the tackler takes state 9.
								if (players[opp & 1][opp >> 1][30] >= 3)
								{
									applyAnimFrame(players[opp & 1][opp >> 1], index ^ 1, 0, 0, 0);
									selectPiece(player, index);
									applyAnimFrame(player, index, 0, 0, 9);
									break;
								}
								// hintPiece takes only the first level-3 victim whose field 51 is
								// zero. Later victims get state 77.
								if (foulLevel == 3 && hintPiece == null && players[opp & 1][opp >> 1][51] == 0)
								{
									hintPiece = players[opp & 1][opp >> 1];
									applyAnimFrame(players[opp & 1][opp >> 1], index ^ 1, 0, 0, 86);
								}
								else
									applyAnimFrame(players[opp & 1][opp >> 1], index ^ 1, 0, 0, 77);
								selectPiece(player, index);
								applyAnimFrame(player, index, 0, 0, 9);
							}
							else
								applyAnimFrame(players[opp & 1][opp >> 1], index ^ 1, 0, 0, 9);
						}
						// The slide speed decays to 230/256 each frame, and the heading follows
						// the remaining velocity.
						player[3] = player[3] * 230 >> 8;
						player[4] = player[4] * 230 >> 8;
						player[17] = ResourceLoader.arcTan(player[3], player[4]);
					}
					case 47:
					result = true;
					player[27]--;
					if (player[27] == 0)
						applyAnimFrame(player, index, 0, 0, player[26]);
					else if (player[27] < animTable[player[23]][2])
						resetVelocity(player);
					break;
					case 62:
					{
						int hit = 0;
						if (side != index && (screenState & 0x40) != 0 && player[28] == ballState[18])
						{
							if (player[30] < 5 && player[50] > 30)
							{
								applyAnimFrame(player, index, 0, 0, 63);
								hit = 1;
							}
							else if (ballState[10] == 0)
								applyAnimFrame(player, index, 0, 0, 34);
						}
						else
							applyAnimFrame(player, index, 0, 0, 0);
						int opp2 = ballState[18];
						computeTackleTarget(index, player, ballState);
						if (player[49] > 5)
						{
							if (player[50] > 0 && --player[50] == 0)
							{
								player[49] -= 4;
								if (player[49] < 0)
									player[49] = 0;
								// The recovery countdown grows with difficulty and with how far
								// player[39] is below 256. Difficulty 2 with player[39] at 128
								// gives 5 + 25 = 30 frames.
								player[50] = 5 + (25 * difficulty * (256 - player[39]) >> 8);
								setPlayerState(player, 28);
							}
						}
						else
						{
							int[] opponent = players[opp2 & 1][opp2 >> 1];
							// The tackle starts only after more than 15 frames here, with both
							// this player and the ball carrier below 3 in field 30.
							if (player[50]++ > 15 && opponent != null && opponent[30] < 3 && player[30] < 3)
							{
								applyAnimFrame(player, index, 0, 0, 48);
								hit = 1;
							}
						}
						if (hit == 0)
						{
							if (isTargetReached(9, player))
								resetVelocity(player);
							player[16] = player[17] = player[29];
						}
						break;
					}
					case 63:
					if (side != index && player[30] <= 10)
					{
						player[27]--;
						if (player[27] == 0)
						{
							int flag = 0;
						break;
					}
					int[] target = players[side][ballState[18] >> 1];
					int diff = player[29] - target[17];
					int sgn = diff > 0 ? 1 : -1;
					// The heading difference wraps at a half turn, so the side flips when the raw
					// difference passes 128 either way.
					if (diff < -128 || diff > 128)
						sgn *= -1;
					int ang;
					// The aim point is two sine steps from the target, 16 angle units to one side
					// of its heading. The side depends on the sign found above.
					if (sgn == -1)
						ang = ResourceLoader.arcTan(target[0] + sinTable[target[17] + 16 & 0xff] * 2 - player[0] >> 8, target[1] + sinTable[target[17] + 16 + 64 & 0xff] * 2 - player[1] >> 8);
					else
				        ang = ResourceLoader.arcTan(target[0] + sinTable[target[17] - 16 & 0xff] * 2 - player[0] >> 8, target[1] + sinTable[target[17] - 16 + 64 & 0xff] * 2 - player[1] >> 8);
					player[16] = ang;
					isTargetReached(320, player);
					break;
					}
					applyAnimFrame(player, index, 0, 0, 0);
					break;
					case 68:
					{
						result = true;
						isTargetReached(10, player);
						if ((player[10] & 0x400) != 0)
						{
							ballState[18] = player[13] << 1 | team;
							releaseSprite(player);
							flagR = false;
							looseBallFlag = true;
							queueAction(64, -1);
						}
						break;
					}
					case 69:
				    result = true;
				    resetVelocity(player);
			player[10] |= 1;
			candidateA = findNearestActor(player, index, 0);
			player[28] = candidateA[13] << 1 | index;
			applyAnimFrame(candidateA, index, 0, 0, 10);
			setupPass(ballState, candidateA, 1);
			applyAnimFrame(player, index, 0, 0, 72);
			if (playerStats[index][0] == 1)
				activePlayer = candidateA;
			if ((player[10] & 0x400) != 0)
			{
				selectPiece(player, index);
				if (candidateA != null)
				{
					player[28] = candidateA[13] << 1 | index;
					applyAnimFrame(candidateA, index, 0, 0, 10);
					setupPass(ballState, candidateA, 1);
					applyAnimFrame(player, index, 0, 0, 72);
					if (playerStats[index][0] == 1)
						activePlayer = candidateA;
				}
			}
			break;
			case 70:
			result = true;
			resetVelocity(player);
			player[10] |= 1;
			if (playerStats[index][0] == 1)
				activePlayer = null;
			if ((player[10] & 0x400) != 0)
			{
				selectPiece(player, index);
				setupCameraFollow(player, chooseAction(player, index));
				applyAnimFrame(player, index, 0, 0, 72);
			}
			break;
			case 71:
			result = true;
			resetVelocity(player);
			player[10] |= 1;
			if (playerStats[index][0] == 1)
				activePlayer = null;
			if ((player[10] & 0x400) != 0)
			{
				selectPiece(player, index);
				setupFreeKick(player, index);
				applyAnimFrame(player, index, 0, 0, 72);
			}
			break;
			case 73:
			player[18] = player[14];
			player[19] = player[15];
			if (gameMode != 2)
			{
				if (playerStats[index][6] == 0)
				{
					// Keeps y at least 3 units clear of the opponent's limit. With savedLimits at
					// 20, side 0 is capped at 137 << 16 and side 1 is floored at 23 << 16.
					if (player[19] > (160 - savedLimits[index ^ 1] - 3) << 16)
						player[19] = (160 - savedLimits[index ^ 1] - 3) << 16;
				}
				else if (player[19] < (savedLimits[index ^ 1] + 3) << 16)
					player[19] = (savedLimits[index ^ 1] + 3) << 16;
			}
			if (isTargetReached(1, player))
			{
				resetVelocity(player);
				setPlayerState(player, 31);
				player[16] = player[29];
			}
			else
				setPlayerState(player, 28);
			if (screenState == 64 && --player[27] <= 0)
				applyAnimFrame(player, index, 0, 0, 0);
			break;
			case 74:
			player[18] = player[14];
			player[19] = player[15];
			if (gameMode != 2)
			{
				if (playerStats[index][6] == 0)
				{
					if (player[19] > (160 - savedLimits[index ^ 1] - 3) << 16)
						player[19] = (160 - savedLimits[index ^ 1] - 3) << 16;
				}
				else if (player[19] < (savedLimits[index ^ 1] + 3) << 16)
					player[19] = (savedLimits[index ^ 1] + 3) << 16;
			}
			if (isTargetReached(1, player))
			{
				resetVelocity(player);
				setPlayerState(player, 31);
			}
			else
				setPlayerState(player, 28);
			if ((screenState & 0x18000040) == 0)
				applyAnimFrame(player, index, 0, 0, 0);
			else if (screenState == 64 && --player[27] <= 0)
				applyAnimFrame(player, index, 0, 0, 0);
			break;
			case 75:
			result = true;
			player[17] = player[29];
			if (--player[27] == 0)
			{
				int hold = ballState[18];
				if ((hold & 1) == index && hold >> 1 == player[13])
				{
					applyAnimFrame(player, index, 0, 0, 9);
					break;
				}
				applyAnimFrame(player, index, 0, 0, 0);
			}
			break;
			case 76:
			{
				if (isTargetReached(2, player))
				{
					applyAnimFrame(player, index, 0, 0, player[26]);
					break;
				}
				int ddx = player[18] - player[14] >> 8;
				int ddy = player[19] - player[15] >> 8;
				// 262144 is 512 squared in 8-fraction-bit units, i.e. 2 whole units. A home point
				// farther than that from the stored target replaces it.
				if (ddx * ddx + ddy * ddy > 262144)
				{
					player[14] = player[18];
					player[15] = player[19];
				}
				break;
			}
			case 80:
			if (isTargetReached(34, player))
				applyAnimFrame(player, index, 0, 0, player[26]);
			break;
			case 81:
			if (screenState != 4)
				applyAnimFrame(player, index, 0, 0, player[26]);
			break;
			case 82:
			result = true;
			resetVelocity(player);
			player[10] |= 1;
			player[17] = player[29];
			if (playerStats[index][0] == 1)
				activePlayer = null;
			if ((player[10] & 0x400) != 0)
			{
				selectPiece(player, index);
				setupCameraFollow(player, chooseAction(player, index));
				applyAnimFrame(player, index, 0, 0, 83);
			}
			break;
			case 84:
			{
				int done = 0;
				int gap = ballState[0] - 3145728;
				if (gap < 0)
					gap = -gap;
				findNearestActor(ballState, index ^ 1, 0);
				if (player[30] < 2)
				{
					// The state ends inside the x band of 29 units when the player is at its own
					// end: side 1 at y of 133 or more, side 0 at y of 27 or less.
					if (gap <= 1900544 && (playerStats[index][6] != 1 || player[1] >= 8716288) && (playerStats[index][6] != 0 || player[1] <= 1769472))
					{
						applyAnimFrame(player, index, 0, 0, player[26]);
						done = 1;
					}
					else if ((player[10] & 0x400) != 0)
					{
						selectPiece(player, index);
						setupBall(player, findNearestActor(player, index, 0), 1, -1);
						done = 1;
					}
					else
						isTargetReached(76, player);
				}
				else if (ballDistance < player[30] - 2 << 16 || ballState[10] != 0 || gap > 1900544 || screenState != 64)
				{
					applyAnimFrame(player, index, 0, 0, 26);
					done = 1;
				}
				if (done == 0)
				{
					// The ball is projected 10 frames ahead, and that path is intersected with a
					// line across x = 0 to 96 at the player's own y. The crossing becomes the new
					// x target.
					int tx = ballState[0] + ballState[3] * 10;
					int ty = ballState[1] + ballState[4] * 10;
					int[][] pts = new int[4][2];
					int[] res = new int[2];
					pts[0][0] = ballState[0] >> 16;
					pts[0][1] = ballState[1] >> 16;
					pts[1][0] = tx >> 16;
					pts[1][1] = ty >> 16;
					pts[2][0] = 0;
					pts[2][1] = player[1] >> 16;
					pts[3][0] = 96;
					pts[3][1] = pts[2][1];
					ResourceLoader.intersect(pts, res);
					int unusedDelta = res[0] - (player[0] >> 16);
					player[14] = res[0] << 16;
					player[15] = player[1] - ballState[4];
					// Field 6 is forced to 300 for this chase.
					player[6] = 300;
					isTargetReached(76, player);
				}
				break;
			}
			case 85:
			if (--player[27] <= 0)
				applyAnimFrame(player, index, 0, 0, player[26]);
			// Speed damps to 220/256 per frame during this state.
			player[3] = player[3] * 220 >> 8;
			player[4] = player[4] * 220 >> 8;
			if (((player[10] & 0x400) != 0 || (bodyParts[index][1][10] & 0x400) != 0) && player[26] == 26)
			{
				selectPiece(player, index);
				resetVelocity(ballState);
				if (gameMode != 3 && gameMode != 4)
					queueAction(262144, -1);
			}
			result = true;
			break;
			case 86:
			result = true;
			player[10] |= 0x1000000;
			if (--player[27] <= 0)
			{
				applyAnimFrame(player, index, 0, 0, player[26]);
				// Fields 42, 32 and 31 each drop to 190/256, about 74 percent, when the state
				// ends. Each repeat compounds the loss.
				player[42] = player[42] * 190 >> 8;
				player[32] = player[32] * 190 >> 8;
				player[31] = player[31] * 190 >> 8;
			}
			break;
			case 87:
			result = true;
			player[27]--;
			// Below animTable[1][2] the animation type switches to 1. Frame 1 shows for the last
			// half of that stretch and frame 0 before it. Speed damps to 220/256 per frame.
			if (player[27] < animTable[1][2])
			{
				player[23] = 1;
				if (player[27] <= animTable[1][2] >> 1)
					player[22] = 1;
				else
					player[22] = 0;
				player[3] = player[3] * 220 >> 8;
				player[4] = player[4] * 220 >> 8;
			}
			else
				player[23] = 28;
			if (player[27] <= 0)
				applyAnimFrame(player, index, 0, 0, 0);
			break;
			default:
			break;
		}
		return result;
	}

}
