import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Material;

public class GameCanvas extends Canvas implements Runnable {
    public static FIFA2007 game;
    public static ResourceLoader loader;
    public static BaseballMenu renderer;
    public static SoundManager sound1;
    private static boolean ready;
    public static Thread gameThread;
    private static byte[] dataBytes;
    public static int frame;
    private static int[] animTable2;
    private static int[][][] players;
    private static int[][][] bodyParts;
    public static int level = 3;
    private static int phase;
    private static int elapsedSeconds;
    public static int difficulty;
    private static int targetX;
    private static int targetY;
    private static int speedA;
    private static int speedB;
    private static int speedC;
    private static int aggression;
    public static int[][] playerStats;
    private static int[] ballObj;
    private static int[] contact;
    private static int kickPower;
    private static int passPower;
    private static int side;
    public static int mode;
    public static int level2;
    private static int timer;
    private static int ballZ;
    public static int tutorialMode;
    private static int[] sinTable;
    private static int[] trackedPlayer;
    private static int[] it;
    private static int[] film;
    private static int ballStartX;
    private static int ballStartY;
    private static boolean flagK;
    private static boolean flagL;
    private static boolean flagR;
    private static int[] shotRound;
    private static boolean[][] goalMarks;
    private static int shotCount;
    private static byte[] script;
    private static int cursorIndex = 1;
    private static int scriptWait;
    private static int levelSub;
    private static int levelCount;
    private static int operand1;
    private static int operand2;
    private static int operand3;
    private static int operand4;
    private static int scriptTeam;
    private static int menuAction = 0;
    private static int scriptTimer = 0;
    private static boolean firstRun2 = true;
    private static boolean skipScript = false;
    private static boolean introSent;
    private static Image logoImage;
    public static boolean exitRequested;
    private static int screenState;
    public static int lastTick;
    public static int halfTime;
    public static int screenState2;
    public static int nextScreen;
    public static boolean dirty2 = false;
    private static String[] sfxNames = { "whistle1", "whistle2", "crowd" };
    private static String[] musicNames = { "music" };
    public static char[][] charTable;
    public static char[][][] charTableSet;
    public static byte[] preferredSlots = { 2, 3, 4 };
    private static int[] savedState;
    public static int counterK;
    public static int lastResult = -1;
    public static byte[][] cheatCodes = { { 1, 1, 4, 8, 4, 8, -1 }, { 2, 2, 4, 8, 4, 8, -1 },
            { 2, 2, 2, 1, 1, 1, 4, 4, 8, 8, 2, -1 } };
    public static byte[] cheatIndex = { 0, 0, 0 };
    public static boolean[] buttonFlags = { false, false, false, false, false, false };
    public static boolean cheatUnlocked = false;
    public static int exitCode;
    public static int pendingCount;
    public static int optionValue = 4;
    private static boolean dirty;
    public static boolean confirmed = false;
    public static boolean paused2 = false;
    public static int menuOption = 0;
    private static Material material;

