import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.midlet.MIDlet;

// Holds the MIDlet, the game thread, the replay buffers, the sprite-sheet caches,
// and the mutable state of the match in progress.
public class GameCanvas extends Canvas implements Runnable {
    public static int moreGamesMode;
    public static FIFA2007 game;
    public static ResourceLoader loader;
    public static BaseballMenu renderer;
    public static SoundManager audio;
    public static Thread gameThread;
    public static int frame;
    private static byte[] pointerData;
    private static int[] animTable2;
    private static int[][][] players;
    public static int level;
    private static int startTime;
    private static int phase;
    private static int elapsedSeconds;
    private static boolean firstRun;
    private static int[] extraData;
    public static int[][] playerStats;
    private static int[] ballState;
    private static int actionFlag;
    public static int gameMode;
    public static int difficulty2;
    private static int kickIndex;
    public static boolean exitRequested;
    public static int screenState2;
    public static long frameTimeMs;
    public static boolean mirrored;
    public static char[][] charTable;
    public static char[][][] charTableSet;
    private static int[][] colorTable;
    private static int loadError;
    private static Image ballImage;
    private static byte[] ballData2;
    public static int fieldLimit;
    public static int kitVariant;
    private static Image backdrop;
    private static byte[] buttonData;
    private static short[] pointerShorts;
    private static int carouselIndex;
    private static int[][] carouselTable;
    private static int labelIndex;
    private static boolean kickPending;
    public static boolean paused2;
    public static int ballMaxY;
    public static int[] emptyInts;
    public static int frameCounter;
    private static PolygonMode polygonMode;
    private static CompositingMode blendShadow;
    private static Appearance[][][] appearances;
    /**
     * Replay ring of 6500 ints, written in 5-int entries by appendReplayEntries.
     */
    private static int[] eventRing;
    private static int replayHead;
    private static int replayPrev;
    private static int replayTail;
    private static byte groupKind;
    private static Image pieceImage;
    private static byte[] pieceBounds;
    private static Image[] iconImages;
    private static byte[] fontWidths;
    private static boolean replayPaused;
    private static int[] eventData;
    private static int replayFrame;
    private static byte flag2;
    private static int endPos;
    private static byte groupCount;
    private static byte[] groupTally;
    private static int[] groupInfo;

    // Handles key input while a replay is shown: skip, step back and forth, pause.
    private static void handleKeys(int i1) {
        int l = 0;
        // 0x200000 selects replay handling. frame is read as a bit set and cleared once used, so
        // the same bits are not acted on again next call.
        if (i1 == 0x200000) {
            int j1 = replayHead;
            if (groupKind == 0 || groupKind == 1) {
                // 0x40 jumps to the write position and leaves the replay through setState.
                if ((frame & 0x40) != 0) {
                    replayHead = replayTail;
                    frame = 0;
                    flag2 = 1;
                    replayFrame = 0;
                    replayPaused = false;
                    setState(actionFlag, 0);
                    return;
                }
                if ((frame & 1) != 0) {
                    replayPaused = true;
                    // Steps back two markers. If a scan lands on the write position, the whole
                    // step is undone.
                    for (int i = 0; i < 2; i++) {
                        replayHead = (replayHead + 6500 - 4) % 6500;
                        for (; eventRing[replayHead] != (short) 0x8000; replayHead = (replayHead + 6500 - 4) % 6500);
                        if (replayHead == replayTail) {
                            replayHead = j1;
                        }
                    }

                } else if ((frame & 2) != 0) {
                    replayPaused = true;
                    for (int j = 0; j < 2; j++) {
                        replayHead = (replayHead + 4) % 6500;
                        for (; eventRing[replayHead] != (short) 0x8000; replayHead = (replayHead + 4) % 6500);
                        if (replayHead == replayTail) {
                            replayHead = j1;
                        }
                    }

                } else if ((frame & 0x10) != 0) {
                    replayPaused = !replayPaused;
                    frame = 0;
                }
                // Reaching the write position while playing restarts from replayPrev and pauses.
                // When already paused it only stays paused.
                if (replayHead == replayTail) {
                    if (!replayPaused) {
                        replayHead = replayPrev;
                    }
                    replayPaused = true;
                    frame = 0;
                }
            } else if ((frame & 0x50) != 0 || replayHead == replayTail) {
                replayHead = replayTail;
                frame = 0;
                setState(actionFlag, 0);
                return;
            }
            if ((frame & 8) != 0) {
                // Cycles through row 0 of carouselTable, wrapping after its 6 entries.
                carouselIndex = carouselIndex + 1;
                if (carouselIndex >= carouselTable[l].length) {
                    carouselIndex = 0;
                }
                frame = 0;
            }
        } else {
            if ((frame & 0x50) != 0) {
                frame = 0;
                // Screen 14 is not requested while screen 13 is showing.
                if (screenState2 != 13) {
                    setScreen(14);
                }
            }
            if (replayFrame >= endPos) {
                replayFrame = 0;
            }
        }
    }

