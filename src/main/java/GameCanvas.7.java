import javax.microedition.lcdui.Canvas;

/**
 * Field positions are 16.16 fixed point. Clamps keep y within 0..10485760 (160 units), the halfway
 * line is at 5242880 (80 units), and the ball restarts at x 3145728 (48 units).
 */
public class GameCanvas extends Canvas implements Runnable {
   public static FIFA2007 game;
   public static ResourceLoader loader;
   public static BaseballMenu renderer;
   private static int[][][] players;
   private static int clockRateB;
   private static int startTime;
   private static int phase;
   private static int elapsedSeconds;
   private static boolean firstRun = true;
   public static int difficulty;
   private static int targetX;
   private static int targetY;
   private static int ballZ;
   private static int runSpeed;
   private static int speedB;
   private static int aggression;
   private static int[] activeBounds;
   private static int[] ballPosX;
   private static int[] ballPosY;
   private static int[] limitsStep;
   public static int[][] playerStats;
   private static int[] ballState;
   private static int[] activeObject;
   private static int passProgress;
   private static int passPower;
   private static int side;
   private static int actionFlag;
   public static int gameMode;
   public static int paused;
   private static int delayTicks;
   private static int timer;
   public static int difficulty3;
   /**
    * During the lineup state this is the index of the player shown (0..10, or -1 when idle). After
    * a shot it holds kicker[13] << 1 | side.
    */
   private static int kickIndex = 0;
   private static int[] sinTable;
   private static int[] activePlayer;
   private static int[] candidateA;
   private static int[] awayPlayer;
   private static int[] ballHolder;
   private static int[] ballState2;
   private static int[] cameraPrev;
   private static int cooldown;
   private static int foulLevel;
   private static int actionDelay;
   private static boolean shotInFlight;
   private static boolean kickInFlight;
   private static boolean passHandled;
   private static boolean passTouched;
   private static boolean passBlocked;
   private static boolean shotHandled;
   private static boolean shotTouched;
   private static boolean actionTriggered;
   private static boolean buttonLeft;
   private static boolean buttonRight;
   private static boolean buttonUp;
   private static boolean buttonDown;
   private static boolean altControl;
   private static boolean firstHalf;
   private static int aimX;
   private static int aimY;
   private static int screenState;
   public static int screenState2;
   public static int lastTick;
   public static int awayScore;
   public static boolean paused2 = false;
   public static long frameTime;
   public static char[][] countryCodes = {{'C', 'A', 'M'}, {'E', 'N', 'G'}};
   public static char[][] charTable;
   public static boolean optionEnabled = false;
   public static int menuIndex = 0;
   public static int counterFirst;
   public static int counterSecond;
   public static int lastResult = -1;
   public static boolean[] buttonFlags = {false, false, false, false, false, false};
   public static boolean settingsChanged = false;
   public static int selection;
   private static int[] bounds;
   private static boolean dirty;
   private static byte groupKind;
   private static boolean hasOverlay = false;
   private static byte groupCount;

