import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.World;

public class GameCanvas extends Canvas implements Runnable {

    public static FIFA2007 game;
    public static ResourceLoader loader;
    public static BaseballMenu renderer;
    public static SoundManager audio;
    public static Thread gameThread;
    public static int frame;
    private static int[][] valueTable;
    private static int phase;
    public static int[][] playerStats;
    private static int[] ballState;
    private static int actionFlag;
    public static int gameMode;
    public static int difficulty2;
    private static int timer;
    public static int difficulty3;
    public static int lastEvent;
    private static int kickIndex = 0;
    private static int[] flags2;
    private static int foulLevel;
    private static boolean[][] goalMarks;
    private static int eventFlags;
    private static int aimX;
    private static int aimY;
    private static int screenState;
    public static boolean mirrored = false;
    public static char[][] charTable;
    public static char[][][] charTableSet;
    public static byte[][] animationTable = { {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10
        }, {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
        }
    };
    private static int loadError;
    private static Image goalImage;
    private static byte[] goalSheet;
    private static short[] spriteRects;
    private static byte[] spriteStates;
    private static int offsetLeft;
    private static int offsetRight;
    private static Image penaltyImage;
    private static byte[] penaltyFrames;
    private static char[] charMap = {};
    private static byte[] spriteIds;
    private static byte[] auxData;
    private static Image auxImage;
    private static int fieldWidth = 96;
    private static int fieldHeight = 58;
    private static int fieldRight = 240 - fieldWidth - 4;
    private static int penaltyY = 1;
    private static int[] bounds;
    private static Image ballImage;
    private static byte[] ballData2;
    public static int presetStep = 0;
    private static float fovTan = 0.0F;
    private static float focalLength = 0.0F;
    private static float focalLengthY = 0.0F;
    public static boolean paused2 = false;
    public static int frameTicks = 0;
    public static int ballMaxY = 250;
    public static int[] emptyInts = {};
    public static Random random = new Random();
    private static float[] modelMatrix = new float[16];
    private static float[] projMatrix = new float[16];
    private static float[] inverseView = new float[16];
    private static int pitchVariant;
    private static World currentWorld;
    private static Background background;
    private static PolygonMode groundPolygonMode;
    private static PolygonMode polygonMode;
    private static CompositingMode blendDepth;
    private static CompositingMode blendAlpha;
    private static CompositingMode blendShadow;
    private static TriangleStripArray quadStrips;
    private static Mesh quadMesh;
    private static Mesh groundMesh;
    private static Material ballMaterial;
    private static Mesh floodlightMesh;
    private static Mesh floodlightMeshCopy;
    private static Mesh ballMesh;
    private static PolygonMode ballPolygonMode;
    private static Mesh goalMesh;
    private static Mesh cornerMesh;
    private static Camera camera;
    private static Transform cameraTransform;
    private static Transform tempTransform;
    private static Transform entityTransform;
    private static World mainWorld;
    private static Transform projection;
    private static Camera mainCamera;
    private static Mesh goalMeshCopy;
    private static Mesh cornerMeshCopy1;
    private static Mesh cornerMeshCopy2;
    private static Mesh cornerMeshCopy3;
    private static World hudWorld;
    private static Transform penaltyTransform;
    private static Camera hudCamera;
    private static CompositingMode blendOverlay;
    private static Mesh ballShadow;

