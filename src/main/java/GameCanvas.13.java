import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    public static FIFA2007 game;
    public static ResourceLoader loader;
    public static BaseballMenu renderer;
    public static SoundManager audio;
    public static Thread gameThread;
    public static int frame;
    private static int[][][] players;
    private static int phase;
    private static int elapsedSeconds;
    public static int playerStats[][];
    private static int[] ballState;
    private static int kickPower;
    private static int passPower;
    private static int side;
    public static int gameMode;
    public static int difficulty3;
    private static int[] activePlayer;
    private static int[] candidateA;
    private static int[] awayPlayer;
    private static int[] ballData;
    private static int[] activeIndices;
    private static int eventFlags;
    private static int cursorIndex = 1;
    private static int levelSub;
    private static int menuAction = 0;
    private static char messageText[];
    private static int screenState;
    public static int screenState2;
    public static boolean mirrored = false;
    public static char[][] countryCodes = {{'C', 'A', 'M'}, {'E', 'N', 'G'}};

    public static char charTable[][];

    public static char charTableSet[][][];
    public static byte[][] animationTable = {
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}};
    private static byte animTick;
    private static int[] ballColors = {0x34c8e8, 0xffffff, 0x34c8e8, 0};
    private static int[] goalColors = {0x84e800, 0xffffff, 0x84e800, 0};
    private static int[] teamColors = {
        0xc7c7c7, 0, 0xd6ab00, 0xad0000, 0xab39ee, 0x404040, 0x009e00, 0x0059b8
    };

    public static int exitCode;
    public static int secondTeamIndex;
    private static Image auxImage;
    private static byte[] auxData;
    private static int fieldWidth = 96;
    private static int fieldHeight = 58;
    /**
     * 240-96-4 = 140 and 320-58-2-15 = 245 place the radar at the right edge, above the bottom 15
     * pixels.
     */
    private static int fieldRight = 240 - fieldWidth - 4;
    private static int radarY = 320 - fieldHeight - 2 - 15;
    private static int[][] layoutRects = {
        {56, 10, 47, 2},
        {10, 10, 47, 1},
        {102, 10, 47, 1},
        {1, 280, 138, 0},
        {32, 295, 3, 6},
        {35, 295, 100, 7},
        {132, 295, 3, 8},
        {33, 296, 50, 3},
        {84, 296, 50, 4},
        {33, 296, 103, 5}
    };
    private static int scalePercent = 100;
    private static char titleText[];
    private static int[] bounds;
    public static int fieldLimit = 4;
    public static boolean confirmed = false;
    public static int cameraPreset = 0;
    private static char messageChars[];


    private static void drawHud(Graphics g) {
        int v = 0;

        if (kickPower != 0) {
            v = kickPower;
        } else if (passPower != 0) {
            v = passPower;
        }

        // Row 9 is the power bar. Kick power wins over pass power, and the width is
        // v*scalePercent/100, which equals v at 100.
        layoutRects[9][3] = 5;
        layoutRects[9][2] = v * scalePercent / 100;

        for (int i = 0; i < layoutRects.length; i++) {
            int x = layoutRects[i][0];
            int y = layoutRects[i][1];
            // Each rect is {x, y, width, style}. auxData holds four bytes per style: tile width,
            // tile height, source x and source y.
            int base = layoutRects[i][3] * 4;

            // Modes 2 to 5 skip the style 1 and 2 panels, just as they skip the score text drawn
            // below.
            if (gameMode == 2 || gameMode == 3 || gameMode == 4 || gameMode == 5) {
                if (layoutRects[i][3] == 1 || layoutRects[i][3] == 2) {

                    continue;
                }
            }

            // Tile the region across the rectangle's width, clipping the last piece
            while (x + auxData[base + 0] <= layoutRects[i][0] + layoutRects[i][2]) {
                g.setClip(0, 0, 240, 320);
                g.drawRegion(auxImage, auxData[base + 2], auxData[base + 3],
                        auxData[base + 0], auxData[base + 1], 0, x, y, 0);
                x += auxData[base + 0];
            }

            // With a width of 47 and 10-pixel tiles, four full tiles are drawn, then a 7-pixel
            // piece.
            if (x < layoutRects[i][0] + layoutRects[i][2]) {
                g.setClip(0, 0, 240, 320);
                g.drawRegion(auxImage, auxData[base + 2], auxData[base + 3],
                        layoutRects[i][0] + layoutRects[i][2] - x, auxData[base + 1],
                        0, x, y, 0);
            }
        }

        g.setClip(0, 0, 240, 320);

        if (gameMode != 2 && gameMode != 3 && gameMode != 4 && gameMode != 5) {
            char s1[] = null;
            int team;

            s1 = new char[5];

            if (mirrored) {
                team = 1;
            } else {
                team = 0;
            }

            for (int i = 0; i < 3; i++) {
                s1[i] = countryCodes[team][i];
            }

            // The tens digit becomes a space below 10: 7 shows as " 7", 12 as "12". The code is
            // drawn left-aligned and the two digits right-aligned.
            if (playerStats[team][8] < 10) {
                s1[3] = ' ';
            } else {
                s1[3] = (new StringBuffer()).append("").append((int) (playerStats[team][8] / 10)).toString().toCharArray()[0];
            }

            s1[4] = (new StringBuffer()).append("").append((int) (playerStats[team][8] % 10)).toString().toCharArray()[0];

            g.setClip(0, 0, 240, 320);
            BaseballMenu.drawText(g, layoutRects[1][0] + 2, layoutRects[1][1], 1, s1, 0, 3, 0, 0xff, Graphics.LEFT);
            BaseballMenu.drawText(g, layoutRects[1][0] + layoutRects[1][2] - 2, layoutRects[1][1], 1, s1, 3, 2, 0, 0xff, Graphics.RIGHT);

            char s2[] = null;
            team = 1 - team;

            s2 = new char[5];

            for (int i = 0; i < 3; i++) {
                s2[i] = countryCodes[team][i];
            }

            if (playerStats[team][8] < 10) {
                s2[3] = ' ';
            } else {
                s2[3] = (new StringBuffer()).append("").append((int) (playerStats[team][8] / 10)).toString().toCharArray()[0];
            }

            s2[4] = (new StringBuffer()).append("").append((int) (playerStats[team][8] % 10)).toString().toCharArray()[0];

            g.setClip(0, 0, 240, 320);
            BaseballMenu.drawText(g, layoutRects[2][0] + 3, layoutRects[2][1], 1, s2, 0, 3, 0, 0xff, Graphics.TOP | Graphics.LEFT);
            BaseballMenu.drawText(g, layoutRects[2][0] + layoutRects[2][2] - 2, layoutRects[2][1], 1, s2, 3, 2, 0, 0xff, Graphics.RIGHT);

            char[] s3 = null;

            int curPhase = phase;

            // Difficulty3 values 3 and 4 count the clock from 90 minutes. Phase 5 with 7 seconds
            // shows "05:07", or "95:07" with the offset.
            if (difficulty3 == 3 || difficulty3 == 4) {
                curPhase += 90;
            }

            s3 = new StringBuffer().append("").append(curPhase > 9 ? (new StringBuffer().append("").append(curPhase).toString())
                    : (new StringBuffer().append("0").append(curPhase).toString())).append(":").append(elapsedSeconds > 9 ? (new StringBuffer().append("").append(elapsedSeconds).toString()) : (new StringBuffer().append("0").append(elapsedSeconds).toString())).toString().toCharArray();

            int z = 5;
            int j = 6;

            // From 100 minutes the text has six characters, so it starts 3 pixels further left.
            if (curPhase >= 100) {
                j -= 3;
                z = 6;
            }

            g.setClip(0, 0, 240, 320);
            BaseballMenu.drawText(g, layoutRects[0][0] + j, layoutRects[0][1], 1, s3, 0, z, 0, 0xff, Graphics.LEFT);
        }

        int ballStrLen = 0;
        byte iconType = -1;

        char[] ballStr = null;

        if (activePlayer != null && gameMode != 3) {
            iconType = BaseballMenu.positions[playerStats[0][1]][activePlayer[13]];
            ballStr = charTableSet[0][animationTable[0][activePlayer[13]] * 3 + 0];
        } else if (screenState != 0x2000 && screenState != 0x80000 || gameMode == 3) {
            if (gameMode == 3) {
                // Side is static, so the value set here in mode 3 is also what the last branch
                // uses.
                side = eventFlags & 0x01;
                iconType = BaseballMenu.positions[playerStats[side][1]][activeIndices[side]];
                ballStr = charTableSet[side][animationTable[side][activeIndices[side]] * 3 + 0];
            }
        } else {
            iconType = BaseballMenu.positions[playerStats[0][1]][0];
            ballStr = charTableSet[side][animationTable[side][0] * 3 + 0];
        }

        if (ballStr != null) {
            g.setClip(0, 0, 240, 320);
            BaseballMenu.drawText(g, layoutRects[3][0] + 1, layoutRects[3][1] + ballStrLen, 1, ballStr, 0, ballStr.length, 0, 0xff, Graphics.LEFT);

            int j = BaseballMenu.expandText(BaseballMenu.textChars, 0, 16, iconType);
            BaseballMenu.drawText(g, layoutRects[3][0] + 1, layoutRects[3][1] + auxData[1] - 2 + ballStrLen, 1, BaseballMenu.textChars, 0, j, 0, 0xff, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (screenState == 0x8000000) {
            drawBall(g);
        }

        if (gameMode == 3) {
            drawKickTracker(g);
        }

        g.setClip(0, 0, 240, 320);
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(255, 255, 255);

        if (fieldLimit == 3) {
            g.setColor(0x88a888);
        } else {
            g.setColor(0xbbddbb);
        }

        g.drawLine(fieldRight, radarY, fieldRight + fieldWidth, radarY);
        g.drawLine(fieldRight, radarY + fieldHeight,
                fieldRight + fieldWidth, radarY + fieldHeight);
        g.drawLine(fieldRight, radarY, fieldRight, radarY + fieldHeight);
        g.drawLine(fieldRight + fieldWidth, radarY,
                fieldRight + fieldWidth, radarY + fieldHeight);
        g.drawLine(fieldRight + fieldWidth / 2, radarY,
                fieldRight + fieldWidth / 2, radarY + fieldHeight);

        g.setStrokeStyle(Graphics.SOLID);

        // animTick cycles 0 to 3, matching the four-entry flash tables whose last entry is black,
        // so highlighted dots blink.
        animTick = (byte) ((animTick + 1) % 4);

        for (int team = 0; team < 2; team++) {
            for (int i = 0; i < 11; i++) {
                int size = 3;

                // In mode 2, team 1 shows only player 0.
                if (gameMode == 2 && team == 1 && i > 0) {
                    continue;
                }

                // Players whose field 51 is 2 are hidden unless field 25 is 80.
                if (players[team][i][51] == 2 && players[team][i][25] != 80) {
                    continue;
                }

                boolean old = mirrored;
                mirrored = false;

                int px;
                int py;
                // Mirrored was cleared just above, so this test depends only on difficulty3.
                // Values 2 and 4 flip both axes within the 0x600000 by 0xa00000 pitch; other
                // values use the raw coordinates. The saved flag is restored after scaling.
                if ((difficulty3 != 2 && difficulty3 != 4 || mirrored) && (difficulty3 == 2 || difficulty3 == 4 || !mirrored)) {

                    px = players[team][i][0];
                    py = players[team][i][1];
                } else {
                    px = 0x600000 - players[team][i][0];
                    py = 0xa00000 - players[team][i][1];
                }

                // Scale fixed-point pitch coordinates onto the radar
                int sx = py * fieldWidth / 160 >> 16;
                // Together with the line above, pitch Y becomes radar X and pitch X becomes radar
                // Y, dropping the 16 fractional bits after scaling. For example, a py of 80<<16
                // gives 80*96/160 = 48, the halfway line at fieldRight+48. Multiplying before the
                // shift stays below 2^31 for values up to 0xa00000.
                int sy = px * fieldHeight / 96 >> 16;

                sx += fieldRight;
                sy += radarY;
                sx -= 1;
                sy -= 1;

                mirrored = old;

                // Dots above the radar's top edge are not drawn; the same check guards the fill.
                if (sy >= radarY) {
                    g.setColor(0x000000);
                    g.fillRect(sx, sy, size + 2, size + 2);
                }

                // Highlights apply only to the team whose stats entry 0 is 1. The two team colors
                // swap when mirrored is set.
                if (playerStats[team][0] == 1) {
                    if (players[team][i] == activePlayer || (screenState == 0x2000 || screenState == 0x80000) && i == 0) {
                        g.setColor(0xfc, 0xe8, 0x00);
                        size = 3;
                    } else if (players[team][i] == candidateA || players[team][i] == ballData) {
                        g.setColor(ballColors[animTick]);
                        size = 3;
                    } else if (players[team][i] == awayPlayer) {
                        g.setColor(goalColors[animTick]);
                        size = 3;
                    } else if (mirrored) {
                        g.setColor(teamColors[secondTeamIndex]);
                    } else {
                        g.setColor(teamColors[exitCode]);
                    }
                } else if (mirrored) {
                    g.setColor(teamColors[exitCode]);
                } else {
                    g.setColor(teamColors[secondTeamIndex]);
                }

                if (sy >= radarY) {
                    g.fillRect(sx + 1, sy + 1, size, size);
                }
            }
        }

        g.setColor(0xffffff);

        int ballSize = 4;
        int bx;
        int by;
        boolean old = mirrored;
        mirrored = false;

        if ((difficulty3 != 2 && difficulty3 != 4 || mirrored) && (difficulty3 == 2 || difficulty3 == 4 || !mirrored)) {

            bx = ballState[0];
            by = ballState[1];
        } else {

            bx = 0x600000 - ballState[0];
            by = 0xa00000 - ballState[1];
        }

        mirrored = old;

        int ballX = by * fieldWidth / 160 >> 16;
        int ballY = bx * fieldHeight / 96 >> 16;

        ballX += fieldRight;
        ballY += radarY;
        ballX -= 1;
        ballY -= 1;

        // The ball is a 4-pixel white square with a 2-pixel black centre.
        g.fillRect(ballX, ballY, ballSize, ballSize);
        g.setColor(0x000000);
        g.fillRect(ballX + 1, ballY + 1, ballSize - 2, ballSize - 2);
    }

    private static void drawMessage(Graphics g) {
        int j = 0;

        if (menuAction == 1) {
            // state[200] takes the zero-based cursor, while variables[200] gets it one-based.
            BaseballMenu.state[200] = cursorIndex;
            BaseballMenu.enterMenu(3);

            BaseballMenu.variables[200] = cursorIndex + 1;
            BaseballMenu.drawCountdown = 1;
            BaseballMenu.paint(g);
            messageText = null;
        } else if (menuAction == 2 || menuAction == 3 && levelSub == 7) {
            BaseballMenu.drawCountdown = 1;
            BaseballMenu.paint(g);
            j = BaseballMenu.expandText(BaseballMenu.textChars, 0, 28, cursorIndex);
            messageText = null;
            messageText = new char[j];
            System.arraycopy(BaseballMenu.textChars, 0, messageText, 0, j);
        } else if (menuAction == 4) {
            BaseballMenu.state[2] = 24;
            BaseballMenu.state[3] = 0;
            BaseballMenu.enterMenu(2);
            BaseballMenu.drawCountdown = 1;
            BaseballMenu.paint(g);
            messageText = null;
        }

        // messageText keeps its value between calls until another action replaces or clears it, so
        // the ticker keeps scrolling across frames.
        if (messageText != null) {
            drawText(g, messageText, 305, 60, true, 0);
        }
    }

    private static void drawClock(Graphics g) {
        int s = 15;

        g.setClip(0, 320 - s, 81, s);

        g.setColor(161, 154, 145);
        g.fillRect(0, 320 - s, 81, s);
        g.setColor(0);
        g.fillRect(1, (320 - s) + 1, 79, s);

        int j = BaseballMenu.expandText(BaseballMenu.textChars, 0, 14, 0);

        g.setClip(0, 0, 240, 320);
        BaseballMenu.drawText(g, 40, 320 - s, 1, BaseballMenu.textChars, 0, j, 0, 0xff, Graphics.TOP | Graphics.HCENTER);
    }

    private static void buildTeamInfo() {
        int team = 0;

        if (mirrored) {
            team = 1;
        }

        int var = 1;

        // menuText[0] holds an entry count, then for each entry a length byte, a 0 byte and that
        // many characters.
        BaseballMenu.menuText[0][0] = 2;
        BaseballMenu.menuText[0][var + 0] = 3;
        BaseballMenu.menuText[0][var + 1] = 0;
        BaseballMenu.menuText[0][var + 2] = (byte) countryCodes[team][0];
        BaseballMenu.menuText[0][var + 3] = (byte) countryCodes[team][1];
        BaseballMenu.menuText[0][var + 4] = (byte) countryCodes[team][2];

        var += 5;

        BaseballMenu.menuText[0][var + 0] = 3;
        BaseballMenu.menuText[0][var + 1] = 0;
        BaseballMenu.menuText[0][var + 2] = (byte) countryCodes[1 - team][0];
        BaseballMenu.menuText[0][var + 3] = (byte) countryCodes[1 - team][1];
        BaseballMenu.menuText[0][var + 4] = (byte) countryCodes[1 - team][2];

        int i;

        i = 100;

        if (playerStats[team][9] > 0) {
            // This is the possession share as a truncated percent, with the other side's share
            // taken as 100 minus it: counts of 30 and 70 give 30 and 70. A count of 0 gives a
            // share of 0, which also avoids dividing by zero when both counts are 0.
            BaseballMenu.variables[i++] = playerStats[team][9] * 100 / (playerStats[team][9] + playerStats[1 - team][9]);
        } else {
            BaseballMenu.variables[i++] = 0;
        }

        BaseballMenu.variables[i++] = 100 - BaseballMenu.variables[100];
        BaseballMenu.variables[i++] = playerStats[team][8];
        BaseballMenu.variables[i++] = playerStats[1 - team][8];
        BaseballMenu.variables[i++] = playerStats[team][10];
        BaseballMenu.variables[i++] = playerStats[1 - team][10];
        BaseballMenu.variables[i++] = playerStats[team][11];
        BaseballMenu.variables[i++] = playerStats[1 - team][11];
        BaseballMenu.variables[i++] = playerStats[team][12];
        BaseballMenu.variables[i++] = playerStats[1 - team][12];
    }

    private static void buildStrings() {
        int j = 0;
        int len;

        len = 0;
        BaseballMenu.menuText[0][j++] = 2;

        for (int team = 0; team < 2; team++) {
            int id = team;

            if (mirrored) {
                id = 1 - team;
            }

            len = 0;

            // Each charTable row needs a terminating 0, or this scan runs past the row's end.
            while (charTable[id][len] != 0) {
                len++;
            }

            BaseballMenu.menuText[0][j++] = (byte) len;
            // The byte after each length is left untouched; the name characters start one index
            // later.
            j++;

            for (int i = 0; i < len; i++) {
                BaseballMenu.menuText[0][j + i] = (byte) charTable[id][i];
            }

            j += len;
        }

        // buildTeamInfo rewrites menuText[0], so the team-name text is expanded here, before that
        // call. Each result is copied out of textChars because the next expandText call writes
        // into it again.
        j = BaseballMenu.expandText(BaseballMenu.textChars, 0, 12, 0);
        messageChars = new char[j];
        System.arraycopy(BaseballMenu.textChars, 0, messageChars, 0, j);

        buildTeamInfo();

        j = BaseballMenu.expandText(BaseballMenu.textChars, 0, 9, 0);
        titleText = new char[j];
        System.arraycopy(BaseballMenu.textChars, 0, titleText, 0, j);
    }

    // Draws a ticker line scrolling left by 3 pixels per call, repeated after a gap
    private static void drawText(Graphics g, char[] s, int y, int speed, boolean drawLine, int slot) {
        // While screenState2 is 7 or 13, nothing is drawn and the scroll offset does not move.
        if (screenState2 == 7 || screenState2 == 13) {
            return;
        }

        int i;

        i = 0;

        // The length stops at the first 0 char or at the array end.
        while (i < s.length && s[i] != 0) {
            i++;
        }

        int w = BaseballMenu.measureTextWidth(1, s, 0, i);

        if (drawLine) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0xbbbbbb);
            g.fillRect(0, y, 240, BaseballMenu.getTextLineWidth(1) - 1);
            g.setColor(0x000000);
            g.fillRect(0, y + 1, 240, BaseballMenu.getTextLineWidth(1) - 3);
        }

        y--;

        g.setClip(0, 0, 240, 320);

        // A trailing copy follows speed pixels after the first and is drawn only if it starts left
        // of the right edge.
        if (bounds[slot] + w < 240) {
            BaseballMenu.drawText(g, bounds[slot] + w + speed, y, 1, s, 0, i, 0, 0xff, Graphics.LEFT);
        }

        // Once the first copy has fully left the screen, the offset restarts near the trailing
        // copy. Bounds must have an entry for slot.
        if (bounds[slot] + w < 0) {
            bounds[slot] = (short) (speed - 3);
        } else {
            BaseballMenu.drawText(g, bounds[slot], y, 1, s, 0, i, 0, 0xff, Graphics.LEFT);
        }

        bounds[slot] -= 3;
    }

}
