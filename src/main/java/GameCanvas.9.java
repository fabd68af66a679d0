import javax.microedition.lcdui.Canvas;

/**
 * Match logic kept in static fields. Positions are 16.16 fixed point (x >> 16 gives whole units,
 * 48 << 16 = 3145728) and headings use 256 steps per turn, so angles are masked with & 255 and 128
 * is a half turn.
 */
public class GameCanvas
extends Canvas 
implements Runnable
{
    public static FIFA2007 game;
    public static Thread gameThread;
    private static final int STATE_CORNER = 256;
    private static final int STATE_FREE_KICK = 33554432;
    private static final int STATE_EVENT = 134217728;
    private static final int STATE_CELEBRATION = 67108864;
    private static final int STATE_SCORE = 268435456;
    public static int frame;
    private static int[][][] players;
    private static int aggression;
    public static int[][] playerStats;
    private static int[] ballState;
    private static int kickPower;
    private static int passPower;
    private static int side;
    private static int[] eventBuffer;
    private static int[] dirNormal;
    private static int[] dirMirrored;
    private static int phaseD;
    private static int queueHead;
    private static int moveDelay;
    private static int focusIndex;
    private static int actionFlag;
    public static int gameMode;
    private static int timer;
    public static int difficulty3;
    private static int[] sinTable;
    private static int[] activePlayer;
    private static int[] ballPosition;
    private static int[] candidateA;
    private static int[] awayPlayer;
    private static int[] ballHolder;
    private static int[] ballData;
    private static int[] reservedPieceB;
    private static int[] ballState2;
    private static int cooldown;
    private static boolean flagK;
    private static boolean flagL;
    private static boolean flagQ;
    private static boolean flagR;
    private static boolean looseBallFlag;
    private static boolean actionTriggered;
    private static boolean injuryFlag;
    private static boolean humanActionFlag;
    private static int pendingEvent;
    private static boolean holdCandidateB;
    private static boolean holdCandidateA;
    private static boolean buttonLeft;
    private static boolean buttonRight;
    private static boolean buttonUp;
    private static boolean buttonDown;
    private static boolean actionRequest;
    private static boolean altControl;
    private static int[][] crowdTable;
    private static int aimX;
    private static int aimY;
    private static int switchCooldown = 0;
    private static int screenState;
    public static boolean mirrored = false;
    public static char[][] charTable;
    public static char[][][] charTableSet;
    public static byte[][] animationTable = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}};
    public static byte[] indexTable = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    public static byte[] stepSizes = new byte[]{2, 3, 4};
    public static boolean paused = false;
    public static int frameCount = 0;
    public static boolean cheatUnlocked = false;
    private static int cornerAngle = 0;

    // Computer-controlled side: decides set-piece actions.
    private static void chooseAction() {
        // Runs only when playerStats[side][0] is 0; the input paths below act only when it is 1.
        if (playerStats[side][0] == 0) {
            int dist;
            if (screenState == STATE_CORNER && ballHolder != null && ballHolder[25] == 12) {
                if (candidateA != null) {
                    holdCandidateA = true;
                    flagK = true;
                    // Packs the receiver's index above a side bit, e.g. index 5 on side 1 gives
                    // 11; movePlayer unpacks it with ballState[18] >> 1.
                    ballHolder[28] = candidateA[13] << 1 | side;
                }else
                if (awayPlayer != null) {
                    holdCandidateB = true;
                    flagL = true;
                    ballHolder[28] = awayPlayer[13] << 1 | side;
                } else {
                    // When there is no receiver, the corner angle is nudged by a random amount; &
                    // 255 keeps it on the 256-step circle even if the sum passes 255.
                    ballHolder[16] += ResourceLoader.nextRandom() % 55;
                    ballHolder[16] &= 255;
                }
            }
            // --timer runs only after the earlier conditions pass, so the countdown pauses until
            // the ball is held with state 12.
            if (screenState == STATE_FREE_KICK && ballHolder != null && ballHolder[25] == 12 && --timer <= 0) {
                // Keeps the random offset at least 5 << 16 and under 10 << 16 on either side. A
                // result of 0 falls into the negative branch and becomes -327680, so ballState2[0]
                // ends in 38..43 or 53..58 whole units.
                dist = ResourceLoader.nextRandom() % 655360;
                if (dist > 0) {
                    if (dist < 327680) {
                        dist = 327680;
                    }
                } else if (dist > -327680) {
                    dist = -327680;
                }
                aimX = 50 + ResourceLoader.nextRandom() % 50;
                aimY = 50 + ResourceLoader.nextRandom() % 50;
                ballState2[0] = 3145728 + dist;
                ballState2[2] = 358400 + ResourceLoader.nextRandom() % 196608;
                flagR = true;
                looseBallFlag = true;
            }
            if (screenState == 65536 && ballHolder != null && ballHolder[25] == 12 && --timer <= 0) {
                // v is the ball's distance from y = 160 << 16, measured from the other end when
                // playerStats[side][6] is 1.
                int v = 10485760 - ballState[1];
                if (playerStats[side][6] == 1) {
                    v = 10485760 - v;
                }
                // Shoots only when the random byte is above 64 (191 of 256 values) and v is under
                // 40 << 16; otherwise it passes.
                if ((ResourceLoader.nextRandom() & 255) > 64 && v < 2621440) {
                    dist = ResourceLoader.nextRandom() % 655360;
                    if (dist > 0) {
                        if (dist < 327680) {
                            dist = 327680;
                        }
                    } else if (dist > -327680) {
                        dist = -327680;
                    }
                    aimX = 50 + ResourceLoader.nextRandom() % 50;
                    aimY = 50 + ResourceLoader.nextRandom() % 50;
                    looseBallFlag = true;
                    ballState2[0] = 3145728 + dist;
                    // The target y sits 100 raw units inside whichever end playerStats[side][6]
                    // selects.
                    ballState2[1] = playerStats[side][6] == 1 ? 100 : 10485660;
                    ballState2[2] = 358400 + ResourceLoader.nextRandom() % 196608;
                    flagR = true;
                } else {
                    int[] pl = null;
                    int st = 0;
                    int i = 0;
                    while (i < 11) {
                        int[] res = players[side][i];
                        // Picks the teammate with the largest res[30] that is still below 50, in
                        // state 0 or 76, not the holder, and on the side of the holder's x chosen
                        // by ballHolder[20].
                        if ((res[25] == 0 || res[25] == 76) && (i != ballHolder[13] && res[30] < 50 && res[30] > st)) {
                            if (ballHolder[20] == 0) {
                                if (res[0] < ballHolder[0]) {
                                    st = res[30];
                                    pl = res;
                                }
                            } else if (res[0] > ballHolder[0]) {
                                st = res[30];
                                pl = res;
                            }
                        }
                        ++i;
                    }
                    // With no such teammate, the nearest actor to the holder is used instead.
                    if (pl == null) {
                        candidateA = GameCanvas.findNearestActor(ballHolder, side, 0);
                    } else {
                        candidateA = pl;
                    }
                    holdCandidateA = true;
                    flagK = true;
                    ballHolder[28] = candidateA[13] << 1 | side;
                    ballState2[0] = candidateA[0];
                    ballState2[1] = candidateA[1];
                    ballState2[2] = 0;
                }
            }
            // Here the timer counts down on every call while either bit of 0x82000 is set, whoever
            // holds the ball.
            if ((screenState & 0x82000) != 0 && --timer <= 0) {
                if (gameMode == 1) {
                    if ((ResourceLoader.nextRandom() & 15) > 10) {
                        if (ballData != null) {
                            flagK = true;
                        }
                    } else if (reservedPieceB != null) {
                        flagL = true;
                    }
                } else if (gameMode == 2 && reservedPieceB != null) {
                    flagL = true;
                }
            }
            if ((screenState & 3072) != 0 && ballHolder != null && ballHolder[25] == 12) {
                // Target x is 48 plus up to 19 whole units either way, clamped to 20..76. Target y
                // is 17 ± 9 (clamped to 2..40) when the ball's y is below 80 << 16, else 143 ± 9
                // (clamped to 120..158).
                ballState2[0] = (ResourceLoader.nextRandom() % 20 << 16) + 3145728;
                if (ballState2[0] < 1310720) {
                    ballState2[0] = 1310720;
                }
                if (ballState2[0] > 4980736) {
                    ballState2[0] = 4980736;
                }
                if (ballState[1] < 5242880) {
                    ballState2[1] = (ResourceLoader.nextRandom() % 10 << 16) + 1114112;
                    if (ballState2[1] > 2621440) {
                        ballState2[1] = 2621440;
                    }
                    if (ballState2[1] < 131072) {
                        ballState2[1] = 131072;
                    }
                } else {
                    ballState2[1] = (ResourceLoader.nextRandom() % 10 << 16) + 9371648;
                    if (ballState2[1] > 10354688) {
                        ballState2[1] = 10354688;
                    }
                    if (ballState2[1] < 7864320) {
                        ballState2[1] = 7864320;
                    }
                }
                candidateA = GameCanvas.findNearestActor(ballState2, side, 0);
                if (candidateA != null) {
                    holdCandidateA = true;
                    flagK = true;
                    ballHolder[28] = candidateA[13] << 1 | side;
                }
            }
        }
    }

    // Processes the current key state according to the screen state.
    private static void handleInput() {
        int i;
        // Cleared on every call, so the hold flags stay true only while the conditions below keep
        // setting them.
        holdCandidateA = false;
        holdCandidateB = false;
        int frame_RIGHT = 0;
        int frame_LEFT = 0;
        int frame_UP = 0;
        int frame_DOWN = 0;
        if (frame != 0) {
            // 64-entry ring buffer of raw key states. The write index wraps with & 63 and does not
            // wait for the read index.
            eventBuffer[phaseD] = frame;
            phaseD = phaseD + 1 & 63;
        }
        // Only the entry at queueHead is examined; queueHead then jumps to phaseD, so any other
        // queued entries are dropped.
        if (frame != 0 && queueHead != phaseD) {
            i = queueHead;
            // Buffered presses steer only a human side, outside states 1, 2 and 16, and only while
            // ballState[10] has a bit of 1120 set.
            if ((screenState & 19) == 0 && playerStats[side][0] == 1 && (ballState[10] & 1120) != 0) {
                switch (eventBuffer[i]) {
                    case 16: {
                        if (activePlayer == null || activePlayer[25] != 10) break;
                        if (passPower != 0) {
                            passPower = 0;
                        }
                        if (candidateA != null && awayPlayer == null) {
                        }
                        // In this path kick power rises in steps of 20 up to 100; pressing the
                        // other button zeroes the opposite power first.
                        kickPower += 20;
                        if (kickPower <= 100) break;
                        kickPower = 100;
                        break;
                    }
                    case 32: {
                        if (activePlayer == null || activePlayer[25] != 10) break;
                        if (kickPower != 0) {
                            kickPower = 0;
                        }
                        passPower += 20;
                        if (passPower > 100) {
                            passPower = 100;
                        }
                        activePlayer[16] = activePlayer[20];
                        break;
                    }
                    // Direction codes are combinations of bits 1, 2, 4 and 8, e.g. 5 = 1 | 4.
                    case 1: 
                    case 2: 
                    case 4: 
                    case 5: 
                    case 6: 
                    case 8: 
                    case 9: 
                    case 10: {
                        if (activePlayer == null || activePlayer[25] != 10) break;
                        int dirIndex = 0;
                        // True when mirrored equals (difficulty3 is 2 or 4). Otherwise the
                        // mirrored table is used, which matches the swapped button mapping further
                        // down.
                        boolean normal = ((difficulty3 != 2) && (difficulty3 != 4) || mirrored) && ((difficulty3 == 2) || (difficulty3 == 4) || !mirrored);
                        dirIndex = normal ? dirNormal[eventBuffer[i]] : dirMirrored[eventBuffer[i]];
                        // Turns a 0..7 direction into a heading: 3 << 5 = 96.
                        activePlayer[16] = dirIndex << 5 & 255;
                        ballState[19] = activePlayer[16];
                    }
                }
            }
            queueHead = phaseD;
        }
        // A switch needs switchCooldown below 0. After it is set to 3, the earliest next switch is
        // the fourth later call (3, 2, 1, 0, -1).
        --switchCooldown;
        if (candidateA != null && kickPower > 0) {
            holdCandidateA = true;
        }
        if (awayPlayer != null && kickPower > 0) {
            holdCandidateB = true;
        }
        if ((screenState & 11) != 0) {
            if ((frame & 48) != 0) {
                resetMatch();
            }
        } else if (screenState == 16) {
            if (frame != 0) {
                actionTriggered = true;
            }
        } else if ((screenState & 64) != 0) {
            if (activePlayer != null) {
                movePlayer(activePlayer, frame & 15);
            }
            if (activePlayer != null && activePlayer[25] == 9) {
                // Clearing bit 16 once power passes 50 forces a release. Holding the button gives
                // 20, 40, 60, then the kick goes out on the next call with power 60.
                if ((frame & 16) != 0 && kickPower > 50) {
                    frame &= -17;
                }
                if ((frame & 16) != 0 && kickPower != 100 && !flagK && !flagQ && !flagL) {
                    if (candidateA != null) {
                        holdCandidateA = true;
                    }
                    if (awayPlayer != null) {
                        holdCandidateB = true;
                    }
                    kickPower += 20;
                    if (kickPower > 100) {
                        kickPower = 100;
                    }
                } else if (kickPower != 0) {
                    releaseKick();
                    kickPower = 0;
                }
                // Pass power rises by 20 and stops exactly at 100 through the != 100 test; on
                // release it is copied into aggression.
                if ((frame & 32) != 0 && passPower != 100 && !flagR) {
                    passPower += 20;
                    if (kickPower > 100) {
                        kickPower = 100;
                    }
                } else if (passPower != 0) {
                    flagR = true;
                    aggression = passPower;
                    passPower = 0;
                }
            } else if (activePlayer != null && activePlayer[25] == 13) {
                if ((frame & 16) != 0) {
                    if (switchCooldown < 0) {
                        humanActionFlag = true;
                        switchCooldown = 3;
                    }
                    frame = 0;
                }
                if ((frame & 32) != 0) {
                    frame = 0;
                    applyAnimFrame(activePlayer, -1, 0, 0, 48);
                }
            } else if (side != 0) {
                if (switchCooldown < 0) {
                    humanActionFlag = true;
                    switchCooldown = 3;
                }
                frame = 0;
            }
        } else if (screenState == 256 && playerStats[side][0] == 1) {
            if (ballHolder != null && ballHolder[25] == 12) {
                if ((frame & 1) != 0) {
                    cornerAngle -= 4;
                } else if ((frame & 2) != 0) {
                    cornerAngle += 4;
                }
                // keep the corner kick angle pointing into the field
                i = 16;
                if (ballHolder[0] < 3145728) {
                    if (cornerAngle < i) {
                        cornerAngle = i;
                    } else if (cornerAngle > 128 - i) {
                        cornerAngle = 128 - i;
                    }
                } else if (cornerAngle < 128 + i) {
                    cornerAngle = 128 + i;
                } else if (cornerAngle > 255 - i) {
                    cornerAngle = 255 - i;
                }
                ballHolder[17] = cornerAngle;
                ballHolder[16] = cornerAngle;
                if ((frame & 16) != 0 && kickPower > 50) {
                    frame &= -17;
                }
                if ((frame & 16) != 0 && kickPower != 100 && !flagK && !flagQ && !flagL) {
                    if (candidateA != null) {
                        holdCandidateA = true;
                    }
                    if (awayPlayer != null) {
                        holdCandidateB = true;
                    }
                    kickPower += 20;
                    if (kickPower > 100) {
                        kickPower = 100;
                    }
                } else {
                    if (kickPower != 0) {
                        // Power below 50 sends the corner to candidateA, 50 or more to awayPlayer;
                        // with no matching target nothing is flagged and power is still reset.
                        if (kickPower < 50 && candidateA != null) {
                            holdCandidateA = true;
                            flagK = true;
                            ballHolder[28] = candidateA[13] << 1 | side;
                        } else if (kickPower >= 50 && awayPlayer != null) {
                            holdCandidateB = true;
                            flagL = true;
                            ballHolder[28] = awayPlayer[13] << 1 | side;
                        }
                    }
                    kickPower = 0;
                }
            }
        } else if ((screenState & 0x82000) != 0 && playerStats[side][0] == 1) {
            if (ballHolder != null && ballHolder[25] == 12) {
                if ((frame & 16) != 0 && kickPower > 50) {
                    frame &= -17;
                }
                if ((frame & 16) != 0 && kickPower != 100 && !flagK && !flagQ && !flagL) {
                    if (candidateA != null) {
                        holdCandidateA = true;
                    }
                    if (awayPlayer != null) {
                        holdCandidateB = true;
                    }
                    kickPower += 20;
                    if (kickPower > 100) {
                        kickPower = 100;
                    }
                } else {
                    if (kickPower != 0) {
                        if (kickPower < 50 && ballData != null) {
                            flagK = true;
                        } else if (kickPower >= 50 && reservedPieceB != null) {
                            flagL = true;
                        }
                    }
                    kickPower = 0;
                }
            }
        } else if (screenState == 2048 && playerStats[side][0] == 1) {
            if ((frame & 4) != 0) {
                // Same test as the normal-table check, inverted: when mirrored differs from
                // (difficulty3 is 2 or 4), left/right and up/down are swapped.
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonRight = true;
                } else {
                    buttonLeft = true;
                }
            }
            if ((frame & 8) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonLeft = true;
                } else {
                    buttonRight = true;
                }
            }
            if ((frame & 1) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonDown = true;
                } else {
                    buttonUp = true;
                }
            }
            if ((frame & 2) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonUp = true;
                } else {
                    buttonDown = true;
                }
            }
            if (ballHolder != null && ballHolder[25] == 12) {
                if ((frame & 16) != 0 && kickPower > 50) {
                    frame &= -17;
                }
                if ((frame & 16) != 0 && kickPower != 100 && !flagK && !flagQ && !flagL) {
                    kickPower += 20;
                    if (kickPower > 100) {
                        kickPower = 100;
                    }
                } else {
                    if (kickPower != 0) {
                        if (kickPower < 50) {
                            flagK = true;
                        } else if (kickPower >= 50) {
                            flagL = true;
                        }
                    }
                    kickPower = 0;
                }
            }
        } else if (screenState == 65536) {
            if ((frame & 4) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonRight = true;
                } else {
                    buttonLeft = true;
                }
            }
            if ((frame & 8) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonLeft = true;
                } else {
                    buttonRight = true;
                }
            }
            if ((frame & 1) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonDown = true;
                } else {
                    buttonUp = true;
                }
            }
            if ((frame & 2) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonUp = true;
                } else {
                    buttonDown = true;
                }
            }
            if (ballHolder != null && ballHolder[25] == 12) {
                // Without altControl, button 32 ends this state at once through triggerAction
                // instead of charging power.
                if (altControl) {
                    if ((frame & 16) != 0 && kickPower > 50) {
                        frame &= -17;
                    }
                    if ((frame & 16) != 0 && kickPower != 100 && !flagK && !flagQ && !flagL) {
                        kickPower += 20;
                        if (kickPower > 100) {
                            kickPower = 100;
                        }
                    } else {
                        if (kickPower != 0) {
                            if (kickPower < 50) {
                                flagK = true;
                            } else if (kickPower >= 50) {
                                flagL = true;
                            }
                        }
                        kickPower = 0;
                    }
                } else if ((frame & 32) != 0) {
                    frame = 0;
                    ballHolder[26] = 22;
                    GameCanvas.triggerAction(STATE_EVENT, 32768);
                }
            }
        } else if (screenState == STATE_FREE_KICK && playerStats[side][0] == 1) {
            if ((frame & 4) != 0) {
                buttonLeft = true;
            }
            if ((frame & 8) != 0) {
                buttonRight = true;
            }
            if ((frame & 1) != 0) {
                buttonUp = true;
            }
            if ((frame & 2) != 0) {
                buttonDown = true;
            }
            if (ballHolder != null && ballHolder[25] == 12 && (frame & 32) != 0) {
                frame = 0;
                ballHolder[26] = 68;
                GameCanvas.triggerAction(STATE_EVENT, STATE_CELEBRATION);
            }
        } else if (screenState == 134217728 ) {
            if ((frame & 4) != 0) {
                buttonLeft = true;
            }
            if ((frame & 8) != 0) {
                buttonRight = true;
            }
            if ((frame & 1) != 0) {
                buttonUp = true;
            }
            if ((frame & 2) != 0) {
                buttonDown = true;
            }
            if ((frame & 32) != 0) {
                frame = 0;
                GameCanvas.triggerAction(STATE_SCORE, actionFlag);
            }
        } else if (screenState == STATE_SCORE) {
            if (ballHolder != null && ballHolder[25] == 12) {
                if ((frame & 32) != 0 && passPower != 100 && !flagR) {
                    passPower += 20;
                    if (kickPower > 100) {
                        kickPower = 100;
                    }
                } else if (passPower != 0) {
                    flagR = true;
                    aggression = passPower;
                    passPower = 0;
                }
            }
        } else if (screenState == 4194304 && (frame & 48) != 0) {
            frame = 0;
        }
        // Bit 16 requests an action in any state under mask 0xf2d00 except in gameMode 3. The
        // holder must be in state 11 or 29, or be index 0 in state 12.
        if ((screenState & 0xf2d00) != 0 && ballHolder != null && (ballHolder[25] == 11 || ballHolder[25] == 29 || ballHolder[13] == 0 && ballHolder[25] == 12) && gameMode != 3) {
            if ((frame & 16) != 0) {
                actionRequest = true;
            }
        }
    }

    /**
     * Stores the index of the first of three rectangles in crowdTable that contains the ball in
     * pendingEvent. Each row is {x0, y0, x1, y1} in whole units with inclusive bounds, so the
     * earlier rows win on overlap.
     */
    private static boolean findZone() {
        int ballX = ballState[0] >> 16;
        int ballY = ballState[1] >> 16;
        // The y axis is flipped to 160 - y when the opponent of side has playerStats[..][6] == 1,
        // so the zones are always measured from one end.
        if (side == 1 && playerStats[0][6] == 1 || side == 0 && playerStats[1][6] == 1) {
            ballY = 160 - ballY;
        }
        int i = 0;
        while (i < 3) {
            if (ballX >= crowdTable[i][0] && ballX <= crowdTable[i][2] && ballY >= crowdTable[i][1] && ballY <= crowdTable[i][3]) {
                pendingEvent = i;
                return true;
            }
            ++i;
        }
        return false;
    }

    private static boolean inMidfield() {
        int ballX = ballState[0] >> 16;
        int ballY = ballState[1] >> 16;
        if (side == 1 && playerStats[0][6] == 1 || side == 0 && playerStats[1][6] == 1) {
            ballY = 160 - ballY;
        }
        // True for y in 0..53 after the same flip, about the first third of the 0..160 range.
        if (ballY >= 0 && ballY <= 53) {
            return true;
        }
        return false;
    }

    /**
     * Below 50 power only candidateA can receive. At 50 or more awayPlayer is preferred and
     * candidateA is the fallback. Index 0 is never chosen as a receiver.
     */
    private static void releaseKick() {
        int type = 0;
        if (kickPower < 50) {
            if (candidateA != null && candidateA[13] != 0) {
                type = 1;
            }
        } else
        if (awayPlayer != null && awayPlayer[13] != 0) {
            type = 2;
        } else
        if (candidateA != null && candidateA[13] != 0) {
            type = 1;
        }
        switch (type) {
            case 0: {
                kickPower = 0;
                break;
            }
            case 1: {
                flagK = true;
                holdCandidateA = true;
                activePlayer[28] = candidateA[13] << 1 | side;
                break;
            }
            case 2: {
                flagL = true;
                holdCandidateB = true;
                activePlayer[28] = awayPlayer[13] << 1 | side;
            }
        }
        // While injuryFlag is set and pendingEvent is 0 or 1, any pass or kick chosen above is
        // replaced by flagQ.
        if (injuryFlag && (pendingEvent == 0 || pendingEvent == 1)) {
            flagQ = true;
            flagK = false;
            flagL = false;
        }
    }

    private static void updateFrame() {
        --moveDelay;
        handleInput();
    }

    // Turns the player towards the pressed direction, at most one step per call for sharp turns.
    private static void movePlayer(int[] ml, int f1) {
        // A new turn is taken once moveDelay has run out or when a different key combination is
        // pressed; moveDelay counts down once per updateFrame.
        if (f1 != 0 && (moveDelay <= 0 || focusIndex != f1)) {
            int fn = 0;
            boolean normal = (difficulty3 != 2 && difficulty3 != 4 || mirrored) && ((difficulty3 == 2) || (difficulty3 == 4) || !mirrored);
            fn = normal ? dirNormal[f1] : dirMirrored[f1];
            int rotState = ml[16] >> 5;
            int dif = fn - rotState;
            // These wrap-around pairs are forced to a difference of ±2. For example, rotState 7
            // with target 1 gives a raw -6, becomes 2, and the player turns to (7 + 1) & 7 = 0.
            if (fn == 1 && rotState == 7 || fn == 0 && rotState == 6 || fn == 6 && rotState == 3 || fn == 0 && rotState == 5 || fn == 2 && rotState == 7 || fn == 4 && rotState == 1) {
                dif = 2;
            }
            if (fn == 7 && rotState == 1 || fn == 6 && rotState == 0 || fn == 0 && rotState == 3 || fn == 2 && rotState == 5 || fn == 4 && rotState == 7 || fn == 6 && rotState == 1) {
                dif = -2;
            }
            int abs = dif;
            if (abs < 0) {
                abs = -abs;
            }
            // Only a difference of exactly 2 takes a single step; any other difference turns
            // straight to the target, with the longer cooldown of 5.
            if (abs == 2) {
                if (dif > 0) {
                    fn = rotState + 1;
                } else {
                    fn = rotState - 1;
                }
                fn &= 7;
                cooldown = 3;
            } else {
                cooldown = 5;
            }
            moveDelay = 3;
            focusIndex = f1;
            int dir32 = fn << 5;
            if (ml[25] == 9) {
                // r is folded into 0..128. Above 110 the new heading nearly reverses the ball's
                // direction, which starts animation 32.
                int r = ballState[19] - dir32;
                if (r < 0) {
                    r = -r;
                }
                if (r > 128) {
                    r = 256 - r;
                }
                if (r > 110 && ml[25] != 32) {
                    applyAnimFrame(ml, side, 0, 0, 32);
                }
                ballState[19] = dir32;
            } else if (ml[25] == 13) {
                // The unpacked ball-state index selects a teammate on this side.
                int[] act = players[side][ballState[18] >> 1];
                int dir = ml[29] - dir32;
                int sign = dir > 0 ? 1 : -1;
                if (dir < -128 || dir > 128) {
                    sign *= -1;
                }
                if (dir < 0) {
                    dir = -dir;
                }
                if (dir > 128) {
                    dir = 255 - dir;
                }
                // Within 16 steps of ml[29] and with ml[30] under 7, the heading locks to ml[29].
                // It aims 16 steps to one side of act's heading instead when act (state 9) is
                // closer and bit 128 of ballState[10] is set.
                if (dir < 16 && ml[30] < 7) {
                    if ((ballState[10] & 128) != 0 && act[25] == 9 && act[30] < ml[30]) {
                        dir = ml[29] - act[17];
                        sign = dir > 0 ? 1 : -1;
                        if (dir < -128 || dir > 128) {
                            sign *= -1;
                        }
                        if (dir < 0) {
                            dir = -dir;
                        }
                        if (dir > 128) {
                            dir = 255 - dir;
                        }
                        if (sign == -1) {
                            // Adding 64 (a quarter turn) reads the cosine from the sine table. The
                            // offset point is reduced by >> 8 before arcTan.
                            dir32 = ResourceLoader.arcTan(act[0] + sinTable[act[17] + 16 & 255] * 2 - ml[0] >> 8, act[1] + sinTable[act[17] + 16 + 64 & 255] * 2 - ml[1] >> 8);
                        } else {
                            dir32 = ResourceLoader.arcTan(act[0] + sinTable[act[17] - 16 & 255] * 2 - ml[0] >> 8, act[1] + sinTable[act[17] - 16 + 64 & 255] * 2 - ml[1] >> 8);
                        }
                    } else {
                        dir32 = ml[29];
                    }
                }
                ml[16] = dir32;
            } else if (ml[25] == 12) {
                ml[16] = dir32;
            }
        }
    }

    private static boolean canSwitchPlayer() {
        int someBool = -1;
        int humanSide = 0;
        // The human side is 0 unless playerStats[0][0] is 0.
        if (playerStats[humanSide][0] == 0) {
            humanSide = 1;
        }
        if (activePlayer == null) {
            return true;
        }
        int state = activePlayer[25];
        // While the human side is active, a switch is only allowed when the active player is in
        // state 0.
        if (side == humanSide && state != 0) {
            return false;
        }
        if (!humanActionFlag && (activePlayer[27] <= 0 || activePlayer[25] == 32)) {
            int ballDir = ResourceLoader.arcTan(ballState[3], ballState[4]);
            int rot = activePlayer[30];
            // Compares the reverse of the player's facing with the ball's travel direction, folded
            // into 0..128. Under 64 (a quarter turn) with rot under 25 blocks the switch.
            int dirDif = (activePlayer[29] + 128 & 255) - ballDir;
            if (dirDif < 0) {
                dirDif = -dirDif;
            }
            if (dirDif > 128) {
                dirDif = 256 - dirDif;
            }
            if (rot < 25 && dirDif < 64) {
                return false;
            }
            if (ballPosition != null) {
                int facing = activePlayer[29] & 255;
                // When ballPosition[20] (0 or 128) and the facing lie in the same half, rot must
                // reach 50; otherwise 30 is enough.
                if (ballPosition[20] == 128 && (facing > 192 || facing < 64) || ballPosition[20] == 0 && facing <= 192 && facing >= 64) {
                    if (rot < 50) {
                        return false;
                    }
                } else if (rot < 30) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

}