   private static void setupCameraFollow(int[] kicker, int kickType) {
      shotInFlight = true;
      // The kicker is packed as index << 1 | side. The restart branch of tick unpacks it with >> 1
      // and & 1.
      kickIndex = kicker[13] << 1 | side;
      ++playerStats[side][10];
      int dir = ballState[0] - targetX < 0 ? -1 : 1;
      // Subtraction binds tighter than the shift. Squaring leaves 16 fractional bits, which >> 16
      // removes, so dist comes out in whole units.
      int dx = targetX - ballState[0] >> 8;
      int dy = targetY - ballState[1] >> 8;
      int dist = ResourceLoader.sqrt(dx * dx + dy * dy >> 16);
      int angle = ResourceLoader.arcTan(dx, dy);
      int dirX = sinTable[angle];
      // (angle + 64) & 255 is a quarter turn on the 256-entry table, so this reads the cosine.
      int dirY = sinTable[angle + 64 & 255];
      int curve = 0;
      if ((kickType & 1) != 0) {
         // The bend grows with distance. With dist 40, bit 1 gives (40 >> 4 << 6) = 128 and bit 2
         // gives 320. dir makes it negative when the target lies at larger x. Because curve is
         // added after the >> 10, 128 moves the inner points by 131072, which is 2 units.
         curve = (dist >> 4 << 6) * dir;
      } else if ((kickType & 2) != 0) {
         curve = (dist >> 3 << 6) * dir;
      }

      // Bit 8 replaces the distance bend with the player's aim, centred at 50 in 0..100, so curve
      // spans -200..200. aggression scales how far the target and the height shift.
      if ((kickType & 8) != 0) {
         curve = (aimX - 50 << 2);
         targetX -= (aimX - 50 << 8) * aggression >> 2;
         ballZ += (aimY - 50) * aggression >> 2;
      }

      // Flag 64 marks a curved shot in flight. While it is set, tick never ends the period.
      ballState[10] = 64;
      ballState[3] = 0;
      ballState[4] = 12;
      // The clamp comes after curve has used dist but before the control points and the step. This
      // makes the divisor below at least 1.
      if (dist < 4) {
         dist = 4;
      }

      // control points of the ball's flight curve
      ballPosX[0] = ballState[0] >> 10;
      ballPosY[0] = ballState[1] >> 10;
      limitsStep[0] = ballState[2] >> 10;
      ballPosX[1] = (ballState[0] + dirX * (dist / 4) >> 10) + curve;
      ballPosY[1] = ballState[1] + dirY * (dist / 4) >> 10;
      limitsStep[1] = runSpeed;
      ballPosX[2] = (ballState[0] + dirX * (dist * 3 / 4) >> 10) + curve;
      ballPosY[2] = ballState[1] + dirY * (dist * 3 / 4) >> 10;
      limitsStep[2] = speedB;
      ballPosX[3] = targetX >> 10;
      ballPosY[3] = targetY >> 10;
      limitsStep[3] = ballZ >> 2;
      // 256 / step is the parameter gain per tick. dist 40 with aggression 60 gives 40 / 4 = 10
      // and a step of 25, so the ball arrives in about 11 ticks. Aggression below 50 divides by 3
      // instead, giving a smaller step.
      int step = dist / (aggression < 50 ? 3 : 4);
      if (step != 0) {
         step = 256 / step;
      } else {
         step = 4;
      }

      ballState[4] = step;
      // This is an exact compare, not a bit test. It clears every flag, including 64, which the
      // match clock checks.
      if (kickType == 4) {
         ballState[10] = 0;
      }

      shotHandled = false;
      shotTouched = false;
      passPower = 0;
   }

   private static void setupFreeKick(int[] kicker, int kickType) {
      int offset = 0;
      ballState[10] = 0;
      kickInFlight = true;
      int power = 100;
      ballState[3] = sinTable[kicker[17]] * 2;
      ballState[4] = sinTable[kicker[17] + 64 & 255] * 2;
      ballState[5] = 131072;
      shotHandled = false;
      shotTouched = false;
      passPower = 0;
   }