    private static void drawKickOverlay(Graphics g) {
        int textHeight = BaseballMenu.getTextLineWidth(0);
        Object text = null;
        int menuIdx = -1;
        g.setClip(0, 0, 240, 320);

        // Outside the goal screen, pre-select the banner animation at random
        if (screenState != 32) {
            int style = ResourceLoader.nextRandom() & 3;
            switch (style) {
                case 0:
                case 1:
                    style = 0;
                    break;
                case 2:
                    style = 5;
                    break;
                default:
                    break;
            }

            for (int i = 0; i < spriteStates.length; ++i) {
                spriteStates[i] = (byte) style;
            }
        }

        if (screenState == 32) {
            if (timer > 50) {
                return;
            }

            // Banner letter states: 0-2 bounce, 3-4 slide in from the right, 5-7 sway sideways
            int k;
            for (k = 0; k < spriteStates.length; ++k) {
                if (spriteStates[k] == 0) {
                    spriteRects[k * 4 + 0] = spriteRects[k * 4 + 2];
                    spriteRects[k * 4 + 1] = spriteRects[k * 4 + 3];

                    if (k == 0) {
                        spriteStates[k] = 1;
                    }
                } else if (spriteStates[k] == 1) {
                    spriteRects[k * 4 + 1] -= 3;
                    if (spriteRects[k * 4 + 1] < spriteRects[k * 4 + 3] - 6 && spriteStates[(k + 1) % spriteStates.length] == 0) {
                        spriteStates[(k + 1) % spriteStates.length] = 1;
                    }

                    if (spriteRects[k * 4 + 1] < spriteRects[k * 4 + 3] - 15) {
                        spriteStates[k] = 2;
                    }
                } else if (spriteStates[k] == 2) {
                    spriteRects[k * 4 + 1] += 3;
                    if (spriteRects[k * 4 + 1] >= spriteRects[k * 4 + 3]) {
                        spriteStates[k] = 1;
                    }
                } else if (spriteStates[k] == 3) {
                    spriteRects[k * 4 + 0] = (short) (spriteRects[k * 4 + 2] + 240);
                    spriteRects[k * 4 + 1] = spriteRects[k * 4 + 3];
                    if (k == 0) {
                        spriteStates[k] = 4;
                    }
                } else if (spriteStates[k] == 4) {
                    spriteRects[k * 4 + 0] = (short) ((spriteRects[k * 4 + 0] - spriteRects[k * 4 + 2]) * 2 / 4 + spriteRects[k * 4 + 2]);
                    if (spriteRects[k * 4 + 0] <= spriteRects[k * 4 + 2] + 1) {
                        spriteRects[k * 4 + 0] = spriteRects[k * 4 + 2];
                        spriteStates[(k + 1) % spriteStates.length] = 4;
                    }
                } else if (spriteStates[k] == 5) {
                    spriteRects[k * 4 + 0] = spriteRects[k * 4 + 2];
                    spriteRects[k * 4 + 1] = spriteRects[k * 4 + 3];
                    spriteStates[k] = 6;
                } else if (spriteStates[k] == 6) {
                    if (k <= spriteStates.length / 2) {
                        spriteRects[k * 4 + 0] -= (spriteStates.length / 2 - k) * 3;
                    } else {
                        spriteRects[k * 4 + 0] -= (spriteStates.length / 2 - k) * 3;
                    }

                    if (k == 0 && spriteRects[k * 4 + 0] <= 0) {
                        for (int i = 0; i < spriteStates.length; ++i) {
                            spriteStates[i] = 7;
                        }
                    }
                } else if (spriteStates[k] == 7) {
                    if (k <= spriteStates.length / 2) {
                        spriteRects[k * 4 + 0] += (spriteStates.length / 2 - k) * 3;
                    } else {
                        spriteRects[k * 4 + 0] += (spriteStates.length / 2 - k) * 3;
                    }

                    if (k == 0 && spriteRects[k * 4 + 0] >= spriteRects[k * 4 + 2]) {
                        for (int i = 0; i < spriteStates.length; ++i) {
                            spriteStates[i] = 5;
                        }
                    }
                }

                g.setClip(spriteRects[k * 4 + 0], spriteRects[k * 4 + 1], goalSheet[spriteIds[k] * 6 + 0], goalSheet[spriteIds[k] * 6 + 1]);
                g.drawImage(goalImage, spriteRects[k * 4 + 0] - (goalSheet[spriteIds[k] * 6 + 2] & 255), spriteRects[k * 4 + 1] - (goalSheet[spriteIds[k] * 6 + 3] & 255), 0);
            }

            if (timer > 40) {
                return;
            }

            int half = ballState[18] >> 1;
            int s = ballState[18] & 1;
            byte tableEntry;
            if (half != 0) {
                tableEntry = animationTable[ballState[18] & 1][ballState[18] >> 1];
            } else {
                s = kickIndex & 1;
                tableEntry = animationTable[kickIndex & 1][kickIndex >> 1];
            }

            char[] text1 = charTableSet[s][tableEntry * 3 + 0];
            k = 0;

            while (k < text1.length && text1[k] != 0) {
                ++k;
            }

            int textStyle = 1;
            g.setClip(0, 0, 240, 320);
            renderer.drawText(g, 121, 160 + (textHeight << 1) + 2, 0, text1, 0, k, 3, 255, 1);
            renderer.drawText(g, 120, 160 + (textHeight << 1), 0, text1, 0, k, textStyle, 255, 1);
        } else if (screenState == 8388608) {
            menuIdx = 15;
        } else if (screenState == 16384) {
            switch (actionFlag) {
                case 256:
                    menuIdx = 0;
                    break;
                case 1024:
                    menuIdx = 1;
                    break;
                case 8192:
                    menuIdx = 2;
                    break;
                case 131072:
                    menuIdx = 3;
            }

            if (gameMode == 3 || gameMode == 4) {
                menuIdx = -1;
            }
        } else if (screenState == 16777216) {
            menuIdx = 17;
        } else if (screenState == 16) {
            switch (difficulty3) {
                case 1:
                    if (phase < 1) {
                        menuIdx = 4;
                    }
                    break;
                case 2:
                    if (phase < 46) {
                        menuIdx = 5;
                    }
                    break;
                case 3:
                    if (phase < 1 || phase < 16 && difficulty3 == 4) {
                        menuIdx = 6;
                    }
                    break;
                case 4:
                    if (phase < 1 || phase < 16 && difficulty3 == 4) {
                        menuIdx = 6;
                    }
            }
        } else {
            byte s;
            if (screenState == 2) {
                if (kickIndex >= 0) {
                    s = 0;
                    if (playerStats[0][0] != 1) {
                        s = 1;
                    }

                    byte tableEntry = animationTable[0][kickIndex];
                    char[] text0 = charTableSet[s][tableEntry * 3 + 0];
                    int len = 0;

                    while (len < text0.length && text0[len] != 0) {
                        ++len;
                    }

                    int textStyle = 1;
                    g.setClip(0, 0, 240, 320);
                    renderer.drawText(g, 121, 160 - textHeight + 2, 0, text0, 0, len, 3, 255, 1);
                    renderer.drawText(g, 120, 160 - textHeight, 0, text0, 0, len, textStyle, 255, 1);
                }
            } else if (screenState == 1 && gameMode == 1) {
                s = 0;
                if (mirrored) {
                    s = 1;
                }

                int len;
                for (len = 0; charTable[s][len] != 0; ++len) {
                }

                char[] textP1 = new char[len];

                for (int k = 0; k < len; ++k) {
                    textP1[k] = charTable[s][k];
                }

                int textStyle = 1;
                g.setClip(0, 0, 240, 320);
                renderer.drawText(g, 121 + offsetLeft, 160 - textHeight + 2, 0, textP1, 0, textP1.length, 1 - textStyle, 255, 1);
                renderer.drawText(g, 120 + offsetLeft, 160 - textHeight, 0, textP1, 0, textP1.length, textStyle, 255, 1);
                text = null;

                for (len = 0; charTable[1 - s][len] != 0; ++len) {
                }

                char[] textP2 = new char[len];

                for (int k = 0; k < len; ++k) {
                    textP2[k] = charTable[1 - s][k];
                }

                int secondStyle = 1;
                g.setClip(0, 0, 240, 320);
                renderer.drawText(g, 121 + offsetRight, 160 + textHeight + 2, 0, textP2, 0, textP2.length, 3, 255, 1);
                renderer.drawText(g, 120 + offsetRight, 160 + textHeight, 0, textP2, 0, textP2.length, secondStyle, 255, 1);
                menuIdx = 7;
                // Slide the two lines in, the left one first
                if (offsetLeft < -1) {
                    offsetLeft = offsetLeft * 3 / 4;
                } else if (offsetRight > 1) {
                    offsetRight = offsetRight * 3 / 4;
                }
            } else if (screenState == 1048576) {
                if (gameMode == 3) {
                    if (playerStats[0][8] > playerStats[1][8]) {
                        menuIdx = 9;
                    } else {
                        menuIdx = 11;
                    }
                } else {
                    switch (difficulty3) {
                        case 1:
                            menuIdx = 8;
                            break;
                        case 2:
                            if (playerStats[0][8] > playerStats[1][8]) {
                                menuIdx = 9;
                            } else if (playerStats[0][8] == playerStats[1][8]) {
                                if (lastEvent == 0 || difficulty2 == 1) {
                                    menuIdx = 10;
                                } else if (lastEvent == 1 || lastEvent == 3) {
                                    menuIdx = 6;
                                } else {
                                    menuIdx = 14;
                                }
                            } else {
                                menuIdx = 11;
                            }
                            break;
                        case 3:
                            menuIdx = 18;
                            break;
                        case 4:
                            if (playerStats[0][8] > playerStats[1][8]) {
                                menuIdx = 9;
                            } else if (playerStats[0][8] < playerStats[1][8]) {
                                menuIdx = 11;
                            } else if (lastEvent == 3) {
                                menuIdx = 14;
                            } else {
                                menuIdx = 10;
                            }
                    }
                }
            } else if (screenState == 4 && foulLevel == 3) {
                s = 84;
                int r = 112;
                int color = 16776960;
                menuIdx = 12;
                g.setColor(0);
                g.fillRoundRect(120 - (s >> 1), 160 - r, s, r, 5, 5);
                s -= 2;
                r -= 2;
                if (flags2[51] == 2) {
                    color = 16711680;
                    menuIdx = 13;
                }

                g.setColor(color);
                g.fillRoundRect(120 - (s >> 1), 160 - r - 1, s, r, 5, 5);
            }
        }

        if (menuIdx >= 0) {
            char[] msg = BaseballMenu.textChars;
            BaseballMenu.expandText(msg, 0, 13, menuIdx);
            int len = 0;

            while (len < msg.length && msg[len] != 0) {
                ++len;
            }

            int textStyle = 1;
            g.setClip(0, 0, 240, 320);
            renderer.drawText(g, 121, 162, 0, msg, 0, len, 3, 255, 1);
            renderer.drawText(g, 120, 160, 0, msg, 0, len, textStyle, 255, 1);
        }

    }

