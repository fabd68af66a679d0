import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game loop and drawing; screenState2 selects what run updates and what paint draws, and setScreen
 * performs each screen's entry actions.
 */
public class GameCanvas extends Canvas implements Runnable {
    public static int moreGamesMode;
    public static int langIndex = -1;
    public static FIFA2007 game;
    public static ResourceLoader loader;
    public static BaseballMenu renderer;
    public static SoundManager audio;
    private static boolean ready;
    public static Thread gameThread;
    private static byte[] dataBytes;
    public static int frame;
    private static int[][][] players;
    public static int level = 3;
    private static int animTimer;
    private static int clockRateB;
    private static int startTime;
    private static int phase;
    private static int elapsedSeconds;
    public static int difficulty;
    private static int[] extraData;
    private static int[] activeBounds;
    public static int[][] playerStats;
    private static int[] ballState;
    private static int side;
    public static int gameMode;
    public static int difficulty2;
    public static int level2;
    private static int delayTicks;
    private static int timer;
    public static int difficulty3;
    public static int lastEvent;
    private static int cursorIndex = 1;
    private static int levelCount;
    private static int levelSub;
    private static int menuAction = 0;
    private static boolean firstRun2 = true;
    private static boolean replayFlag = false;
    private static Image logoImage;
    public static boolean exitRequested;
    private static int screenState;
    public static int lastTick;
    public static int halfTime;
    public static int screenState2;
    public static int awayScore2;
    public static boolean exitRequested2 = false;
    public static boolean dirty2 = false;
    public static long frameTimeMs;
    public static boolean mirrored2 = false;
    private static int[][] colorTable = {{16777215, 16711680, 16711680, 16711680, 16711680},
            {16777215, 2236962, 2236962, 2236962, 2236962}};
    private static int[] savedState;
    private static boolean hasSavedState = false;
    public static boolean paused = false;
    private static Image loadingImage;
    public static int counterJ;
    public static int counterK;
    private static String[] loadingTexts = {"Loading", "Chargement", "Ladt", "Caricamento", "Cargando"};
    private static int loadError;
    public static int lastResult = -1;
    // Key sequences; each ends with -1.
    public static byte[][] cheatCodes = {{1, 1, 4, 8, 4, 8, -1}, {2, 2, 4, 8, 4, 8, -1}, {2, 2, 2, 1, 1, 1, 4, 4, 8, 8, 2, -1}};
    /**
     * Progress into each cheatCodes sequence, advanced one matching key at a time.
     */
    public static byte[] cheatIndex = {0, 0, 0};
    public static boolean[] buttonFlags = {false, false, false, false, false, false};
    public static boolean cheatUnlocked = false;
    private static char[] titleText;
    public static int fieldLimit = 4;
    public static int kitVariant = 2;
    public static boolean soundOn = true;
    public static int counterA = 0;
    public static int counterB = 0;
    public static boolean confirmed = false;
    public static int cameraPreset = 0;
    public static int presetStep = 0;
    private static int replayHead;
    private static byte lastKind;
    private static byte[] fontWidths;
    private static char[] messageChars;
    private static int replayFrame;
    private static byte flag2;

    public void keyPressed(int key) {
        // On screen 4 with awayScore2 at 0, key codes -3 and -4 and the characters '4' and '6' are
        // ignored.
        if (this.screenState2 == 4 && this.awayScore2 == 0 && (key == -3 || key == -4 || key == 52 || key == 54)) {
            return;
        }
        if (this.dataBytes != null) {
            // Indexes the table by the key code's low byte, so negative codes wrap, e.g. -3 & 0xFF
            // = 253. The mapped value replaces frame, so only the last key pressed before the next
            // tick is seen.
            this.frame = this.dataBytes[key & 0xFF] & 0xFF;
        }
        // A mapped value with bit 0x80 also gets bit 0x20 and cycles hideNotify and showNotify.
        if ((this.frame & 0x80) != 0) {
            this.frame |= 0x20;
            hideNotify();
            showNotify();
        }
    }

    /**
     * Does nothing when level2 is 0; failures from the device are ignored.
     */
    public static void vibrate2(int duration) {
        if (level2 == 0) {
            return;
        }
        try {
            Display.getDisplay(game).vibrate(duration);
        } catch (Exception exception) {
        }
    }