   /**
    * Bit 1 of kickType launches a free-flying ball driven by velocities (flag 1024). Otherwise the
    * ball follows a Bezier curve whose height comes from bit 2 or bit 4, with bit 2 winning. Flag
    * 32 is always set and flag 128 always cleared.
    */
   private static void setupPass(int[] from, int[] to, int kickType) {
      int baseHeight = 0;
      int heightStep = 0;
      kickInFlight = true;
      // Restarts the camera lead ramp that tick uses while a curved pass flies.
      cameraPrev[6] = 0;
      if ((kickType & 2) != 0) {
         baseHeight = 313344;
         heightStep = 18092;
      } else if ((kickType & 4) != 0) {
         baseHeight = 384000;
         heightStep = 18092;
      }

      ballState[3] = 0;
      ballState[4] = 12;
      // -129 is ~128, and -1025 below is ~1024.
      ballState[10] &= -129;
      ballState[10] |= 32;
      int dx = to[0] - from[0] >> 8;
      int dy = to[1] - from[1] >> 8;
      int dist = ResourceLoader.sqrt(dx * dx + dy * dy >> 16);
      int angle = ResourceLoader.arcTan(dx, dy);
      int dirX = sinTable[angle];
      int dirY = sinTable[angle + 64 & 255];
      if ((kickType & 1) != 0) {
         ballState[10] |= 1024;
         int scaledDist = dist * 24576;
         int numerator = dist << 16;
         numerator += ((scaledDist >> 8) * (scaledDist >> 8) >> 8) * 232 >> 1;
         // Worked value: dist 10 gives scaledDist 245760 and numerator 655360 + 417600 = 1072960,
         // so flightTime is 4. Each velocity is then divided by 9 and scaled by (260 + 30) / 256.
         int flightTime = numerator / scaledDist;
         int velX = to[0] - from[0];
         int velY = to[1] - from[1];
         // Passes shorter than 8 units double the velocity before the division.
         if (dist < 8) {
            velX <<= 1;
            velY <<= 1;
         }

         velX /= flightTime + 5;
         velY /= flightTime + 5;
         int boost = 260 + (40 - dist);
         ballState[3] = velX * boost >> 8;
         ballState[4] = velY * boost >> 8;
         // Grows linearly with distance: dist 10 gives 5038070 >> 7 = 39359.
         ballState[5] = dist * 503807 >> 7;
      } else {
         ballState[10] &= -1025;
         ballPosX[0] = from[0] >> 10;
         ballPosY[0] = from[1] >> 10;
         limitsStep[0] = from[2] >> 10;
         // Passes of 10 units or less put both inner control points on the midpoint.
         if (dist > 10) {
            ballPosX[1] = from[0] + dirX * (dist / 4) >> 10;
            ballPosY[1] = from[1] + dirY * (dist / 4) >> 10;
            ballPosX[2] = from[0] + dirX * (dist * 3 / 4) >> 10;
            ballPosY[2] = from[1] + dirY * (dist * 3 / 4) >> 10;
         } else {
            ballPosX[1] = from[0] + dirX * (dist / 2) >> 10;
            ballPosY[1] = from[1] + dirY * (dist / 2) >> 10;
            ballPosX[2] = ballPosX[1];
            ballPosY[2] = ballPosY[1];
         }

         // Mid height grows with distance. Bit 2 with dist 20 gives (313344 + 361840) >> 10 = 659,
         // while the end point sits at 313344 >> 10 = 306.
         limitsStep[1] = (baseHeight + dist * heightStep) >> 10;
         limitsStep[2] = (baseHeight + dist * heightStep) >> 10;
         ballPosX[3] = to[0] >> 10;
         ballPosY[3] = to[1] >> 10;
         limitsStep[3] = (baseHeight + 0) >> 10;
         // One parameter step per two units of distance: dist 20 gives a step of 25. Under 2
         // units, segment is 0 and the fixed step of 4 takes 64 ticks.
         int segment = dist / 2;
         int step;
         if (segment != 0) {
            step = 256 / segment;
         } else {
            step = 4;
         }

         ballState[4] = step;
      }

      passProgress = 0;
      passHandled = false;
      passTouched = false;
      // tick's 256 state null-checks candidateA and awayPlayer before use, so they stay null until
      // chosen again.
      candidateA = null;
      awayPlayer = null;
      passBlocked = false;
   }

   // cubic Bezier in fixed point; point[3] is the curve parameter (0..256)
   private static void interpolatePosition(int[] point, int[] xs, int[] ys, int[] zs) {
      // Cubic Bezier weights in fixed point, with t running 0..256. At t=0, inv=256 gives weight0
      // = 256^3 >> 12 = 4096, so the four weights always sum to about 4096.
      int t = point[3];
      int inv = 256 - t;
      int weight0 = inv * inv * inv >> 12;
      int weight1 = 3 * (inv * inv) * t >> 12;
      int weight2 = 3 * inv * (t * t) >> 12;
      int weight3 = t * t * t >> 12;
      // Control points are stored at position >> 10. Weights summing to 4096 and a final >> 2
      // restore the full scale, since x * 4096 >> 2 = x << 10.
      point[0] = (xs[0] * weight0 + xs[1] * weight1 + xs[2] * weight2 + xs[3] * weight3 + 0) >> 2;
      point[1] = (ys[0] * weight0 + ys[1] * weight1 + ys[2] * weight2 + ys[3] * weight3 + 0) >> 2;
      point[2] = (zs[0] * weight0 + zs[1] * weight1 + zs[2] * weight2 + zs[3] * weight3 + 0) >> 2;
   }