    // Chooses an action for the player and sets the kick target and ball speeds.
    private static int chooseAction(int[] player, int index) {
        int posZ = 0;
        int dist2 = -1;
        int[] opponent = players[side ^ 1][0];
        if (opponent[25] == 28 && opponent[30] <= 1) {
            return 4;
        }
        // Positions are 16.16 fixed point. 2654208 is 40.5 units and 3637248 is 55.5 units. Weight
        // 10 goes to point A when the opponent is left of both points, to point B when right of
        // both, and otherwise to the nearer one.
        int distA = 2654208 - opponent[0];
        int distB = 3637248 - opponent[0];
        int weightA;
        int weightB;
        if (distA > 0 && distB > 0) {
            weightA = 10;
            weightB = 1;
        } else if (distA < 0 && distB < 0) {
            weightA = 1;
            weightB = 10;
        } else {
            if (distA < 0) {
                distA = -distA;
            }
            if (distB < 0) {
                distB = -distB;
            }
            if (distA > distB) {
                weightA = 1;
                weightB = 10;
            } else {
                weightA = 10;
                weightB = 1;
            }
        }
        targetY = 100;
        // The target switches to the far end, which is 100 raw units short of 160 units, mirroring
        // the lower bound of 100 used in the clamp below.
        if ((side == 1 && playerStats[0][6] == 1)
                || (side == 0 && playerStats[1][6] == 1) || mode == 3) {
            targetY = 10485660;
        }
        // The arithmetic shift keeps the sign and drops the fraction, so zone is a whole-unit
        // distance. It is made positive only after the action flags have run.
        int zone = player[1] - targetY >> 16;
        if (playerStats[side][0] == 0) {
            // The mask keeps this value within 0..63, whatever nextRandom returns.
            aggression = (50 + ResourceLoader.nextRandom()) & 63;
            if (aggression > 100) {
                aggression = 100;
            }
        }
        int action;
        if (mode == 5) {
            if (cursorIndex == 6 || cursorIndex == 3) {
                action = 8;
            } else {
                action = 7;
            }
        } else {
            action = chooseSituationAction(player, index, zone, aggression);
        }
        int direction = 0;
        int[] target = players[side ^ 1][0];
        int flag = 0;
        targetX = target[0];
        speedA = 0;
        // animTable2 holds three ints per action: flags, then pose, then the pose used when bit
        // 0x2 aims toward point A's side.
        int actionFlags = animTable2[action * 3 + 0];
        if ((actionFlags & 0x1) != 0) {
            targetX = 3 * 1048576;
        } else if ((actionFlags & 0x2) != 0) {
            // Example: offset 6 with point B favoured gives 42 units. That is then kept between 8
            // and 3 units left of the opponent.
            int offset = 6;
            if ((actionFlags & 0x100) != 0)
                offset += 513;
            if (weightB > weightA) {
                targetX = (48 - offset << 16);
                if (targetX > target[0] - 3 * 65536)
                    targetX = target[0] - 3 * 65536;
                if (targetX < target[0] - 8 * 65536)
                    targetX = target[0] - 8 * 65536;
            } else {
                targetX = (48 + offset << 16);
                if (targetX > target[0] + 3 * 65536)
                    targetX = target[0] + 3 * 65536;
                if (targetX < target[0] + 8 * 65536)
                    targetX = target[0] + 8 * 65536;
            }
        }
        if ((actionFlags & 0x40) != 0) {
            targetY = target[1];
            zone = target[30];
        }
        int pose;
        if ((actionFlags & 0x2) != 0) {
            if (weightB > weightA)
                pose = animTable2[action * 3 + 1];
            else
                pose = animTable2[action * 3 + 2];
        } else {
            pose = animTable2[action * 3 + 1];
        }
        // Bit 0x20 defers to 0x8 or 0x10 depending on aggression, so it must be resolved before
        // the speed chain below.
        if ((actionFlags & 0x20) != 0) {
            if (aggression > 50)
                actionFlags |= 0x8;
            else
                actionFlags |= 0x10;
        }
        // Only the first matching bit sets speedA: 0x4 gives a random 0..1792 in steps of 256; 0x8
        // gives 700 minus 3 per player[31], floored at 0; 0x10 gives 1400 plus 3 per player[31];
        // 0x80 gives 2800.
        if ((actionFlags & 0x4) != 0) {
            speedA = (ResourceLoader.nextRandom() & 7) << 8;
        } else if ((actionFlags & 0x8) != 0) {
            speedA = 700 + 3 * player[31] * -1;
            if (speedA < 0)
                speedA = 0;
        } else if ((actionFlags & 0x10) != 0) {
            speedA = 1400 + 3 * player[31];
        } else if ((actionFlags & 0x80) != 0) {
            speedA = 2800;
        }
        // Actions 10, 11 and 12 do not count in stat 11. Instead they aim halfway from the player
        // to the nearer of the two points. Example: a player at 30 units gives 40.5 - 5.25 =
        // 35.25; a player at 60 units gives 55.5 + 2.25 = 57.75.
        if (action != 11 && action != 10 && action != 12) {
            playerStats[side][11]++;
        } else {
            if (player[0] < 3 * 1048576) {
                int f = 2654208;
                targetX = (f - player[0]) >> 1;
                if (targetX < 0)
                    targetX = -targetX;
                targetX = f - targetX;
                if (action == 11)
                    pose = 56;
            } else {
                int f = 3637248;
                targetX = (f - player[0]) >> 1;
                if (targetX < 0)
                    targetX = -targetX;
                targetX = f + targetX;
                if (action == 11)
                    pose = 57;
            }
            if (action == 12) {
                // 2560 * 1024 is 40 units. player[20] chooses whether the target is ahead of or
                // behind the player.
                targetY = player[20] == 0 ? player[1] + 2560 * 1024 : player[1]
                        - 2560 * 1024;
                zone = 50;
                aggression = 30;
            }
        }
        if (flag != 0) {
            if (zone > 15 && (ResourceLoader.nextRandom() & 63) < 31)
                actionFlags |= 0x1;
            else if (zone > 25 && (ResourceLoader.nextRandom() & 63) < 31)
                actionFlags |= 0x2;
            playerStats[side][11]++;
        }
        int result = 0;
        // The clamp applies to every branch, including the action 12 and bit 0x40 targets.
        if (targetY > 10485660)
            targetY = 10485660;
        if (targetY < 100)
            targetY = 100;
        if (zone < 0)
            zone = -zone;
        if (speedA < 0)
            speedA = -speedA;
        // Example: speedA 1400, zone 10 and aggression 50 give speedC (1050 + 480) >> 2 = 382 and
        // speedB (350 + 640) >> 2 = 247. Higher aggression shrinks the zone term.
        speedC = (((speedA * 3) >> 2) + 48 * zone * (150 - aggression) / 100) >> 2;
        speedB = ((speedA >> 2) + 64 * zone * (150 - aggression) / 100) >> 2;
        applyAnimFrame(target, side ^ 1, 0, 0, 0x1f);
        target[26] = pose;
        return result;
    }