    private static void drawBall(Graphics g) {
        int originX = 120;
        int originY = 160;
        int x = ballData2[0] * aimX * 9 / 1000;
        int y = ballData2[1] * aimY * 9 / 1000;
        int shadowX = x + ballData2[0] / 10;
        int shadowY = y + ballData2[1] / 10;
        g.setClip(0, 0, 240, 320);
        g.setClip(originX, originY, ballData2[0], ballData2[1]);
        g.drawImage(ballImage, originX - ballData2[2], originY - ballData2[3], 0);
        g.setClip(originX + shadowX - ballData2[6] / 2, originY + shadowY - ballData2[7] / 2, ballData2[6], ballData2[7]);
        g.drawImage(ballImage, originX + shadowX - ballData2[6] / 2 - ballData2[8], originY + shadowY - ballData2[7] / 2 - ballData2[9], 0);
    }

    private static void drawKickTracker(Graphics g) {
        int filled = 2;

        for (int y = 0; y < 5; ++y) {
            int i;
            // After ten kicks the tracker scrolls to show the latest rounds
            if (eventFlags < 10) {
                i = y;
            } else {
                i = ((eventFlags >> 1) - 4 & 7) + y & 7;
            }

            for (int c = 0; c < 2; ++c) {
                int frameIndex;
                if (y * 2 + c < eventFlags && (eventFlags < 10 || y != 4 || (eventFlags & 1) != 0 && c != 1)) {
                    if (goalMarks[c][i]) {
                        frameIndex = 2;
                    } else {
                        frameIndex = 1;
                    }
                } else {
                    frameIndex = 0;
                }

                g.setClip(filled + c * penaltyFrames[0] * 5, penaltyY, penaltyFrames[0], penaltyFrames[1]);
                g.drawImage(penaltyImage, filled + c * penaltyFrames[0] * 5 - penaltyFrames[frameIndex * 4 + 2], penaltyY - penaltyFrames[frameIndex * 4 + 3], 0);
            }

            filled += penaltyFrames[0] - 1;
        }

    }

