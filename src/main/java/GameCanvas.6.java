import javax.microedition.lcdui.Canvas;

/**
 * Positions are fixed point with 16 fraction bits on a pitch 96 units wide and 160 long: 3145728
 * is x 48 (the centre line across), 5242880 is y 80 (halfway) and 10485760 is y 160. Angles run
 * 0..255 per turn, and the cosine is read as sinTable[angle + 64 & 255].
 */
public class GameCanvas extends Canvas implements Runnable {
   public static FIFA2007 game;
   public static BaseballMenu renderer;
   private static int[][][] players;
   public static int difficulty;
   private static int[] extraData;
   private static int flags;
   private static int[] ballPosX;
   private static int[] ballPosY;
   private static int[] limitsStep;
   public static int[][] playerStats;
   private static int[] ballState;
   private static int side;
   private static int actionFlag;
   public static int gameMode;
   private static int delayTicks;
   private static int timer;
   public static int lastEvent;
   private static int savedVelX;
   private static int savedVelY;
   private static int savedVelZ;
   private static int[] sinTable;
   private static int[] activePlayer;
   private static int[] ballPosition;
   private static int[][] gridB;
   private static int[] distanceTable;
   private static boolean injuryFlag;
   private static boolean nearRightGoal;
   public static boolean exitRequested;
   private static int screenState;
   public static int lastTick;
   public static int halfTime;
   public static int screenState2;
   public static int awayScore2;
   public static boolean exitRequested2 = false;
   public static boolean dirty2 = false;
   public static byte[][] animationTable = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}};

   public static byte[] indexTable = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};

    // lines up players of the other side in a row beside the ball, towards the goal
    private static void placeSupportPlayers() {
      int otherSide = side ^ 1;
      int currentSide = side;
      int[] wallEnd = new int[13];
      int[] wallStart = new int[13];
      wallStart[0] = ballState[0];
      wallStart[1] = ballState[1];
      // The wall forms at the post on the ball's side of the centre; the goal posts sit 491520
      // (7.5 units) either side of x 48.
      int direction = ballState[0] < 3145728 ? -1 : 1;
      int postX = direction * 491520 + 3145728;
      int goalY;
      if (currentSide == 0 && playerStats[0][6] == 1 || currentSide == 1 && playerStats[1][6] == 1) {
         goalY = 0;
      } else {
         goalY = 10485760;
      }

      // The offsets are shifted down 8 bits before arcTan, the same 8.8 scale used elsewhere for
      // distances.
      int angle = ResourceLoader.arcTan(postX - ballState[0] >> 8, goalY - ballState[1] >> 8);
      wallStart[0] += sinTable[angle & 255] * 15;
      wallStart[1] += sinTable[angle + 64 & 255] * 15;
      int wallSize = distanceTable[findZone(wallStart)];
      int sideAngle;
      if (currentSide == 0 && playerStats[0][6] == 1 || currentSide == 1 && playerStats[1][6] == 1) {
         // A quarter turn (64) to either side of the line to the post, mirrored by which end the
         // side attacks, so the row runs across that line.
         sideAngle = angle + 64 & 255;
      } else {
         sideAngle = angle - 64 & 255;
      }

      wallEnd[0] = wallStart[0] + direction * (sinTable[sideAngle] * ((wallSize - 1) * 3 - 1) >> 1);
      wallEnd[1] = wallStart[1] + direction * (sinTable[sideAngle + 64 & 255] * ((wallSize - 1) * 3 - 1) >> 1);
      // The number of players is the average of the zone sizes at both ends of the row.
      int count = wallSize + distanceTable[findZone(wallEnd)] >> 1;

      // Slot n sits (3n - 2) / 2 table steps along the row, so slot 0 is one step behind the start
      // and the others follow 1.5 steps apart.
      for(int slot = 0; slot < count; ++slot) {
         if (gameMode == 4) {
            // place directly: position and target together
            players[otherSide][gridB[otherSide][slot]][14] = players[otherSide][gridB[otherSide][slot]][0] = wallStart[0] + direction * (sinTable[sideAngle] * (slot * 3 - 2) >> 1);
            players[otherSide][gridB[otherSide][slot]][15] = players[otherSide][gridB[otherSide][slot]][1] = wallStart[1] + direction * (sinTable[sideAngle + 64 & 255] * (slot * 3 - 2) >> 1);
            players[otherSide][gridB[otherSide][slot]][3] = 0;
            players[otherSide][gridB[otherSide][slot]][4] = 0;
            players[otherSide][gridB[otherSide][slot]][25] = 21;
         } else {
            applyAnimFrame(players[otherSide][gridB[otherSide][slot]], otherSide, wallStart[0] + direction * (sinTable[sideAngle] * (slot * 3 - 2) >> 1), wallStart[1] + direction * (sinTable[sideAngle + 64 & 255] * (slot * 3 - 2) >> 1), 20);
         }
      }

   }

    /**
     * For each team, index 1 comes first, then the last player of the first row, the first and
     * last of the second row, the inner players of the second row, the inner players of the first
     * row, and then every index up to 10. Each index from 1 to 10 appears exactly once, so at most
     * 10 slots are filled.
     */
    private static void buildPlayerOrder() {
      for(int team = 0; team < 2; ++team) {
         int slot = 0;
         int firstRow = formations[playerStats[team][1]][1];
         int secondRow = formations[playerStats[team][1]][2];
         gridB[team][slot++] = 1;
         gridB[team][slot++] = firstRow;
         gridB[team][slot++] = firstRow + 1;
         gridB[team][slot++] = firstRow + secondRow;

         int index;
         for(index = firstRow + 2; index < firstRow + secondRow; gridB[team][slot++] = index++) {
            ;
         }

         for(index = 2; index < firstRow; gridB[team][slot++] = index++) {
            ;
         }

         for(index = firstRow + secondRow + 1; index < 11; gridB[team][slot++] = index++) {
            ;
         }
      }

   }

    private static void applyBoundaries() {
      int team;
      // 117440512 is bits 24..26. When the ball is in the upper half, targets are kept at y 29 or
      // more; otherwise they are kept at y 131 or less.
      if ((screenState & 117440512) != 0) {
         for(team = 0; team < 2; ++team) {
            for(int index = 0; index < 11; ++index) {
               int[] player = players[team][index];
               if (ballState[1] < 5242880) {
                  if (player[19] < 1900544) {
                     player[19] = 1900544;
                  }
               } else if (player[19] > 8585216) {
                  player[19] = 8585216;
               }
            }
         }
      }

      if ((screenState & 27) != 0) {
         pullPlayersToward(3145728, 5242880, 16);
      }

      if ((screenState & 229376) != 0) {
         pullPlayersToward(ballState[0], ballState[1], 15);
      }

   }

    // moves every target closer than radius to the point out onto that radius
    private static void pullPlayersToward(int centerX, int centerY, int radius) {
      for(int team = 0; team < 2; ++team) {
         for(int index = 0; index < 11; ++index) {
            int[] player = players[team][index];
            // Values in 8.8, so the square of a distance is compared with radius squared shifted
            // by 16 to give whole units.
            int dx = centerX - player[18] >> 8;
            int dy = centerY - player[19] >> 8;
            if (dx * dx + dy * dy < radius * radius << 16) {
               int angle = ResourceLoader.arcTan(dx, dy);
               // Adding 128 turns the angle half a turn, so the target moves out on the far side
               // of the centre from where it started.
               player[18] = centerX + sinTable[angle + 128 & 255] * radius;
               player[19] = centerY + sinTable[angle + 128 + 64 & 255] * radius;
            }
         }
      }

   }

    private static void setupKickoff() {
      int[] spotCounts = new int[]{0, 0};
      int[][] formationSpots = new int[][]{{0, 3}, {1, 2}, {2, 3}, {3, 4}, {4, 3}, {5, 4}, {6, 3}, {7, 4}, {8, 2}, {9, 2}};

      for(int team = 0; team < 2; ++team) {
         // The base count comes from the formation. Stat [2] set to 1 removes one, and set to 2
         // adds one.
         spotCounts[team] = formationSpots[playerStats[team][1]][1];
         if (playerStats[team][2] == 1) {
            --spotCounts[team];
         } else if (playerStats[team][2] == 2) {
            ++spotCounts[team];
         }
      }

      byte[] spots = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

      for(int team = 0; team < 2; ++team) {
         int playerIndex = 10;
         int placed = 0;

         while(placed < spotCounts[team]) {
            int spot;
            do {
               // Only products of two values from 0 to 7 can be drawn, which gives 26 distinct
               // spots out of 50. The loop repeats until it draws a free one.
               spot = (ResourceLoader.nextRandom() & 7) * (ResourceLoader.nextRandom() & 7);
            } while(spots[spot] != -1);

            int found = 0;

            while(true) {
               int state = players[team][playerIndex][25];
               // State 73 counts as placed without taking a spot. Players in states 11, 12, 18,
               // 20, 21 or 22 are skipped, searching down from index 10.
               if (state == 73) {
                  found = 1;
               } else if (state != 12 && state != 11 && state != 18 && state != 22 && state != 73 && state != 21 && state != 20) {
                  found = 1;
                  // player index and team packed into one byte
                  spots[spot] = (byte)(playerIndex << 1 | team);
               } else {
                  --playerIndex;
               }

               // A spot also counts as placed once the index reaches 0, so the outer loop always
               // ends.
               if (found != 0 || playerIndex <= 0) {
                  --playerIndex;
                  ++placed;
                  break;
               }
            }
         }
      }

      // spots lie on a grid seven wide
      for(int spot = 0; spot <= 49; ++spot) {
         if (spots[spot] != -1) {
            int[] player = players[spots[spot] & 1][spots[spot] >> 1];
            // Column spacing is 1459/256, about 5.7 units, from x 28. Row spacing is about 2.57
            // units from y 4, mirrored to the other end when the ball is in the lower half.
            int x = 1835008 + (spot % 7 * 1459 << 8);
            int y = 262144 + (spot / 7 * 658 << 8);
            if (ballState[1] > 5242880) {
               y = 10485760 - y;
            }

            applyAnimFrame(player, spots[spot] & 1, x, y, 73);
         }
      }

   }

    private static void resetPositionsToTargets() {
      for(int team = 0; team < 2; ++team) {
         for(int index = 1; index < 11; ++index) {
            int[] player = players[team][index];
            player[0] = player[14];
            player[1] = player[15];
            // Index 0 is left untouched. For example, [43] = 1 gives 24.
            player[27] = (4 - player[43]) * 8;
         }
      }

   }

    private static void layoutFormation() {
      int[] rowDepths = new int[]{40, 60, 70};

      for(int team = 0; team < 2; ++team) {
         int playerIndex = 1;
         int rowCount = formations[playerStats[team][1]][0];

         for(int row = 1; row < rowCount + 1; ++row) {
            int inRow = formations[playerStats[team][1]][row];

            for(int column = 0; column < inRow; ++column) {
               int[] player = players[team][playerIndex];
               // Players are spread evenly across the 96 width. With 4 in a row the step is 24 and
               // they land at 12, 36, 60 and 84.
               int x = column * (96 / inRow) + 96 / (inRow << 1);
               if (team != playerStats[team][5]) {
                  // For a team other than the one in stat [5], the row is squeezed to 3/4 width
                  // around 48, so 12 becomes 21.
                  x = ((x - 48) * 3 >> 2) + 48;
               }

               int y;
               // A fourth row uses the same depth as the third.
               if (row == 4) {
                  y = rowDepths[2];
               } else {
                  y = rowDepths[row - 1];
               }

               if (playerStats[team][6] == 1) {
                  y = 160 - y;
               }

               if (y < 0) {
                  y = 0;
               }

               if (y > 159) {
                  y = 159;
               }

               player[18] = x << 16;
               player[19] = y << 16;
               ++playerIndex;
            }
         }

         players[team][0][18] = 3145728;
         if (gameMode != 3) {
            players[team][0][19] = 131072;
            if (playerStats[team][6] == 1) {
               players[team][0][19] = 10485760 - players[team][0][19];
            }
         } else {
            // In mode 3, index 0 stands at halfway, except on the side that is not the current
            // side, which stands at y 158.
            players[team][0][19] = 5242880;
            if (team == (side ^ 1)) {
               players[team][0][19] = 10354688;
            }
         }
      }

      // Runs last so that the zone limits override the formation spots.
      applyBoundaries();
   }

    private static void syncPositionsFromTargets() {
      timer = 2;

      for(int team = 0; team < 2; ++team) {
         for(int index = 0; index < 11; ++index) {
            int[] player = players[team][index];
            int state = player[25];
            if (state != 0 && state != 76 && state != 26) {
               // State 86 is placed just off the nearer touchline, at x -4 or x 100.
               if (state == 86) {
                  if (player[0] < 3145728) {
                     player[0] = -262144;
                  } else {
                     player[0] = 6553600;
                  }
               } else {
                  player[0] = player[14];
                  player[1] = player[15];
               }
            } else {
               player[0] = player[18];
               player[1] = player[19];
            }
         }
      }

   }

    private static void updateBall() {
      int checkBounds = 0;
      boolean inNet = false;
      int oldX;
      int clampedX = oldX = ballState[0];
      int oldY;
      int clampedY = oldY = ballState[1];
      int oldZ;
      int clampedZ = oldZ = ballState[2];
      if (clampedX < 0) {
         clampedX = 0;
      }

      if (clampedY < 0) {
         clampedY = 0;
      }

      if (clampedZ < 0) {
         clampedZ = 0;
      }

      // Clamping here keeps the old position inside the pitch, so the line crossing checks below
      // compare against a point on the field.
      if (clampedX > 6291455) {
         clampedX = 6291455;
      }

      if (clampedY > 10485759) {
         clampedY = 10485759;
      }

      if ((ballState[10] & 32) != 0 && (ballState[10] & 1024) == 0 || (ballState[10] & 64) != 0) {
         // ball on a computed path: [3] is the progress up to 256, [4] the step per tick
         if (ballState[3] + ballState[4] >= 256) {
            ballState[3] = 256;
            computeScreenPoints(ballState, ballPosX, ballPosY, limitsStep);
            ballState[3] = savedVelX;
            ballState[4] = savedVelY;
            ballState[5] = savedVelZ;
            ballState[10] &= -97;
            if (ballState[2] < 0) {
               ballState[2] = 0;
               ballState[5] = -ballState[5];
               // Each bounce keeps 180/256, about 70%, of the speed.
               ballState[3] = ballState[3] * 180 >> 8;
               ballState[4] = ballState[4] * 180 >> 8;
               ballState[5] = ballState[5] * 180 >> 8;
            }
         } else {
            ballState[3] += ballState[4];
            computeScreenPoints(ballState, ballPosX, ballPosY, limitsStep);
            savedVelX = ballState[0] - clampedX;
            savedVelY = ballState[1] - clampedY;
            savedVelZ = ballState[2] - clampedZ;
         }
      } else {
         int velX = ballState[3];
         int velY = ballState[4];
         if (ballState[2] > 0) {
            // Gravity applies only while the ball is in the air. A landing slower than 91608 per
            // tick stops vertical motion instead of bouncing.
            ballState[5] -= 30536;
         }

         int velZ = ballState[5];
         ballState[0] += velX;
         ballState[1] += velY;
         ballState[2] += velZ;
         if (ballState[2] < 0) {
            ballState[2] = 0;
            if (velZ > -91608 && velZ < 91608) {
               ballState[5] = 0;
            } else {
               ballState[5] = -ballState[5];
               ballState[3] = ballState[3] * 180 >> 8;
               ballState[4] = ballState[4] * 180 >> 8;
               ballState[5] = ballState[5] * 180 >> 8;
            }
         }

         if (ballState[2] == 0) {
            // Rolling friction keeps 57/64 of the speed on each tick the ball is on the ground.
            ballState[3] = ballState[3] * 57 >> 6;
            ballState[4] = ballState[4] * 57 >> 6;
         }
      }

      int newX = ballState[0];
      int newY = ballState[1];
      int newZ = ballState[2];
      injuryFlag = checkInjury();
      nearRightGoal = inMidfield();
      int event = 0;
      // 0x100 in ballState[10]: ball is in the net
      if ((ballState[10] & 256) == 0) {
         checkBounds = 1;
         if (screenState == 64) {
            if (clampedX >= 0 && newX < 0) {
               event = 1;
            }

            if (clampedY >= 0 && newY < 0) {
               // x where the ball crossed the goal line
               int crossX = (0 - clampedY >> 8) * (newY - clampedY >> 8 > 0 ? (newX - clampedX) / (newY - clampedY >> 8) : 0) + clampedX;
               // A crossing inside a strip 16640 wide at a post reflects the ball back along y. A
               // crossing between the posts and below crossbar height 716800 is a goal. Events are
               // 1 and 2 for the side lines, 8 and 4 for the end lines, and 32 and 16 for goals at
               // the top and bottom ends.
               if (crossX > 2654208 && crossX < 2670848 || crossX > 3620608 && crossX < 3637248 && ballState[2] < 716800) {
                  ballState[1] = 0;
                  ballState[0] = crossX;
                  ballState[4] = -ballState[4];
                  if (gameMode == 3) {
                     event = 4;
                  }
               } else if (crossX > 2654208 && crossX < 3637248 && ballState[2] < 716800) {
                  if (ballState[0] > 3637248) {
                     ballState[0] = 3637248;
                  }

                  if (ballState[0] < 2654208) {
                     ballState[0] = 2654208;
                  }

                  newX = ballState[0];
                  event = 32;
                  inNet = true;
                  checkBounds = 0;
                  ballState[10] |= 256;
               } else {
                  event = 8;
                  checkBounds = 1;
               }
            }

            if (clampedX < 6291456 && newX >= 6291456) {
               event = 2;
            }

            if (clampedY < 10485760 && newY >= 10485760) {
               // x where the ball crossed the goal line
               int crossX = (10485760 - clampedY >> 8) * (newY - clampedY >> 8 > 0 ? (newX - clampedX) / (newY - clampedY >> 8) : 0) + clampedX;
               if (crossX > 2654208 && crossX < 2670848 || crossX > 3620608 && crossX < 3637248 && ballState[2] < 716800) {
                  ballState[1] = 10485759;
                  ballState[0] = crossX;
                  ballState[4] = -ballState[4];
                  if (gameMode == 3) {
                     event = 4;
                  }
               } else if (crossX > 2654208 && crossX < 3637248 && ballState[2] < 716800) {
                  if (ballState[0] > 3637248) {
                     ballState[0] = 3637248;
                  }

                  if (ballState[0] < 2654208) {
                     ballState[0] = 2654208;
                  }

                  newX = ballState[0];
                  ballState[10] |= 256;
                  inNet = true;
                  checkBounds = 0;
                  event = 16;
                  if (gameMode == 4) {
                     delayTicks = 20;
                  }
               } else {
                  event = 4;
                  checkBounds = 1;
               }
            }
         } else if (newY <= 0 && newY > -358400 || newY > 10485760 && newY <= 10844160 && ballState[2] <= 716800) {
            checkBounds = 1;
         }
      } else {
         inNet = true;
      }

      if (inNet) {
         // Inside the net the ball keeps 200/256 of its speed per tick. It is held by the back net
         // 358400 beyond the line, by the side nets at the posts, and by the roof at 716800.
         ballState[3] = ballState[3] * 200 >> 8;
         ballState[4] = ballState[4] * 200 >> 8;
         ballState[5] = ballState[5] * 200 >> 8;
         if (newY <= 0 || newY >= 10485760) {
            if (clampedY <= 10844160 && newY > 10844160) {
               ballState[1] = 10844160;
               ballState[3] = ballState[3] >> 1;
               ballState[4] = -ballState[4] >> 1;
            }

            if (clampedY >= -358400 && newY < -358400) {
               ballState[1] = -358400;
               ballState[3] = ballState[3] >> 1;
               ballState[4] = -ballState[4] >> 1;
            }

            int oldOffset = clampedX - 3145728;
            int newOffset = newX - 3145728;
            if (oldOffset >= -491520 && newOffset < -491520) {
               ballState[0] = 2654208;
               ballState[3] = -ballState[3] >> 1;
               ballState[4] = ballState[4] >> 1;
            }

            if (oldOffset <= 491520 && newOffset > 491520) {
               ballState[0] = 3637248;
               ballState[3] = -ballState[3] >> 1;
               ballState[4] = ballState[4] >> 1;
            }

            if (clampedZ <= 716800 && newZ > 716800) {
               ballState[2] = 716800;
            }
         }
      }

      if (checkBounds != 0) {
         checkBallBounds(oldX, newX, newY, newZ, event, oldZ);
      }

      if (screenState == 64 && event != 0) {
         if (gameMode == 4) {
            delayTicks = 20;
         } else if (gameMode == 3 && delayTicks <= 0) {
            recordShot(event == 16);
         }

         // Holder packs team in bit 0 and player index in the bits above.
         int holder = ballState[18];
         if (players[holder & 1][holder >> 1][25] == 9) {
            applyAnimFrame(players[holder & 1][holder >> 1], holder & 1, 0, 0, 0);
         }

         if ((ballState[10] & 96) != 0) {
            ballState[10] &= -33;
            ballState[3] = ballState[0] - clampedX;
            ballState[4] = ballState[1] - clampedY;
            ballState[5] = ballState[2] - clampedZ;
         }

         if ((event & 3) != 0) {
            if (ballPosition != null) {
               applyAnimFrame(ballPosition, -1, ballPosition[18], ballPosition[19], 1);
               ballPosition = null;
            }

            applyScreenAction(16384, 256);
         }

         if ((event & 12) != 0) {
            if (ballPosition != null) {
               applyAnimFrame(ballPosition, -1, ballPosition[18], ballPosition[19], 1);
               ballPosition = null;
            }

            if (gameMode != 1 && gameMode != 4) {
               if (gameMode == 2) {
                  if (event == 8) {
                     applyScreenAction(16384, 8192);
                  } else {
                     applyScreenAction(16384, 1024);
                  }
               }
            } else if (playerStats[side][6] == 0 && event == 8 || playerStats[side][6] == 1 && event == 4) {
               applyScreenAction(16384, 1024);
            } else {
               applyScreenAction(16384, 8192);
            }
         }
      }

      // 0x400b640 selects the screen states in which the ball joins the grid.
      if ((ballState[10] & 512) == 0 && (screenState & 0x400b640) != 0) {
         addToGrid(ballState, 30);
      }

   }

    // bounces the ball off the posts and the crossbar
    private static void checkBallBounds(int oldX, int newX, int newY, int newZ, int event, int oldZ) {
      int limit = 2654208;
      boolean bounced = false;
      // Checks for a crossing of the left post at x 2654208 near either goal line. A ball on a
      // path gets its saved velocity back and all flags cleared before it bounces.
      if (oldX <= limit && newX > limit && (newY <= 16384 && newY > -358400 || newY >= 10469376 && newY <= 10844160 && ballState[2] <= 716800)) {
         if ((ballState[10] & 96) != 0 && (ballState[10] & 1024) == 0) {
            ballState[3] = savedVelX;
            ballState[4] = savedVelY;
            ballState[5] = savedVelZ;
            ballState[10] = 0;
         }

         bounced = false;
         ballState[10] &= -257;
         ballState[0] = limit;
         ballState[3] = -ballState[3] >> 1;
         ballState[4] = ballState[4] >> 1;
      }

      limit = 3637248;
      bounced = false;
      if (oldX >= limit && newX < limit && (newY <= 16384 && newY > -358400 || newY >= 10469376 && newY <= 10844160 && ballState[2] <= 716800)) {
         if ((ballState[10] & 96) != 0 && (ballState[10] & 1024) == 0) {
            ballState[3] = savedVelX;
            ballState[4] = savedVelY;
            ballState[5] = savedVelZ;
            ballState[10] = 0;
         }

         bounced = false;
         ballState[10] &= -257;
         ballState[0] = limit;
         ballState[3] = -ballState[3] >> 1;
         ballState[4] = ballState[4] >> 1;
      }

      limit = 716800;
      bounced = false;
      // The ball comes down onto the crossbar from above. The bounce reverses only downward speed
      // and keeps 200/256 of it.
      if (oldZ >= limit && newZ < limit && newX > 2654208 && newX < 3637248 && (newY <= 16384 && newY >= -358400 || newY >= 10469376 && newY <= 10844160)) {
         if ((ballState[10] & 96) != 0 && (ballState[10] & 1024) == 0) {
            ballState[3] = savedVelX;
            ballState[4] = savedVelY;
            ballState[5] = savedVelZ;
            ballState[10] = 0;
         }

         bounced = false;
         ballState[10] &= -257;
         ballState[2] = limit;
         if (ballState[5] < 0) {
            ballState[5] = -(ballState[5] * 200) >> 8;
         }
      }

   }

    public static void setupBall(int[] player, int[] extra, int newFlags, int action) {
      extraData = extra;
      flags = newFlags;
      actionFlag = action;
      // Bits 2 or 4 of the flags select state 27, and otherwise state 26.
      if ((newFlags & 6) != 0) {
         setPlayerState(player, 27);
      } else {
         setPlayerState(player, 26);
      }

      applyAnimFrame(player, -1, 0, 0, 37);
   }

    public static void releaseSprite(int[] player) {
      setPlayerState(player, 30);
      applyAnimFrame(player, -1, 0, 0, 38);
      // The active player is dropped only when the current side's stat [0] is 1.
      if (playerStats[side][0] == 1) {
         activePlayer = null;
      }

   }

    // sets the player's velocity towards the chosen target; true once the target is reached
    public static boolean isTargetReached(int mode, int[] player) {
      int dx = 0;
      int dy = 0;
      int speed = 255;
      if (gameMode == 5) {
         speed = player[42];
      }

      // Mode bits choose the destination: 1 means target [18,19], 2 means [14,15], and 4 means the
      // ball.
      if ((mode & 1) != 0) {
         dx = player[18] - player[0] >> 8;
         dy = player[19] - player[1] >> 8;
      } else if ((mode & 2) != 0) {
         dx = player[14] - player[0] >> 8;
         dy = player[15] - player[1] >> 8;
      } else if ((mode & 4) != 0) {
         dx = ballState[0] - player[0] >> 8;
         dy = ballState[1] - player[1] >> 8;
      }

      if ((mode & 32) != 0) {
         // For example, [30] = 35 gives a speed of 256 + 265 = 521.
         speed = (player[30] << 8) / 35 + 265;
      }

      // In 8.8 units, 131072 is 2 square units, about 1.41 units of distance. 32768 is about 0.71
      // units and applies with bit 128. Bit 64 keeps the player moving whatever the distance.
      if (dx * dx + dy * dy > 131072 || (mode & 64) != 0 || (mode & 128) != 0 && dx * dx + dy * dy > 32768) {
         int angle = ResourceLoader.arcTan(dx, dy);
         // Bit 8 turns both facings toward the target. Bit 256 moves along the current facing
         // [16]. Without these, [16] faces the target while movement follows [17].
         if ((mode & 8) != 0) {
            player[17] = angle;
            player[16] = angle;
         } else if ((mode & 256) != 0) {
            angle = player[16] & 255;
         } else if ((mode & 16) != 0) {
            player[17] = angle;
            player[16] = angle & 255;
         } else {
            player[16] = angle & 255;
            angle = player[17] & 255;
         }

         // Headings near 135° and 315° are sped up by 1.25. Headings near 45° and 225° are slowed
         // to about 0.74.
         if (angle >= 80 && angle < 112 || angle >= 208 && angle < 240) {
            speed = speed * 320 >> 8;
         } else if (angle >= 16 && angle < 48 || angle >= 144 && angle < 176) {
            speed = speed * 190 >> 8;
         }

         player[3] = sinTable[angle] * speed >> 8;
         player[4] = sinTable[angle + 64 & 255] * speed >> 8;
         return false;
      } else {
         return true;
      }
   }
}