    private static void resetKickoff() {
        trackedPlayer = null;
        side = 0;
        // With a non-negative random, the ball starts 48..85 units across and 121..130 units down.
        ballStartX = 3145728 + ((ResourceLoader.nextRandom() % 38) << 16);
        ballStartY = 7929856 + ((ResourceLoader.nextRandom() % 10) << 16);
        trackedPlayer = null;
        ballObj[0] = ballStartX;
        ballObj[1] = ballStartY;
        resetVelocity(ballObj);
        playerStats[0][5] = side;
        playerStats[1][5] = side;
        applyEvent(131072, 0);
        applyEvent(65536, 0);
        layoutFormation();
        layoutPlayers2();
        updatePlayerPose(0, 5);
        updatePlayerPose(1, 5);
        applyEvent(131072, 0);
        applyEvent(65536, 0);
        for (int team = 0; team < 2; team++) {
            for (int idx = 0; idx < 11; idx++) {
                int[] player = players[team][idx];
                // Players in state 73 go back to their stored position 14/15, undoing the
                // formation layout.
                if (player[25] == 73) {
                    player[0] = player[14];
                    player[1] = player[15];
                }
            }
        }
    }

    private static void resetTurns() {
        // Both rounds start at 11, so the first decrement in nextTurn picks slot 10.
        shotRound[0] = 11;
        shotRound[1] = 11;
        shotCount = 0;
        for (int team = 0; team < 2; team++) {
            for (int idx = 0; idx < 8; idx++) {
                goalMarks[team][idx] = false;
            }
        }
        nextTurn();
    }