    public void run() {
        while (gameThread != null) {
            // Losing visibility raises exitRequested, which sends the loading screens back to
            // screen 3 and the game screen to screen 7.
            if (!isShown()) {
                exitRequested = true;
            }
            long time = System.currentTimeMillis();
            switch (screenState2) {
                case 0:
                    initGame();
                    break;
                case 1:
                    handleMenuInput();
                    break;
                case 2:
                    updateLogo();
                    break;
                case 3:
                case 15:
                case 17:
                    if (exitRequested) {
                        exitRequested = false;
                        BaseballMenu.unloadMenu(false);
                        setScreen(3);
                        BaseballMenu.mode = moreGamesMode;
                    }
                    tickMenuFade();
                    break;
                case 14:
                    // setScreen clears frame, so after this switch the fall-through code below
                    // sees frame 0 and the key is not treated as a cheat or menu key.
                    if ((frame & 0x70) != 0) {
                        setScreen(13);
                    }
                    // falls through
                case 7:
                    {
                        exitRequested = false;
                        int matched = 0;
                        if (frame != 0) {
                            for (int slot = 0; slot < 2; slot++) {
                                // A mismatched key resets the slot to 0 without being tried as the
                                // first key of that sequence.
                                if (frame == cheatCodes[slot][cheatIndex[slot]]) {
                                    cheatIndex[slot]++;
                                    // The -1 terminator marks a completed sequence; without
                                    // cheatUnlocked the index stays on the terminator and the next
                                    // key resets it.
                                    if (cheatCodes[slot][cheatIndex[slot]] < 0 && cheatUnlocked) {
                                        audio.stopSound();
                                        audio.playSound(1, false);
                                        cheatIndex[slot] = 0;
                                        // Toggled and then cleared below, so each completed
                                        // sequence applies its effect once.
                                        buttonFlags[slot] = !buttonFlags[slot];
                                        if (buttonFlags[0]) {
                                            phase = 91;
                                            difficulty3 = 2;
                                            // Puts team 0 two ahead of team 1 in slot 8.
                                            playerStats[0][8] = playerStats[1][8] + 2;
                                            buttonFlags[0] = false;
                                        }
                                        if (buttonFlags[1]) {
                                            if (difficulty3 <= 2) {
                                                phase = 91;
                                                difficulty3 = 2;
                                            } else {
                                                phase = 130;
                                                difficulty3 = 4;
                                            }
                                            playerStats[0][8] = playerStats[1][8] = 1;
                                            buttonFlags[1] = false;
                                        }
                                    }
                                } else {
                                    cheatIndex[slot] = 0;
                                }
                            }
                        }
                    }
                    // falls through
                case 4:
                case 13:
                    // The unlock sequence in cheatCodes[2] only counts on screen 4 with menu 1 in
                    // mode 1, although screens 7, 13 and 14 also fall through here.
                    if (frame != 0 && screenState2 == 4 && BaseballMenu.menuNumber == 1 && BaseballMenu.mode == 1) {
                        if (frame == cheatCodes[2][cheatIndex[2]]) {
                            cheatIndex[2]++;
                            if (cheatCodes[2][cheatIndex[2]] < 0) {
                                cheatUnlocked = true;
                            }
                        } else {
                            cheatIndex[2] = 0;
                        }
                    }
                    // falls through
                case 16:
                case 18:
                    BaseballMenu.handleKeys(frame);
                    // Cleared after the menu has it, so one press is handled on one tick only.
                    frame = 0;
                    break;
                case 5:
                    tickLoadFade();
                    break;
                case 6:
                    if (FIFA2007.gameCanvas == null) {
                        break;
                    }
                    if (exitRequested) {
                        exitRequested = false;
                        setScreen(7);
                        break;
                    }
                    try {
                        if ((gameMode == 5 && menuAction == 2) || (menuAction == 3 && levelSub == 7)) {
                            BaseballMenu.handleKeys(frame);
                        }
                        // 2097152 and 4194304 select the clock panel, drawn by paint with argument
                        // 0 and 1 respectively.
                        if (screenState != 2097152 && screenState != 4194304) {
                            handleStartInput();
                            if (screenState == 1048576 && (frame & 0x10) != 0) {
                                timer = 0;
                                frame = 0;
                            }
                            break;
                        }
                        // Any exception from the panel or input code drops only this tick's
                        // update; the loop still repaints.
                        try {
                            updateClockPanel(screenState);
                            break;
                        } catch (Exception exception) {
                            break;
                        }
                    } catch (Exception exception2) {
                        break;
                    }
                default:
                    break;
            }
            repaint();
            serviceRepaints();
            // Covers update and paint, taken before the sleep.
            frameTimeMs = System.currentTimeMillis() - time;
            // Cap the loop at about 15 frames per second.
            long sleep = 66L - (System.currentTimeMillis() - time);
            // An overrunning frame, e.g. 80 ms, gets no sleep and no catch-up.
            if (sleep < 0L) {
                sleep = 0L;
            }
            if (sleep > 0L) {
                try {
                    Thread.sleep(sleep);
                } catch (Exception exception3) {
                }
            }
            // Screen 9's paint sets exitRequested2, so the exit only happens after at least one
            // frame of screen 9 has been drawn.
            if (screenState2 == 9 && exitRequested2) {
                game.exit();
            }
        }
    }