   /**
    * One frame. Game mode 5 only runs the script. Otherwise the current screenState is stepped,
    * then players, ball, fouls and actions update in that order.
    */
   private static void tick() {
      if (gameMode == 5) {
         runScript();
      } else {
         boolean countClock = false;
         updateFrame();
         // The camera follows the ball unless a state below overrides it. State 16384 follows
         // activeBounds instead.
         if (screenState != 16384) {
            activeObject = ballState;
         } else {
            activeObject = activeBounds;
         }

         int i;
         for (i = 0; i < 2; ++i) {
            // A team whose [5] differs from side counts ticks in [3]. Once the count passes the
            // limit in [4], the team takes side.
            if (playerStats[i][5] != side && ++playerStats[i][3] > playerStats[i][4]) {
               playerStats[i][5] = side;
               firstHalf = true;
            }
         }

         int j;
         if (screenState == 1) {
            if (playerStats[0][0] == 1) {
               activeObject = players[0][0];
               activePlayer = players[0][0];
            } else {
               activeObject = players[1][0];
               activePlayer = players[1][0];
            }

            --timer;
            if (timer <= 0) {
               dispatchAction(2, 0);
            }

            // -1 keeps state 2 idle until its timer reaches 220.
            kickIndex = -1;
         } else {
            int n;
            if (screenState == 2) {
               i = 0;
               applyBoundaries();
               if (playerStats[i][0] == 0) {
                  i = 1;
               }

               if (timer == 220) {
                  kickIndex = 0;
               }

               // Each of the 11 players gets 20 ticks. At timer 199 the bound is 220 - 20 = 200,
               // so kickIndex steps to 1.
               if (timer < 220 && kickIndex >= 0) {
                  if (timer < 220 - (kickIndex + 1) * 20) {
                     ++kickIndex;
                  }

                  if (kickIndex >= 0 && kickIndex < 11) {
                     activeObject = players[i][kickIndex];
                     activePlayer = players[i][kickIndex];
                     dirty = true;
                  } else {
                     activeObject = ballState;
                  }

                  if (kickIndex >= 11) {
                     kickIndex = -1;
                  }
               }

               --timer;
               if (timer <= 0) {
                  dispatchAction(8, 0);
               }
            } else if (screenState == 8) {
               applyBoundaries();
               --timer;
               if (timer <= 0) {
                  resetMatch();
                  resetPositionsToTargets();
                  i = 0;
                  // The loops stop at 1, so index 0 is never picked. They skip players with [51]
                  // of 2 or more or with bit 16777216 in [10], and the second loop takes a
                  // different player from the first.
                  for (j = 10; j > 0; --j) {
                     if (players[side][j][51] < 2 && (players[side][j][10] & 16777216) == 0) {
                        applyAnimFrame(players[side][j], side, 3080192, 5242880, 5);
                        i = j;
                        // 3080192 and 3473408 are 47 and 53 units, one each side of x 48 on the
                        // halfway line.
                        players[side][j][0] = 3080192;
                        players[side][j][1] = 5242880;
                        break;
                     }
                  }

                  for (n = 10; n > 0; --n) {
                     if (players[side][n][51] < 2
                        && n != i
                        && (players[side][n][10] & 16777216) == 0) {
                        applyAnimFrame(players[side][n], side, 3473408, 5242880, 6);
                        players[side][n][0] = 3473408;
                        players[side][n][1] = 5242880;
                        break;
                     }
                  }

                  dispatchAction(16, 0);
                  dirty = true;
               }
            } else if (screenState == 16) {
               applyBoundaries();
               // Thanks to short-circuiting, timer drops once per tick either way. A human side
               // ([0] == 1) also needs actionTriggered before play starts.
               if (playerStats[side][0] == 0 && --timer <= 0
                  || playerStats[side][0] == 1 && --timer <= 0 && actionTriggered) {
                  SoundManager.playSound(0, false);
                  dispatchAction(64, 0);
                  i = 0;

                  for (j = 10; j > 0; --j) {
                     if (players[side][j][51] < 2
                        && (players[side][j][10] & 16777216) == 0) {
                        applyAnimFrame(players[side][j], side, 0, 0, 0);
                        i = j;
                        break;
                     }
                  }

                  for (j = 10; j > 0; --j) {
                     if (players[side][j][51] < 2
                        && j != i
                        && (players[side][j][10] & 16777216) == 0) {
                        // Kick type 1 takes the velocity path of setupPass.
                        setupPass(ballState, players[side][j], 1);
                        applyAnimFrame(players[side][j], side, 0, 0, 10);
                        if (playerStats[side][0] == 1) {
                           activePlayer = players[side][j];
                        }
                        break;
                     }
                  }

                  actionTriggered = false;
               }
            } else if (screenState == 64) {
               countClock = true;
               if ((ballState[10] & 256) != 0) {
                  // [18] holds the last toucher, packed as index << 1 | side.
                  n = ballState[18];
                  // Outside mode 3, the ball going out goes to state 8388608 in two cases: in the
                  // lower half (y under 80 units) for a team with [6] 0, or in the upper half for
                  // [6] 1. Everything else goes to 32.
                  if (gameMode != 3
                     && (
                           ballState[1] < 5242880 && playerStats[n & 1][6] == 0
                              || ballState[1] > 5242880 && playerStats[n & 1][6] == 1
                        )) {
                     dispatchAction(8388608, 0);
                  } else {
                     dispatchAction(32, 0);
                  }

                  activePlayer = null;
                  candidateA = null;
                  awayPlayer = null;
               } else {
                  ++playerStats[side][9];
                  if (actionDelay > 0) {
                     --actionDelay;
                     if (actionDelay == 0) {
                        if (foulLevel == 2 || foulLevel == 4) {
                           endTurn();
                        }

                        if (foulLevel == 3) {
                           groupKind = 2;
                           dispatchAction(2097152, 4);
                        }
                     }
                  }

                  chooseTarget();
                  if (gameMode != 3) {
                     layoutPlayers2();
                  }

                  updateAi();
               }

               // On a curved pass the camera looks ahead along the same curve. ballState[3] is the
               // parameter and [4] its step, and the lead ramps up to 5 steps. With step 25 at
               // full lead it looks 125 further on, capped at 256 so it rests on the end point.
               if ((ballState[10] & 32) != 0 && (ballState[10] & 1024) == 0) {
                  cameraPrev[3] = ballState[3] + ballState[4] * (cameraPrev[6] / 2);
                  if (cameraPrev[3] > 256) {
                     cameraPrev[3] = 256;
                  }

                  cameraPrev[4] = ballState[4];
                  ++cameraPrev[6];
                  if (cameraPrev[6] > 10) {
                     cameraPrev[6] = 10;
                  }

                  interpolatePosition(cameraPrev, ballPosX, ballPosY, limitsStep);
                  activeObject = cameraPrev;
               }
            } else if (screenState != 32 && screenState != 8388608) {
               if (screenState == 16384) {
                  --timer;
                  if (timer < 20) {
                     hasOverlay = false;
                  }

                  if (timer <= 0) {
                     groupKind = 2;
                     if (actionFlag != 1024 && actionFlag != 8192) {
                        dispatchAction(actionFlag, 0);
                     } else if (gameMode != 2) {
                        dispatchAction(2097152, actionFlag);
                     } else {
                        dispatchAction(actionFlag, 0);
                     }
                  }
               } else if (screenState == 256) {
                  if (candidateA != null && candidateA[25] != 36 && candidateA[25] != 1) {
                     applyAnimFrame(candidateA, -1, 0, 0, 36);
                  }

                  if (awayPlayer != null && awayPlayer[25] != 36 && awayPlayer[25] != 1) {
                     applyAnimFrame(awayPlayer, -1, 0, 0, 36);
                  }

                  if (hasPendingKick()) {
                     dispatchAction(128, 0);
                  }
               } else if (screenState == 128) {
                  // Leaves state 128 once x is strictly inside 0..6225920.
                  if (ballState[0] > 0 && ballState[0] < 6225920) {
                     dispatchAction(64, 0);
                  }
               } else if (screenState == 1024) {
                  if (ballHolder != null && ballHolder[25] == 12) {
                     dispatchAction(2048, 0);
                  }
               } else if (screenState == 131072) {
                  if (ballHolder != null && ballHolder[25] == 12) {
                     dispatchAction(65536, 0);
                  }
               } else if (screenState == 2048) {
                  layoutPlayers2();
                  firstHalf = true;
                  if (playerStats[side][0] == 1) {
                     activeObject = ballState2;
                  } else {
                     cameraPrev[0] = 3145728;
                     cameraPrev[1] = ballState[1];
                     activeObject = cameraPrev;
                  }

                  moveBall(false);
                  // The cursor ballState2 stays in the ball's half: y 100..2621440 (up to 40
                  // units) or 7864320..10485660 (from 120 units), and x 1310720..4980736.
                  if (ballState[1] < 5242880) {
                     if (ballState2[1] > 2621440) {
                        ballState2[1] = 2621440;
                     }

                     if (ballState2[1] < 100) {
                        ballState2[1] = 100;
                     }
                  } else {
                     if (ballState2[1] > 10485660) {
                        ballState2[1] = 10485660;
                     }

                     if (ballState2[1] < 7864320) {
                        ballState2[1] = 7864320;
                     }
                  }

                  if (ballState2[0] < 1310720) {
                     ballState2[0] = 1310720;
                  }

                  if (ballState2[0] > 4980736) {
                     ballState2[0] = 4980736;
                  }
               } else if (screenState == 512) {
                  --timer;
                  if (timer == 0) {
                     dispatchAction(64, 0);
                  }
               } else if ((screenState & 536576) != 0) {
                  layoutPlayers2();
                  firstHalf = true;
               } else if (screenState == 65536) {
                  boolean prevAltControl = altControl;
                  layoutPlayers2();
                  firstHalf = true;
                  altControl = true;
                  if (playerStats[side][0] == 1) {
                     activeObject = ballState2;
                  } else {
                     cameraPrev[0] = ballState[0];
                     cameraPrev[1] = ballState[1];
                     activeObject = cameraPrev;
                  }

                  moveBall(true);
                  if (playerStats[side][6] == 1) {
                     // The cursor stays within 3276800 (50 units) of the ball along y, then within
                     // the field ends chosen by [6].
                     if (ballState2[1] > ballState[1] + 3276800) {
                        ballState2[1] = ballState[1] + 3276800;
                     }

                     if (ballState2[1] > 10485760) {
                        ballState2[1] = 10485760;
                     }

                     if (ballState2[1] < ballState[1] - 3276800) {
                        ballState2[1] = ballState[1] - 3276800;
                     }

                     if (ballState2[1] < 100) {
                        ballState2[1] = 100;
                     }
                  } else {
                     if (ballState2[1] > ballState[1] + 3276800) {
                        ballState2[1] = ballState[1] + 3276800;
                     }

                     if (ballState2[1] < ballState[1] - 3276800) {
                        ballState2[1] = ballState[1] - 3276800;
                     }

                     if (ballState2[1] < 0) {
                        ballState2[1] = 0;
                     }

                     if (ballState2[1] > 10485660) {
                        ballState2[1] = 10485660;
                     }
                  }

                  // While raised, the cursor x is held to 2523136..3768320. On the ground it may
                  // range over 0..6291456.
                  if (ballState2[2] > 0) {
                     if (ballState2[0] < 2523136) {
                        ballState2[0] = 2523136;
                     }

                     if (ballState2[0] > 3768320) {
                        ballState2[0] = 3768320;
                     }
                  } else {
                     if (ballState2[0] < 0) {
                        ballState2[0] = 0;
                     }

                     if (ballState2[0] > 6291456) {
                        ballState2[0] = 6291456;
                     }
                  }

                  if (ballState2[2] < 0) {
                     ballState2[2] = 0;
                  }

                  if (ballState2[2] > 655360) {
                     ballState2[2] = 655360;
                  }

                  // altControl stays true only while the cursor is on the ground. Any change
                  // resets bounds[0] to 240.
                  if (ballState2[2] > 0) {
                     altControl = false;
                  }

                  if (altControl != prevAltControl) {
                     bounds[0] = 240;
                  }
               } else if (screenState == 33554432) {
                  countClock = false;
                  if (gameMode != 3) {
                     layoutPlayers2();
                  }

                  firstHalf = true;
                  if (playerStats[side][0] == 1) {
                     activeObject = ballState2;
                  } else {
                     cameraPrev[0] = 3145728;
                     cameraPrev[1] = ballState[1];
                     activeObject = cameraPrev;
                  }

                  // Each button is cleared once read, so one press moves one step. [6] flips the
                  // sense of left and right for the two ends.
                  if (buttonLeft) {
                     if (playerStats[side][6] == 0) {
                        ballState2[2] += 65536;
                     } else {
                        ballState2[2] -= 65536;
                     }

                     buttonLeft = false;
                  }

                  if (buttonRight) {
                     if (playerStats[side][6] == 0) {
                        ballState2[2] -= 65536;
                     } else {
                        ballState2[2] += 65536;
                     }

                     buttonRight = false;
                  }

                  if (buttonUp) {
                     ballState2[0] -= 131072;
                     buttonUp = false;
                  }

                  if (buttonDown) {
                     ballState2[0] += 131072;
                     buttonDown = false;
                  }

                  // Pins y to the goal line of the ball's half.
                  if (ballState[1] < 5242880) {
                     ballState2[1] = 100;
                  } else {
                     ballState2[1] = 10485660;
                  }

                  if (ballState2[2] >= 0) {
                     if (ballState2[0] < 2523136) {
                        ballState2[0] = 2523136;
                     }

                     if (ballState2[0] > 3768320) {
                        ballState2[0] = 3768320;
                     }
                  }

                  if (ballState2[2] < 0) {
                     ballState2[2] = 0;
                  }

                  if (ballState2[2] > 655360) {
                     ballState2[2] = 655360;
                  }
               } else if (screenState != 32768) {
                  if (screenState == 1048576) {
                     activeObject = cameraPrev;
                     --timer;
                     if (timer <= 0) {
                        if (gameMode == 3) {
                           awayScore = 4;
                           lastResult = -1;
                           setScreen(3);
                        } else if (groupCount > 0) {
                           dispatchAction(4194304, -1);
                        } else {
                           setScreen(14);
                        }
                     }
                  } else {
                     // Returning here skips the clock and the player, ball and foul updates for
                     // this tick.
                     if (screenState == 2097152) {
                        return;
                     }

                     if (screenState == 4194304) {
                        return;
                     }

                     if (screenState == 16777216) {
                        if (ballHolder != null && ballHolder[25] == 12) {
                           dispatchAction(33554432, 0);
                        }
                     } else if (screenState == 134217728) {
                        // Because of the else-if chain, only one direction counts per tick. Aim
                        // moves by 5 within 0..100, centred at 50 as setupCameraFollow reads it.
                        if (buttonLeft) {
                           buttonLeft = false;
                           aimY -= 5;
                           if (aimY < 0) {
                              aimY = 0;
                           }
                        } else if (buttonRight) {
                           buttonRight = false;
                           aimY += 5;
                           if (aimY > 100) {
                              aimY = 100;
                           }
                        } else if (buttonUp) {
                           buttonUp = false;
                           aimX -= 5;
                           if (aimX < 0) {
                              aimX = 0;
                           }
                        } else if (buttonDown) {
                           buttonDown = false;
                           aimX += 5;
                           if (aimX > 100) {
                              aimX = 100;
                           }
                        }
                     } else if (screenState == 4) {
                        --timer;
                        if (timer <= 0) {
                           endTurn();
                        }
                     }
                  }
               }
            } else {
               --timer;
               if (timer < 70) {
                  hasOverlay = false;
                  // Falls back to kickIndex when the packed toucher index is 0.
                  i = ballState[18] >> 1;
                  j = ballState[18] & 1;
                  if (i == 0) {
                     j = kickIndex & 1;
                     i = kickIndex >> 1;
                  }

                  activeObject = players[j][i];
               }

               if (timer == 50) {
                  i = ballState[18];
                  int[] kicker = players[i & 1][i >> 1];
                  if (ballState[1] < 5242880) {
                     j = playerStats[0][6] == 0 ? 0 : 1;
                  } else {
                     j = playerStats[0][6] == 1 ? 0 : 1;
                  }

                  if ((i & 1) != j) {
                     applyAnimFrame(kicker, i & 1, 0, 0, 87);
                  }
               }

               if (timer <= 0) {
                  if (gameMode == 1) {
                     // 3145728 here is compared to y, meaning 48 units.
                     side = ballState[1] < 3145728 ? 0 : 1;
                  } else if (gameMode == 2) {
                     side = 0;
                  }

                  ballState[0] = 3145728;
                  ballState[1] = 5242880;
                  updatePlayerPose(0, 1);
                  updatePlayerPose(1, 1);
                  if (side == 0) {
                     groupKind = 0;
                  } else {
                     groupKind = 1;
                  }

                  if (gameMode != 2) {
                     dispatchAction(2097152, 8);
                  } else {
                     dispatchAction(8, 0);
                  }
               }
            }
         }

         if (gameMode == 4) {
            if (delayTicks > 0) {
               --delayTicks;
               if (delayTicks == 0) {
                  resetKickoff();
               }
            }
         }

         if (gameMode == 3) {
            if (delayTicks > 0) {
               --delayTicks;
               if (delayTicks == 0) {
                  advanceTurn();
               }
            }
         }

         if (gameMode == 4 || gameMode == 2 || gameMode == 3) {
            countClock = false;
         }

         if (countClock) {
            // clockRateB is milliseconds per game second. With 20, 54000 ms gives 2700 s, so phase
            // is 45 minutes.
            j = (int)System.currentTimeMillis() - startTime;
            phase = j / clockRateB / 60;
            elapsedSeconds = j / clockRateB % 60;
            // The period may end only when flag 64 is clear and the ball is not past y 120 units
            // for side 0 or short of 40 units for side 1.
            firstRun =
               (ballState[10] & 64) == 0
                  && (side != 0 || (ballState[1] >> 16) - 120 <= 0)
                  && (side != 1 || (ballState[1] >> 16) - 40 >= 0);
            // Limits by difficulty3: 1 gives 45, 2 gives 90, 3 gives 15 and 4 gives 30 minutes.
            // Any other value never ends the period.
            if (
               firstRun
                  && (
                     phase >= 45 && difficulty3 == 1
                        || phase >= 90 && difficulty3 == 2
                        || phase >= 15 && difficulty3 == 3
                        || phase >= 30 && difficulty3 == 4
                  )
            ) {
               dispatchAction(1048576, 0);
            }
         }

         updatePlayers();
         updateBall();
         resolveFouls();
         chooseAction();
         if (cooldown > 0) {
            --cooldown;
         }

         // If the ball lies still in play for more than 15 ticks, the AI team's nearest player is
         // sent into animation 34.
         if (screenState == 64 && ballState[3] == 0 && ballState[4] == 0) {
            ++ballState[20];
            if (ballState[20] > 15) {
               for (i = 0; i < 2; ++i) {
                  if (playerStats[i][0] == 0) {
                     int[] nearest = findNearestActor(ballState, side, 1);
                     if (nearest[25] != 34) {
                        applyAnimFrame(nearest, i, 0, 0, 34);
                     }
                  }
               }
            }
         } else {
            ballState[20] = 0;
         }
      }
   }
}