    private static void loadStage(int stage) {
        try {
            switch (stage) {
                case 0:
                    auxData = ResourceLoader.readBytes("", 44);
                    auxImage = Image.createImage(ResourceLoader.readBytes("", 204), 0, 204);
                    Object auxBuffer = null;
                    goalImage = Image.createImage(ResourceLoader.readBytes("/goal.png", 1390), 0, 1390);
                    Object goalBuffer = null;
                    goalSheet = ResourceLoader.readBytes("/goal.bin", 66);
                    penaltyFrames = ResourceLoader.readBytes("/penalties.bin", 12);
                    penaltyImage = Image.createImage(ResourceLoader.readBytes("/penalties.png", 212), 0, 212);
                    Object penaltyBuffer = null;
                    int l = BaseballMenu.expandText(BaseballMenu.textChars, 0, 13, 16);
                    spriteIds = new byte[l];

                    // charMap holds pairs of character and sprite frame
                    int k;
                    for (int i = 0; i < l; ++i) {
                        for (k = 0; k < charMap.length && charMap[k] != BaseballMenu.textChars[i]; k += 2) {
                        }

                        if (k < charMap.length) {
                            spriteIds[i] = (byte) charMap[k + 1];
                        }
                    }

                    spriteRects = new short[l * 4];
                    spriteStates = new byte[l];
                    short x = 120;

                    for (k = 0; k < spriteStates.length; ++k) {
                        x = (short) (x - (goalSheet[spriteIds[k] * 6 + 0] / 2));
                    }

                    for (k = 0; k < spriteStates.length; ++k) {
                        spriteRects[k * 4 + 1] = (short) (160 - (goalSheet[1] << 1));
                        spriteRects[k * 4 + 3] = (short) (160 - (goalSheet[1] + 30));
                        spriteRects[k * 4 + 0] = x;
                        spriteRects[k * 4 + 2] = x;
                        x = (short) (x + goalSheet[spriteIds[k] * 6 + 0]);
                        spriteStates[k] = 0;
                    }

                    spriteStates[0] = 1;
                    fieldWidth = 96;
                    fieldHeight = 58;
                    fieldRight = 240 - fieldWidth - 4;
                    offsetLeft = -240;
                    offsetRight = -offsetLeft;
                    bounds = new int[2];
                    bounds[0] = 240;
                    bounds[1] = 240;
            }
        } catch (Exception e) {
            loadError = 1;
        }

    }