    private static void nextTurn() {
        // Teams alternate by shot parity: even shot counts belong to team 0.
        side = shotCount & 1;
        // Steps down through slots 10..0, wrapping, and skips players whose field 51 is 2. At
        // least one player on the side must differ, or this loop never ends.
        do {
            shotRound[side]--;
            if (shotRound[side] < 0)
                shotRound[side] = 10;
        } while (players[side][shotRound[side]][51] == 2);
        applyAnimFrame(players[0][0], 0, 0, 0, 0);
        applyAnimFrame(players[1][0], 1, 0, 0, 0);
        bodyParts[side][0][10] = 0;
        bodyParts[side ^ 1][0][10] = 0;
        applyEvent(16777216, 0);
        applyEvent(33554432, 0);
        layoutPlayers();
        computeFollowTarget(side ^ 1, players[side ^ 1][0]);
        updatePlayerPose(0, 5);
        updatePlayerPose(1, 5);
        applyEvent(16777216, 0);
        applyEvent(33554432, 0);
    }

    // Places all 22 players on a widening spiral around the field centre.
    private static void layoutPlayers() {
        int radius = 100;
        int heading = 0;
        for (int slot = 0; slot < 22; slot++) {
            int team = slot & 1;
            int idx = slot >> 1;
            int[] player = players[team][idx];
            // sinTable covers a full turn in 256 steps, so adding 64 gives the cosine. The spiral
            // centre is at 48 and 80 units. Even slots go to team 0 and odd slots to team 1.
            player[0] = 3 * 1048576 + (sinTable[heading & 255] * radius >> 8);
            player[1] = 5 * 1048576
                    + (sinTable[heading + 64 & 255] * radius >> 8);
            player[18] = player[0];
            player[19] = player[1];
            player[21] = 0;
            radius += 80;
            heading += 16;
        }
    }

    private static void recordShot(boolean scored) {
        // Each team keeps 8 marks. The round index is shotCount >> 1 masked to 0..7, so a ninth
        // round per team overwrites the first.
        goalMarks[shotCount & 1][shotCount >> 1 & 7] = scored;
        if (scored)
            playerStats[shotCount & 1][8]++;
        timer = 20;
    }

    private static void advanceTurn() {
        shotCount++;
        // After 10 shots the shootout ends on any even count with unequal goals. Before that, it
        // ends when one side leads by more than the kicks left to the other. Example: at shotCount
        // 5 team 1 still has 3 kicks, so team 0 needs a lead of 4 or more.
        if ((shotCount >= 10 && (shotCount & 1) == 0 && playerStats[0][8] != playerStats[1][8])
                || ((shotCount < 10 && (playerStats[0][8] > playerStats[1][8] + (5 - shotCount / 2) || playerStats[1][8] > playerStats[0][8]
                        + (5 - (shotCount + 1) / 2))))) {
            applyEvent(1048576, 0);
            dirty = true;
            return;
        }
        ballObj[0] = 3145728;
        ballObj[1] = 10485733;
        nextTurn();
    }

    // Returns a usable player of the team, or null when none is left.
    private static int[] findFreePlayer(int index, int team) {
        // The preferred slot comes first. The fallback scans slots 10 down to 1 and never returns
        // slot 0. Usable means field 51 below 2 and bit 0x1000000 clear.
        int[] player = players[team][preferredSlots[index]];
        if (player[51] < 2 && (player[10] & 0x1000000) == 0)
            return player;
        for (int slot = 10; slot > 0; slot--) {
            int[] other = players[team][slot];
            if (other[51] < 2 && (other[10] & 0x1000000) == 0)
                return other;
        }
        return null;
    }