    public void paint(Graphics graphics) {
        boolean ltMem = false;
        if (this.ready && !ltMem) {
            switch (this.screenState2) {
                case 0:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    try {
                        // Five labels centred (anchor 17 = HCENTER | TOP) at y = 120, 140, ...,
                        // 200.
                        int colRows = 160;
                        colRows -= 40;
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(255, 255, 255);
                        for (int i = 0; i < 5; i++) {
                            graphics.drawString(loadingTexts[i], 120, colRows, 17);
                            colRows += 20;
                        }
                        break;
                    } catch (Exception exception) {
                        System.out.println("gone wrong in my draw loading image bit " + exception);
                        break;
                    }
                case 1:
                    drawBackdrop(graphics);
                    break;
                case 2:
                    drawLogo(graphics);
                    break;
                case 3:
                    drawFadeOut(graphics);
                    break;
                case 4:
                case 16:
                case 18:
                    BaseballMenu.paint(graphics);
                    break;
                case 5:
                    drawFadeOut(graphics);
                    break;
                case 6:
                    try {
                        // While an exit is pending the game frame is not drawn; run switches to
                        // screen 7 on its next tick.
                        if (!exitRequested) {
                            if (screenState == 2097152) {
                                drawClockPanel(graphics, 0);
                            } else if (screenState == 4194304) {
                                drawClockPanel(graphics, 1);
                            } else {
                                renderGame(graphics);
                            }
                        }
                        break;
                    } catch (Exception exception2) {
                        break;
                    }
                case 7:
                case 13:
                    renderGame(graphics);
                    BaseballMenu.drawCountdown = 1;
                    BaseballMenu.paint(graphics);
                    break;
                case 9:
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    exitRequested2 = true;
                    break;
                case 14:
                    if (dirty2) {
                        graphics.setClip(0, 0, 240, 320);
                        renderGame(graphics);
                    }
                    buildTeamInfo();
                    BaseballMenu.drawCountdown = 1;
                    BaseballMenu.paint(graphics);
                    drawText(graphics, messageChars, 0, 60, true, 1);
                    drawText(graphics, titleText, 320 - (fontWidths[5] * 2), 60, true, 0);
                    break;
                default:
                    break;
            }
        }
        // Cleared even when nothing was drawn because ready was false.
        dirty2 = false;
    }