    // Records one replay frame: a marker entry, then the 22 players, then the ball.
    private static void appendReplayEntries() {
        // Marker entry between frames. The id slot of the other entries holds 0 to 22, never this
        // value.
        eventRing[replayHead + 0] = (short) 0x8000;
        eventRing[replayHead + 1] = 0;
        eventRing[replayHead + 2] = 0;
        eventRing[replayHead + 3] = 0;
        // Every entry takes 5 ints and 6500 is a multiple of 5, so replayHead stays on an entry
        // start and the writes never run past the ring's end. One frame is 24 entries, 120 ints,
        // so the ring holds about 54 frames before wrapping over the oldest.
        replayHead = (replayHead + 5) % 6500;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 11; j++) {
                eventRing[replayHead + 0] = i * 11 + j;
                eventRing[replayHead + 1] = players[i][j][0];
                eventRing[replayHead + 2] = players[i][j][1];
                eventRing[replayHead + 3] = players[i][j][2];
                // Packs three fields into one int: 17 in the high half, 23 shifted by 8 ('\b' is
                // 8), 22 in the low byte. Fields 22 and 23 must stay within 0 to 255 or they spill
                // into each other.
                eventRing[replayHead + 4] = players[i][j][17] << 16;
                eventRing[replayHead + 4] |= players[i][j][23] << '\b';
                eventRing[replayHead + 4] |= players[i][j][22];
                replayHead = (replayHead + 5) % 6500;
            }

        }

        eventRing[replayHead + 0] = 22;
        eventRing[replayHead + 1] = ballState[0];
        eventRing[replayHead + 2] = ballState[1];
        eventRing[replayHead + 3] = ballState[2];
        replayHead = (replayHead + 5) % 6500;
    }

    private static void loadScreen(int i, boolean flag) {
        int ai[] = {0xfdc3c3, 0x775441};
        int ai1[] = {0xeedd66, 0x775441, 0x222222, 0xca6922};
        int ai2[] = new int[10];
        try {
            switch (i) {
                case 0 : // '\0'
                    initRenderState();
                    loadStadium();
                    buildScene();
                    loadAccatanTable();
                    kitVariant = randomInRange(0, 3, 3);
                    loadWeatherBackground(fieldLimit);
                    // Combines both into one index; the defaults fieldLimit 4 and kitVariant 2
                    // give 18.
                    setPitchType((fieldLimit * 4) + kitVariant);
                    if (gameMode == 1 || gameMode == 5 || gameMode == 2) {
                        kickPending = true;
                    }

                    break;

                case 1 : // '\001'
                    try {
                        // The old set is released before the new 2x2x4 set is built, so both are
                        // never live together.
                        appearances = (Appearance[][][]) null;
                        appearances = new Appearance[2][2][4];
                        for (int j = 0; j < 2; j++) {
                            for (int l2 = 0; l2 < 2; l2++) {
                                for (int i3 = 0; i3 < 4; i3++) {
                                    appearances[j][l2][i3] = new Appearance();
                                    appearances[j][l2][i3].setPolygonMode(polygonMode);
                                    appearances[j][l2][i3].setCompositingMode(blendShadow);
                                    appearances[j][l2][i3].setMaterial(null);
                                }

                            }

                        }

                        // One PNG buffer serves all 16 textures; createKitImage rewrites its
                        // palette for each.
                        byte abyte0[] = ResourceLoader.readBytes("/player.png", 2072);
                        // ai2 holds the team row in 0 to 4, with the first two swapped. Slots 5
                        // and 6 come from ai, or 5 from the row for fields 4, 3 and 0, and 9 comes
                        // from ai1. Slots 7 and 8 stay 0, as those groups hold no entries. Row 0
                        // gives {0xff0000, 0xffffff, 0xff0000, 0xff0000, 0xff0000, ...}.
                        for (int k = 0; k < 2; k++) {
                            for (int i2 = 0; i2 < colorTable[0].length; i2++) {
                                ai2[i2] = colorTable[k][i2];
                            }

                            int ai3[] = new int[ai2.length - 2];
                            int j3 = 1;
                            for (int k3 = 0; k3 < j3; k3++) {
                                ai3[k3] = ai2[0 * j3 + k3];
                            }

                            for (int l3 = 0; l3 < j3; l3++) {
                                ai2[0 * j3 + l3] = ai2[1 * j3 + l3];
                            }

                            for (int i4 = 0; i4 < j3; i4++) {
                                ai2[1 * j3 + i4] = ai3[i4];
                            }

                            for (int j4 = 0; j4 < 2; j4++) {
                                if (fieldLimit == 4 || fieldLimit == 3 || fieldLimit == 0) {
                                    ai2[5] = colorTable[k][3];
                                } else {
                                    ai2[5] = ai[j4];
                                }
                                ai2[6] = ai[j4];
                                for (int k4 = 0; k4 < 4; k4++) {
                                    Object obj = null;
                                    Object obj1 = null;
                                    Object obj2 = null;
                                    System.gc();
                                    ai2[9] = ai1[k4];
                                    Image image = createKitImage(abyte0, 2072, ai2);
                                    // 99 is Image2D.RGB, so the texture keeps no alpha.
                                    Image2D image2d = new Image2D(99, image);
                                    Texture2D texture2d = new Texture2D(image2d);
                                    appearances[k][j4][k4].setTexture(0, texture2d);
                                }

                            }

                        }

                    } catch (Exception exception2) {
                        // Shirt failures are only logged; loadError is not set for them.
                        System.out.println((new StringBuffer()).append("gone wrong making the player shirts ").append(exception2).toString());
                    }
                    System.out.println("made the player shirts ok");
                    break;

                case 4 : // '\004'
                    // Replay buffers are nulled and collected before reallocating, so old and new
                    // arrays are never on the heap together.
                    if (flag) {
                        eventRing = null;
                        eventRing = new int[6500];
                        eventData = null;
                        groupInfo = null;
                        groupTally = null;
                        System.gc();
                        eventData = new int[30000];
                        groupInfo = new int[120];
                        groupTally = new byte[4];
                        groupCount = 0;
                    }
                    Object obj3 = null;
                    Object obj4 = null;
                    System.gc();
                    break;

                case 5 : // '\005'
                    Object obj5 = null;
                    Object obj6 = null;
                    System.gc();
                    break;
            }
        } catch (Exception exception) {
            // Any other failure while loading is reported through loadError.
            loadError = 1;
        }
    }

    private static void unloadGraphics(boolean flag) {
        try {
            unloadBackground();
            unloadAssets();
            unloadAssets();
            System.gc();
        } catch (Exception exception) {
            System.out.println((new StringBuffer()).append("gone wrong in unloadGraphics ").append(exception).toString());
        }
    }

    private static void load2DStuffUpFront() {
        int i = 0;
        // One failed load skips all later ones, leaving those fields null.
        try {
            buttonData = ResourceLoader.readBytes("/pointers.bin", 72);
            backdrop = Image.createImage("/pointers.png");
            pointerShorts = new short[6];
            ballImage = Image.createImage("/freekick.png");
            ballData2 = ResourceLoader.readBytes("/freekick.bin", 24);
            pieceImage = Image.createImage("/replay_icons.png");
            pieceBounds = ResourceLoader.readBytes("/replay_icons.bin", 8);
            iconImages = new Image[4];
            byte abyte0[] = ResourceLoader.readBytes("/replaypal.bin", 144);
            byte abyte1[] = ResourceLoader.readBytes("/replay.png", 288);
            // Only icons 0 and 1 are made; slots 2 and 3 stay null.
            for (int j = 0; j < 2; j++) {
                iconImages[j] = ResourceLoader.createFrame(abyte1, abyte0, 288, j);
            }

            fontWidths = ResourceLoader.readBytes("/replay.bin", 16);
            Object obj = null;
            Object obj1 = null;
            System.gc();
        } catch (Exception exception) {
            System.out.println((new StringBuffer()).append("gone wrong in load2DStuffUpFront ").append(exception).toString());
        }
    }

    private static void onPauseHook() {
    }

    private static void onResumeHook() {
    }

    // Rewrites the PNG palette with shaded colours and fixes up the chunk CRC.
    public static Image tintImage(byte abyte0[], int i, int ai[]) {
        Image image = null;
        // The offset starts at 3, so palette entry 0 is never touched.
        int j = 3;
        int k = 0;
        // Bytes 33 to 36 are the big-endian length of the chunk after IHDR. Its type sits at 37 to
        // 40 and its data starts at 41, so palette bytes are addressed as 41 plus an offset.
        int l = (abyte0[33] & 0xff) << 24 | (abyte0[34] & 0xff) << 16 | (abyte0[35] & 0xff) << 8 | abyte0[36] & 0xff;
        // Groups take 3 entries each, except group 6 with 6, group 7 with 1 and group 8 with 2: 30
        // entries in all. Groups 7 and 8 are passed over unchanged, but every group still consumes
        // its own ai entry, so ai needs 10 colours.
        for (int i1 = 0; i1 < 10; i1++) {
            int k1;
            if (i1 == 6) {
                k1 = 6;
            } else if (i1 == 8) {
                k1 = 2;
            } else if (i1 == 7) {
                k1 = 1;
            } else {
                k1 = 3;
            }
            for (int j2 = 0; j2 < k1; j2++) {
                if (i1 == 7 || i1 == 8) {
                    j += 3;
                } else {
                    for (int k2 = 0; k2 < 3; k2++) {
                        int l2 = ai[k] >> (2 - k2) * 8 & 0xff;
                        int k3;
                        if (k1 == 6) {
                            if (l2 > 80) {
                                k3 = l2 - 25 * j2;
                            } else {
                                k3 = l2 - 15 * j2;
                            }
                        } else {
                            // Three-step groups darken each channel by 0, 40 and 60. The six-step
                            // group darkens by 25 per step for channels above 80 and by 15
                            // otherwise, e.g. 200 at step 5 gives 75.
                            k3 = l2 - (50 - 10 * j2) * j2;
                        }
                        if (k3 < 0) {
                            k3 = 0;
                        }
                        // Writes stop once the offset reaches the chunk length, so a shorter
                        // palette is left partly unchanged.
                        if (j < l) {
                            abyte0[41 + j + k2] = (byte) (k3 & 0xff);
                        }
                    }

                    j += 3;
                }
            }

            k++;
        }

        // The palette changed, so its CRC is rewritten at 41 + l to keep the chunk valid. A failed
        // decode returns null rather than throwing.
        int l1 = crc32(abyte0, 41, 41 + l);
        abyte0[41 + l + 0] = (byte) (l1 >> 24 & 0xff);
        abyte0[41 + l + 1] = (byte) (l1 >> 16 & 0xff);
        abyte0[41 + l + 2] = (byte) (l1 >> 8 & 0xff);
        abyte0[41 + l + 3] = (byte) (l1 >> 0 & 0xff);
        try {
            image = Image.createImage(abyte0, 0, i);
        } catch (Exception exception) {
            image = null;
        }
        return image;
    }

    // Builds a kit texture by rewriting the PNG palette with shaded kit colours and the pitch colour.
    public static Image createKitImage(byte abyte0[], int i, int ai[]) {
        // abyte0 is changed in place. Reusing one buffer across calls works because every entry
        // this writes, and the CRC, is rewritten on each call.
        Image image = null;
        int j = 0;
        int k = 0;
        int l = (abyte0[33] & 0xff) << 24 | (abyte0[34] & 0xff) << 16 | (abyte0[35] & 0xff) << 8 | abyte0[36] & 0xff;
        // Groups 0 to 6 fill entries 0 to 55 and group 7 skips 56 to 63 unchanged. Group 8 adds
        // nothing, group 9 fills 64 to 71, and the pitch colour goes to entry 72. Nothing checks
        // the length here, so the palette must hold at least 73 entries (219 bytes).
        for (int i1 = 0; i1 < 10; i1++) {
            int i2;
            if (i1 == 8) {
                i2 = 0;
            } else if (i1 == 7) {
                i2 = 0;
                k += 8;
            } else {
                i2 = 8;
            }
            for (int j2 = 0; j2 < i2; j2++) {
                for (int i3 = 0; i3 < 3; i3++) {
                    int j3 = ai[j] >> (2 - i3) * 8 & 0xff;
                    int i4;
                    // Each of the 8 steps darkens a channel by 12 or by 15. It is 12 for groups 6
                    // and 9, and for group 5 when it equals ai[1]. E.g. 0xff0000 at the last step
                    // becomes 0x960000 with 15, or 0xab0000 with 12.
                    if (i1 == 6 || i1 == 5 && ai[5] == ai[1]) {
                        i4 = j3 - 12 * j2;
                    } else if (i1 == 9) {
                        i4 = j3 - 12 * j2;
                    } else {
                        i4 = j3 - 15 * j2;
                    }
                    if (i4 < 0) {
                        i4 = 0;
                    }
                    abyte0[41 + k * 3 + i3] = (byte) (i4 & 0xff);
                }

                k++;
            }

            j++;
        }

        int k1 = 0;
        // fieldLimit 0 to 4 picks the pitch colour; any other value leaves entry 72 black.
        switch (fieldLimit) {
            case 4 : // '\004'
                k1 = 0x577a37;
                break;

            case 1 : // '\001'
                k1 = 0x628a5a;
                break;

            case 2 : // '\002'
                k1 = 0x678e33;
                break;

            case 3 : // '\003'
                k1 = 0x788e61;
                break;

            case 0 : // '\0'
                k1 = 0x6d6c31;
                break;
        }
        int l1 = 0;
        for (int j1 = 0; j1 < 3; j1++) {
            abyte0[41 + k * 3 + j1] = (byte) (k1 >> (2 - j1) * 8 & 0xff & 0xff);
        }

        int k2 = crc32(abyte0, 41, 41 + l);
        abyte0[41 + l + 0] = (byte) (k2 >> 24 & 0xff);
        abyte0[41 + l + 1] = (byte) (k2 >> 16 & 0xff);
        abyte0[41 + l + 2] = (byte) (k2 >> 8 & 0xff);
        abyte0[41 + l + 3] = (byte) (k2 >> 0 & 0xff);
        try {
            image = Image.createImage(abyte0, 0, i);
        } catch (Exception exception) {
            image = null;
        }
        return image;
    }

    /**
     * CRC-32 as PNG uses it: reflected polynomial 0xEDB88320, start value -1, result inverted.
     * Starting 4 bytes before i makes the sum cover the 4-byte chunk type as well as the data,
     * stopping before j.
     */
    private static int crc32(byte abyte0[], int i, int j) {
        i -= 4;
        int k = j - i;
        int l = -1;
        for (int i1 = 0; i1 < k; i1++) {
            int j1 = abyte0[i1 + i] & 0xff;
            int k1 = (l ^ j1) & 0xff;
            for (int l1 = 0; l1 < 8; l1++) {
                int i2 = k1 & 1;
                k1 >>>= 1;
                if (i2 != 0) {
                    k1 ^= 0xedb88320;
                }
            }

            l = k1 ^ l >>> 8;
        }

        return l ^ 0xffffffff;
    }

    private static void paintMessages(Graphics g) {
        Object obj = null;
        int i = BaseballMenu.getLineHeight(0);
        int k = -1;
        // A full-screen clip keeps an earlier clip from cutting off the text.
        g.setClip(0, 0, 240, 320);
        if (!kickPending && phase == 0) {
            if (kickIndex >= 0) {
                int l = 0;
                if (playerStats[0][0] == 1) {
                    l = 0;
                } else {
                    l = 1;
                }
                // The row depends on whether playerStats[0][0] is 1. Strings end at the first 0
                // char or the array end.
                char ac[] = charTableSet[l][labelIndex * 3];
                int i1 = 0;
                while (i1 >= 0 && i1 < ac.length && ac[i1] != 0) {
                    i1++;
                }
                int color = 1;
                // Each line is drawn twice: first in colour 3, one pixel right and two down, then
                // in colour 1 on top.
                BaseballMenu.drawText(g, 121, (80 - i) + 2, 0, ac, 0, i1, 3, 0xff, 1);
                BaseballMenu.drawText(g, 120, 80 - i, 0, ac, 0, i1, color, 0xff, 1);
            }
        } else if (kickPending && phase == 0 && gameMode == 1) {
            int i2 = 0;
            int j1 = 0;
            // mirrored swaps which charTable row goes above and which below.
            if (mirrored) {
                j1 = 1;
            }
            // This scan has no length bound, so each charTable row must contain a 0.
            for (; charTable[j1][i2] != 0; i2++) ;
            char ac2[] = new char[i2];
            for (int k2 = 0; k2 < ac2.length; k2++) {
                ac2[k2] = charTable[j1][k2];
            }

            int color = 1;
            BaseballMenu.drawText(g, 121, (160 - i) + 2, 0, ac2, 0, ac2.length, 3, 0xff, 1);
            BaseballMenu.drawText(g, 120, 160 - i, 0, ac2, 0, ac2.length, color, 0xff, 1);
            Object obj1 = null;
            int k1 = 0;
            j1 = 1;
            if (mirrored) {
                j1 = 0;
            }
            for (; charTable[j1][k1] != 0; k1++) ;
            char ac3[] = new char[k1];
            for (int l2 = 0; l2 < ac3.length; l2++) {
                ac3[l2] = charTable[j1][l2];
            }

            int color2 = 1;
            BaseballMenu.drawText(g, 121, (160 + i) + 2, 0, ac3, 0, ac3.length, 3, 0xff, 1);
            BaseballMenu.drawText(g, 120, 160 + i, 0, ac3, 0, ac3.length, color2, 0xff, 1);
            k = 7;
        }
        // k is set only by the branch above, so text 7 appears only between those two lines.
        if (k >= 0) {
            char ac1[] = BaseballMenu.textChars;
            BaseballMenu.expandText(ac1, 0, 13, k);
            int j2 = 0;
            while (j2 >= 0 && j2 < ac1.length && ac1[j2] != 0) {
                j2++;
            }
            int color = 1;
            BaseballMenu.drawText(g, 121, 160 + 2, 0, ac1, 0, j2, 3, 0xff, 1);
            BaseballMenu.drawText(g, 120, 160, 0, ac1, 0, j2, color, 0xff, 1);
        }
    }

    private static void handleStartInput() {
        // 0x40 latches exitRequested; nothing here clears it again.
        if ((frame & 0x40) != 0 || exitRequested) {
            exitRequested = true;
            frame = 0;
        }
        if (exitRequested) ;
        // Exceptions from tick and the resume hook are swallowed, so this call always returns
        // normally.
        try {
            tick();
            for (int i = 0; i < 10; i++) ;
        } catch (Exception exception) {
        }
        try {
            onResumeHook();
        } catch (Exception exception1) {
        }
    }

    /**
     * Reads the MoreGames_Impl application property. static, wap and wapstatic are accepted in any
     * case; anything else, or a missing property, means off.
     */
    public static void loadMoreGamesConfig() {
        String s = null;
        boolean flag = true;
        String s1 = ((MIDlet) game).getAppProperty("MoreGames_Impl");
        if (s1 == null) {
            s1 = "off";
        } else {
            s1 = s1.toLowerCase();
            if (!s1.equals("static") && !s1.equals("wap") && !s1.equals("wapstatic")) {
                s1 = "off";
            } else {
                s = ((MIDlet) game).getAppProperty("MoreGames_WAP_URI");
                if (s1.equals("wap")) {
                    // wap needs a non-blank MoreGames_WAP_URI or falls back to off. wapstatic
                    // becomes wap with a URI and static without one.
                    if (!flag || s == null || s.trim().equals("")) {
                        s1 = "off";
                    }
                }
                if (s1.equals("wapstatic")) {
                    if (flag && s != null && !s.trim().equals("")) {
                        s1 = "wap";
                    } else {
                        s1 = "static";
                    }
                }
            }
        }
        // off maps to -1, static to 0, and wap to 1 with the URI stored as storeUrl.
        if (s1.equals("off")) {
            BaseballMenu.savedSelection = -1;
        } else if (s1.equals("static")) {
            BaseballMenu.savedSelection = 0;
        } else {
            BaseballMenu.savedSelection = 1;
            BaseballMenu.storeUrl = s;
        }
    }

    static {
        level = 3;
        firstRun = true;
        kickIndex = 0;
        mirrored = false;
        colorTable = (new int[][]{
                {
                        0xffffff, 0xff0000, 0xff0000, 0xff0000, 0xff0000
                }, {
                0xffffff, 0x222222, 0x222222, 0x222222, 0x222222
        }
        });
        fieldLimit = 4;
        kitVariant = 2;
        carouselIndex = 0;
        carouselTable = (new int[][]{
                {
                        0, 18, 19, 23, 24, 25
                }, {
                0, 22, 23, 19, 20, 21
        }
        });
        labelIndex = 0;
        kickPending = false;
        paused2 = false;
        ballMaxY = 250;
        emptyInts = (new int[]{
                4, 4, 2, 2, 2, 2,
                2, 8, -123
        });
        frameCounter = 0;
        replayPaused = false;
    }
}