    private static void resetMatch() {
        layoutFormation();
        for (int team = 0; team < 2; team++) {
            for (int slot = 0; slot < 11; slot++) {
                int[] player = players[team][slot];
                player[0] = player[18];
                player[1] = player[19];
                player[14] = player[18];
                player[15] = player[19];
                // Example: player[43] of 1 gives 24.
                player[27] = (4 - player[43]) * 8;
            }
        }
        applyEvent(0x0008, 0);
        ballZ = 2;
        frame = 0;
    }

    private static void setPlayerState(int[] player, int state) {
        player[23] = state;
        // Field 22 survives only in states 28 and 0.
        if (state != 28 && state != 0)
            player[22] = 0;
    }

    private static int pickAnimation(int[] player) {
        return 10;
    }

    // Sums the little-endian size table to find where the given lesson starts.
    private static void loadScript(int index) {
        // The table holds 4-byte little-endian lesson sizes, and lesson data follows a 36-byte
        // header. Example: index 2 starts at 36 + size0 + size1. Index 0 starts at 36.
        tutorialMode = 1;
        if (script == null)
            script = ResourceLoader.readBytes("tutorial", 1121);
        levelSub = 0;
        while (--index >= 0) {
            int entrySize = (script[(index << 2) + 0] & 255) << 0;
            entrySize |= (script[(index << 2) + 1] & 255) << 8;
            entrySize |= (script[(index << 2) + 2] & 255) << 16;
            entrySize |= (script[(index << 2) + 3] & 255) << 24;
            levelSub += entrySize;
        }
        levelSub += 36;
    }

    private static void runScript() {
        // Steps: 0 loads the lesson, 1 waits 30 ticks, 2 waits for a key, 3 runs the lesson, 4
        // counts down and leaves to screen 3, and 5 moves to the next lesson, up to lesson 8.
        switch (menuAction) {
        case 0:
            // Dropping the array first makes loadScript read it again and frees the old copy
            // before System.gc.
            script = null;
            System.gc();
            introSent = false;
            loadScript(cursorIndex);
            menuAction = 1;
            scriptTimer = 30;
            break;
        case 1:
            if (--scriptTimer < 0) {
                menuAction = 3;
                scriptTimer = 0;
            }
            break;
        case 2:
            if (frame != 0) {
                menuAction = 3;
                scriptTimer = 0;
            }
            break;
        case 3:
            skipScript = false;
            screenState = 64;
            executeCommands();
            int highlighted = 0;
            contact = ballObj;
            if (firstRun2) {
                for (int team = 0; team < 2; team++) {
                    for (int idx = 0; idx < 11; idx++) {
                        int[] player = players[team][idx];
                        // Dropping 8 bits before squaring limits the size of the products. After
                        // >> 16 the root comes out in whole units.
                        int dx = (ballObj[0] - player[0]) >> 8;
                        int dy = (ballObj[1] - player[1]) >> 8;
                        player[29] = ResourceLoader.arcTan(dx, dy) & 255;
                        player[30] = ResourceLoader
                                .sqrt((dx * dx + dy * dy) >> 16);
                        moveActor(player, team);
                        // Keeps players within 0..96 units across and 0..160 units down.
                        if (player[0] < 0)
                            player[0] = 0;
                        if (player[0] > 6 * 1048576)
                            player[0] = 6 * 1048576;
                        if (player[1] < 0)
                            player[1] = 0;
                        if (player[1] > 10 * 1048576)
                            player[1] = 10 * 1048576;
                        // The id packs the slot as (idx << 1) | team, the same packing ballObj[18]
                        // uses below.
                        addToGrid(player, (idx << 1) | team);
                        boolean updated = updatePlayerState(player, team);
                        if ((player[10] & 0x400) != 0 && !updated && idx != 0)
                            selectPiece(player, team);
                        player[10] &= -1025;
                        bodyParts[team][0][10] &= -1025;
                        bodyParts[team][1][10] &= -1025;
                        if (!skipScript) {
                            if (player[23] == 28 && player[42] == 0)
                                player[23] = 31;
                            advanceAnimation(player);
                        }
                    }
                }
                updateBall();
                resolveFouls();
            }
            break;
        case 4:
            if (--scriptTimer < 0) {
                nextScreen = 4;
                lastResult = -1;
                setScreen(3);
            }
            break;
        case 5:
            levelSub = 0;
            cursorIndex++;
            if (cursorIndex > 8) {
                menuAction = 4;
                scriptTimer = 30;
            } else {
                menuAction = 0;
                scriptTimer = 0;
            }
            break;
        default:
            break;
        }
    }