    /**
     * Clearing frame stops a key pressed on the old screen from acting on the new one.
     */
    public static void setScreen(int newState) {
        frame = 0;
        int oldState = screenState2;
        screenState2 = newState;
        switch (newState) {
            case 1:
                BaseballMenu.unloadMenu(false);
                break;
            case 2:
                BaseballMenu.unloadMenu(false);
                logoImage = ResourceLoader.loadImage("/logo0.png", -1);
                lastTick = (int) System.currentTimeMillis();
                screenState = 0;
                break;
            case 3:
            case 5:
                // Starts a countdown of 4 ticks; the tick functions unload at 0 and then run one
                // load step per tick.
                counterJ = 0;
                counterK = 0;
                createLoadingImage();
                halfTime = 4;
                break;
            case 4:
                releaseLoadingImage();
                break;
            case 6:
                releaseLoadingImage();
                if ((gameMode == 5 && menuAction == 2) || (menuAction == 3 && levelSub == 7)) {
                    BaseballMenu.state[2] = 25;
                    BaseballMenu.state[3] = cursorIndex;
                    BaseballMenu.enterMenu(2);
                }
                // Returning from screen 7, or in extraMode, keeps the match: startTime is moved
                // back so the clock resumes, e.g. phase 3, animTimer 1000, elapsedSeconds 10,
                // clockRateB 100 gives now - 4000.
                if (oldState != 7 && !BaseballMenu.extraMode) {
                    if (gameMode == 1) {
                        nextPhase();
                    } else if (gameMode == 4) {
                        delayTicks = 1;
                    } else if (gameMode == 3) {
                        resetTurns();
                    } else if (gameMode == 2) {
                        setPresetLayout(1, 0);
                    } else if (gameMode == 5) {
                        cursorIndex = 0;
                        levelCount = 0;
                        menuAction = 0;
                        levelSub = 0;
                        firstRun2 = true;
                        replayFlag = false;
                        for (int team = 0; team < 2; team++) {
                            for (int unit = 0; unit < 11; unit++) {
                                for (int stat = 0; stat < 6; stat++) {
                                    players[team][unit][stat] = 0;
                                }
                            }
                        }
                    }
                } else {
                    BaseballMenu.extraMode = false;
                    startTime = ((int) System.currentTimeMillis()) - (phase * animTimer);
                    startTime -= elapsedSeconds * clockRateB;
                }
                // Applied after the per-mode setup so the saved values win.
                if (hasSavedState) {
                    applySavedState();
                }
                break;
            case 7:
                BaseballMenu.state[1] = 0;
                if (gameMode != 1 && gameMode != 2) {
                    BaseballMenu.enterMenu(5);
                    break;
                }
                BaseballMenu.enterMenu(0);
                break;
            case 12:
                lastTick = 5;
                break;
            case 13:
                // In any of these cases screen 3 is loaded with screen 4 as the follow-up;
                // lastResult is 23 only when difficulty2 is 1.
                if ((difficulty3 == 2 && (difficulty2 == 1 || lastEvent == 0 || playerStats[0][8] != playerStats[1][8])) || (difficulty3 == 4 && (lastEvent == 1 || playerStats[0][8] != playerStats[1][8]))) {
                    BaseballMenu.extraMode = false;
                    awayScore2 = 4;
                    lastResult = -1;
                    if (difficulty2 == 1) {
                        lastResult = 23;
                    }
                    setScreen(3);
                    break;
                }
                if (difficulty3 == 2 && (lastEvent == 1 || lastEvent == 3)) {
                    BaseballMenu.state[1] = 2;
                } else if ((difficulty3 == 2 && lastEvent == 2) || difficulty3 == 4) {
                    BaseballMenu.state[1] = 4;
                } else if (difficulty3 == 3) {
                    BaseballMenu.state[1] = 3;
                } else {
                    BaseballMenu.state[1] = difficulty3;
                }
                BaseballMenu.enterMenu(0);
                break;
            case 14:
                BaseballMenu.enterMenu(4);
                buildStrings();
                break;
            case 15:
                // awayScore2 is the screen entered once loading finishes.
                awayScore2 = 16;
                BaseballMenu.unloadMenu(false);
                halfTime = 5;
                break;
            case 16:
            case 18:
                awayScore2 = 3;
                break;
            case 17:
                awayScore2 = 18;
                BaseballMenu.unloadMenu(false);
                halfTime = 5;
                break;
            default:
                break;
        }
    }

    public static void createLoadingImage() {
        try {
            // Built once and reused until releaseLoadingImage; a languageIndex outside the table
            // throws, is caught and leaves the image null.
            if (loadingImage == null) {
                char[] text;
                if (BaseballMenu.languageIndex >= 0) {
                    text = loadingTexts[BaseballMenu.languageIndex].toCharArray();
                } else {
                    text = loadingTexts[0].toCharArray();
                }
                int fontIndex = 1;
                if (BaseballMenu.menuNumber == 1 || BaseballMenu.menuNumber == 2) {
                    fontIndex = 2;
                }
                int h = BaseballMenu.getTextLineWidth(fontIndex);
                int w = BaseballMenu.measureTextWidth(fontIndex, text, 0, text.length);
                // One pixel of border on each side; the text is drawn at (1, 1).
                loadingImage = Image.createImage(w + 2, h + 2);
                Graphics g = loadingImage.getGraphics();
                g.setClip(0, 0, w + 2, h + 2);
                g.setColor(0);
                g.fillRect(0, 0, w + 2, h + 2);
                BaseballMenu.drawText(g, 1, 1, fontIndex, text, 0, text.length, 0, 255, 4);
            }
        } catch (Exception e) {
            System.out.println("gone wrong creating loading image " + e);
        }
    }

