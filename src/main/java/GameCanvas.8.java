import javax.microedition.lcdui.Canvas;

// Main game canvas: match state machine and in-match logic.
public class GameCanvas extends Canvas
        implements Runnable {

    public static FIFA2007 game;
    public static ResourceLoader loader;
    public static SoundManager audio;

    public static int frame;

    // both teams' players
    private static int[][][] players;

    // match clock
    private static int animTimer;
    private static int clockRateB;
    private static int startTime;
    private static int phase;
    private static int elapsedSeconds;

    private static int[] activeBounds;
    public static int[][] playerStats;

    // position/velocity of the ball
    private static int[] ballState;
    private static int[] activeObject;

    private static int kickPower;
    private static int passPower;
    private static int side;
    private static int actionFlag;
    public static int gameMode;
    public static int difficulty2;
    public static int level2;
    private static int delayTicks;
    private static int timer;
    public static int difficulty3;
    public static int lastEvent;

    // Lookup table for the game
    private static int[] sinTable;

    private static int[] activePlayer;
    private static int[] candidateA;
    private static int[] awayPlayer;
    private static int[] ballHolder;
    private static int[] ballData;
    private static int[] reservedPieceA;
    private static int[] reservedPieceB;
    private static int[] aimTarget;
    private static int[] ballState2;
    private static int ballStartX;
    private static int ballStartY;
    private static int[] flags2;
    private static int sideIndex;
    private static int[] hintPiece;
    private static int lastTouchRole;
    private static int actionDelay;

    private static boolean flagK;
    private static boolean flagL;
    private static boolean flagQ;
    private static boolean flagR;
    private static boolean flagT;
    private static boolean injuryFlag;
    private static int pendingEvent;

    private static boolean buttonLeft;
    private static boolean buttonRight;
    private static boolean buttonUp;
    private static boolean buttonDown;

    private static boolean firstHalf;
    private static int[] activeIndices;

    // aiming cross
    private static int aimX;
    private static int aimY;

    /**
     * The code reads this right after each evaluateMove call and treats it as that call's result,
     * so keep the read immediately after the call.
     */
    private static int ballDistance;
    private static int avoidCounter = 0;
    private static int screenState;
    public static int auxCounter;
    public static int resultScreen;

    public static boolean mirrored = false;

    // Country names
    public static char[][] countryCodes = {{'C', 'A', 'M'}, {'E', 'N', 'G'}};

    public static char[][][] charTableSet;
    public static byte[][] animationTable = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}};

    public static int lastResult = -1;

    private static int[] bounds;
    private static boolean dirty;
    public static int cameraPreset = 0;
    private static boolean hasOverlay = false;

    /**
     * Coordinates are 16.16 fixed point: x runs 0 to 0x600000 (96 units) and y runs 0 to 0xa00000
     * (160 units), so 0x300000/0x500000 is the centre spot. Angles are 0 to 255 for a full turn;
     * sinTable[a + 64 & 0xff] gives the cosine, and 32 is an eighth of a turn. Sets screenState
     * and actionFlag first, then does that state's setup.
     */
    private static void setState(int screen, int action) {
        // target point used when choosing the receiver of a restart
        int[] target = new int[13];
        // set game state
        int prevState = screenState;
        screenState = screen;
        actionFlag = action;

        int[] pos;
        int anim = 0;

        switch (screen) {
            case 1:
                updatePlayerPose(0, 4);
                updatePlayerPose(1, 4);
                timer = 70;
                break;
            case 2:
                layoutFormation();
                timer = 250;
                break;
            case 4:
                updatePlayerPose(0, 0);
                updatePlayerPose(1, 0);
                timer = 50;

                anim = animationTable[sideIndex ^ 1][flags2[13]];
                // flags2[51] counts up. Selection loops skip any player with [51] >= 2, so after
                // the second increment this player is never picked for restarts.
                if (++flags2[51] == 2) {
                    playerStats[sideIndex ^ 1][13]++;
                    applyAnimFrame(flags2, sideIndex, 0, 0x500000, 80);
                } else {
                    playerStats[sideIndex ^ 1][14]++;
                    applyAnimFrame(flags2, sideIndex, 0, 0, 81);
                    if (hintPiece != null && hintPiece[25] == 86)
                        hintPiece[0] = -0x40000;
                }

                charTableSet[sideIndex ^ 1][anim * 3 + 2][0] = (char) flags2[51];
                // check if it has to be changed permanently ...
                if (playerStats[sideIndex ^ 1][0] == 1)
                    BaseballMenu.playerFlags[anim] = (byte) charTableSet[sideIndex ^ 1][anim * 3 + 2][0];
                break;
            case 8:
                // place two players for the kick-off
                timer = 50;
                anim = 0;

                // find a player
                for (int i = 10; i > 0; i--)
                    if (players[side][i][51] < 2 && (players[side][i][10] & 0x1000000) == 0) {
                        applyAnimFrame(players[side][i], side, 0x2f0000, 0x500000, 5);
                        anim = i;
                        break;
                    }
                // find another player
                for (int i = 10; i > 0; i--)
                    if (players[side][i][51] < 2 && i != anim && (players[side][i][10] & 0x1000000) == 0) {
                        applyAnimFrame(players[side][i], side, 0x350000, 0x500000, 6);
                        break;
                    }

                break;
            case 16:
                // place the ball
                ballState[0] = 0x300000;
                ballState[1] = 0x500000;
                ballState[2] = 0;
                resetVelocity(ballState);
                ballState[10] = 0;
                activeObject = ballState;
                dirty = true;

                timer = 20;
                break;

            case 32:
            case 8388608:
                // position the ball
                ballState2[0] = 0x300000;
                ballState2[1] = 0x500000;
                ballState2[6] = -5;

                SoundManager.playSound(2, false);
                vibrate2(1000);

                // just add small pause before restart
                timer = 80;
                // In gameModes 3 and 4 no score is added and no pose is changed; only the ball
                // reset, sound and pause apply.
                if (gameMode == 4 || gameMode == 3)
                    break;

                // find the team whose goal it is; the other one scores
                int who = (ballState[1] < 0x500000) ? ((playerStats[0][6] == 0) ? 0 : 1) : ((playerStats[0][6] == 1) ? 0 : 1);
                playerStats[who ^ 1][8]++;

                updatePlayerPose(who, 7);
                break;
            case 64:
                // start timer
                actionDelay = 0;
                hasOverlay = true;
                // Backdates startTime so that now - startTime already includes the period offset
                // and the seconds played. For example, phase 45 resumes the clock 45 * animTimer
                // ms in. The int cast wraps, but the difference stays correct while the span fits
                // in an int.
                startTime = (int) System.currentTimeMillis() - phase * animTimer - elapsedSeconds * clockRateB;
                ballState[10] &= 0xfffffeff;

                for (int i = 0; i < 2; i++)
                    if (players[i][0][25] != 68 && players[i][0][25] != 38)
                        applyAnimFrame(players[i][0], 0, 0, 0, 26);

                break;
            case 128:
                timer = 5;
                break;
            case 256:
                bounds[0] = 300;
                // free up pointers
                activePlayer = null;
                candidateA = null;
                awayPlayer = null;
                // set the ball to the special position
                ballState[0] = activeBounds[0];
                ballState[1] = activeBounds[1];
                ballState[2] = activeBounds[2];
                resetVelocity(ballState);
                // find a player from the team
                for (int i = 1; i < 11; i++) {
                    // player 10, or one on the same half as the ball
                    pos = players[side][i];
                    if ((i == 10 || (pos[0] < 0x300000 && activeBounds[0] < 0x300000) || (pos[0] > 0x300000 && activeBounds[0] > 0x300000)) && pos[51] < 2 && (pos[10] & 0x1000000) == 0) {
                        applyAnimFrame(pos, -1, activeBounds[0] + (activeBounds[0] < 0x300000 ? -0x30000 : 0x30000), activeBounds[1], 11);
                        break;
                    }
                }
                break;
            case 512:
                timer = 5;
                break;
            case 1024:
                bounds[0] = 300;
                // free up pointers
                activePlayer = null;

                // place the ball in the corner
                ballState[0] = activeBounds[0] < 0x300000 ? 1 : 6225920;
                ballState[1] = activeBounds[1] < 0x500000 ? 1 : 10420224;
                ballState[2] = 0;
                resetVelocity(ballState);

                pos = findFreePlayer(0, side);
                ballHolder = pos;

                layoutPlayers2();

                applyAnimFrame(pos, -1, ballState[0] + (ballState[0] < 0x300000 ? -0x40000 : 0x40000), ballState[1], 11);

                setupKickoff();

                aimTarget[0] = 0x300000;
                aimTarget[1] = 0x150000;
                aimTarget[2] = 0;
                if (ballState[1] > 0x500000)
                    aimTarget[1] = 0xa00000 - aimTarget[1];

                break;
            // No break here on purpose. The penalty wait sets timer to 20, then falls into the
            // 2048/65536 setup to clear the keys and reset the aim line.
            case 33554432:
                // wait a little before penalty
                timer = 20;
            case 2048:
            case 65536:
                // nulify the keys when refreshing the direction line
                buttonLeft = buttonRight = buttonDown = buttonUp = false;

                // initial position of line
                aimTarget[0] = 0x300000;
                aimTarget[1] = 0x150000;
                aimTarget[2] = 0;
                if (ballState[1] > 0x500000)
                    aimTarget[1] = 0xa00000 - aimTarget[1];
                break;
            case 4096:
                timer = 10;
                break;
            case 8192:
                bounds[0] = 300;
                // free up pointers
                ballHolder = null;

                activePlayer = null;
                ballData = null;
                reservedPieceA = reservedPieceB = null;

                // set timeout of re-starting
                timer = 40;

                // set the ball to the special position
                ballState[0] = 0x300000 + (activeBounds[0] < 0x300000 ? -0xe0000 : 0xe0000);
                ballState[1] = (activeBounds[1] < 0x500000 ? 0x90000 : 0x970000);
                ballState[2] = 0;
                resetVelocity(ballState);

                // set positions for players - goal kick
                layoutPlayers2();

                applyAnimFrame(players[side][0], side, 0x300000 + (activeBounds[0] < 0x300000 ? -0xe0000 : 0xe0000), (activeBounds[1] < 0x500000 ? 0x20000 : 0x9e0000), 11);
                for (int j = 0; j < 2; j++)
                    for (int i = 1; i < 11; i++) {
                        pos = players[j][i];
                        if (pos[51] >= 2 || (pos[10] & 0x1000000) != 0)
                            continue;
                        // one player of the kicking team moves up
                        if (j == side && anim == 0) {
                            if ((i == 1 && ballState[0] <= 0x300000) || (i == formations[playerStats[j][1]][1] && ballState[0] > 0x300000)) {
                                ballData = pos;
                                applyAnimFrame(pos, -1, pos[18], pos[19] + -sinTable[pos[20] + 64 & 0xff] * 20, 17);
                                anim = 1;
                                continue;
                            }
                        }
                        // the rest return to their positions
                        applyAnimFrame(pos, j, pos[18], pos[19], 76);
                    }

                // pick the receiver of the kick
                target[0] = ballState[0];
                // Receiver target y is 0x500000 plus 0 to 9 whole units (r % 10 << 16) when the
                // random value is non-negative, e.g. r = 37 gives 0x570000 (87 units).
                target[1] = (ResourceLoader.nextRandom() % 10 << 16) + 0x500000;

                pos = evaluateMove(target, side, 1);
                int[] second = evaluateMove(target, side ^ 1, 1);

                // evaluateMove is called again only to read ballDistance. Order matters: dist must
                // be copied after the side call, because the side ^ 1 call overwrites
                // ballDistance. The two chosen players come from the first pair of calls.
                evaluateMove(target, side, 1);
                int dist = ballDistance;
                evaluateMove(target, side ^ 1, 1);

                // remember the closest player
                reservedPieceB = (dist > ballDistance) ? second : pos;
                // In gameMode 2 the distance comparison is ignored and the receiver is fixed by
                // side.
                if (gameMode == 2) {
                    if (side == 1)
                        reservedPieceB = second;
                    else
                        reservedPieceB = pos;
                }

                break;
            case 16384:
                // play "start"
                SoundManager.playSound(0, false);

                activeBounds[0] = ballState[0];
                activeBounds[1] = ballState[1];
                activeBounds[2] = ballState[2];
                timer = 25;

                // make sure previous animation is reset
                anim = ballState[18];
                if (players[anim & 1][anim >> 1][25] == 9)
                    applyAnimFrame(players[anim & 1][anim >> 1], anim & 1, 0, 0, 0);

                // swap sides
                if (gameMode == 1) {
                    side ^= 1;
                    playerStats[0][5] = playerStats[1][5] = side;
                }
                else
                    side = 0;

                // penalty has delayed timer
                if (gameMode == 4 && prevState == 64) {
                    delayTicks = 20;
                }

                firstHalf = true;
                ballState[10] = 0;

                break;
            case 131072:
                // restart from the stored ball position
                frame = 0;
                ballHolder = null;
                activePlayer = null;
                bounds[0] = 300;
                for (int i = 0; i < 5; i++) {
                    ballState[i] = 0;
                }

                ballState[0] = ballStartX;
                ballState[1] = ballStartY;

                layoutPlayers2();

                placeSupportPlayers();

                anim = (ballState[0] < 0x300000) ? 1 : -1;
                // aim towards the goal
                anim = ResourceLoader.arcTan(0x300000 + anim * 0x78000 - ballState[0] >> 8, (((side == 0 && playerStats[0][6] == 1) || (side == 1 && playerStats[1][6] == 1)) ? 0 : 0xa00000) - ballState[1] >> 8);
                // get a kicker and place him behind the ball
                pos = findFreePlayer(1, side);

                // The kicker stands 10 table steps behind the ball, opposite the aim angle.
                applyAnimFrame(pos, side, ballState[0] - sinTable[anim & 0xff] * 10, ballState[1] - sinTable[anim + 64 & 0xff] * 10, 11);
                if (gameMode == 4) {
                    pos[0] = pos[14];
                    pos[1] = pos[15];
                }

                setupKickoff();

                break;
            case 262144:
                ballHolder = null;
                if (ballState[0] < 0x300000) {
                    players[side][0][14] = 0x200000;
                } else
                    players[side][0][14] = 0x400000;
                if (ballState[1] < 0x500000)
                    players[side][0][15] = 0x140000;
                else
                    players[side][0][15] = 0x8c0000;

                layoutPlayers2();

                for (int j = 0; j < 2; j++)
                    for (int i = 1; i < 11; i++) {
                        pos = players[j][i];
                        if (pos[51] >= 2 || (pos[10] & 0x1000000) != 0)
                            continue;
                        // one player of the kicking team moves up
                        if (j == side && anim == 0) {
                            if ((i == 1 && ballState[0] <= 0x300000) || (i == formations[playerStats[j][1]][1] && ballState[0] > 0x300000)) {
                                ballData = pos;
                                applyAnimFrame(pos, -1, pos[18], pos[19] + -sinTable[pos[20] + 64 & 0xff] * 20, 17);
                                anim = 1;
                                continue;
                            }
                        }
                        // the rest return to their positions
                        applyAnimFrame(pos, j, pos[18], pos[19], 76);
                    }
                break;
            case 524288: {
                bounds[0] = 300;
                // free up pointers
                ballHolder = null;

                activePlayer = null;
                ballData = null;
                reservedPieceA = reservedPieceB = null;

                // set timeout of re-starting
                timer = 40;

                applyAnimFrame(players[side][0], side, 0, 0, 12);
                layoutPlayers2();

                for (int j = 0; j < 2; j++)
                    for (int i = 1; i < 11; i++) {
                        pos = players[j][i];
                        if (pos[51] >= 2 || (pos[10] & 0x1000000) != 0)
                            continue;
                        // one player of the kicking team moves up
                        if (j == side && anim == 0) {
                            if ((i == 1 && ballState[0] <= 0x300000) || (i == formations[playerStats[j][1]][1] && ballState[0] > 0x300000)) {
                                ballData = pos;
                                applyAnimFrame(pos, -1, pos[18], pos[19] + -sinTable[pos[20] + 64 & 0xff] * 20, 17);
                                anim = 1;
                                continue;
                            }
                        }
                        // the rest return to their positions
                        applyAnimFrame(pos, j, pos[18], pos[19], 76);
                    }
                {
                    // pick the receiver of the kick
                    target[0] = ballState[0];
                    target[1] = (ResourceLoader.nextRandom() % 10 << 16) + 0x500000;
                    int[] rs = evaluateMove(target, side, 0);
                    int[] posB = evaluateMove(target, side ^ 1, 0);

                    evaluateMove(target, side, 0);
                    int distA = ballDistance;
                    evaluateMove(target, side ^ 1, 0);
                    // remember the closest one
                    reservedPieceB = distA > ballDistance ? posB : rs;
                    if (gameMode == 2) {
                        if (side == 1)
                            reservedPieceB = posB;
                        else
                            reservedPieceB = rs;
                    }
                }
            }
            break;
            case 1048576:
                // position the ball
                ballState2[0] = 0x300000;
                ballState2[1] = 0x500000;
                ballState2[6] = -5;
                activeObject = ballState2;

                SoundManager.playSound(1, false);

                updatePlayerPose(0, 6);
                updatePlayerPose(1, 6);

                timer = 100;
                break;
            case 2097152:
                pushEvent();
                // screenState is set again after pushEvent, so it ends as 2097152 whatever
                // pushEvent leaves in it.
                screenState = 2097152;
                break;
            case 4194304:
                buildStrings();
                break;
            case 16777216:
                bounds[0] = 300;
                // free up pointers
                activePlayer = null;
                ballState[0] = 0x300000;
                // The penalty spot is 0x110000 (17 units) from whichever end line the ball is
                // nearer. The taker stands 6 units further toward the centre.
                ballState[1] = ballState[1] < 0x500000 ? 0x110000 : 0x8f0000;
                ballState[10] = ballState[2] = 0;
                resetVelocity(ballState);
                // pick the penalty taker
                pos = (gameMode == 3) ? players[side][activeIndices[side]] : findFreePlayer(2, side);
                ballHolder = pos;
                applyAnimFrame(pos, -1, ballState[0], ballState[1] + (ballState[1] < 0x500000 ? 0x60000 : -0x60000), 11);
                // direction of shooting
                aimTarget[0] = 0x300000;
                aimTarget[1] = 0x150000;
                aimTarget[2] = 0;

                if (ballState[1] > 0x500000)
                    aimTarget[1] = 0xa00000 - aimTarget[1];
                break;
            case 134217728:
                // nulify the keys when refreshing the direction line
                buttonLeft = buttonRight = buttonDown = buttonUp = false;

                // set aim to center
                aimX = aimY = 50;

                dirty = true;
                break;
            default:
                break;
        }
    }

    private static void nextPhase() {
        // go to next period
        difficulty3++;
        elapsedSeconds = 0;
        hintPiece = null;

        switch (difficulty3) {
            case 1:
                phase = 0;
                // Kick-off side alternates by period: periods 1 and 3 give 0, periods 2 and 4 give
                // 1, and mirrored swaps them.
                side = (difficulty3 + 1) & 1;

                if (mirrored)
                    side = 1 - side;
                setState(1, 0);
                break;
            case 2:
            case 4:
                if (difficulty3 == 2)
                    phase = 45;
                else
                    phase = 15;
                side = (difficulty3 + 1) & 1;

                if (mirrored)
                    side = 1 - side;
                ballState[0] = 0x300000;
                ballState[1] = 0x500000;

                ballState[10] &= 0xffffff9f;
                updatePlayerPose(0, 1);
                updatePlayerPose(1, 1);
                setState(8, 0);

                // Must follow setState(8, 0), which sets timer to 50; -1 replaces it.
                timer = -1;
                break;
            case 3:
                // check score
                if (playerStats[0][8] != playerStats[1][8] || lastEvent == 0) {
                    resultScreen = 4;
                    lastResult = -1;
                    if (difficulty2 == 1)
                        lastResult = 23;

                    setScreen(3);
                    break;
                }

                // scores are level
                switch (lastEvent) {
                    case 1:
                    case 3:
                        phase = 0;
                        side = (difficulty3 + 1) & 1;

                        if (mirrored)
                            side = 1 - side;
                        ballState[0] = 0x300000;
                        ballState[1] = 0x500000;

                        ballState[10] &= 0xffffff9f;
                        updatePlayerPose(0, 1);
                        updatePlayerPose(1, 1);
                        setState(8, 0);

                        timer = -1;
                        break;
                    case 2:
                        // penalty shootout
                        ballState[0] = 0x300000;
                        ballState[1] = 0x9e0000;
                        gameMode = 3;
                        setScreen(6);
                        break;
                }
                break;
            case 5:
                // penalty shootout
                ballState[0] = 0x300000;
                ballState[1] = 0x9e0000;
                gameMode = 3;
                setScreen(6);
                break;
        }
    }

    private static void endTurn() {
        int sx = ballStartX - 0x300000;
        int sy = ballStartY;

        // measure from the goal line of the team's own end
        if (playerStats[sideIndex][6] == 0)
            sy = 0xa00000 - sy;

        side = sideIndex ^ 1;

        if (lastTouchRole == 4)
            playerStats[sideIndex ^ 1][15]++;
        else
            playerStats[sideIndex ^ 1][12]++;

        // the final destination was in zone
        if (sy <= 0x1b0000 && sx >= -0x1d0000 && sx <= 0x1d0000)
            setState(0x4000, 0x1000000);
        else
            setState(0x4000, 0x20000);

        // eliminate previous animation
        if (activePlayer != null) {
            applyAnimFrame(activePlayer, -1, 0, 0, 0);
            activePlayer = null;
        }
    }


    private static void selectPiece(int[] script, int team) {
        // possession changes team?
        boolean nonActive = side != team;
        playerStats[0][3] = playerStats[1][3] = 0;
        // player who had the ball last
        int nd = ballState[18], anim = players[nd & 1][nd >> 1][25];
        if (anim == 9 || anim == 38 || anim == 37) {
            if (team == side)
                applyAnimFrame(players[nd & 1][nd >> 1], -1, 0, 0, 0);
            else {
                applyAnimFrame(players[nd & 1][nd >> 1], -1, 0, 0, 14);
                if (playerStats[nd & 1][0] == 1 && players[nd & 1][nd >> 1] == activePlayer)
                    activePlayer = null;
            }
        }

        // 0x460 covers the bits 0x20 and 0x40 that nextPhase clears, plus 0x400. With none of them
        // set, all pass and shot flags reset.
        if ((ballState[10] & 0x460) == 0) {
            passPower = kickPower = 0;
            flagT = false;
            flagQ = flagR = false;
            flagK = false;

        } else {
            nd = players[nd & 1][nd >> 1][28];
            // reset unless the ball reached the intended receiver
            if (team != (nd & 1) || script[13] != nd >> 1) {
                passPower = kickPower = 0;
                flagT = false;
                flagQ = flagR = false;
                flagK = false;
            }
        }

        copyArrayRange(script, ballState, 3, 2);
        // The ball is put 200/256 of a table step in front of the new holder, along his facing
        // script[17].
        ballState[0] = script[0] + (sinTable[script[17] & 0xff] * 200 >> 8);
        ballState[1] = script[1] + (sinTable[script[17] + 64 & 0xff] * 200 >> 8);
        ballState[6] = 0;
        ballState[10] = 0;
        ballState[10] |= 0x80;
        side = team;
        // update current player pointer
        ballState[18] = script[13] << 1 | team;

        if (script[13] == 0) {
            script[26] = 29;
        } else {
            // possibly a header
            if (ballState[2] >= 0x4c800) {
                applyAnimFrame(script, team, 0, 0, 75);

                if (playerStats[team][0] == 1)
                    activePlayer = script;

            } else {
                applyAnimFrame(script, team, 0, 0, 9);

                if (playerStats[team][0] == 1)
                    activePlayer = script;
            }
        }

        if (nonActive) {
            candidateA = awayPlayer = null;
        }

        if (gameMode == 4 && nonActive)
            delayTicks = 20;
        else if (gameMode == 3)
            recordShot(false);
    }

    private static void updateAi(int[] pointer) {
        int dx = (pointer[0] - pointer[18]) >> 8;
        int dy = (pointer[1] - pointer[19]) >> 8;
        boolean move = false, pass = false;
        boolean shotRule = false;
        // far from home position, moving forward
        if ((dx * dx + dy * dy) > 400 * (256 * 256)) {
            if ((dy < 0 && playerStats[side][6] == 1) || (dy > 0 && playerStats[side][6] == 0) || pointer[48] > 100)
                if (pointer[48] > 15)
                    move = true;
        }
        if (injuryFlag && (pendingEvent == 0 || pendingEvent == 1)) {
            pass = true;
        }

        // close to the opponent's goal
        if (((playerStats[side][6] == 0 && ballState[1] > 0x850000) || (playerStats[side][6] == 1 && ballState[1] < 0x1a0000))) {
            dy = ballState[0] - 0x300000;
            if (dy > -40 * 0x10000 && dy < 40 * 0x10000)
                shotRule = true;
        }

        boolean collision = false;
        int dir = pointer[17];
        // point ahead of the player
        int tx = pointer[0] + sinTable[dir] * 10, ty = pointer[1] + sinTable[dir + 64 & 0xff] * 10;
        int diff = 0;
        if (tx < 0 || tx > 0x600000) {
            // leaving the pitch sideways: turn 45 degrees
            if (pointer[20] == 0 && tx < 0 || pointer[20] == 128 && tx > 0x600000)
                ballState[19] = dir + 32 & 0xff;
            else
                ballState[19] = dir - 32 & 0xff;
            collision = true;
        } else if (ty < 0 || ty > 0xa00000) {
            if (pointer[20] == 0 && tx < 0x300000 || pointer[20] == 128 && tx > 0x300000)
                ballState[19] = dir + 32 & 0xff;
            else
                ballState[19] = dir - 32 & 0xff;
        } else {
            // avoid opponents coming head-on
            for (int i = 0; i < 11; i++) {
                if (players[side ^ 1][i][30] < 15) {
                    // diff is the gap between the opponent's reversed heading and ours, folded
                    // into 0..128. p picks the turn side, and is flipped when the raw gap wraps
                    // past half a turn.
                    diff = ((players[side ^ 1][i][29] + 128) & 0xff) - dir;
                    int p = (diff > 0) ? 1 : -1;
                    if (diff < -128 || diff > 128)
                        p *= -1;
                    if (diff < 0)
                        diff = -diff;
                    if (diff > 128)
                        diff = 255 - diff;
                    // avoidCounter is shared and counts down once per close opponent checked, not
                    // once per frame. After a swerve it blocks further swerves for the next 15
                    // checks.
                    if (--avoidCounter <= 0 && diff <= 16) {
                        collision = true;
                        ballState[19] = (dir + (p * -1) * 32) & 0xff;
                        avoidCounter = 15;
                    }
                }
            }
        }
        // Called only for its ballDistance; the returned player is not used. Above 0xf0000 (15
        // units) no opponent counts as near.
        evaluateMove(pointer, side ^ 1, 0);
        if (!collision && (pointer[48] < 5 || ballDistance > 0xf0000)) {
            // head towards the opponent's goal line
            dx = (pointer[18] - pointer[0]) >> 8;
            dy = (((playerStats[side][6] == 1) ? 0 : 0xa00000) - pointer[1]) >> 8;
            ballState[19] = ResourceLoader.arcTan(dx, dy);
        }
        // A shot takes precedence over a pass. Index 0 is never chosen as receiver because [13]
        // must be > 0. pointer[28] uses the same index << 1 | team encoding as ballState[18].
        if (shotRule)
            flagR = true;
        else if ((pass || move)) {
            // remember the receiver for the pass
            if (candidateA != null && candidateA[13] > 0) {
                pointer[28] = candidateA[13] << 1 | side;
                flagK = true;
            } else if (awayPlayer != null && awayPlayer[13] > 0) {
                pointer[28] = awayPlayer[13] << 1 | side;
                flagL = true;
            }
        }
    }
}