    // Runs tutorial script opcodes until one of them sets a wait.
    private static void executeCommands() {
        // A positive wait skips whole ticks. Opcode 15 sets it.
        if (--scriptWait > 0)
            return;
        do {
            levelCount = script[levelSub++];
            switch (levelCount) {
            case 0:
                // Clears every player field except 6, 11, 12 and 13, then sets 13 back to the slot
                // index.
                for (int team = 0; team < 2; team++) {
                    for (int idx = 0; idx < 11; idx++) {
                        for (int slot = 0; slot < 52; slot++)
                            if (slot != 12 && slot != 11 && slot != 6
                                    && slot != 13)
                                players[team][idx][slot] = 0;
                        players[team][idx][13] = idx;
                    }
                }
                for (int i = 0; i < 21; i++)
                    if (i != 12 && i != 11)
                        ballObj[i] = 0;
                flagK = false;
                flagL = false;
                break;
            case 1:
                // Operands are unsigned here: slot, field, value and shift. Example: value 3 with
                // shift 4 stores 48.
                operand1 = script[levelSub++] & 255;
                operand2 = script[levelSub++] & 255;
                operand3 = script[levelSub++] & 255;
                operand4 = script[levelSub++] & 255;
                players[scriptTeam][operand1][operand2] = operand3 << operand4;
                break;
            case 2:
                // Unlike opcode 1, these bytes stay signed.
                operand1 = script[levelSub++];
                operand2 = script[levelSub++];
                operand3 = script[levelSub++];
                ballObj[operand1] = operand2 << operand3;
                break;
            case 3:
                scriptTeam = script[levelSub++];
                break;
            case 4:
                skipScript = true;
                operand1 = script[levelSub++];
                // frame holds the pressed-key action bits from the dataBytes table. An operand of
                // 255 accepts any key. Otherwise the read position steps back over the opcode and
                // operand so they are read again.
                if (frame != operand1
                        && (((operand1 & 255) != 255) || frame == 0))
                    levelSub -= 2;
                if (!introSent) {
                    introSent = true;
                    menuAction = 2;
                    scriptTimer = 50;
                    BaseballMenu.state[2] = 25;
                    BaseballMenu.state[3] = cursorIndex;
                    BaseballMenu.enterMenu(2);
                }
                break;
            case 5:
                operand1 = script[levelSub++];
                selectPiece(players[scriptTeam][operand1], scriptTeam);
                break;
            case 6: {
                operand1 = script[levelSub++];
                operand2 = script[levelSub++];
                int holder = ballObj[18];
                players[holder & 1][holder >> 1][28] = scriptTeam
                        | (operand1 << 1);
                copyArrayRange(players[holder & 1][holder >> 1], ballObj, 0, 2);
                if (operand2 == 0)
                    flagK = true;
                else if (operand2 == 1)
                    flagL = true;
                break;
            }
            case 7: {
                boolean accepted = false;
                skipScript = true;
                operand1 = script[levelSub++];
                if (operand1 == 0 || operand1 == 1) {
                    // Holding past 50 clears the held bit, which counts as a release. A hold adds
                    // 20 per pass, capped at 100. Operand 0 needs a release under 50 and operand 1
                    // needs 50 or more; a wrong release resets the power to 0. The pass meter
                    // below works the same way with bit 32.
                    if ((frame & 16) != 0 && kickPower > 50)
                        frame &= -17;
                    if ((frame & 16) != 0 && kickPower != 100) {
                        kickPower += 20;
                        if (kickPower > 100)
                            kickPower = 100;
                    } else if (kickPower != 0)
                        if (operand1 == 0) {
                            if (kickPower < 50)
                                accepted = true;
                            else
                                kickPower = 0;
                        } else if (operand1 == 1)
                            if (kickPower >= 50)
                                accepted = true;
                            else
                                kickPower = 0;
                }
                if (operand1 == 2 || operand1 == 3) {
                    if ((frame & 32) != 0 && passPower > 50)
                        frame &= -33;
                    if ((frame & 32) != 0 && passPower != 100) {
                        passPower += 20;
                        if (passPower > 100)
                            passPower = 100;
                    } else if (passPower != 0) {
                        if (operand1 == 2) {
                            if (passPower < 50) {
                                accepted = true;
                            } else
                                passPower = 0;
                        } else if (operand1 == 3)
                            if (passPower >= 50)
                                accepted = true;
                            else
                                passPower = 0;
                    }
                }
                if (operand1 == 4 && (frame & 32) != 0) {
                    accepted = true;
                }
                // On failure the opcode is replayed on the next call, and the lesson prompt opens
                // once.
                if (accepted == false) {
                    levelSub -= 2;
                    if (introSent == false) {
                        introSent = true;
                        menuAction = 2;
                        scriptTimer = 50;
                        BaseballMenu.state[2] = 25;
                        BaseballMenu.state[3] = cursorIndex;
                        BaseballMenu.enterMenu(2);
                    }
                    return;
                }
                break;
            }
            case 8: {
                operand1 = script[levelSub++];
                operand2 = script[levelSub++];
                int holder = ballObj[18];
                players[holder & 1][holder >> 1][28] = scriptTeam
                        | (operand1 << 1);
                copyArrayRange(players[holder & 1][holder >> 1], ballObj, 0, 2);
                flagR = true;
                aggression = passPower;
                break;
            }
            case 9:
                operand1 = script[levelSub++];
                if (operand1 == 1) {
                    firstRun2 = true;
                    break;
                }
                firstRun2 = false;
                menuAction = 2;
                scriptTimer = 50;
                BaseballMenu.state[2] = 25;
                BaseballMenu.state[3] = cursorIndex;
                BaseballMenu.enterMenu(2);
                break;
            case 10:
                operand1 = script[levelSub++];
                applyAnimFrame(players[scriptTeam][operand1], scriptTeam, 0, 0,
                        48);
                break;
            case 11:
                operand1 = script[levelSub++];
                operand2 = script[levelSub++];
                if (operand2 == 0)
                    it = players[scriptTeam][operand1];
                else if (operand2 == 1)
                    film = players[scriptTeam][operand1];
                break;
            case 15:
                operand1 = script[levelSub++];
                operand2 = script[levelSub++];
                // The wait is operand1 << operand2 ticks. Any positive value ends this loop.
                scriptWait = operand1 << operand2;
                break;
            case 16:
                // Hands control to step 5 of runScript, which moves to the next lesson.
                menuAction = 5;
                return;
            default:
                break;
            }
        } while (scriptWait <= 0);
    }