    private static void releaseAssets() {
        auxData = null;
        auxImage = null;
        goalImage = null;
        goalSheet = null;
        penaltyImage = null;
        penaltyFrames = null;
        spriteRects = null;
        spriteStates = null;
        bounds = null;
    }

    private static void initRenderState() {
        initRotationTable();
        random.setSeed(System.currentTimeMillis());
        modelMatrix = null;
        projMatrix = null;
        inverseView = null;
        modelMatrix = new float[16];
        projMatrix = new float[16];
        inverseView = new float[16];
        fovTan = 22.5F;
        fovTan = (float) Math.tan((double) (fovTan * 0.01745328F));
        focalLength = 160.0F / fovTan;
        focalLengthY = focalLength;
        groundPolygonMode = new PolygonMode();
        groundPolygonMode.setPerspectiveCorrectionEnable(true);
        groundPolygonMode.setWinding(168);
        groundPolygonMode.setShading(165);
        ballPolygonMode = new PolygonMode();
        ballPolygonMode.setPerspectiveCorrectionEnable(true);
        ballPolygonMode.setWinding(168);
        ballPolygonMode.setShading(165);
        polygonMode = new PolygonMode();
        polygonMode.setPerspectiveCorrectionEnable(false);
        polygonMode.setWinding(168);
        polygonMode.setShading(165);
        blendDepth = new CompositingMode();
        blendDepth.setBlending(64);
        blendDepth.setDepthWriteEnable(true);
        blendDepth.setDepthTestEnable(true);
        blendAlpha = new CompositingMode();
        blendAlpha.setBlending(68);
        blendAlpha.setDepthWriteEnable(true);
        blendAlpha.setDepthTestEnable(true);
        blendOverlay = new CompositingMode();
        blendOverlay.setBlending(68);
        blendOverlay.setDepthWriteEnable(false);
        blendOverlay.setDepthTestEnable(false);
        blendShadow = new CompositingMode();
        blendShadow.setBlending(68);
        blendShadow.setDepthWriteEnable(true);
        blendShadow.setDepthTestEnable(true);
        camera = new Camera();
        camera.setPerspective(45.0F, 0.75F, 1.0F, 23000.0F);
        cameraTransform = new Transform();
        tempTransform = new Transform();
        background = new Background();
        background.setColor(11206570);
        background.setColorClearEnable(false);
        background.setDepthClearEnable(false);
    }

