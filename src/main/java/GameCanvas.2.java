import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable {
  public static FIFA2007 game;
  public static ResourceLoader loader;
  public static SoundManager audio;
  public static Thread gameThread;
  public static int frame;
  private static int[][] animTable;
  private static int[][] gridTable;
  private static byte[] pointerData;
  private static int[] animTable2;
  private static int[][][] players;
  private static int[][][] bodyParts;
  public static int level = 3;
  private static int animTimer;
  private static int clockRateB;
  public static int difficulty;
  private static int[] activeBounds;
  private static int[] ballPosX;
  private static int[] ballPosY;
  private static int[] limitsStep;
  private static int[] screenX;
  private static int[] screenY;
  private static int[] screenZ;
  public static int[][] playerStats;
  private static int[] ballState;
  private static int[] activeObject;
  private static int kickPower;
  private static int passPower;
  private static int side;
  private static int[] eventBuffer;
  private static int[] dirNormal;
  private static int[] dirMirrored;
  private static int phaseD;
  private static int moveDelay;
  private static int focusIndex;
  public static int gameMode;
  public static int difficulty2;
  public static int level2;
  private static int delayTicks;
  public static int difficulty3;
  private static int[] sinTable;
  private static int[] activePlayer;
  private static int[] ballPosition;
  private static int[] candidateA;
  private static int[] awayPlayer;
  private static int[] backupCandidate;
  private static int[] ballHolder;
  private static int[] ballState2;
  private static int[] cameraPrev;
  private static int[][] gridA;
  private static int[][] gridB;
  private static int[] distanceTable;
  private static int ballStartX;
  private static int ballStartY;
  private static int cooldown;
  private static int lastHeading;
  private static int[] savedLimits;
  private static byte[][][] cellLists;
  private static boolean flagK;
  private static boolean flagL;
  private static boolean celebrating;
  private static boolean pausedFlag;
  private static boolean ballLoose;
  private static boolean scoredFlag;
  private static boolean flagQ;
  private static boolean flagR;
  private static boolean looseBallFlag;
  private static boolean flagT;
  private static boolean actionTriggered;
  private static boolean injuryFlag;
  private static boolean humanActionFlag;
  private static int pendingEvent;
  private static boolean actionRequest;
  private static int[][][] curBounds;
  private static int[][][] baseBounds;
  private static int[][][] crossTable;
  private static int[][] aiMatrix;
  private static int[][] tackleTable;
  private static int[][] crowdTable;
  private static boolean firstHalf;
  private static int[] activeIndices;
  private static boolean[][] goalMarks;
  private static int eventFlags;
  private static int[] actionTable;
  public static boolean exitRequested;
  private static int screenState;
  private static boolean dirty;

  private static void loadResources() {
    // References are dropped before the collection so the old tables can be freed before the new
    // ones are allocated, keeping peak memory down.
    GameCanvas.pointerData = null;
    GameCanvas.animTable = (int[][]) null;
    GameCanvas.gridTable = (int[][]) null;
    System.gc();
    // 356 bytes hold 89 entries of 4, so animIndex must stay within 0 to 88.
    GameCanvas.pointerData = ResourceLoader.readBytes("/statetable", 356);
    GameCanvas.animTable = new int[48][8];
    byte[] animData = ResourceLoader.readBytes("/anims.bin", 1536);
    // If a file cannot be read, the table keeps its zero values.
    if (animData != null) {
      int pos = 0;
      for (int row = 0; row < 48; row++) {
        for (int col = 0; col < 8; col++) {
          // little-endian 32-bit values
          int byte0 = animData[pos++] & 0xff;
          int byte1 = animData[pos++] & 0xff;
          int byte2 = animData[pos++] & 0xff;
          int byte3 = animData[pos++] & 0xff;
          GameCanvas.animTable[row][col] = byte3 << 24 | byte2 << 16 | byte1 << 8 | byte0 << 0;
        }
      }
    }
    GameCanvas.actionTable = new int[147];
    byte[] goalieData = ResourceLoader.readBytes("/goalies.bin", 588);
    if (goalieData != null) {
      int pos = 0;
      for (int row = 0; row < 147; row++) {
        // Same little-endian layout, one value per entry.
        int byte0 = goalieData[pos++] & 0xff;
        int byte1 = goalieData[pos++] & 0xff;
        int byte2 = goalieData[pos++] & 0xff;
        int byte3 = goalieData[pos++] & 0xff;
        GameCanvas.actionTable[row] = byte3 << 24 | byte2 << 16 | byte1 << 8 | byte0 << 0;
      }
    }
    GameCanvas.animTable2 = new int[39];
    byte[] shotData = ResourceLoader.readBytes("/shots.bin", 168);
    if (shotData != null) {
      int pos = 0;
      for (int row = 0; row < 39; row++) {
        int byte0 = shotData[pos++] & 0xff;
        int byte1 = shotData[pos++] & 0xff;
        int byte2 = shotData[pos++] & 0xff;
        int byte3 = shotData[pos++] & 0xff;
        GameCanvas.animTable2[row] = byte3 << 24 | byte2 << 16 | byte1 << 8 | byte0 << 0;
      }
    }
    Object placeholder = null;
    System.gc();
    GameCanvas.gridTable = new int[3][6];
    byte[] seqData = ResourceLoader.readBytes("/seq.bin", 72);
    if (seqData != null) {
      int pos = 0;
      for (int row = 0; row < 3; row++) {
        for (int col = 0; col < 6; col++) {
          int byte0 = seqData[pos++] & 0xff;
          int byte1 = seqData[pos++] & 0xff;
          int byte2 = seqData[pos++] & 0xff;
          int byte3 = seqData[pos++] & 0xff;
          GameCanvas.gridTable[row][col] = byte3 << 24 | byte2 << 16 | byte1 << 8 | byte0 << 0;
        }
      }
    }
    GameCanvas.difficulty = 3;
    GameCanvas.playerStats = new int[2][16];
    GameCanvas.players = new int[2][11][52];
    GameCanvas.bodyParts = new int[2][2][13];
    GameCanvas.sinTable = null;
    GameCanvas.kickPower = 0;
    GameCanvas.passPower = 0;
    GameCanvas.sinTable = ResourceLoader.loadSinTable();
    ResourceLoader.initRandom();
    ResourceLoader.loadAtanTable();
    GameCanvas.firstHalf = true;
    GameCanvas.aiMatrix = new int[3][3];
    GameCanvas.tackleTable = (int[][]) null;
    GameCanvas.tackleTable = new int[5][6];
    GameCanvas.baseBounds = (int[][][]) null;
    GameCanvas.baseBounds = new int[10][3][3];
    // Runs last, once every table above has been allocated.
    loadFormations();
  }

  private static void collectGarbage() {
    System.gc();
  }

  private static void resetMatch2() {
    GameCanvas.backupCandidate = null;
    GameCanvas.candidateA = null;
    GameCanvas.awayPlayer = null;
    GameCanvas.dirNormal = null;
    GameCanvas.dirMirrored = null;
    // 16 entries, so any 4-bit index has a value.
    GameCanvas.dirNormal = new int[]{0, 5, 1, 0, 7, 6, 0, 0, 3, 4, 2, 0, 0, 0, 0, 0};
    GameCanvas.dirMirrored = new int[]{0, 1, 5, 0, 3, 2, 4, 0, 7, 0, 6, 0, 0, 0, 0, 0};
    GameCanvas.activeBounds = null;
    GameCanvas.activeBounds = new int[13];
    GameCanvas.savedLimits = new int[2];
    GameCanvas.ballState = null;
    GameCanvas.ballState = new int[21];
    GameCanvas.eventBuffer = null;
    GameCanvas.eventBuffer = new int[64];
    GameCanvas.cellLists = (byte[][][]) null;
    GameCanvas.cellLists = new byte[13][21][10];
    GameCanvas.activeIndices = new int[2];
    GameCanvas.goalMarks = new boolean[2][8];
    GameCanvas.eventFlags = 0;
    GameCanvas.kickPower = 0;
    GameCanvas.passPower = 0;
    GameCanvas.side = 0;
    GameCanvas.ballPosX = null;
    GameCanvas.ballPosY = null;
    GameCanvas.limitsStep = null;
    GameCanvas.ballPosX = new int[4];
    GameCanvas.ballPosY = new int[4];
    GameCanvas.limitsStep = new int[4];
    GameCanvas.screenX = null;
    GameCanvas.screenY = null;
    GameCanvas.screenZ = null;
    GameCanvas.screenX = new int[4];
    GameCanvas.screenY = new int[4];
    GameCanvas.screenZ = new int[4];
    // This is the same array, not a copy, so writes through activeObject change ballState.
    GameCanvas.activeObject = GameCanvas.ballState;
    GameCanvas.distanceTable = null;
    GameCanvas.distanceTable = new int[]{1, 2, 5, 2, 1, 3, 4, 3, 2};
    GameCanvas.firstHalf = true;
    GameCanvas.curBounds = (int[][][]) null;
    GameCanvas.curBounds = new int[2][3][3];
    GameCanvas.crossTable = (int[][][]) null;
    GameCanvas.crossTable = new int[2][3][3];
    GameCanvas.crowdTable = (int[][]) null;
    GameCanvas.crowdTable = new int[3][5];
    GameCanvas.ballState2 = null;
    GameCanvas.ballState2 = new int[13];
    GameCanvas.cameraPrev = null;
    GameCanvas.cameraPrev = new int[13];
    GameCanvas.gridA = (int[][]) null;
    GameCanvas.gridA = new int[9][4];
    GameCanvas.gridB = (int[][]) null;
    GameCanvas.gridB = new int[2][10];
    if (GameCanvas.playerStats[0][0] == 1) {
      GameCanvas.activePlayer = GameCanvas.players[0][1];
    } else {
      GameCanvas.activePlayer = GameCanvas.players[1][1];
    }
    GameCanvas.ballPosition = null;
    GameCanvas.side = 0;
    GameCanvas.phaseD = 0;
    GameCanvas.pendingEvent = 0;
    GameCanvas.moveDelay = 0;
    GameCanvas.flagK = false;
    GameCanvas.flagL = false;
    GameCanvas.ballLoose = false;
    GameCanvas.scoredFlag = false;
    GameCanvas.flagQ = false;
    GameCanvas.flagR = false;
    GameCanvas.flagT = false;
    GameCanvas.actionTriggered = false;
    GameCanvas.injuryFlag = false;
    GameCanvas.humanActionFlag = false;
    GameCanvas.celebrating = false;
    GameCanvas.pausedFlag = false;
    GameCanvas.looseBallFlag = false;
    GameCanvas.actionRequest = false;
    GameCanvas.humanActionFlag = false;
    GameCanvas.difficulty3 = 0;
    GameCanvas.screenState = 0;
    setupBallDefaults(0, 0);
    setupBallDefaults(1, 0);
    // initZones runs while firstHalf is still true. Everything after it sees false.
    initZones();
    GameCanvas.firstHalf = false;
    computeZoneRanges();
    layoutPlayers2();
    GameCanvas.ballState[0] = 0;
    GameCanvas.ballState[1] = 0;
    GameCanvas.ballState[11] = 75;
    GameCanvas.ballState[12] = 75;
    for (int row = 0; row < 13; row++) {
      for (int col = 0; col < 21; col++) {
        // Only the first byte of each cell is reset; the other nine keep what they held.
        GameCanvas.cellLists[row][col][0] = 0;
      }
    }
    GameCanvas.crowdTable[0][0] = 0;
    GameCanvas.crowdTable[0][2] = 24;
    GameCanvas.crowdTable[0][1] = 0;
    GameCanvas.crowdTable[0][3] = 26;
    GameCanvas.crowdTable[1][0] = 72;
    GameCanvas.crowdTable[1][2] = 96;
    GameCanvas.crowdTable[1][1] = 0;
    GameCanvas.crowdTable[1][3] = 26;
    GameCanvas.crowdTable[2][0] = 24;
    GameCanvas.crowdTable[2][2] = 72;
    GameCanvas.crowdTable[2][1] = 0;
    GameCanvas.crowdTable[2][3] = 26;
    GameCanvas.ballStartX = 6266880;
    GameCanvas.ballStartY = 1572880;
    buildPlayerOrder();
    GameCanvas.cooldown = 0;
    GameCanvas.lastHeading = 0;
    // The 256 factor keeps the fraction through the division by 90. At level 3, 768000 / 90 =
    // 8533, and the shift gives 33.
    clockRateB = level * 256 * 1000 / 90 >> 8;
    // At level 3, 3 * 60 * 256 = 46080, divided by 90 is 512, and 512 * 1000 >> 8 = 2000.
    animTimer = level * 60 * 256 / 90 * 1000 >> 8;
    if (GameCanvas.playerStats[0][0] == 1) {
      GameCanvas.activePlayer = GameCanvas.players[0][1];
    } else {
      GameCanvas.activePlayer = GameCanvas.players[1][1];
    }
    // These are half of each limit in setPosition (6291456 and 10485760), so the ball starts
    // mid-pitch.
    GameCanvas.ballState[0] = 3145728;
    GameCanvas.ballState[1] = 5242880;
    GameCanvas.dirty = true;
    GameCanvas.delayTicks = 0;
  }

  private static void setupActor(int[] actor, int index, int value) {
    actor[43] = value;
    actor[11] = 200;
    actor[12] = 1600;
    // Index 1 starts half a turn (128 of 256) away from index 0.
    actor[20] = index * 128;
    actor[6] = 32;
    // Body parts for this index are reset only when value is 0.
    if (value == 0) {
      for (int row = 0; row < 2; row++) {
        for (int col = 0; col < 13; col++) {
          GameCanvas.bodyParts[index][row][col] = 0;
        }
      }
      GameCanvas.bodyParts[index][0][11] = 300;
      GameCanvas.bodyParts[index][0][12] = 800;
      GameCanvas.bodyParts[index][1][11] = 300;
      GameCanvas.bodyParts[index][1][12] = 400;
    }
  }

  private static void setPosition(int[] actor, int x, int y) {
    // only inside the pitch, unless one of the screen states allows leaving it
    if (x >= 0 && x <= 6291456 && y >= 0 && y <= 10485760 || (GameCanvas.screenState & 0xf80) != 0) {
      actor[14] = x;
      actor[15] = y;
      return;
    }
  }

  private static void applyAnimFrame(int[] actor, int side, int x, int y, int animIndex) {
    int pending = 0;
    // each state table entry is 4 bytes: state, flags, two values
    int base = animIndex << 2;
    if (actor == null) {
      return;
    }
    int prevAnim = actor[25];
    actor[25] = animIndex;
    // actor[10] is cleared on every call. Only index 9 (bit 1) and indices 77 and 14 (bit 2048)
    // set bits again here.
    actor[10] = 0;
    // A negative byte leaves that field untouched, so only values 0 to 127 can be set.
    if (GameCanvas.pointerData[base + 0] >= 0) {
      setPlayerState(actor, GameCanvas.pointerData[base + 0]);
    }
    if (GameCanvas.pointerData[base + 2] >= 0) {
      actor[27] = GameCanvas.pointerData[base + 2];
    }
    if (GameCanvas.pointerData[base + 3] >= 0) {
      actor[26] = GameCanvas.pointerData[base + 3];
    }
    byte flags = GameCanvas.pointerData[base + 1];
    if ((flags & 1) != 0) {
      resetVelocity(actor);
    }
    if ((flags & 2) != 0) {
      actor[6] = 32;
    }
    // Bit 4 takes precedence over bit 8, so only one of them moves the actor, and setPosition may
    // still refuse an off-pitch point.
    if ((flags & 4) != 0) {
      setPosition(actor, x, y);
    } else if ((flags & 8) != 0) {
      setPosition(actor, actor[18], actor[19]);
    }
    // Saving runs after the move. Bit 8 therefore restores the point stored by an earlier call
    // before bit 16 replaces it, and with bit 4 the actor moves to x, y and that same point is
    // saved.
    if ((flags & 16) != 0) {
      actor[18] = x;
      actor[19] = y;
    }
    if ((flags & 32) != 0) {
      GameCanvas.ballHolder = actor;
    }
    if (animIndex == 9) {
      actor[10] |= 1;
      if (prevAnim != 32) {
        actor[48] = 0;
      } else {
        GameCanvas.ballState[10] &= ~512;
      }
      GameCanvas.ballPosition = actor;
      if (GameCanvas.playerStats[side][0] == 1) {
        GameCanvas.focusIndex = -1;
      }
    } else if (animIndex == 48) {
      if (actor[30] < 10) {
        // Aims at where the ball will be after actor[30] steps at its current velocity. Minus
        // binds tighter than shift, so each whole difference is shifted.
        int angle = ResourceLoader.arcTan(GameCanvas.ballState[0] + GameCanvas.ballState[3] * actor[30] - actor[0] >> 8, GameCanvas.ballState[1] + GameCanvas.ballState[4] * actor[30] - actor[1] >> 8);
        actor[3] = GameCanvas.sinTable[angle & 255];
        // Adding 64, a quarter of the 256-step turn, reads the cosine of the same angle.
        actor[4] = GameCanvas.sinTable[angle + 64 & 255];
        actor[17] = angle;
      }
      // Runs whether or not the direction was just recomputed, so the current velocity always
      // grows by 3/2; for example, 100 becomes 150.
      actor[3] = actor[3] * 3 >> 1;
      actor[4] = actor[4] * 3 >> 1;
    } else if (animIndex == 62) {
      int step = 5;
      if (GameCanvas.difficulty == 3) {
        step = 10;
      }
      actor[49] = actor[30];
      // Clamps actor[49] to the range (step - 2) * difficulty through step * difficulty. At
      // difficulty 3 that is 24 to 30, and at difficulty 2 it is 6 to 10.
      if (actor[49] > step * GameCanvas.difficulty) {
        actor[49] = step * GameCanvas.difficulty;
      }
      if (actor[49] < (step - 2) * GameCanvas.difficulty) {
        actor[49] = (step - 2) * GameCanvas.difficulty;
      }
      // This reads as 1 + (... >> 8). With difficulty 3 and actor[39] at 128, 25 * 3 * 128 = 9600,
      // the shift gives 37, and the result is 38.
      actor[50] = 1 + (25 * GameCanvas.difficulty * (256 - actor[39]) >> 8);
      actor[28] = GameCanvas.ballState[18];
    } else if (animIndex == 75) {
      if (GameCanvas.ballState[2] >= 313344) {
        setPlayerState(actor, 2);
      } else {
        setPlayerState(actor, 3);
      }
    } else if (animIndex == 79) {
      if (GameCanvas.screenState != 32 && GameCanvas.screenState != 8388608) {
        // Gives one of six headings: 0, 32, ... 160. The two listed screen states allow only 0 or
        // 192.
        actor[17] = actor[13] % 6 * 32;
      } else {
        actor[17] = (actor[13] & 1) * 6 * 32;
      }
      actor[16] = actor[17];
    } else if (animIndex == 81) {
      actor[17] = (actor[13] & 1) * 6 * 32;
      actor[16] = actor[17];
    } else if (animIndex != 77 && animIndex != 14) {
      if (animIndex == 86) {
        actor[27] = 200;
        actor[26] = 47;
      } else if (animIndex == 10) {
        // With actor[30] at 256 this gives 52, and at 128 it gives 31.
        actor[27] = 10 + (42 * actor[30] >> 8);
        GameCanvas.ballState[19] = actor[16] = actor[20];
        actor[17] = actor[29];
        GameCanvas.cooldown = 0;
        GameCanvas.lastHeading = actor[17];
      } else if (animIndex == 13) {
        actor[17] = actor[16] = actor[29];
        GameCanvas.focusIndex = -1;
      } else if (animIndex == 26) {
        GameCanvas.bodyParts[side][0][10] = 0;
      } else if (animIndex == 27) {
        actor[49] = actor[30] >> 1;
        actor[50] = 4;
      } else if (animIndex == 30) {
        if (GameCanvas.flagK) {
          if ((ResourceLoader.nextRandom() & 0x7f) < 64) {
            setPlayerState(actor, 20);
          } else {
            setPlayerState(actor, 21);
          }
        } else {
          setPlayerState(actor, 13);
        }
      } else if (animIndex == 32) {
        actor[22] = 1;
        resetVelocity(GameCanvas.ballState);
      } else if (animIndex == 36) {
        actor[50] = 0;
      } else if (animIndex != 37 && animIndex != 38) {
        if (animIndex >= 39 && animIndex <= 59) {
          // goalkeeper actions: 7 values per entry
          int step = (animIndex - 39) * 7;
          if (GameCanvas.actionTable[step + 0] >= 0) {
            // Value 0 is used when actor[20] is 0, and value 1 otherwise.
            setPlayerState(actor, actor[20] == 0 ? GameCanvas.actionTable[step + 0] : GameCanvas.actionTable[step + 1]);
          }
          if (GameCanvas.actionTable[step + 2] >= 0) {
            computeScreenPoints(actor, GameCanvas.bodyParts[side][0], GameCanvas.bodyParts[side][1], GameCanvas.actionTable[step + 2]);
          }
          if (animIndex == 40 || animIndex == 42 || animIndex == 44 || animIndex == 46) {
            GameCanvas.ballState[10] = 0;
          }
        }
      } else {
        // The arithmetic shift halves the velocity rounding towards minus infinity, so -3 becomes
        // -2.
        actor[3] >>= 1;
        actor[4] >>= 1;
      }
    } else {
      actor[10] |= 2048;
    }
    if (animIndex == 87) {
      int step = 0;
      int angleIdx;
      // Chooses the heading by which half of the width the actor is on, split at 3145728, half the
      // limit setPosition allows. The speed is 300/256 of the table value.
      if (actor[0] < 3145728) {
        actor[17] = 190;
        actor[16] = 190;
        angleIdx = 190;
      } else {
        actor[17] = 64;
        actor[16] = 64;
        angleIdx = 64;
      }
      actor[3] = GameCanvas.sinTable[angleIdx & 255] * 300 >> 8;
      actor[4] = GameCanvas.sinTable[angleIdx + 64 & 255] * 300 >> 8;
      actor[27] = 15;
      actor[6] = 255;
      actor[23] = 28;
    } else if (animIndex == 85) {
      int angle = ResourceLoader.arcTan(GameCanvas.ballState[0] + GameCanvas.ballState[3] * actor[30] - actor[0] >> 8, GameCanvas.ballState[1] + GameCanvas.ballState[4] * actor[30] - actor[1] >> 8);
      actor[3] = GameCanvas.sinTable[angle & 255] * 3 >> 1;
      actor[4] = GameCanvas.sinTable[angle + 64 & 255] * 3 >> 1;
      actor[17] = angle;
    }
    // Applied last, so this overrides any actor[27] set by the state table or by the cases above,
    // such as the 200 set for 86.
    if ((flags & 64) != 0) {
      actor[27] = GameCanvas.animTable[actor[23]][3];
    }
  }

}