    private static void drawLogo(Graphics g) {
        g.setGrayScale(0xFF);
        if (screenState == 2)
            g.setColor(0x0);
        // The screen is fixed at 240x320, black on state 2 and white otherwise. Anchor 3 is
        // HCENTER | VCENTER.
        g.fillRect(0, 0, 240, 320);
        if (screenState < 3 && logoImage != null)
            g.drawImage(logoImage, 120, 160, 3);
    }

    private static void updateLogo() {
        // Every 2 seconds the next logo replaces the last one. The old image is released before
        // loading so two are never held at once.
        if ((int) System.currentTimeMillis() - lastTick > 2000) {
            lastTick = (int) System.currentTimeMillis();
            screenState++;
            if (screenState >= 3) {
                if (logoImage != null) {
                    logoImage = null;
                    System.gc();
                }
                // After the third step, all 17 menus are loaded before screen 4 is shown.
                for (int i = 0; i < 17; i++)
                    BaseballMenu.loadMenu(2, i, lastResult);
                setScreen(4);
            } else {
                logoImage = null;
                System.gc();
                logoImage = ResourceLoader.loadImage("/logo"
                        + screenState + ".png", -1);
            }
        } else if (logoImage == null)
            logoImage = ResourceLoader.loadImage("/logo" + screenState
                    + ".png", -1);
    }