    private static void loadPlayerModel() {
        try {
            currentWorld = (World) Loader.load("/player.m3g")[0];
            load3DPlayers(currentWorld);
            Object released = null;
            currentWorld = null;
            System.gc();
        } catch (Exception e) {
            System.out.println("gone wrong in proper first load " + e);
        }

    }

    private static void loadStadium() {
        try {
            int[] stripLengths = { 4 };
            quadStrips = null;
            System.gc();
            quadStrips = new TriangleStripArray(0, stripLengths);
            loadMiscItems();
            entityTransform = new Transform();
            buildQuadMesh(0);
            currentWorld = (World) Loader.load("/basicshadows.m3g")[0];
            loadBasicShadows(currentWorld);
            Object released = null;
            currentWorld = null;
            System.gc();
            currentWorld = (World) Loader.load("/pitch.m3g")[0];
            loadPitch(currentWorld);
            int pitchChoice = randomInRange(0, 1, 2);
            loadSpriteMesh(currentWorld, pitchChoice + 2);
            pitchVariant = pitchChoice + 1;
            switch (pitchVariant) {
                case 1:
                    loadFloodlights(currentWorld, 10);
                    break;
                case 2:
                    loadFloodlights(currentWorld, 11);
            }

            loadCorners(currentWorld);
            loadBall(currentWorld);
            loadMarker(currentWorld);
            Object3D[] objs = null;
            currentWorld = null;
            System.gc();

            try {
                objs = Loader.load("/goal.m3g");
            } catch (Exception e) {
                System.out.println("gone wrong ACTUALLY LOADING THE FILE " + e);
            }

            currentWorld = (World) objs[0];
            loadGoal(currentWorld);
        } catch (Exception e) {
            System.out.println("gone wrong in initStuff " + e);
        }

    }

    private static void buildScene() {
        mainWorld = null;
        mainWorld = new World();
        mainCamera = null;
        mainCamera = new Camera();
        projection = null;
        projection = new Transform();
        ((Group) mainWorld).addChild(floodlightMeshCopy);
        ((Group) mainWorld).addChild(groundMesh);
        hudWorld = null;
        hudWorld = new World();
        hudCamera = null;
        hudCamera = new Camera();
        penaltyTransform = null;
        penaltyTransform = new Transform();
        ((Group) hudWorld).addChild(goalMesh);
        ((Group) hudWorld).addChild(goalMeshCopy);
        ((Group) hudWorld).addChild(cornerMesh);
        ((Group) hudWorld).addChild(cornerMeshCopy1);
        ((Group) hudWorld).addChild(cornerMeshCopy2);
        ((Group) hudWorld).addChild(cornerMeshCopy3);
        ((Group) hudWorld).addChild(ballMesh);
        ((Group) hudWorld).addChild(quadMesh);
        ((Group) hudWorld).addChild(floodlightMesh);
        ((Group) hudWorld).addChild(ballShadow);
        ((Group) mainWorld).addChild(mainCamera);
        mainWorld.setActiveCamera(mainCamera);
        mainWorld.setBackground(background);
        ((Group) hudWorld).addChild(hudCamera);
        hudWorld.setActiveCamera(hudCamera);
        hudWorld.setBackground(background);
    }
}
