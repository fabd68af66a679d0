import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable {

    public static FIFA2007 game;
    public static BaseballMenu renderer;

    private static int[][][] players;
    private static int      phase;
    public  static int[][]  playerStats;
    private static int[]    ballState;
    private static int      side;
    private static int[]    dirNormal;
    private static int[]    dirMirrored;
    public  static int      gameMode;
    private static int      timer;
    public  static int      difficulty3;
    private static int      kickIndex = 0;
    private static int[]    ballPosition;
    private static int[]    ballHolder;
    private static int[]    ballData;
    private static int[]    ballState2;
    private static int      screenState;
    private static float    camAngle;
    private static float    camDistance;
    private static float    camHeight;
    private static float[]  camTarget = new float[3];
    private static float[]  smoothTarget = new float[3];
    private static float    prevAngle = 0.0f;
    private static float    prevDistance = 0.0f;
    private static boolean  resetCamera = false;
    private static float    smoothing = 5.0f;
    private static float    prevHeight = 0.0f;
    private static boolean  checkMove = false;
    private static int[]    moveThreshold = new int[2];
    private static boolean  nearBall = false;
    private static boolean  followBall = false;
    private static float    minDistance = 35.0f;
    private static float    distanceOffset = 0.0f;
    private static float    distanceStep = 0.25f;
    private static float    rotation = 0.0f;
    public  static int      cameraPreset = 0;
    public  static int      presetStep = 0;
    private static int[][]  presetDistances = {{2000, 2900, 4000}, {2000, 2900, 4000}, {2000, 2900, 4000}, {2500, 3400, 4000}};
    private static int      currentView = 2;
    private static int      previousView = 0;
    private static int      carouselIndex = 0;
    /**
     * Row 0 is used while the ball is in the half with y at or below 80 pitch units, row 1 beyond
     * it. Each row has six views indexed by carouselIndex, which must stay within 0..5.
     */
    private static int[][]  carouselTable = {{0, 18, 19, 23, 24, 25}, {0, 22, 23, 19, 20, 21}};
    private static float[][] prevPositions = new float[3][3];
    private static int      prevIndex = 0;
    private static float[]  dribbleOffset = {400.0f};
    private static float[]  goalCenter;
    private static int      lastKeys = 0;
    private static float[]  ballVector = new float[3];
    private static float    ballAngle = 90.0f;
    private static int      labelIndex = 0;
    private static boolean[] itemVisible = new boolean[22];
    private static int      animCounter = 0;
    private static int      focusX = 0;
    private static int      focusY = 0;
    private static boolean  kickPending = false;
    private static int      focusIndex2 = 0;
    private static int      cornerAngle = 0;
    private static boolean  firstFrame = true;
    /**
     * One row per cameraPreset, laid out as {minX, minY, maxX, maxY} in world units. The view-0
     * clamp below reads it.
     */
    private static float[][] cameraBounds = {{-2296.0f, -6776.0f, 3280.0f, 6776.0f}, {-4264.0f, -6292.0f, 4264.0f, 5324.0f},
            {-4264.0f, -5808.0f, 4264.0f, 4840.0f}, {-4264.0f, -5808.0f, 4264.0f, 5808.0f}};
    private static int      angleSector;
    private static float    angleSpeed = 0.5f;
    private static float    distanceSpeed = 0.5f;
    private static int[][]  rotationFrames;
    private static boolean  kickoff = false;
    private static int      animOffset = 0;
    private static boolean  randomFlag = false;
    /**
     * Its length (28) sets the wrap point of animOffset in the line-up view.
     */
    private static int[]    frameSequence = {0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0, 1, 2, 3, 4, 4, 4, 4, 4, 4, 3, 2, 1, 0};

    /**
     * Picks the camera view for the current match state and eases the camera toward it.
     * Pitch coordinates are 16.16 fixed point and are converted to world units here.
     */
    private static void updateCamera(float posX, float posY, float posZ) {
        float[] bearings = new float[3];
        float[] unusedVec = new float[3];
        int ballFollow = 0;
        // Modes 2 and 4 also use the negated X bounds in the clamp further down, so these two
        // checks must stay in step.
        if (difficulty3 == 2 || difficulty3 == 4) {
            setCameraAngle(false);
        } else {
            setCameraAngle(true);
        }
        kickoff = false;
        if (kickoff) {
            System.out.println("drawing the stadium");
        }
        // Reset on every call. Only the set-piece branches that know the ball holder set it again.
        focusIndex2 = -1;
        if (screenState == 64) {
            // Needs cameraPreset in 0..3 and presetStep in 0..2.
            cameraViews[0][9] = presetDistances[cameraPreset][presetStep];
        }
        if (screenState == 2097152 || screenState == 4194304) {
            int col = 0;
            // 5242880 is 80 << 16, the halfway value of y in 16.16 pitch units. Other branches use
            // the same test to pick an end.
            if (ballState[1] > 5242880) {
                col = 1;
            }
            currentView = carouselTable[col][carouselIndex];
            if (currentView == 27) {
                // Pitch to world: (v / 65536 - 48) * 85.604164 for x and (v / 65536 - 80) * 75.675
                // for y. This centres the pitch on 0; for example 3145728 (48.0) maps to x = 0.
                posX = (ballState[0] / 65536.0f - 48.0f) * 85.604164f;
                posY = (ballState[1] / 65536.0f - 80.0f) * 75.675f;
                posZ = (ballState[2] / 65536.0f) * 37.4f + 30.0f;
                // prevPositions is a three-slot ring and prevIndex is the next slot to write.
                // prevIndex - 2, wrapped into 0..2, is the sample stored two calls ago.
                int older = prevIndex - 2;
                if (older < 0) {
                    older += 3;
                }
                // Puts the camera behind the ball along its trail, at 15 times the two-call
                // displacement. If the ball moved from x = 100 to x = 120, the camera sits at 120
                // + (100 - 120) * 15 = -180.
                cameraViews[27][1] = posX + (prevPositions[older][0] - posX) * 15.0f;
                cameraViews[27][2] = posY + (prevPositions[older][1] - posY) * 15.0f;
                cameraViews[27][3] = posZ + (prevPositions[older][2] - posZ) * 15.0f;
                cameraViews[27][3] += 74.0f;
                prevPositions[prevIndex][0] = posX;
                prevPositions[prevIndex][1] = posY;
                prevPositions[prevIndex][2] = posZ;
                prevIndex++;
                if (prevIndex > 2) {
                    prevIndex = 0;
                }
                resetCamera = true;
            }
        } else if (screenState == 32 && timer < 70) {
            // ballState[18] packs the column in its upper bits and the row (team) in bit 0. A
            // column of 0 falls back to kickIndex, which is packed the same way.
            int col = ballState[18] >> 1;
            int row = ballState[18] & 1;
            // A full turn takes 120 calls at 3 degrees per call.
            rotation += 3.0f;
            if (rotation >= 360.0f) {
                rotation -= 360.0f;
            }
            currentView = 28;
            if (col == 0) {
                row = kickIndex & 1;
                col = kickIndex >> 1;
            }
            posX = (players[row][col][0] / 65536.0f - 48.0f) * 85.604164f;
            posY = (players[row][col][1] / 65536.0f - 80.0f) * 75.675f;
            posZ = 300.0f;
            cameraViews[currentView][7] = 90.0f;
            cameraViews[currentView][8] = rotation;
            cameraViews[currentView][9] = 900.0f;
            if (timer < 60) {
                // Starts farther out and closes in: 2700 at timer 0 down to 900 at timer 60.
                cameraViews[currentView][9] = 900 + (60 - timer) * 30;
            }
            distanceSpeed = 1.5f;
            angleSpeed = 0.5f;
        } else if ((screenState == 1024 || screenState == 2048) && side == 0) {
            int spareIndex = 0;
            int[] screenOut = new int[2];
            goalCenter = null;
            goalCenter = new float[3];
            goalCenter[0] = (ballState2[0] / 65536.0f - 48.0f) * 85.604164f;
            goalCenter[1] = (ballState2[1] / 65536.0f - 80.0f) * 75.675f;
            goalCenter[2] = 0.0f;
            posX = goalCenter[0];
            posY = goalCenter[1];
            posZ = goalCenter[2];
            distanceSpeed = 1.0f;
            angleSpeed = 1.0f;
            float cornerX;
            float cornerY;
            // 327680 is 5 << 16, so this chooses a corner by whether x and y are below 5 pitch
            // units.
            if (ballState[0] < 327680) {
                if (ballState[1] < 327680) {
                    currentView = 2;
                    cornerX = -6669.0f;
                    cornerY = -6054.0f;
                } else {
                    currentView = 4;
                    cornerX = -6669.0f;
                    cornerY = 6054.0f;
                }
            } else if (ballState[1] < 327680) {
                currentView = 8;
                cornerX = 6669.0f;
                cornerY = -6054.0f;
            } else {
                currentView = 6;
                cornerX = 6669.0f;
                cornerY = 6054.0f;
            }
            float dist = (float) Math.sqrt((posX - cornerX) * (posX - cornerX) +
                    (posY - cornerY) * (posY - cornerY));
            // If the point lies 6156 or more from the corner, cornerX moves toward x = 0 by 5/3 of
            // the excess. For example, dist 6456 moves -6669 to -6169.
            if (!(dist < 6156.0f)) {
                if (ballState[0] < 327680) {
                    cornerX += (dist - 6156.0f) / 3.0f * 5.0f;
                } else {
                    cornerX -= (dist - 6156.0f) / 3.0f * 5.0f;
                }
            }
            cameraViews[currentView][1] = cornerX;
        } else if ((screenState == 65536 || screenState == 134217728 || screenState == 268435456) && side == 0) {
            goalCenter = null;
            goalCenter = new float[3];
            goalCenter[0] = (ballState2[0] / 65536.0f - 48.0f) * 85.604164f;
            goalCenter[1] = (ballState2[1] / 65536.0f - 80.0f) * 75.675f;
            goalCenter[2] = 0.0f;
            posX = goalCenter[0];
            posY = goalCenter[1];
            posZ = goalCenter[2];
            distanceSpeed = 1.0f;
            angleSpeed = 1.0f;
            currentView = 11;
            int[] screenOut = new int[2];
            if (ballState[1] > 5242880) {
                // 3145728 and 10485760 are the point (48, 160) in pitch units, and 0 is (48, 0).
                // 1310720 is 20 units.
                offsetPointTowards(3145728, 10485760, ballState[0], ballState[1], 1310720, screenOut);
            } else {
                offsetPointTowards(3145728, 0, ballState[0], ballState[1], 1310720, screenOut);
            }
            cameraViews[11][1] = (screenOut[0] / 65536.0f - 48.0f) * 85.604164f;
            cameraViews[11][2] = (screenOut[1] / 65536.0f - 80.0f) * 75.675f;
            cameraViews[11][3] = 750.0f;
        } else if (gameMode == 3) {
            if (ballState[1] > 5242880) {
                posX = 0.0f;
                posY = 6054.0f;
                posZ = 450.0f;
                currentView = 13;
            } else {
                posX = 0.0f;
                posY = -6054.0f;
                posZ = 450.0f;
                currentView = 12;
            }
            distanceSpeed = 1.0f;
            angleSpeed = 1.0f;
            focusIndex2 = ballHolder[13] + side * 11;
        } else if ((screenState == 8192 || screenState == 262144 || screenState == 524288) && side == 0) {
            posX = (ballData[0] / 65536.0f - 48.0f) * 85.604164f;
            posY = (ballData[1] / 65536.0f - 80.0f) * 75.675f;
            posZ = 0.0f;
            int[] screenOut = new int[2];
            if (ballState[1] > 5242880) {
                currentView = 16;
            } else {
                currentView = 15;
            }
            offsetPointTowards(ballData[0], ballData[1], ballState[0], ballState[1], 1310720, screenOut);
            cameraViews[currentView][1] = (screenOut[0] / 65536.0f - 48.0f) * 85.604164f;
            cameraViews[currentView][2] = (screenOut[1] / 65536.0f - 80.0f) * 75.675f;
            cameraViews[currentView][3] = 500.0f;
            distanceSpeed = 1.0f;
            angleSpeed = 1.0f;
        } else if (screenState == 256 && side == 0 && ballHolder != null) {
            focusIndex2 = ballHolder[13] + side * 11;
            if (ballHolder[25] == 11) {
                if (ballState[0] > 3145728) {
                    cornerAngle = 192;
                } else {
                    cornerAngle = 64;
                }
            }
            // Headings use 256 steps per turn. The integer product is computed before conversion,
            // so 192 gives exactly 270 and 64 gives 90.
            float cornerDeg = cornerAngle * 360 / 256;
            float cornerDistance = 3000.0f;
            posZ = 500.0f;
            cameraViews[17][8] = 360.0f - cornerDeg;
            if (cameraViews[17][8] > 359.0f) {
                cameraViews[17][8] -= 360.0f;
            } else if (cameraViews[17][8] < 0.0f) {
                cameraViews[17][8] += 360.0f;
            }
            currentView = 17;
            cameraViews[17][1] = (ballState[0] / 65536.0f - 48.0f) * 85.604164f;
            if (ballState[0] > 3145728) {
                cameraViews[17][1] += 550.0f;
            } else {
                cameraViews[17][1] -= 550.0f;
            }
            cameraViews[17][2] = (ballState[1] / 65536.0f - 80.0f) * 75.675f;
            cameraViews[17][3] = 500.0f;
            distanceSpeed = 1.0f;
            angleSpeed = 2.0f;
        } else if (phase == 0 && (screenState == 8 || screenState == 16)) {
            currentView = 10;
            animOffset += 49152;
            // Shift binds looser than +, so the limit is (28 + 15) << 16. At 0.75 per call (49152)
            // the wrap comes after 58 calls.
            if (animOffset >= frameSequence.length + 15 << 16) {
                animOffset = 0;
            }
            // labelIndex runs 0..21. Dividing by 11 gives the team row, and the remainder gives
            // the player slot.
            posX = (players[labelIndex / 11][labelIndex % 11][0] / 65536.0f - 48.0f) * 85.604164f;
            posY = (players[labelIndex / 11][labelIndex % 11][1] / 65536.0f - 80.0f) * 75.675f;
            posZ = 250.0f;
            cameraViews[10][7] = focusX;
            cameraViews[10][8] = focusY;
            cameraViews[10][9] = 900.0f;
            distanceSpeed = 0.1f;
            angleSpeed = 1.0f;
            if (firstFrame) {
                resetCamera = true;
                firstFrame = false;
            }
            if (kickPending) {
                currentView = 18;
                resetCamera = true;
                firstFrame = true;
            } else {
                if (!nearBall) {
                    int dx = (int) smoothTarget[0] - (int) posX;
                    int dy = (int) smoothTarget[1] - (int) posY;
                    // The lookup result is in 1024 steps per turn and is rescaled to degrees on
                    // the next line. The Y delta is negated.
                    cameraViews[10][8] = atan2Lookup(dx, -dy);
                    cameraViews[10][8] = cameraViews[10][8] * 360.0f / 1024.0f;
                    angleSpeed = 6.0f;
                }
                nearBall = false;
                // nearBall is evaluated later in this call and read by this branch on the next
                // call. Heading is recomputed only while the target is still far.
                checkMove = true;
                moveThreshold[0] = 300;
                moveThreshold[1] = 300;
            }
            animCounter++;
            if (animCounter > 120 || (kickPending && animCounter > 0)) {
                animCounter = 0;
                int allUsed = 0;
                // allUsed becomes 1 as soon as any of slots 0..10 is false. Setting slot to 99
                // ends the scan at that point.
                for (int slot = 0; slot < 11; slot++) {
                    if (!itemVisible[slot]) {
                        if (slot < 11) {
                            allUsed = 1;
                            slot = 99;
                        } else {
                            itemVisible[slot] = true;
                        }
                    }
                }
                // Every slot 0..10 has been shown. The marks are reset so that only slots 0..9 can
                // be picked next, and player 10 becomes the current label.
                if (allUsed == 0) {
                    labelIndex = 10;
                    for (int slot = 0; slot < 22; slot++) {
                        itemVisible[slot] = false;
                    }
                    for (int slot = 11; slot < 22; slot++) {
                        itemVisible[slot] = true;
                    }
                    itemVisible[10] = true;
                } else {
                    int found = 0;
                    // Keeps retrying until a pick lands on a false slot. The scan above ensured at
                    // least one exists in 0..10.
                    while (found == 0) {
                        int pick = randomInRange(0, 10, 11);
                        if (!itemVisible[pick]) {
                            found = 1;
                            labelIndex = pick;
                            itemVisible[pick] = true;
                            if (randomInRange(0, 100, 101) <= 40) {
                                randomFlag = true;
                            } else {
                                randomFlag = false;
                            }
                        }
                    }
                }
                int jitter = randomInRange(0, 16, 16);
                // An even jitter tilts below 90 and an odd one tilts above, so the parity picks
                // the sign.
                if ((jitter & 1) == 0) {
                    focusX = 90 - jitter;
                } else {
                    focusX = 90 + jitter;
                }
                // Converts the player's 256-step facing to degrees and turns it 180, then wraps
                // the result into 0..359. A facing of 64 gives 90.
                focusY = 180 - (players[labelIndex / 11][labelIndex % 11][17] * 360 / 256);
                if (focusY < 0) {
                    focusY += 360;
                } else if (focusY >= 360) {
                    focusY -= 360;
                }
                if (kickPending) {
                    labelIndex = 5;
                }
                kickPending = false;
            }
        } else if (screenState == 8 || screenState == 16) {
            posX = 0.0f;
            posY = 0.0f;
            posZ = 0.0f;
            currentView = 0;
            distanceSpeed = 1.5f;
            angleSpeed = 1.5f;
            resetCamera = true;
        } else if (currentView == 9) {
            posX = ballVector[0];
            posY = ballVector[1];
            float ballZ = ballVector[2];
            posZ = 20.0f;
            cameraViews[9][8] = ballAngle;
            distanceSpeed = 1.0f;
            angleSpeed = 1.0f;
        } else {
            // lastKeys holds the screenState from the previous call. Leaving any listed state
            // snaps the camera rather than easing it from the set-piece view.
            if (lastKeys != screenState) {
                switch (lastKeys) {
                    case 8:
                    case 16:
                    case 128:
                    case 256:
                    case 2048:
                    case 8192:
                    case 32768:
                    case 65536:
                    case 262144:
                    case 524288:
                    case 2097152:
                    case 268435456:
                        resetCamera = true;
                        break;
                }
            }
            currentView = 0;
            distanceSpeed = 1.5f;
            angleSpeed = 1.5f;
        }
        // Converts the holder's 256-step facing to degrees and mirrors it. It then snaps to the
        // nearest 45 degrees; above 337.5 wraps to 0.
        if (cameraPreset == 2 && screenState == 64 && side == 0 && ballPosition != null) {
            angleSpeed = 4.0f;
            cameraViews[0][8] = ballPosition[17];
            cameraViews[0][8] /= 256.0f;
            cameraViews[0][8] *= 360.0f;
            cameraViews[0][8] = 360.0f - cameraViews[0][8];
            if (cameraViews[0][8] < 0.0f) {
                cameraViews[0][8] += 360.0f;
            } else if (cameraViews[0][8] >= 360.0f) {
                cameraViews[0][8] -= 360.0f;
            }
            if (cameraViews[0][8] <= 22.5f) {
                cameraViews[0][8] = 0.0f;
            } else if (cameraViews[0][8] <= 67.5f) {
                cameraViews[0][8] = 45.0f;
            } else if (cameraViews[0][8] <= 112.5f) {
                cameraViews[0][8] = 90.0f;
            } else if (cameraViews[0][8] <= 157.5f) {
                cameraViews[0][8] = 135.0f;
            } else if (cameraViews[0][8] <= 202.5f) {
                cameraViews[0][8] = 180.0f;
            } else if (cameraViews[0][8] <= 247.5f) {
                cameraViews[0][8] = 225.0f;
            } else if (cameraViews[0][8] <= 292.5f) {
                cameraViews[0][8] = 270.0f;
            } else if (cameraViews[0][8] <= 337.5f) {
                cameraViews[0][8] = 315.0f;
            } else {
                cameraViews[0][8] = 0.0f;
            }
            cameraViews[0][7] = 75.0f;
        } else if (cameraPreset == 3) {
            cameraViews[0][7] = 15.0f;
        } else {
            cameraViews[0][7] = 50.0f;
        }
        if (gameMode == 5) {
            cameraViews[0][7] = 15.0f;
            cameraViews[0][8] = 0.0f;
            // Always 3400 with the current table.
            cameraViews[0][9] = presetDistances[3][1];
        }
        // On a switch from an orbit view (type 0) to a fixed-position view (type 2), smoothTarget
        // is seeded from transformDirection of the last orbit values. The type-2 ease then starts
        // from those values.
        if (currentView != previousView &&
                (int) cameraViews[previousView][0] == 0 && (int) cameraViews[currentView][0] == 2) {
            float[] smooth = transformDirection(prevDistance, prevAngle, prevHeight);
            smoothTarget[0] = smooth[0];
            smoothTarget[1] = smooth[1];
            smoothTarget[2] = smooth[2];
        }
        previousView = currentView;
        if (screenState == 64) {
            kickPending = false;
        }
        if (currentView == 0 && screenState == 64) {
            int[] screenOut = new int[2];
            if (ballPosition != null) {
                if (side == 0) {
                    // 655360 is 10 pitch units.
                    offsetPointTowards(ballPosition[0], ballPosition[1], ballState[0], ballState[1],
                            655360, screenOut);
                    posX = (screenOut[0] / 65536.0f - 48.0f) * 85.604164f;
                    posY = (screenOut[1] / 65536.0f - 80.0f) * 75.675f;
                    ballFollow = 1;
                } else if (playerStats[0][6] == 0) {
                    if (side == 0) {
                        posY += dribbleOffset[0];
                    } else {
                        posY -= dribbleOffset[0];
                    }
                } else if (side == 0) {
                    posY -= dribbleOffset[0];
                } else {
                    posY += dribbleOffset[0];
                }
            } else {
                posX = (ballState[0] / 65536.0f - 48.0f) * 85.604164f;
                posY = (ballState[1] / 65536.0f - 80.0f) * 75.675f;
                posZ = 0.0f;
            }
        }
        // Column 0 is the view type. Type 0 orbits the target using [7] distance, [8] angle and
        // [9] height. Type 1 looks from [1..3] at the fixed point [4..6]. Type 2 looks from [1..3]
        // at the target, then keeps the camera position in camTarget and eases more slowly.
        // Coordinates are truncated to int before computeBearings.
        switch ((int) cameraViews[currentView][0]) {
            case 0:
                camTarget[0] = posX;
                camTarget[1] = posY;
                camTarget[2] = posZ;
                camDistance = cameraViews[currentView][7];
                camAngle = cameraViews[currentView][8];
                camHeight = cameraViews[currentView][9];
                smoothing = 5.0f;
                break;
            case 1:
                camTarget[0] = cameraViews[currentView][4];
                camTarget[1] = cameraViews[currentView][5];
                camTarget[2] = cameraViews[currentView][6];
                bearings = computeBearings(
                        (float) (int) cameraViews[currentView][1],
                        (float) (int) cameraViews[currentView][2],
                        (float) (int) cameraViews[currentView][3],
                        (float) (int) camTarget[0],
                        (float) (int) camTarget[1],
                        (float) (int) camTarget[2]);
                camDistance = bearings[0];
                camAngle = bearings[1];
                camHeight = bearings[2];
                smoothing = 5.0f;
                break;
            case 2:
                camTarget[0] = posX;
                camTarget[1] = posY;
                camTarget[2] = posZ;
                bearings = computeBearings(
                        (float) (int) cameraViews[currentView][1],
                        (float) (int) cameraViews[currentView][2],
                        (float) (int) cameraViews[currentView][3],
                        (float) (int) camTarget[0],
                        (float) (int) camTarget[1],
                        (float) (int) camTarget[2]);
                camDistance = bearings[0];
                camAngle = bearings[1];
                camHeight = bearings[2];
                camTarget[0] = cameraViews[currentView][1];
                camTarget[1] = cameraViews[currentView][2];
                camTarget[2] = cameraViews[currentView][3];
                smoothing = 25.0f;
                break;
        }
        if (currentView == 27) {
            camDistance = 90.0f;
        }
        // For modes 2 and 4 the X limits are negated and swapped, so preset 0 clamps X to [-3280,
        // 2296] instead of [-2296, 3280]. Y is the same in both cases.
        if (currentView == 0 && cameraPreset != 2) {
            if (difficulty3 == 2 || difficulty3 == 4) {
                if (camTarget[0] < -cameraBounds[cameraPreset][2]) {
                    camTarget[0] = -cameraBounds[cameraPreset][2];
                } else if (camTarget[0] > -cameraBounds[cameraPreset][0]) {
                    camTarget[0] = -cameraBounds[cameraPreset][0];
                }
                if (camTarget[1] > cameraBounds[cameraPreset][3]) {
                    camTarget[1] = cameraBounds[cameraPreset][3];
                } else if (camTarget[1] < cameraBounds[cameraPreset][1]) {
                    camTarget[1] = cameraBounds[cameraPreset][1];
                }
            } else {
                if (camTarget[0] > cameraBounds[cameraPreset][2]) {
                    camTarget[0] = cameraBounds[cameraPreset][2];
                } else if (camTarget[0] < cameraBounds[cameraPreset][0]) {
                    camTarget[0] = cameraBounds[cameraPreset][0];
                }
                if (camTarget[1] > cameraBounds[cameraPreset][3]) {
                    camTarget[1] = cameraBounds[cameraPreset][3];
                } else if (camTarget[1] < cameraBounds[cameraPreset][1]) {
                    camTarget[1] = cameraBounds[cameraPreset][1];
                }
            }
        }
        // Dollies in by distanceStep per call while the projected value is above 0, and backs out
        // while it is below -5. Between the two it holds. The pull-in never takes the distance
        // under minDistance.
        if (followBall && currentView == 0 && (camAngle == 90.0f || camAngle == 270.0f)) {
            if (camAngle == 90.0f) {
                projectPoint(-4965.0415f, 0.0f, 0.0f, bearings);
            } else {
                projectPoint(4965.0415f, 0.0f, 0.0f, bearings);
            }
            if (bearings[1] > 0.0f) {
                distanceOffset += distanceStep;
                if (camDistance - distanceOffset < minDistance) {
                    distanceOffset = camDistance - minDistance;
                }
            } else if (bearings[1] < -5.0f) {
                distanceOffset -= distanceStep;
                if (distanceOffset < 0.0f) {
                    distanceOffset = 0.0f;
                }
            }
            camDistance -= distanceOffset;
            if (camDistance < minDistance) {
                camDistance = minDistance;
            }
        }
        if (currentView == 10) {
            if (kickPending) {
                smoothing = 150.0f;
            } else {
                smoothing = 15.0f;
            }
        }
        if (ballFollow == 1) {
            smoothing = 8.0f;
        }
        if (screenState == 2097152 || screenState == 4194304) {
            resetCamera = true;
        }
        // Bit 0x40 forces the fastest easing, and it overrides the smoothing choices above.
        if ((ballState[10] & 0x40) != 0) {
            smoothing = 3.0f;
        }
        // Must follow every place that sets resetCamera and precede the easing. Copying the
        // targets into the smoothed state makes this call's ease a jump.
        if (resetCamera) {
            smoothTarget[0] = camTarget[0];
            smoothTarget[1] = camTarget[1];
            smoothTarget[2] = camTarget[2];
            prevDistance = camDistance;
            prevAngle = camAngle;
            prevHeight = camHeight;
            resetCamera = false;
        }
        // nearBall is set only when the target is within 300 of the smoothed point on both axes.
        if (checkMove) {
            float[] moveDelta = new float[2];
            moveDelta[0] = camTarget[0] - smoothTarget[0];
            moveDelta[1] = camTarget[1] - smoothTarget[1];
            if (moveDelta[0] < 0.0f) {
                moveDelta[0] = -moveDelta[0];
            }
            if (moveDelta[1] < 0.0f) {
                moveDelta[1] = -moveDelta[1];
            }
            if (moveDelta[0] < moveThreshold[0] && moveDelta[1] < moveThreshold[1]) {
                nearBall = true;
            }
            checkMove = false;
        }
        // Each call covers 1/smoothing of the remaining gap. With smoothing 5, a 100-unit gap
        // closes by 20.
        if (camTarget[0] != smoothTarget[0]) {
            camTarget[0] = smoothTarget[0] + (camTarget[0] - smoothTarget[0]) / smoothing;
        }
        if (camTarget[1] != smoothTarget[1]) {
            camTarget[1] = smoothTarget[1] + (camTarget[1] - smoothTarget[1]) / smoothing;
        }
        if (camTarget[2] != smoothTarget[2]) {
            camTarget[2] = smoothTarget[2] + (camTarget[2] - smoothTarget[2]) / smoothing;
        }
        if (prevHeight != camHeight) {
            camHeight = prevHeight + (camHeight - prevHeight) / smoothing;
        }
        // Steps toward the target angle the short way round, by angleSpeed, or twice that when the
        // gap exceeds twice angleSpeed. Within angleSpeed the target is kept. For example, from
        // 350 to 10 the step is upward and wraps past 360.
        if (prevAngle != camAngle) {
            float diff = camAngle - prevAngle;
            int dirFlag = 0;
            int spare = 0;
            if (diff < 0.0f) {
                diff = -diff;
                if (diff > 180.0f) {
                    dirFlag = 1;
                }
            } else if (diff < 180.0f) {
                dirFlag = 1;
            }
            if (diff <= angleSpeed) {
                spare = 1;
            } else {
                float stepSpeed = angleSpeed;
                if (diff > stepSpeed * 2.0f) {
                    stepSpeed *= 2.0f;
                }
                if (dirFlag == 1) {
                    camAngle = prevAngle + stepSpeed;
                } else {
                    camAngle = prevAngle - stepSpeed;
                }
                if (camAngle >= 360.0f) {
                    camAngle -= 360.0f;
                } else if (camAngle < 0.0f) {
                    camAngle += 360.0f;
                }
            }
        }
        // Uses the same stepping rules as the angle, including the 180 threshold and the wrap into
        // 0..360.
        if (prevDistance != camDistance) {
            float diff = camDistance - prevDistance;
            int dirFlag = 0;
            int spare = 0;
            if (diff < 0.0f) {
                diff = -diff;
                if (diff > 180.0f) {
                    dirFlag = 1;
                }
            } else if (diff < 180.0f) {
                dirFlag = 1;
            }
            if (diff <= distanceSpeed) {
                spare = 1;
            } else {
                float stepDist = distanceSpeed;
                if (diff > stepDist * 2.0f) {
                    stepDist *= 2.0f;
                }
                if (dirFlag == 1) {
                    camDistance = prevDistance + stepDist;
                } else {
                    camDistance = prevDistance - stepDist;
                }
                if (camDistance > 359.0f) {
                    camDistance -= 360.0f;
                } else if (camDistance < 0.0f) {
                    camDistance += 360.0f;
                }
            }
        }
        // These become the start point for next call's ease.
        smoothTarget[0] = camTarget[0];
        smoothTarget[1] = camTarget[1];
        smoothTarget[2] = camTarget[2];
        prevHeight = camHeight;
        prevAngle = camAngle;
        prevDistance = camDistance;
        lastKeys = screenState;
        // Octants run clockwise: 0 near 0 degrees, 7 near 45, down to 1 near 315.
        if (camAngle <= 22.0f) {
            angleSector = 0;
        } else if (camAngle <= 67.0f) {
            angleSector = 7;
        } else if (camAngle <= 112.0f) {
            angleSector = 6;
        } else if (camAngle <= 157.0f) {
            angleSector = 5;
        } else if (camAngle <= 202.0f) {
            angleSector = 4;
        } else if (camAngle <= 247.0f) {
            angleSector = 3;
        } else if (camAngle <= 292.0f) {
            angleSector = 2;
        } else if (camAngle <= 337.0f) {
            angleSector = 1;
        } else {
            angleSector = 0;
        }
        // Each rotationFrames row and both destination arrays need at least 16 entries. Both
        // receive the same row.
        System.arraycopy(rotationFrames[angleSector], 0, dirNormal, 0, 16);
        System.arraycopy(rotationFrames[angleSector], 0, dirMirrored, 0, 16);
    }

}