    public GameCanvas(FIFA2007 midlet) {
        setFullScreenMode(true);
        game = midlet;
        sound1 = new SoundManager(game);
        loader = new ResourceLoader(game);
        ready = true;
        setScreen(0);
    }

    public static void oneTimeInit() {
        // lastTick serves as a countdown of calls here, until it is reset to a timestamp at the
        // end.
        if (--lastTick < 0) {
            loadResources();
            System.out.println("done one time init");
            onPauseHook();
            System.out.println("done doGraphicsOneTimeInit");
            charTableSet = new char[2][60][];
            charTable = new char[2][16];
            for (int i = 0; i < 20; i++) {
                // 20 groups of three buffers, of 17, 3 and 1 chars, per table.
                charTableSet[0][i * 3 + 0] = new char[17];
                charTableSet[0][i * 3 + 1] = new char[3];
                charTableSet[0][i * 3 + 2] = new char[1];
                charTableSet[1][i * 3 + 0] = new char[17];
                charTableSet[1][i * 3 + 1] = new char[3];
                charTableSet[1][i * 3 + 2] = new char[1];
            }
            savedState = new int[10];
            dataBytes = new byte[256];
            SoundManager.loadSounds(sfxNames, 3, musicNames, 1);
            renderer = new BaseballMenu(game.gameCanvas);
            loadMoreGamesConfig();
            // key code to action bit table
            for (int i = 0; i < 256; i++)
                dataBytes[i] = 0;
            // Digit keys 2, 8, 4 and 6 map to bits 4, 8, 1 and 2. Keys 5 and 0 map to 16, and *
            // and # map to 32. Indices 249..255 give the same bits for other codes.
            dataBytes[50] = 4;
            dataBytes[56] = 8;
            dataBytes[52] = 1;
            dataBytes[54] = 2;
            dataBytes[53] = 16;
            dataBytes[48] = 16;
            dataBytes[48] = 16;
            dataBytes[42] = 32;
            dataBytes[35] = 32;
            dataBytes[253] = 1;
            dataBytes[252] = 2;
            dataBytes[255] = 4;
            dataBytes[254] = 8;
            dataBytes[251] = 16;
            dataBytes[250] = 64;
            dataBytes[249] = 32;
            System.gc();
            setScreen(2);
            if (!confirmed) {
                System.gc();
                load2DStuffUpFront();
                initRenderState();
                loadPlayerModel();
                confirmed = true;
                System.gc();
            }
            lastTick = (int) System.currentTimeMillis();
        }
    }

    public synchronized void startThread() {
        // A thread is created only while the field is null, so stopThread must clear it before a
        // restart can start a new one.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    public synchronized void stopThread() {
        gameThread = null;
    }

    public void hideNotify() {
        dirty2 = true;
        exitRequested = true;
        halfTime = 0;
        SoundManager.stopSound();
    }

    public void showNotify() {
        dirty2 = true;
        frame = 0;
        BaseballMenu.drawCountdown = 10;
    }

    public void keyRepeated(int keyCode) {
    }

    public void keyReleased(int keyCode) {
        // Releasing a key clears all key bits, except on screens 4, 7 and 14.
        if (screenState2 != 4 && screenState2 != 7 && screenState2 != 14)
            frame = 0;
    }
}