    public static void releaseLoadingImage() {
        loadingImage = null;
        System.gc();
    }

    private static void drawFadeOut(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        drawLoadingScreen(g, -halfTime);
    }

    public static void drawLoadingScreen(Graphics g, int progress) {
        g.setClip(0, 0, 240, 320);
        int barY = 160;
        g.setColor(255, 255, 255);
        g.drawRect(58, barY + 2, 123, 5);
        if (progress > 0 || (counterJ > 0 && counterK > 0)) {
            // Clamps at full width and resets both counters, e.g. progress 17 with zero counters
            // draws the full 120 px.
            if (progress + counterK > 16 + counterJ) {
                progress = 16;
                counterK = 0;
                counterJ = 0;
            }
            // Fraction of 120 px, e.g. progress 8 with zero counters gives 120 * 8 / 16 = 60.
            int barWidth = 120 * (progress + counterK) / (16 + counterJ);
            g.setColor(188, 37, 44);
            g.fillRect(60, barY + 4, barWidth, 2);
        }
        if (screenState2 != 15 && screenState2 != 17) {
            g.setClip(0, 0, 240, 320);
            try {
                // Anchor 33 is HCENTER | BOTTOM, so the label sits centred just above the bar.
                g.drawImage(loadingImage, 120, barY, 33);
            } catch (Exception e) {
                System.out.println("m_loadingImage was null");
            }
        }
    }

    private static void tickLoadFade() {
        halfTime--;
        if (halfTime == 0) {
            try {
                cameraPreset = BaseballMenu.state[174];
                presetStep = BaseballMenu.state[173];
            } catch (Exception e) {
                System.out.println("not available to copy " + e);
            }
            // A failure left over from the previous attempt forces the full reset.
            if (loadError != 0) {
                resetLoad(true);
                loadError = 0;
            } else {
                resetLoad(false);
            }
        }
        if (halfTime <= 0) {
            performLoadStep(-halfTime, !BaseballMenu.extraMode);
            // On failure the countdown restarts at 5; loadError stays set until halfTime reaches 0
            // again, so a failing load retries indefinitely.
            if (loadError != 0) {
                resetLoad(true);
                halfTime = 5;
            } else if (-halfTime == 20) {
                collectGarbage();
                setScreen(awayScore2);
            }
        }
    }

    private static void tickMenuFade() {
        halfTime--;
        if (halfTime == 0) {
            resetLoad(!BaseballMenu.extraMode);
            BaseballMenu.unloadMenu(false);
            loadError = 0;
            moreGamesMode = BaseballMenu.mode;
        }
        if (halfTime <= 0) {
            System.gc();
            if (screenState2 == 3) {
                BaseballMenu.loadMenu(1, -halfTime, lastResult);
            } else {
                BaseballMenu.loadMenu(2, -halfTime, lastResult);
            }
            System.gc();
            if (loadError != 0) {
                BaseballMenu.unloadMenu(false);
                halfTime = 5;
            } else if (-halfTime == 20 + BaseballMenu.imageCount) {
                if (screenState2 == 3) {
                    audio.playMusic(0, false);
                }
                setScreen(awayScore2);
            }
        }
    }

    private static void drawBackdrop(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16711680);
    }

    private static void handleMenuInput() {
        // Needs bit 0x10 or 0x40 without bits 4 or 8.
        if ((frame & 4) == 0 && (frame & 8) == 0 && (frame & 0x50) != 0) {
            setScreen(2);
        }
    }

    private static void performLoadStep(int step, boolean reset) {
        System.gc();
        try {
            // Step 0 does nothing, 1 resets, 2 loads menu images, 3 to 6 and 7 to 14 map to stages
            // 0 to 3 and screens 0 to 7; 15 and 17 to 20 do nothing.
            if (step < 3) {
                switch (step) {
                    case 1:
                        if (hasSavedState) {
                            level = 10;
                        }
                        if (reset) {
                            resetMatch();
                            replayHead = 0;
                            lastKind = 0;
                            replayFrame = 0;
                            flag2 = 0;
                        }
                        break;
                    case 2:
                        BaseballMenu.loadMenu(3, 0, 0);
                        for (int image = 0; image < BaseballMenu.imageCount; image++) {
                            BaseballMenu.loadMenu(3, 1 + image, 0);
                        }
                        BaseballMenu.loadMenu(3, 1 + BaseballMenu.imageCount, 0);
                        BaseballMenu.loadMenu(3, 2 + BaseballMenu.imageCount, 0);
                        break;
                    default:
                        break;
                }
            } else if (step < 7) {
                loadStage(step - 3);
            } else if (step < 15) {
                if (step == 7) {
                    System.gc();
                }
                loadScreen(step - 7, reset);
            } else if (step == 16) {
                System.gc();
                System.gc();
            }
        } catch (Exception e) {
            loadError = 1;
        }
    }

    private static void resetLoad(boolean z) {
        BaseballMenu.unloadMenu(true);
        unloadGraphics(z);
        releaseAssets();
        System.gc();
    }

    /**
     * state needs at least 10 entries; the values take effect on the next setScreen(6).
     */
    public static void startRewind(int[] state) {
        int count = 0;
        for (int i = 0; i < 10; i++) {
            savedState[i] = state[i];
        }
        fieldLimit = savedState[9];
        hasSavedState = true;
        paused = true;
    }

    private static void applySavedState() {
        // Cleared first so the state is applied once.
        hasSavedState = false;
        playerStats[0][8] = savedState[0];
        playerStats[1][8] = savedState[1];
        difficulty3 = savedState[2];
        phase = savedState[3];
        startTime = (int) System.currentTimeMillis();
        startTime -= phase * animTimer;
        side = savedState[5];
        ballState[0] = savedState[6];
        ballState[1] = savedState[7];
        // Value 3 or any unlisted value starts nothing; 4 replaces the copied ballState with fixed
        // values.
        switch (savedState[8]) {
            case 0:
                startGame(1024);
                break;
            case 1:
                startGame(8192);
                break;
            case 2:
                startGame(256);
                break;
            case 4:
                ballState[0] = 3145728;
                ballState[1] = 5242880;
                restartPlay();
                break;
            default:
                break;
        }
    }

    private static void startGame(int state) {
        activeBounds[0] = ballState[0];
        activeBounds[1] = ballState[1];
        playerStats[0][5] = side;
        playerStats[1][5] = side;
        layoutFormation();
        screenState = state;
        layoutPlayers2();
        updatePlayerPose(0, 5);
        updatePlayerPose(1, 5);
        setPresetLayout(state, 0);
    }

    /**
     * stats holds 10 values: slots 0, 1, 2, 6 and 4, then five colours. A short array throws, is
     * swallowed and leaves the earlier fields written and the layout unchanged.
     */
    public static void loadPlayerStats(int team, int[] stats) {
        try {
            int idx = 0;
            playerStats[team][0] = stats[idx++];
            playerStats[team][1] = stats[idx++];
            playerStats[team][2] = stats[idx++];
            playerStats[team][6] = stats[idx++];
            playerStats[team][4] = stats[idx++];
            // team must be 0 or 1, since colorTable has two rows.
            for (int j = 0; j < 5; j++) {
                colorTable[team][j] = stats[idx++];
            }
            setPlayerLayout(team, stats[1], stats[2], stats[4]);
        } catch (Exception e) {
        }
    }

    public static void loadUnitData(int team, int unit, int[] stats) {
        // Integer division, so total is 255 for difficulty 1, 227 for 2 and 218 for 3; a
        // difficulty of 0 throws ArithmeticException here, which is not caught.
        int total = 200 + (55 / difficulty);
        players[team][unit][31] = stats[0];
        players[team][unit][32] = stats[1];
        players[team][unit][33] = stats[2];
        players[team][unit][35] = stats[3];
        players[team][unit][36] = stats[4];
        // Scales stats[5] by total/256, e.g. stats[5] = 200 at difficulty 2 gives 200 * 227 >> 8 =
        // 177.
        players[team][unit][42] = (stats[5] * total) >> 8;
        players[team][unit][37] = stats[6];
        players[team][unit][38] = stats[7];
        players[team][unit][39] = stats[8];
        players[team][unit][40] = stats[9];
        players[team][unit][47] = stats[10];
        players[team][unit][46] = stats[11];
        // Derived from slot 42, so slot 42 must be written first; with 177 this gives (255 - 177)
        // >> 2 = 19.
        players[team][unit][41] = (255 - players[team][unit][42]) >> 2;
        // Copies of slots 35 and 33, so those must be set before these two lines.
        players[team][unit][45] = players[team][unit][35];
        players[team][unit][34] = players[team][unit][33];
    }
}
