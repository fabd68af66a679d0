import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Display;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Transformable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.m3g.Node;

public class GameCanvas extends Canvas implements Runnable {
	public static int moreGamesMode;
	public static int mainMenu = -1;
	public static int gameLanguage = -1;
	public static FIFA2007 midlet;
	public static ResourceLoader resLoader;
	public static BaseballMenu menu;
	public static SoundManager soundPlayer;
	private static boolean init;
	public static Thread myThread;
	private static byte[] generalData;
	public static int gameState;
	private static int[][] teamData;
	private static int[][] playerData;
	private static byte[] playerBytes;
	private static int[] playerOrder;
	private static int[][][] squadPositions;
	private static int[][][] squadTargets;
	public static int level = 3;
	private static int matchTimer;
	public static int halfTime;
	private static int startTime;
	private static int phase;
	private static int elapsedSeconds;
	private static boolean createMarkers = true;
	public static int difficulty;
	private static int[] scores;
	private static int homeTeam;
	private static int awayTeam;
	private static int selectedTeam;
	private static int selectedPlayer;
	private static int ballOwner;
	private static int lastTouch;
	private static int[] playerX;
	private static int[] playerY;
	private static int[] playerZ;
	private static int[] playerDirection;
	private static int[] playerSpeed;
	private static int[] playerAnim;
	private static int[] playerFrame;
	private static int[] targetZ;
	private static int ballX;
	private static int ballY;
	private static int ballZ;
	private static int[] ballVelocity;
	private static int[][] ballPath = {};
	private static int[] shotPower;
	private static int[] passTargets;
	private static int kickTimer;
	private static int kickDirection;
	private static int kickHeight;
	private static int kickSpin;
	private static int kickPower;
	public static int homeScore;
	public static int nextScreen = 0;
	public static int matchTime;
	private static int periodTimer;
	private static int periodLength;
	public static int screenWidth;
	public static int screenHeight;
	private static int viewX;
	private static int viewY;
	private static int viewZ;
	public static int frameCounter = 0;
	private static int[] playerStamina;
	private static int[] playerSkill;
	private static int[] playerPace;
	private static int[] playerShooting;
	private static int[] playerPassing;
	private static int[] playerTackling;
	private static int[] playerHeading;
	private static int[] playerNumbers;
	private static int[] playerRoles;
	private static int[] playerStates;
	private static int[] playerTimers;
	private static int[] playerMarks;
	private static int[] playerZones;
	private static int[][] zoneGrid;
	private static int[][] markingPairs;
	private static int[] goalkeeperState;
	private static int cornerSide;
	private static int throwInSide;
	private static int[] freeKickSpot;
	private static int foulCount;
	private static int[] penaltySpot;
	private static int setPieceType;
	private static int setPieceTimer;
	private static int setPieceTaker;
	private static int setPieceTeam;
	private static int[] replayBuffer;
	private static int replayIndex;
	private static boolean replayActive;
	private static boolean replayRecording;
	private static byte[][][] animationFrames;
	private static boolean ballInPlay;
	private static boolean ballOut;
	private static boolean goalScored;
	private static boolean halfTimeReached;
	private static boolean fullTimeReached;
	private static boolean kickOffPending;
	private static boolean cornerPending;
	private static boolean throwInPending;
	private static boolean freeKickPending;
	private static boolean penaltyPending;
	private static boolean offsidePending;
	private static boolean goalKickPending;
	public static boolean paused = false;
	public static boolean suspended;
	private static boolean soundEnabled;
	private static int soundVolume;
	private static boolean vibrationEnabled;
	private static boolean showRadar;
	private static boolean showNames;
	private static boolean autoSwitch;
	private static boolean keyUpPressed;
	private static boolean keyDownPressed;
	private static boolean keyLeftPressed;
	private static boolean keyRightPressed;
	private static boolean[][] teamFlags = { { false, false, false }, { false, false, false } };
	private static int[][] teamCounters = { { 0, 0, 0 }, { 0, 0, 0 } };
	private static int[][][] formationPositions;
	// Per formation: the number of outfield lines, then the players in each line (10 in all).
	public static int[][] formations = {
		{3, 4, 4, 2}, {3, 4, 3, 3}, {3, 3, 5, 2}, {3, 5, 3, 2}, {3, 4, 5, 1},
		{3, 3, 4, 3}, {3, 5, 4, 1}, {4, 4, 2, 3, 1}, {4, 4, 4, 1, 1}, {4, 3, 4, 1, 2}};
	// Player meshes per animation: mesh count, first user ID in /player.m3g, first slot (set at
	// load). Row 48 is the 5-frame line-up sequence.
	private static int[][] playerILibraryidLookup = {
		{1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0},
		{1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0},
		{1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0},
		{1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0},
		{1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0},
		{1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0}, {1, 1, 0},
		{5, 2, 0}};
	private static int[][][] formationOffsets;
	private static int[][] tacticSettings;
	private static int[][] tacticsData;
	private static int[][] tacticZones;
	private static boolean tacticsChanged;
	private static int[] substitutions;
	private static boolean[][] playerSentOff;
	private static int substitutionsLeft;
	private static int substitutionIn;
	private static int substitutionOut;
	private static int[] teamRatings;
	private static int teamRating;
	public static int menuIndex = 0;
	private static int menuScroll = 0;
	private static byte[] menuItems = {};
	private static byte[] menuStack;
	private static int menuDepth = 1;
	private static int menuX;
	private static int menuY;
	private static int menuWidth;
	private static int menuHeight;
	private static int cursorX;
	private static int cursorY;
	private static int cursorTimer;
	private static int cursorFrame;
	private static int textScroll = 0;
	private static int textLines = 0;
	private static char[] textBuffer;
	private static boolean firstRun = true;
	private static boolean demoMode = false;
	private static boolean trainingMode = false;
	private static boolean loadingDone;
	private static Image splashImage;
	public static boolean repaintNeeded;
	private static int splashTimer;
	public static int keyState;
	public static int keyPressed;
	public static int keyReleased;
	public static int lastKey;
	public static boolean keyLocked = false;
	public static boolean inputBlocked = false;
	public static long lastFrameTime;
	private static String[] soundNames = { "whistle1", "whistle2", "crowd" };
	private static String[] musicNames = { "music" };
	public static boolean musicPlaying = false;
	public static char[][] texts = {};
	public static char[][] teamNames;
	public static char[][][] playerNames;
	private static byte textPage = 0;
	public static byte[][] teamOrder = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 } };
	public static byte[] leagueOrder = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
	public static byte[] durationOptions = { 2, 3, 4 };
	public static int[][] fixtures = {};
	public static int[] fixtureResults;
	private static boolean seasonStarted = false;
	public static boolean cupMode = false;
	public static int cupRound = 0;
	public static int seasonRound = 0;
	private static Image fontImage;
	public static int fontHeight;
	public static int fontSpacing;
	private static String[] loadingTexts = { "Loading", "Chargement", "Ladt", "Caricamento", "Cargando" };
	private static int loadingProgress;
	public static int selectedLanguage = -1;
	public static byte[][] savedData = {};
	public static byte[] saveSlots = { 0, 0, 0 };
	public static boolean[] options = { false, false, false, false, false, false };
	public static boolean saveDirty = false;
	private static byte saveVersion;
	private static int[] fontOffsets = {};
	private static int[] fontChars = {};
	public static int softKeyLeft;
	public static int softKeyRight;
	private static Image iconImage;
	private static byte[] iconFrames;
	private static short[] iconOffsets;
	private static byte[] iconSizes;
	private static int iconWidth;
	private static int iconHeight;
	private static Image flagImage;
	private static byte[] flagFrames;
	private static char[] flagCodes = {};
	private static byte[] flagSizes;
	private static Image radarImage;
	private static byte[] radarFrames;
	private static int radarWidth = 96;
	private static int radarHeight = 58;
	// radar placed near the bottom right corner of a 240x320 screen
	private static int radarX = 240 - radarWidth - 4;
	private static int[][] radarDots = {};
	private static int radarScale = 1;
	private static int radarAlpha = 100;
	private static char[] scoreText;
	private static int[] scoreDigits;
	private static Image digitImage;
	private static byte[] digitFrames;
	public static int digitWidth = 4;
	public static int digitSpacing = 2;
	private static boolean showScore;
	private static Image hudImage;
	private static byte[] hudFrames;
	private static short[] hudOffsets;
	private static int hudHeight = 25;
	public static boolean showHud = false;
	public static int hudMessage = 0;
	public static int hudMessageTimer = 0;
	public static boolean hudFlash = false;
	private static int[][] controlSettings = { { 0, 1, 1 }, { 0, 1, 1 } };
	private static float cameraX;
	private static float cameraY;
	private static float cameraZ;
	private static float[] cameraPosition = new float[3];
	private static float[] cameraTarget = new float[3];
	private static float cameraYaw = 0.0F;
	private static float cameraPitch = 0.0F;
	private static float[] cameraStart = new float[3];
	private static float[] cameraEnd = new float[3];
	private static float[] targetStart = new float[3];
	private static float[] targetEnd = new float[3];
	private static boolean cameraMoving = false;
	private static float cameraSpeed = 5.0F;
	private static float cameraProgress = 0.0F;
	private static boolean cameraShake = false;
	private static int[] shakeOffset = new int[2];
	private static boolean cameraLocked = false;
	private static boolean cameraFollowBall = false;
	private static float fieldOfView = 35.0F;
	private static float zoom = 0.0F;
	private static float zoomSpeed = 0.25F;
	private static float zoomTarget = 0.0F;
	public static int cameraMode = 0;
	public static int cameraPreset = 0;
	private static int[][] cameraPaths = {};
	private static int cameraStep = 2;
	private static int cameraPathIndex = 0;
	private static float[][] cameraSettings = { { 0.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, 50.0F, 90.0F, 2900.0F },
			{ 1.0F, -6669.0F, -6048.0F, 1000.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, -6669.0F, -6048.0F, 1000.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 1.0F, -6669.0F, 6048.0F, 1000.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, -6669.0F, 6048.0F, 1000.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 1.0F, 6669.0F, 6048.0F, 1000.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, 6669.0F, 6048.0F, 1000.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 1.0F, 6669.0F, -6048.0F, 1000.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, 6669.0F, -6048.0F, 1000.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 0.0F, 0.0F, 0.0F, 20.0F, 0.0F, 0.0F, 20.0F, 90.0F, 90.0F, 50.0F },
			{ 0.0F, 0.0F, 0.0F, 20.0F, 0.0F, 0.0F, 20.0F, 90.0F, 90.0F, 900.0F },
			{ 2.0F, 0.0F, 0.0F, 20.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, 0.0F, -3360.0F, 500.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, 0.0F, 3360.0F, 500.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, 0.0F, 0.0F, 800.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, 0.0F, -6054.0F, 500.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, 0.0F, 6054.0F, 500.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 0.0F, 0.0F, 6054.0F, 500.0F, -1.0F, -1.0F, -1.0F, 80.0F, 90.0F, 800.0F },
			{ 2.0F, -4104.0F, -6048.0F, 1800.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, -6156.0F, 0.0F, 1200.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, -4104.0F, 6048.0F, 1800.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, 0.0F, 6048.0F, 1800.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, 4104.0F, 6048.0F, 1800.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, 6156.0F, 0.0F, 1200.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, 4104.0F, -6048.0F, 1800.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 2.0F, 0.0F, -6048.0F, 1800.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 0.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, 50.0F, 90.0F, 2900.0F },
			{ 2.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F },
			{ 0.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, -1.0F, 90.0F, -1.0F, 700.0F } };
	private static int cameraSettingIndex = 0;
	private static int[][] cameraSequences = {};
	private static int cameraSequenceIndex = 0;
	private static int[] replayCameras = { 1, 4, 5 };
	private static float[][] replayPositions = new float[3][3];
	private static int replayCameraIndex = 0;
	private static float[] cameraDistances = { 400.0F };
	private static float[] cameraHeights;
	private static int cameraTimer = 0;
	private static float[] lookAt = new float[3];
	private static float cameraAngle = 90.0F;
	private static int focusPlayer = 0;
	private static boolean[] playerVisible = new boolean[22];
	private static int visibleCount = 0;
	private static int drawCount = 0;
	private static int sortCount = 0;
	private static boolean sortNeeded = false;
	private static int crowdFrame = 0;
	private static int crowdTimer = 0;
	private static boolean crowdEnabled = true;
	private static float[][] fieldBounds = { { -2296.0F, -6776.0F, 3280.0F, 6776.0F }, { -4264.0F, -6292.0F, 4264.0F, 5324.0F },
			{ -4264.0F, -5808.0F, 4264.0F, 4840.0F }, { -4264.0F, -5808.0F, 4264.0F, 5808.0F } };
	private static float[][] stadiumPoints = new float[27][3];
	private static int[][] trailPoints = new int[800][3];
	private static int[] drawOrder = new int[33];
	private static int[][] screenPositions = new int[32][3];
	private static float[][] playerPoses = new float[22][5];
	private static int trailLength = 0;
	private static float ballShadowX = 0.0F;
	private static float ballShadowY = 0.0F;
	private static float ballShadowZ = 0.0F;
	private static int[] ballScreen = new int[3];
	private static int[] shadowScreen = new int[3];
	private static int[] ballTarget = new int[3];
	private static int[] clipRect = new int[4];
	private static Image[][] kitImages = new Image[3][8];
	private static int[] kitColors = new int[3];
	private static float[] ballRotation = new float[3];
	private static int ballFrame;
	private static boolean ballSpinning = false;
	public static boolean goalCelebration = false;
	public static int celebrationTimer = 0;
	public static int celebrationLength = 250;
	public static int[] celebrationPlayers = {};
	public static int celebrationType = 0;
	private static float passAccuracy = 0.5F;
	private static float shotAccuracy = 0.5F;
	private static int passReceiver = -1;
	private static int passSpeed = 40;
	private static int passDelay = 5;
	private static int[] passTarget = new int[2];
	private static int shotRange = 210;
	private static int shotTimer = 0;
	private static int shotCharge = 0;
	private static int shotCurve = 0;
	public static Random random = new Random();
	private static boolean aiEnabled = false;
	private static int[] aiState = new int[3];
	private static int[][] aiTargets;
	private static float[] projectionMatrix = new float[16];
	private static float[] viewMatrix = new float[16];
	private static float[] modelMatrix = new float[16];
	private static Image[] crowdImages;
	private static int[] crowdPositions;
	private static int crowdCount = 0;
	private static int crowdOffset = 0;
	private static int[] crowdColors = {};
	private static short[] crowdIndices;
	private static boolean[] cornerFlags = new boolean[4];
	private static boolean[] goalNets = new boolean[2];
	private static boolean netShaking = false;
	public static int netTimer = 0;
	public static int netSide = 0;
	private static int weatherType = 0;
	private static int weatherIntensity = 15;
	private static boolean rainEnabled = false;
	private static boolean snowEnabled = false;
	private static int particleCount = 0;
	private static boolean[][] particleFlags = new boolean[3][2];
	private static float[][] particlePositions = new float[3][3];
	private static boolean fireworksEnabled = false;
	private static int fireworksTimer = 0;
	private static int fireworksType;
	private static int fireworksFrame = 0;
	private static boolean introPlaying = false;
	private static int[] introSteps = {};
	private static int introStep = 0;
	private static int introTimer = 0;
	private static int[][] introCameras = {};
	private static Graphics3D g3d = Graphics3D.getInstance();
	private static World world;
	private static Background background;
	private static PolygonMode polygonMode;
	private static PolygonMode polygonModeNoCull;
	private static CompositingMode compositingAlpha;
	private static CompositingMode compositingOpaque;
	private static CompositingMode compositingAdd;
	private static VertexBuffer spriteVertexBuffer;
	private static VertexArray spritePositions;
	private static VertexArray spriteTexCoords;
	private static VertexArray spriteNormals;
	private static TriangleStripArray spriteIndices;
	private static Mesh spriteMesh;
	private static Appearance spriteAppearance;
	private static Mesh pitchMesh;
	private static Appearance pitchAppearance;
	private static Material pitchMaterial;
	private static Transform pitchTransform;
	private static Texture2D pitchTexture;
	private static Mesh lineMesh;
	private static Appearance lineAppearance;
	private static Transform lineTransform;
	private static Mesh goalMeshLeft;
	private static Mesh goalMeshRight;
	private static Appearance goalAppearance;
	private static Material goalMaterial;
	private static Transform goalTransform;
	private static PolygonMode goalPolygonMode;
	private static Mesh netMesh;
	private static Appearance netAppearance;
	private static CompositingMode netCompositing;
	private static Material netMaterial;
	private static Transform netTransformLeft;
	private static Transform netTransformRight;
	private static Texture2D netTexture;
	private static Mesh stadiumMesh;
	private static Appearance stadiumAppearance;
	private static Material stadiumMaterial;
	private static Transform stadiumTransform;
	private static Camera camera;
	private static Transform cameraTransform;
	private static Transform tempTransform;
	private static Transform playerTransform;
	private static Transform ballTransform;
	private static TriangleStripArray playerIndices;
	private static VertexArray playerTexCoords;
	private static VertexArray[] playerPositionArrays;
	private static VertexBuffer[] playerVertexBuffers;
	private static Appearance playerAppearance;
	private static World menuWorld;
	private static Transform menuCameraTransform;
	private static Camera menuCamera;
	private static Mesh menuBallMesh;
	private static Mesh menuPitchMesh;
	private static Mesh menuGoalMesh;
	private static Mesh menuPlayerMesh;
	private static Mesh[] menuMeshes;
	private static World replayWorld;
	private static Transform replayCameraTransform;
	private static Camera replayCamera;
	private static World overlayWorld;
	private static Transform overlayCameraTransform;
	private static Camera overlayCamera;
	private static float[][][][] kitVertexData = new float[2][2][4][12];
	private static VertexBuffer[] kitVertexBuffers;
	private static VertexArray[] kitPositions;
	private static VertexArray[] kitTexCoords;
	private static Texture2D ballTexture;
	private static Appearance ballAppearance;
	private static Mesh[] ballMeshes;
	private static Mesh shadowMesh;
	private static Appearance shadowAppearance;
	private static CompositingMode shadowCompositing;
	private static boolean shadowsEnabled = true;
	private static Appearance[][][] kitAppearances;
	private static int kitIndex = 0;
	public static int kitVariant = 2;
	private static Mesh highlightMesh;
	private static int[] highlightColors;
	private static int highlightX;
	private static int highlightY;
	private static int highlightTimer;
	private static byte messageType;
	private static byte messageTimer;
	private static Image messageImage;
	private static byte[] messageFrames;
	public static byte messageState;
	private static Image[] teamLogos;
	private static byte[] logoIndices;
	private static boolean logosLoaded = false;
	private static int homeLogo = -1;
	private static int awayLogo = -1;
	private static boolean showLogos = false;
	private static char[] inputBuffer;
	private static int[] inputKeys;
	private static int inputLength;
	private static byte inputMode;
	private static int inputCursor;
	private static byte inputCase;
	private static byte[] inputChars;
	private static int[] inputTimes;

	// Reads the formation positions and tactic values from the packed formation file.
	private static void loadFormations() {
		byte data[] = ResourceLoader.readBytes("/allformationsexport.bin", 120);
		int offset = 0;
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 3; k++) {
					baseBounds[i][j][k] = data[offset++] & 255;
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			for (int k = 0; k < 6; k++) {
				tackleTable[i][k] = data[offset++] & 255;
			}
		}
	}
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
  private static int animTimer;
  private static int clockRateB;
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
    GameCanvas.shotCount = 0;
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
    copyZoneBounds(0, 0);
    copyZoneBounds(1, 0);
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
	private static int[] extraData;
	private static int flags;
	private static int actionFlag;
	private static int timer;
	private static int[] ballData;
	private static int[] reservedPieceB;
	private static int[] flags2;
	private static int sideIndex;
	private static int[] hintPiece;
	private static int foulLevel;
	private static int actionDelay;
	private static int facingDir;
	private static int aimX;
	private static int aimY;
	private static int ballDistance;
	public static boolean exitRequested2 = false;
	private static byte groupKind;

	// Advances a single player's state for this frame and picks the player's next action.
	private static boolean updatePlayerState(int[] player, int team)
	{
		int dx = 0;
		int dy = 0;
		// Many cases below pass player[26] to applyAnimFrame once the countdown in player[27] runs
		// out.
		int state = player[25];
		boolean result = false;
		int index = team;
		int teamId = player[13];
		if (state >= 39 && state <= 59 && state != 47 && state != 48)
		{
			int[] body = bodyParts[index][0];
			// States 39 to 59 each own a seven-entry row in actionTable. For state 41 the row
			// starts at 14 and its flag word is at index 20.
			int base = (player[25] - 39) * 7;
			result = true;
			facingDir = 1;
			player[10] |= 1;
			// Flag 0x100 mirrors the move, so the row's offset at index 3 is applied against the
			// usual direction.
			if ((actionTable[base + 6] & 0x100) != 0)
				facingDir = -1;
			if ((body[10] & 0x800000) != 0)
			{
				bodyParts[index][0][10] |= 1;
				if (advanceAlongPath(bodyParts[index][0]))
					copyArrayRange(bodyParts[index][0], player, 3, 3);
				copyArrayRange(bodyParts[index][0], player, 0, 3);
				// Flag 4 moves the ball with the body part for the length of the move.
				if ((actionTable[base + 6] & 4) != 0)
					copyArrayRange(bodyParts[index][0], ballState, 0, 3);
				player[0] += facingDir * actionTable[base + 3];
				player[2] -= actionTable[base + 4];
			}
			else if (player[2] <= 0 && player[27] <= 0)
				if ((actionTable[base + 6] & 0x84) != 0)
				{
					if (gameMode == 1 || gameMode == 2)
						setState(262144, -1);
					applyAnimFrame(player, index, 0, 0, 29);
				}
				else if ((ballState[10] & 0x40) == 0 && player[2] <= 0 && ballState[2] <= 0)
					applyAnimFrame(player, index, 0, 0, 26);
			addToGrid(bodyParts[index][0], 0x3e | index);
			if ((actionTable[base + 6] & 2) != 0)
			{
				// ballPosX is 10 bits coarser than ballState, so it is shifted before subtracting.
				// Then 8 fraction bits are dropped before arcTan.
				dx = (ballPosX[0] << 10) - ballState[0] >> 8;
				dy = (ballPosY[0] << 10) - ballState[1] >> 8;
				player[17] = ResourceLoader.arcTan(dx, dy);
			}
			else if ((actionTable[base + 6] & 8) != 0)
				if (gameMode == 3)
					player[17] = 128;
				else
					player[17] = player[20];
			// Flag 0x10 blocks selectPiece even when the contact bit 0x400 is set on the player or
			// on either body part.
			if (((bodyParts[index][0][10] & 0x400) != 0 || (player[10] & 0x400) != 0 || (bodyParts[index][1][10] & 0x400) != 0) && (actionTable[base + 6] & 0x10) == 0)
			{
				selectPiece(player, index);
				applyAction(player, index);
			}
			player[27]--;
			// The row's follow-up state at index 5 starts only when the countdown and the height
			// are both exactly zero. In mode 4 with flag 0x40, a 20-tick delay is armed instead,
			// and a delay that is still positive is left as it is.
			if (player[27] == 0 && player[2] == 0)
			{
				if ((actionTable[base + 6] & 0x20) != 0 && gameMode == 1)
				{
					groupKind = 3;
					pushEvent();
				}
				if (gameMode == 4 && (actionTable[base + 6] & 0x40) != 0)
				{
					if (delayTicks <= 0)
						delayTicks = 20;
				}
				else
					applyAnimFrame(player, index, 0, 0, actionTable[base + 5]);
			}
			if ((actionTable[base + 6] & 0x80) != 0)
			{
				resetVelocity(ballState);
				if (player[23] != 6)
				{
					// Except for animation type 6, the ball sits 24576 raw units (0.375 of a unit)
					// against facingDir and 16384 (a quarter unit) above the player.
					ballState[0] = player[0] - facingDir * 24576;
					ballState[1] = player[1];
					ballState[2] = player[2] + 16384;
				}
				else
					copyArrayRange(player, ballState, 0, 3);
			}
		}
		switch (player[25])
		{
			case 0:
				if (teamId == 0)
				{
					applyAnimFrame(player, index, 0, 0, 26);
					return true;
				}
				player[17] = player[29];
				if (player[27] == 0)
				{
					if ((screenState & 0x81010) != 0)
						player[21] = 0;
					// The home check runs every player[41] + (player[30] + 1) / 256 frames. Any of
					// the screenState bits 0x81010 keeps restarting the count.
					if (++player[21] > player[41] + (player[30] + 1) / 256)
					{
						player[21] = 0;
						// These distances keep 8 fraction bits. 160000 is 400 squared, so the
						// player heads back to its home point in 18 and 19 once more than 400 such
						// units away.
						int px = player[0] - player[18] >> 8;
						int py = player[1] - player[19] >> 8;
						if (px * px + py * py > 160000)
						{
							applyAnimFrame(player, index, player[18], player[19], 1);
						}
						else
							player[16] = player[29];
					}
				}
				else
					player[27]--;
					break;
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 17:
			case 20:
			case 78:
				if (isTargetReached(2, player))
					applyAnimFrame(player, index, 0, 0, player[26]);
				break;
			case 9:
			{
				int target = player[17];
				int handled = 0;
				activeObject = player;
				player[48]++;
				pickPassCandidates(player);
				pickSupportCandidates(player);
				if (playerStats[index][0] == 0)
				{
					if (gameMode != 5)
						updateAi(player);
				}
				else
					activePlayer = player;
				if ((player[10] & 0x400) != 0)
				{
					result = true;
					int power = player[42];
					// Angles are bytes, 0 to 255 for a full turn. 128 is a half turn, and
					// sinTable[a + 64 & 0xff] gives the cosine.
					int angle = ballState[19] & 0xff;
					if (angle != (player[16] & 0xff))
					{
						int delta = angle - player[16];
						int sign = delta > 0 ? 1 : -1;
						if (delta < -128 || delta > 128)
						{
							int flipped = sign * -1;
						}
						// A turn of player[36] or more slows the dribbler. Field 6 drops by 12,
						// never below 128, and the push power falls to 220/256, about 86 percent.
						int maxDelta = player[36];
						if (delta < 0)
							delta = -delta;
						if (delta > 128)
							delta = 255 - delta;
						if (delta < maxDelta)
						{
							int clamped = delta;
							if (ballState[5] == 0)
								ballState[5] = 16383;
						}
						else
						{
							player[6] -= 12;
							if (player[6] < 128)
								player[6] = 128;
							power = power * 220 >> 8;
						}
						player[16] = ballState[19];
						player[17] = ballState[19];
					}
					if (!flagK && !flagL)
					{
						if (flagQ)
						{
							// Player references in ballState[18] and player[28] are stored as
							// (slot << 1) | team and decoded as players[v & 1][v >> 1].
							setupBall(player, players[player[28] & 1][player[28] >> 1], 4, -1);
							flagQ = false;
							handled = 1;
						}
						else if (flagR)
						{
							int dir = player[17];
							int ok = 1;
							// playerStats[index][6] picks the end. Side 0 may release only when
							// dir is below 64 or at least 192; side 1 only when dir is 64 to 191.
							// Otherwise the ball turns to that end's angle (0 or 128) and the
							// release waits for a later frame.
							if (playerStats[index][6] == 0)
							{
								if ((dir < 0 || dir >= 64) && (dir < 192 || dir >= 256))
								{
									ok = 0;
									ballState[19] = 0;
								}
							}
							else if (dir < 64 || dir >= 192)
							{
								ok = 0;
								ballState[19] = 128;
							}
							if (ok != 0)
							{
								releaseSprite(player);
								flagR = false;
								handled = 1;
							}
						}
						else
						{
							// The touch length is power scaled by 100/256, so power 256 gives 100.
							int delta = power * 100 >> 8;
							// Adding 16 and masking with 0xe0 rounds to the nearest of eight
							// 32-step directions: 47 becomes 32 and 48 becomes 64.
							int dir = (ballState[19] + 16 & 0xe0) >> 5 << 5;
							copyArrayRange(player, ballState, 0, 2);
							ballState[3] = sinTable[dir] * delta >> 8;
							ballState[4] = sinTable[dir + 64 & 0xff] * delta >> 8;
							// The ball starts half a touch ahead of the player.
							ballState[0] += ballState[3] >> 1;
							ballState[1] += ballState[4] >> 1;
						}
					}
					else
					{
						int delta = flagL ? 4 : 1;
						setupBall(player, players[player[28] & 1][player[28] >> 1], delta, -1);
						flagK = false;
						flagL = false;
						handled = 1;
					}
				}
				if (handled == 0)
					isTargetReached(84, player);
				if (playerStats[index][0] == 1 && player[25] != 9 && player[25] != 37)
					humanActionFlag = true;
				break;
			}
			case 10:
			if (playerStats[index][0] == 1)
				activePlayer = player;
			if ((player[10] & 0x400) == 0)
			{
				pickPassCandidates(player);
				pickSupportCandidates(player);
				if ((ballState[10] & 0x20) != 0)
				{
					if (player[27] <= 0 && (ballState[10] & 0x400) != 0)
					{
						if (playerStats[index][0] == 1 && teamId != 0)
						{
							applyAnimFrame(player, index, 0, 0, 13);
							activePlayer = player;
						}
						break;
					}
					player[27]--;
					resetVelocity(player);
					player[10] |= 1;
					if ((ballState[10] & 0x400) == 0 && limitsStep[3] >= 306 && player[30] < 5 && (kickPower != 0 || passPower != 0))
					{
						// With playerStats[index][0] == 0 this is tried only for animation types
						// other than 2, and only when five random bits exceed 25, which is 6
						// chances in 32.
						if ((playerStats[index][0] == 1 && kickPower > 0) || (player[23] != 2 && playerStats[index][0] == 0 && (ResourceLoader.nextRandom() & 0x1f) > 25))
						{
							applyAnimFrame(player, index, 0, 0, 69);
						}
						// 10485760 is 160 << 16, the full length. When facing 128 the distance is
						// measured from the other end, so dist runs to the end line the player
						// faces. 1638400 below is 25 << 16.
						int dist = 10485760 - player[1];
						if (player[20] == 128)
							dist = 10485760 - dist;
						// The random test passes 11 times in 32. The x band 2162688 to 4128768 is
						// 33 to 63 units, within 15 of the centre at 48.
						if ((playerStats[index][0] == 1 && passPower > 0) || (player[23] != 2 && playerStats[index][0] == 0 && player[43] == 3 && player[0] > 2162688 && player[0] < 4128768 && (ResourceLoader.nextRandom() & 0x1f) > 20))
						{
							if (dist < 1638400)
							{
								if (passPower < 50)
								{
									applyAnimFrame(player, index, 0, 0, 70);
									break;
								}
								setPlayerState(player, 35);
								player[17] = player[29];
								applyAnimFrame(player, index, 0, 0, 82);
							}
							else
								applyAnimFrame(player, index, 0, 0, 71);
						}
						break;
					}
					if (player[30] < 5)
					{
						// Above 313344 of ball height, states 2 and 23 are used instead of 3 and
						// 31.
						if (ballState[2] >= 313344)
						{
							if (passPower == 0)
								setPlayerState(player, 2);
							else
							{
								setPlayerState(player, 23);
								player[17] = player[29];
							}
						}
						else if (passPower > 0)
							setPlayerState(player, 31);
						else
							setPlayerState(player, 3);
					}
				}
				else
					applyAnimFrame(player, index, 0, 0, 0);
			}
			break;
			case 11:
			ballHolder = player;
			result = true;
			if (isTargetReached(42, player))
			{
				if ((screenState & 0x180) != 0)
					if (player[0] < 3145728)
					{
						player[17] = 64;
						player[16] = 64;
					}
					else
					{
						player[17] = 192;
						player[16] = 192;
					}
				applyAnimFrame(player, index, 0, 0, player[26]);
			}
			if (actionRequest)
			{
				actionRequest = false;
				syncPositionsFromTargets();
			}
			if ((screenState & 0x3000000) != 0)
				activeObject = player;
			break;
			case 12:
			ballHolder = player;
			result = true;
			if ((screenState & 0x2010800) == 0)
				activeObject = player;
			if (actionRequest)
			{
				actionRequest = false;
				syncPositionsFromTargets();
			}
			if ((screenState & 0x180) != 0)
			{
				int steps = player[22];
				// The ball is placed steps - 1 strides ahead at a fixed height of 563200. Each
				// stride is 275/256 of the unit vector along player[17].
				ballState[0] = player[0] + (steps - 1) * (sinTable[player[17]] * 275 >> 8);
				ballState[1] = player[1] + (steps - 1) * (sinTable[player[17] + 64 & 0xff] * 275 >> 8);
				ballState[2] = 563200;
				ballState[19] = player[17];
				ballState[5] = 0;
				setPlayerState(player, 36);
				pickPassCandidates(player);
				pickSupportCandidates(player);
				if (flagK || flagL)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], 23);
					setState(128, 0);
				}
				break;
			}
			if ((screenState & 0x3000) != 0)
			{
				setPlayerState(player, 29);
				player[17] = player[29];
				if (flagK || flagL)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], 15);
					setState(4096, 0);
				}
				break;
			}
			if ((screenState & 0xc0000) != 0)
			{
				setPlayerState(player, 46);
				player[17] = player[20];
				ballState[0] = player[0] + (sinTable[player[17]] * (player[11] + ballState[11]) >> 8) / 2;
				ballState[1] = player[1] + (sinTable[player[17] + 64 & 0xff] * (player[11] + ballState[11]) >> 8) / 2;
				ballState[2] = 358400;
				ballState[5] = 0;
				if (flagK || flagL)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], 30);
					setState(4096, 0);
				}
				break;
			}
			if ((screenState & 0xe00) != 0)
			{
				player[17] = player[29];
				if (flagK || flagL)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], 18);
					setState(512, 0);
				}
				break;
			}
			if ((screenState & 0x38000) != 0)
			{
				player[17] = player[29];
				if (flagK || flagL || flagR)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], 22);
					setState(32768, 0);
				}
				break;
			}
			if ((screenState & 0x7000000) != 0)
			{
				player[17] = player[29];
				if (flagR)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], 68);
					setState(67108864, 0);
				}
				break;
			}
			if (screenState == 268435456)
			{
				player[17] = player[29];
				if (flagR)
				{
					applyAnimFrame(player, index, ballState[0], ballState[1], player[26]);
					setState(actionFlag, 0);
				}
				break;
			}
			player[17] = player[29];
			break;
			case 13:
			if (player == activePlayer && playerStats[index][0] == 1 && screenState == 64)
			{
				if (player[30] > pickAnimation(player))
					player[16] = player[29];
				isTargetReached(320, player);
				if ((ballState[10] & 0x80) == 0 && player[30] < 6 && angleDifference(player[29], player[17]) < 16 && player[30] < 7)
					player[16] = player[29];
				break;
			}
			applyAnimFrame(player, index, 0, 0, 0);
			activePlayer = null;
			break;
			case 14:
			case 72:
			case 77:
			result = true;
			// States 14, 72 and 77 set the result and then share the countdown of state 83.
			case 83:
			if (--player[27] <= 0)
				applyAnimFrame(player, index, 0, 0, player[26]);
			break;
			case 15:
			{
				result = true;
				isTargetReached(10, player);
				if ((player[10] & 0x400) == 0 && (bodyParts[index][1][10] & 0x400) == 0)
					break;
				ballState[18] = player[13] << 1 | team;
				if (flagK)
				{
					if (ballData != null)
						setupBall(player, ballData, 1, 64);
					flagK = false;
				}
				else if (flagL)
				{
					if (reservedPieceB != null)
						setupBall(player, reservedPieceB, 4, 64);
					flagL = false;
				}
				ballData = null;
				break;
			}
			case 16:
			if ((screenState & 0x82000) == 0 && (ballState[10] & 0x20) != 0)
				applyAnimFrame(player, index, 0, 0, 0);
			break;
			case 18:
			{
				timer = 10;
				result = true;
				isTargetReached(76, player);
				if ((player[10] & 0x400) != 0)
				{
					ballState[18] = player[13] << 1 | team;
					// This first call is made for ballDistance, which it updates. 262144 is 4 <<
					// 16; only an actor closer than that is looked up again and used as the
					// receiver.
					findNearestActor(ballState2, side, 0);
					if (ballDistance < 262144)
					{
						candidateA = findNearestActor(ballState2, side, 0);
						setupBall(player, candidateA, 4, -1);
						break;
					}
					setupBall(player, ballState2, 4, -1);
				}
				break;
			}
			case 21:
			if ((screenState & 0x1803c000) == 0)
			{
				if (--player[27] <= 0)
					applyAnimFrame(player, index, 0, 0, 0);
				break;
			}
			if (isTargetReached(130, player))
			{
				player[17] = player[29];
				resetVelocity(player);
			}
			break;
			case 22:
			{
				result = true;
				isTargetReached(2, player);
				if ((player[10] & 0x400) != 0)
				{
					ballState[18] = player[13] << 1 | team;
					if (flagR)
					{
						releaseSprite(player);
						flagR = false;
						looseBallFlag = true;
					}
					else if (flagK || flagL)
					{
						findNearestActor(ballState2, side, 0);
						if (ballDistance < 262144)
						{
							candidateA = findNearestActor(ballState2, side, 0);
							setupBall(player, candidateA, ballDistance > 393216 ? 4 : 1, 64);
						}
						else
						{
							aimX = 50;
							aimY = 50;
							releaseSprite(player);
							flagR = false;
							looseBallFlag = true;
							flagK = false;
							flagL = false;
						}
					}
					setState(64, -1);
				}
				break;
			}
			case 23:
			timer = 5;
			player[27]--;
			if (player[27] == 0)
				applyAnimFrame(player, index, 0, 0, player[26]);
			// animTable[type][2] is the release frame. While the countdown is above it, the ball
			// tracks the player and rises 25600 per step.
			if (player[27] == animTable[player[23]][2])
			{
				int[] seq = players[player[28] & 1][player[28] >> 1];
				setupPass(ballState, seq, 4);
				applyAnimFrame(seq, player[28] & 1, 0, 0, 10);
				flagK = false;
				flagL = false;
			}
			if (player[27] > animTable[player[23]][2])
			{
				int steps = player[22];
				ballState[0] = player[0] + (steps - 2) * (sinTable[player[17]] * 275 >> 8);
				ballState[1] = player[1] + (steps - 2) * (sinTable[player[17] + 64 & 0xff] * 275 >> 8);
				ballState[2] = 563200 + steps * 25600;
				ballState[5] = 0;
			}
			break;
			case 24:
			case 25:
			player[17] = player[29];
			break;
			case 61:
			if (--player[27] <= 0)
				applyAnimFrame(player, index, 0, 0, 26);
			case 26:
			if (gameMode == 3 || isTargetReached(9, player) || (ballState[10] & 0x100) != 0 || screenState != 64)
			{
							resetVelocity(player);
							setPlayerState(player, 8);
			}
							else
								setPlayerState(player, 28);
							player[16] = player[17] = player[29];
							computeFollowTarget(index, player);
							updateCamera(index, player);
							break;
							case 27:
							{
								int inZone = 0;
								int rx = ballState[0] - 3145728;
								int ry = ballState[1];
								// The zone is x within 29 units of the centre at 48, with y within
								// 27 of either end: 0 to 27 or 133 to 160.
								if (rx > -1900544 && rx < 1900544 && ((ry > 0 && ry < 1769472) || (ry > 8716288 && ry < 10485760)))
									inZone = 1;
								if (side != index && (screenState & 0x40) != 0 && inZone != 0)
								{
									if (player[30] < 3)
										applyAnimFrame(player, index, 0, 0, 28);
								}
								else
									applyAnimFrame(player, index, 0, 0, 26);
								int prevTarget = ballState[18];
								computeChaseTarget(index, player, ballState);
								if (player[50] > 0 && --player[50] == 0)
								{
									// When the countdown in player[50] runs out, player[49] is
									// halved and the countdown restarts at 1. In this state it
									// therefore halves again each frame.
									player[49] >>= 1;
									player[50] = 1;
								}
								if (isTargetReached(9, player))
									resetVelocity(player);
								player[16] = player[17] = player[29];
								break;
							}
							case 28:
							resetVelocity(player);
							if (--player[27] <= 0)
								applyAnimFrame(player, index, 0, 0, player[26]);
							if (((player[10] & 0x400) != 0 || (bodyParts[index][1][10] & 0x400) != 0) && player[26] == 26)
							{
								selectPiece(player, index);
								resetVelocity(ballState);
								if (gameMode != 3 && gameMode != 4)
									setState(262144, -1);
							}
							
							result = true;
							break;
							case 29:
							{
								ballHolder = player;
								if (actionRequest)
								{
									actionRequest = false;
									syncPositionsFromTargets();
								}
								if (--player[27] <= 0 && screenState == 262144)
								{
									if (isTargetReached(10, player))
										setState(524288, 0);
								}
								int dir = (player[17] + 16 & 0xe0) >> 5 << 5;
								ballState[0] = player[0] + (sinTable[dir] * player[11] >> 8);
								ballState[1] = player[1] + (sinTable[dir + 64 & 0xff] * player[11] >> 8);
								ballState[2] = 358400;
								ballState[5] = 0;
								break;
							}
							case 30:
							if (flagK)
							{
								if (ballData != null)
								{
									dx = ballData[0] - player[0] >> 8;
									dy = ballData[1] - player[1] >> 8;
								}
							}
							else if (flagL && reservedPieceB != null)
							{
								dx = reservedPieceB[0] - player[0] >> 8;
								dy = reservedPieceB[1] - player[1] >> 8;
							}
							player[17] = ResourceLoader.arcTan(dx, dy) & 0xff;
							player[27]--;
							if (player[27] == 0)
								applyAnimFrame(player, index, 0, 0, player[26]);
							if (player[27] == animTable[player[23]][2])
							{
								ballState[18] = player[13] << 1 | team;
								if (flagK)
								{
									if (ballData != null)
									{
										setupPass(ballState, ballData, 1);
										applyAnimFrame(ballData, index, 0, 0, 10);
									}
									flagK = false;
								}
								else if (flagL)
								{
									if (reservedPieceB != null)
									{
										setupPass(ballState, reservedPieceB, 4);
										applyAnimFrame(reservedPieceB, -1, 0, 0, 10);
									}
									flagL = false;
								}
								setState(64, 0);
								flagK = false;
								flagL = false;
								ballData = null;
							}
							break;
							case 31:
							{
								int limit = 10;
								// Off a computed path ballState[4] is the y velocity, which may be negative.
								int ratio = (256 - ballState[3]) / (Math.abs(ballState[4]) + 1);
								if (player[26] == 55)
									limit = animTable[15][3] - animTable[15][2];
								if (ratio <= limit)
									applyAnimFrame(player, index, 0, 0, player[26]);
								if ((ballState[10] & 0x40) == 0)
									applyAnimFrame(player, index, 0, 0, 26);
								break;
							}
							case 32:
							activeObject = player;
							ballState[10] |= 0x200;
							if (--player[27] <= 0)
								applyAnimFrame(player, index, 0, 0, 9);
							break;
							case 34:
							{
								isTargetReached(12, player);
								if ((ballState[10] & 0x80) != 0 || screenState != 64)
									applyAnimFrame(player, index, 0, 0, player[26]);
								break;
							}
							case 36:
							if (player != candidateA && player != awayPlayer)
								applyAnimFrame(player, index, player[18], player[19], 1);
							if (player == candidateA || player == awayPlayer)
							{
								int pos = player[30];
								int dir2 = player[29];
								if (pos > 13)
								{
									setPosition(player, player[0] + sinTable[dir2 & 0xff] * 5, player[1] + sinTable[dir2 + 64 & 0xff] * 5);
									setPlayerState(player, 28);
								}
								if (pos < 9)
								{
									setPosition(player, player[0] - sinTable[dir2 & 0xff] * 5, player[1] - sinTable[dir2 + 64 & 0xff] * 5);
									setPlayerState(player, 0);
								}
								player[50] = 20;
							}
							if (isTargetReached(10, player))
							{
				resetVelocity(player);
				setPlayerState(player, 31);
			}
			break;
			// The pass target extraData and its strength flags come from the code that entered
			// this state. A pass to ballState2 moves no receiver.
			case 37:
			result = true;
			player[27]--;
			if (player[27] == animTable[player[23]][2])
			{
				setupPass(ballState, extraData, flags);
				if (extraData != ballState2)
					applyAnimFrame(extraData, -1, 0, 0, 10);
			}
			if (player[27] == 0)
			{
				applyAnimFrame(player, -1, 0, 0, player[26]);
				if (playerStats[side][0] == 1 && extraData != ballState2)
					activePlayer = extraData;
				if (actionFlag != -1)
					setState(actionFlag, 0);
			}
			break;
			case 38:
			result = true;
			player[27]--;
			if (player[27] == animTable[player[23]][2])
				if (looseBallFlag)
				{
					setupCameraFollow(player, applyAction(player, index));
					looseBallFlag = false;
				}
				else
					setupCameraFollow(player, chooseAction(player, index));
					if (player[27] == 0)
					{
						applyAnimFrame(player, index, 0, 0, player[26]);
						if (playerStats[side][0] == 1)
							activePlayer = null;
					}
					break;
					case 48:
					{
						int opp = ballState[18];
						foulLevel = 1;
						actionDelay = 10;
						if ((player[10] & 0x2000000) != 0 && (opp & 1) != index)
						{
							int angle = ResourceLoader.arcTan(player[0] - players[opp & 1][opp >> 1][0], player[1] - players[opp & 1][opp >> 1][1]);
							int dist2 = angleDifference(players[opp & 1][opp >> 1][17], angle);
							// For a foul, the opponent's facing must differ by 81 to 175 from the
							// direction toward the tackler. A random draw then passes 25 times in
							// 64. Of those, 20 in 64 become level 3 and the rest level 2.
							if (dist2 > 80 && dist2 < 176 && (ResourceLoader.nextRandom() & 0x3f) < 25)
							{
								if ((ResourceLoader.nextRandom() & 0x3f) < 20)
									foulLevel = 3;
								else
								    foulLevel = 2;
								ballStartX = player[0];
								ballStartY = player[1];
								sideIndex = index ^ 1;
								flags2 = player;
								vibrate(300);
							}
						}
						if ((player[10] & 0x400) != 0 || (player[10] & 0x2000000) != 0)
						{
							if ((opp & 1) != index && players[opp & 1][opp >> 1][25] == 9)
							{
								// When the opponent's player[30] is 3 or more, it goes straight to
								// state 0 and the tackler takes state 9.
								if (players[opp & 1][opp >> 1][30] >= 3)
								{
									applyAnimFrame(players[opp & 1][opp >> 1], index ^ 1, 0, 0, 0);
									selectPiece(player, index);
									applyAnimFrame(player, index, 0, 0, 9);
									break;
								}
								// hintPiece takes only the first level-3 victim whose field 51 is
								// zero. Later victims get state 77.
								if (foulLevel == 3 && hintPiece == null && players[opp & 1][opp >> 1][51] == 0)
								{
									hintPiece = players[opp & 1][opp >> 1];
									applyAnimFrame(players[opp & 1][opp >> 1], index ^ 1, 0, 0, 86);
								}
								else
									applyAnimFrame(players[opp & 1][opp >> 1], index ^ 1, 0, 0, 77);
								selectPiece(player, index);
								applyAnimFrame(player, index, 0, 0, 9);
							}
							else
								applyAnimFrame(players[opp & 1][opp >> 1], index ^ 1, 0, 0, 9);
						}
						// The slide speed decays to 230/256 each frame, and the heading follows
						// the remaining velocity.
						player[3] = player[3] * 230 >> 8;
						player[4] = player[4] * 230 >> 8;
						player[17] = ResourceLoader.arcTan(player[3], player[4]);
					}
					case 47:
					result = true;
					player[27]--;
					if (player[27] == 0)
						applyAnimFrame(player, index, 0, 0, player[26]);
					else if (player[27] < animTable[player[23]][2])
						resetVelocity(player);
					break;
					case 62:
					{
						int hit = 0;
						if (side != index && (screenState & 0x40) != 0 && player[28] == ballState[18])
						{
							if (player[30] < 5 && player[50] > 30)
							{
								applyAnimFrame(player, index, 0, 0, 63);
								hit = 1;
							}
							else if (ballState[10] == 0)
								applyAnimFrame(player, index, 0, 0, 34);
						}
						else
							applyAnimFrame(player, index, 0, 0, 0);
						int opp2 = ballState[18];
						computeDefenderTarget(index, player, ballState);
						if (player[49] > 5)
						{
							if (player[50] > 0 && --player[50] == 0)
							{
								player[49] -= 4;
								if (player[49] < 0)
									player[49] = 0;
								// The recovery countdown grows with difficulty and with how far
								// player[39] is below 256. Difficulty 2 with player[39] at 128
								// gives 5 + 25 = 30 frames.
								player[50] = 5 + (25 * difficulty * (256 - player[39]) >> 8);
								setPlayerState(player, 28);
							}
						}
						else
						{
							int[] opponent = players[opp2 & 1][opp2 >> 1];
							// The tackle starts only after more than 15 frames here, with both
							// this player and the ball carrier below 3 in field 30.
							if (player[50]++ > 15 && opponent != null && opponent[30] < 3 && player[30] < 3)
							{
								applyAnimFrame(player, index, 0, 0, 48);
								hit = 1;
							}
						}
						if (hit == 0)
						{
							if (isTargetReached(9, player))
								resetVelocity(player);
							player[16] = player[17] = player[29];
						}
						break;
					}
					case 63:
					if (side != index && player[30] <= 10)
					{
						player[27]--;
						if (player[27] == 0)
						{
							int flag = 0;
						break;
					}
					int[] target = players[side][ballState[18] >> 1];
					int diff = player[29] - target[17];
					int sgn = diff > 0 ? 1 : -1;
					// The heading difference wraps at a half turn, so the side flips when the raw
					// difference passes 128 either way.
					if (diff < -128 || diff > 128)
						sgn *= -1;
					int ang;
					// The aim point is two sine steps from the target, 16 angle units to one side
					// of its heading. The side depends on the sign found above.
					if (sgn == -1)
						ang = ResourceLoader.arcTan(target[0] + sinTable[target[17] + 16 & 0xff] * 2 - player[0] >> 8, target[1] + sinTable[target[17] + 16 + 64 & 0xff] * 2 - player[1] >> 8);
					else
				        ang = ResourceLoader.arcTan(target[0] + sinTable[target[17] - 16 & 0xff] * 2 - player[0] >> 8, target[1] + sinTable[target[17] - 16 + 64 & 0xff] * 2 - player[1] >> 8);
					player[16] = ang;
					isTargetReached(320, player);
					break;
					}
					applyAnimFrame(player, index, 0, 0, 0);
					break;
					case 68:
					{
						result = true;
						isTargetReached(10, player);
						if ((player[10] & 0x400) != 0)
						{
							ballState[18] = player[13] << 1 | team;
							releaseSprite(player);
							flagR = false;
							looseBallFlag = true;
							setState(64, -1);
						}
						break;
					}
					case 69:
				    result = true;
				    resetVelocity(player);
			player[10] |= 1;
			if ((player[10] & 0x400) != 0)
			{
				selectPiece(player, index);
				candidateA = findNearestActor(player, index, 0);
				if (candidateA != null)
				{
					player[28] = candidateA[13] << 1 | index;
					applyAnimFrame(candidateA, index, 0, 0, 10);
					setupPass(ballState, candidateA, 1);
					applyAnimFrame(player, index, 0, 0, 72);
					if (playerStats[index][0] == 1)
						activePlayer = candidateA;
				}
			}
			break;
			case 70:
			result = true;
			resetVelocity(player);
			player[10] |= 1;
			if (playerStats[index][0] == 1)
				activePlayer = null;
			if ((player[10] & 0x400) != 0)
			{
				selectPiece(player, index);
				setupCameraFollow(player, chooseAction(player, index));
				applyAnimFrame(player, index, 0, 0, 72);
			}
			break;
			case 71:
			result = true;
			resetVelocity(player);
			player[10] |= 1;
			if (playerStats[index][0] == 1)
				activePlayer = null;
			if ((player[10] & 0x400) != 0)
			{
				selectPiece(player, index);
				setupFreeKick(player, index);
				applyAnimFrame(player, index, 0, 0, 72);
			}
			break;
			case 73:
			player[18] = player[14];
			player[19] = player[15];
			if (gameMode != 2)
			{
				if (playerStats[index][6] == 0)
				{
					// Keeps y at least 3 units clear of the opponent's limit. With savedLimits at
					// 20, side 0 is capped at 137 << 16 and side 1 is floored at 23 << 16.
					if (player[19] > (160 - savedLimits[index ^ 1] - 3) << 16)
						player[19] = (160 - savedLimits[index ^ 1] - 3) << 16;
				}
				else if (player[19] < (savedLimits[index ^ 1] + 3) << 16)
					player[19] = (savedLimits[index ^ 1] + 3) << 16;
			}
			if (isTargetReached(1, player))
			{
				resetVelocity(player);
				setPlayerState(player, 31);
				player[16] = player[29];
			}
			else
				setPlayerState(player, 28);
			if (screenState == 64 && --player[27] <= 0)
				applyAnimFrame(player, index, 0, 0, 0);
			break;
			case 74:
			player[18] = player[14];
			player[19] = player[15];
			if (gameMode != 2)
			{
				if (playerStats[index][6] == 0)
				{
					if (player[19] > (160 - savedLimits[index ^ 1] - 3) << 16)
						player[19] = (160 - savedLimits[index ^ 1] - 3) << 16;
				}
				else if (player[19] < (savedLimits[index ^ 1] + 3) << 16)
					player[19] = (savedLimits[index ^ 1] + 3) << 16;
			}
			if (isTargetReached(1, player))
			{
				resetVelocity(player);
				setPlayerState(player, 31);
			}
			else
				setPlayerState(player, 28);
			if ((screenState & 0x18000040) == 0)
				applyAnimFrame(player, index, 0, 0, 0);
			else if (screenState == 64 && --player[27] <= 0)
				applyAnimFrame(player, index, 0, 0, 0);
			break;
			case 75:
			result = true;
			player[17] = player[29];
			if (--player[27] == 0)
			{
				int hold = ballState[18];
				if ((hold & 1) == index && hold >> 1 == player[13])
				{
					applyAnimFrame(player, index, 0, 0, 9);
					break;
				}
				applyAnimFrame(player, index, 0, 0, 0);
			}
			break;
			case 76:
			{
				if (isTargetReached(2, player))
				{
					applyAnimFrame(player, index, 0, 0, player[26]);
					break;
				}
				int ddx = player[18] - player[14] >> 8;
				int ddy = player[19] - player[15] >> 8;
				// 262144 is 512 squared in 8-fraction-bit units, i.e. 2 whole units. A home point
				// farther than that from the stored target replaces it.
				if (ddx * ddx + ddy * ddy > 262144)
				{
					player[14] = player[18];
					player[15] = player[19];
				}
				break;
			}
			case 80:
			if (isTargetReached(34, player))
				applyAnimFrame(player, index, 0, 0, player[26]);
			break;
			case 81:
			if (screenState != 4)
				applyAnimFrame(player, index, 0, 0, player[26]);
			break;
			case 82:
			result = true;
			resetVelocity(player);
			player[10] |= 1;
			player[17] = player[29];
			if (playerStats[index][0] == 1)
				activePlayer = null;
			if ((player[10] & 0x400) != 0)
			{
				selectPiece(player, index);
				setupCameraFollow(player, chooseAction(player, index));
				applyAnimFrame(player, index, 0, 0, 83);
			}
			break;
			case 84:
			{
				int done = 0;
				int gap = ballState[0] - 3145728;
				if (gap < 0)
					gap = -gap;
				findNearestActor(ballState, index ^ 1, 0);
				if (player[30] < 2)
				{
					// The state ends inside the x band of 29 units when the player is at its own
					// end: side 1 at y of 133 or more, side 0 at y of 27 or less.
					if (gap <= 1900544 && (playerStats[index][6] != 1 || player[1] >= 8716288) && (playerStats[index][6] != 0 || player[1] <= 1769472))
					{
						applyAnimFrame(player, index, 0, 0, player[26]);
						done = 1;
					}
					else if ((player[10] & 0x400) != 0)
					{
						selectPiece(player, index);
						setupBall(player, findNearestActor(player, index, 0), 1, -1);
						done = 1;
					}
					else
						isTargetReached(76, player);
				}
				else if (ballDistance < player[30] - 2 << 16 || ballState[10] != 0 || gap > 1900544 || screenState != 64)
				{
					applyAnimFrame(player, index, 0, 0, 26);
					done = 1;
				}
				if (done == 0)
				{
					// The ball is projected 10 frames ahead, and that path is intersected with a
					// line across x = 0 to 96 at the player's own y. The crossing becomes the new
					// x target.
					int tx = ballState[0] + ballState[3] * 10;
					int ty = ballState[1] + ballState[4] * 10;
					int[][] pts = new int[4][2];
					int[] res = new int[2];
					pts[0][0] = ballState[0] >> 16;
					pts[0][1] = ballState[1] >> 16;
					pts[1][0] = tx >> 16;
					pts[1][1] = ty >> 16;
					pts[2][0] = 0;
					pts[2][1] = player[1] >> 16;
					pts[3][0] = 96;
					pts[3][1] = pts[2][1];
					ResourceLoader.intersect(pts, res);
					int unusedDelta = res[0] - (player[0] >> 16);
					player[14] = res[0] << 16;
					player[15] = player[1] - ballState[4];
					// Field 6 is forced to 300 for this chase.
					player[6] = 300;
					isTargetReached(76, player);
				}
				break;
			}
			case 85:
			if (--player[27] <= 0)
				applyAnimFrame(player, index, 0, 0, player[26]);
			// Speed damps to 220/256 per frame during this state.
			player[3] = player[3] * 220 >> 8;
			player[4] = player[4] * 220 >> 8;
			if (((player[10] & 0x400) != 0 || (bodyParts[index][1][10] & 0x400) != 0) && player[26] == 26)
			{
				selectPiece(player, index);
				resetVelocity(ballState);
				if (gameMode != 3 && gameMode != 4)
					setState(262144, -1);
			}
			result = true;
			break;
			case 86:
			result = true;
			player[10] |= 0x1000000;
			if (--player[27] <= 0)
			{
				applyAnimFrame(player, index, 0, 0, player[26]);
				// Fields 42, 32 and 31 each drop to 190/256, about 74 percent, when the state
				// ends. Each repeat compounds the loss.
				player[42] = player[42] * 190 >> 8;
				player[32] = player[32] * 190 >> 8;
				player[31] = player[31] * 190 >> 8;
			}
			break;
			case 87:
			result = true;
			player[27]--;
			// Below animTable[1][2] the animation type switches to 1. Frame 1 shows for the last
			// half of that stretch and frame 0 before it. Speed damps to 220/256 per frame.
			if (player[27] < animTable[1][2])
			{
				player[23] = 1;
				if (player[27] <= animTable[1][2] >> 1)
					player[22] = 1;
				else
					player[22] = 0;
				player[3] = player[3] * 220 >> 8;
				player[4] = player[4] * 220 >> 8;
			}
			else
				player[23] = 28;
			if (player[27] <= 0)
				applyAnimFrame(player, index, 0, 0, 0);
			break;
			default:
			break;
		}
		return result;
	}
	private static  int          playState; // backup of defensive lines
	
	private static  boolean      flagH,flagI;
	
	
	private static void applyState(int[] player,int participant)
	{	
		switch(player[25])
		{
			case 43:
			case 45:
			case 39:
			case 41: int x,anim; x=player[25]==43 || player[25]==39?-1:1;
					 if(player[25]==39 || player[25]==41) anim=x<0?40:42; else anim=x<0?44:46; applyAnimFrame(player,participant,0,0,anim);
					 setState(262144,-1);
					 break;
					 
			case 49: setPlayerState(player,45); 
					 // Half a turn plus 0..31 random steps away from the direction to the point.
					 int dir=ResourceLoader.arcTan((ballPosX[0]<<10)-ballState[0]>>8,(ballPosY[0]<<10)-ballState[1]>>8)+(128+(ResourceLoader.nextRandom()&31));
					 ballState[2]=player[2]+(player[12]<<8)+65536;
					 ballState[3]=sinTable[dir&255]; ballState[4]=sinTable[(dir+64)&255]; ballState[5]=350<<10; break;
			case 50: // animated corners
			case 51: int angle=ResourceLoader.arcTan((player[25]==50?2162688:4128768)-ballState[0]>>8,((playerStats[participant][6]==1?160:0)<<16)-ballState[1]>>8);
					 ballState[3]=sinTable[angle&255]; 
					 ballState[4]=sinTable[(angle+64)&255]; 
					 // The ball sits twice the body part's reach away along the same angle.
					 ballState[0]=bodyParts[participant][0][0]+((sinTable[angle&255]*(bodyParts[participant][0][11]<<1))>>8);
					 ballState[1]=bodyParts[participant][0][1]+((sinTable[(angle+64)&255]*(bodyParts[participant][0][11]<<1))>>8);
					 break;
			case 52: applyAnimFrame(player,participant,0,0,53); break;
			
			case 54: setState(262144,-1); applyAnimFrame(player,participant,0,0,29); break;
			case 55: setState(262144,-1); applyAnimFrame(player,participant,0,0,29); break;
		}
	}
	
	
	// player/ball physics
	private static      void moveActor(int[] player,int participant)
	{
		int cXSpeed;
		int cYSpeed;
		
		int p=player[13],
			participant2=participant;
			
		if(screenState==64)
		{
			// current power intake
			if(player[6]<255) player[6]+=player[37];
			
			cXSpeed=(player[3]*((player[6]*player[42])>>8))>>8;
			cYSpeed=(player[4]*((player[6]*player[42])>>8))>>8;			
			if(player[25]!=9)
			{
				// slow down with the distance to the ball
				int x=11*player[30]>>4; if(x>128) x=128; x=320-(128+x); x=x*x>>7;
				cXSpeed=cXSpeed*x>>8; 
				cYSpeed=cYSpeed*x>>8; 
			}
			else 
			{
				cXSpeed=(200*cXSpeed)>>8;
				cYSpeed=(200*cYSpeed)>>8; 
			}
		}
		else
		if((screenState&532480)!=0)
		{
			cXSpeed=(200*player[3])>>8;
			cYSpeed=(200*player[4])>>8;
		}
		else
		{
			cXSpeed=(player[3]<<7)>>8; 
			cYSpeed=(player[4]<<7)>>8;
		}
		if(p==0)
		{
			// Bit 23 marks an actor driven by a path, so physics leaves its position alone.
			if((bodyParts[participant2][0][10]&8388608)==0)
			{
				player[0]+=cXSpeed; 
				player[1]+=cYSpeed; 
				// Gravity applies only while above ground; touching down zeroes both the velocity
				// and the height.
				player[2]+=player[5]; if(player[2]>0) player[2]-=751431; if(player[2]<0){resetVelocity(player); player[2]=0;}
			}
			for(int j=0;j<2;j++) 
			{
				if((bodyParts[participant2][j][10]&8388608)==0)
				{
					bodyParts[participant2][j][0]+=bodyParts[participant2][j][3]; 
					bodyParts[participant2][j][1]+=bodyParts[participant2][j][4]; 
					bodyParts[participant2][j][2]+=bodyParts[participant2][j][5]; if(bodyParts[participant2][j][2]>0) bodyParts[participant2][j][2]-=30536; if(bodyParts[participant2][j][2]<0){resetVelocity(bodyParts[participant2][j]); bodyParts[participant2][j][2]=0;}
				}
			}
		}
		else
		{
			player[0]+=cXSpeed; 
			player[1]+=cYSpeed; 
			player[2]+=player[5]-96071; if(player[2]<0) {player[5]=0; player[2]=0;}
		}
	}	
	
	private static      void advanceAnimation(int[] player)
	{
		// Animation 1 never advances; animation 46 holds while the actor stands still.
		if((player[23]!=46 || player[3]!=0 || player[4]!=0) && player[23]!=1) 
		{
			player[22]++;
			// A positive column 3 is a fixed length in frames; otherwise column 1 frames of column
			// 4 ticks each; column 7 is the next animation.
			if(animTable[player[23]][3]>0)
			{
				if(player[22]>=animTable[player[23]][3]) { player[22]=0; player[23]=animTable[player[23]][7]; }
			}
			else
			if(player[22]/animTable[player[23]][4]>animTable[player[23]][1]) { player[22]=0; player[23]=animTable[player[23]][7]; }
		}
	}		
	
	
	// per-frame update of every player
	private static      void updatePlayers()
	{
		int[] pl;
		int x,y;

		flagH=false; 
		flagI=false; 
		// The last frame's defensive lines are kept before they are rebuilt from 160 below.
		savedLimits[0]=playerStats[0][7];
		savedLimits[1]=playerStats[1][7];
		
		for(int i=0;i<2;i++) 
		{
			playerStats[i][7]=160; // pending max limit(team 0)  or  min limit(team 1)
			for(int j=0;j<11;j++) 
			{
				pl=players[i][j]; 
				// In game mode 2 only the first player of team 1 is processed.
				if(gameMode==2 && i==1 && j>0) continue;
				if((pl[51]==2) && pl[25]!=80) continue;

				// pending defensive line
				if(j!=0)
				if(playerStats[i][6]==0 && (pl[1]>>16)<playerStats[i][7]) 
				playerStats[i][7]=pl[1]>>16;
				else 
				if(playerStats[i][6]==1 && (160-(pl[1]>>16))<playerStats[i][7]) 
				playerStats[i][7]=160-(pl[1]>>16);

				int tmp4=0;
				
				if((screenState&27)==0) if(pl==activePlayer && playerStats[i][0]==1) if(!(i==side && (ballState[10]&160)!=0))
				{
					tmp4=pl[25];
					if(tmp4!=13 && tmp4!=14 && tmp4!=69 && tmp4!=71 && tmp4!=70 && tmp4!=77 && tmp4!=82 && tmp4!=83 && tmp4!=86 && tmp4!=10)
					applyAnimFrame(pl,i,0,0,13);
				}
				 
				// get ball distance
				x=ballState[0]-pl[0]; x>>=8; y=ballState[1]-pl[1]; y>>=8;
				pl[29]=ResourceLoader.arcTan(x,y)&255; // direction to the ball
				// Offsets are >>8 before squaring, so the result is in whole units: dx=10<<16
				// gives x=2560, x*x>>16=100, distance 10.
				pl[30]=ResourceLoader.sqrt((x*x+y*y)>>16);
				
				// check degree difference
				int a2=pl[16]-pl[17];
				if((pl[16]&255)!=(pl[17]&255) && pl[25]!=9 && pl[25]!=10)
				{
					// Turns the shorter way round the 256-step circle; index +64 in sinTable is a
					// quarter turn.
					int ty=a2>0?1:-1; if(a2<-128 || a2>128) ty=-ty;
					y=pl[45]; 
					if(pl[6]<128) y+=32;
					if(a2<0) a2=-a2; if(a2>128) a2=255-a2;
					if(a2<y) y=a2;
					else 
					if(a2>50){ pl[6]-=12; if(pl[6]<64) pl[6]=64; }
					pl[17]+=ty*y; pl[17]&=255;
				}

				moveActor(pl,i); 
				if((pl[25]!=3 && pl[25]!=11 && pl[25]!=12 && pl[25]!=86 && pl[25]!=23 && pl[25]!=29 && pl[25]!=30)) 
				{
					if(pl[25]!=23 && pl[25]!=18)
					{
						if(pl[0]<0) pl[0]=0;
						if(pl[0]>6291456) pl[0]=6291456;
						if(pl[1]<0) pl[1]=0;
						if(pl[1]>10485760) pl[1]=10485760;
					}
					
					// manage grid					
					if((pl[10]&2048)==0) addToGrid(pl,(j<<1)|i);
					if(j==0)
					if((!(pl[25]==39 || pl[25]==40 || pl[25]==41 || pl[25]==42 || pl[25]==43 || pl[25]==44 || pl[25]==45 || pl[25]==46 || pl[25]==56 || pl[25]==57 || pl[25]==58 || pl[25]==59 || pl[25]==29 || pl[25]==30 )))
					{
						// The body part follows the player, raised by player[12]<<8, except in the
						// listed states.
						copyArrayRange(pl,bodyParts[i][0],0,3);
						bodyParts[i][0][2]+=pl[12]<<8;
						copyArrayRange(pl,bodyParts[i][1],0,3);
						addToGrid(bodyParts[i][0],62|i);
					}
				} 
				
				// manage ball hits
				boolean hit=updatePlayerState(pl,i);
				if((pl[10]&1024)!=0 && !hit)
				{
					if(j!=0) selectPiece(pl,i);
				}
				 
				// The hit flag lasts one frame and is cleared after the hit check.
				pl[10]&=~1024;
				bodyParts[i][0][10]&=~1024; bodyParts[i][1][10]&=~1024;
				advanceAnimation(pl);
			}
		}
	}
			
	
	// set the path control points toward the target point
	private static      void computeScreenPoints(int[] player,int[] p2,int[] p3,int type)
	{
		int xxx,
			yyy,
			zzz;
		int x=256-(ballState[3]+ballState[4]);
		int tx;
		// Guards the division below against a zero or negative divisor.
		if(ballState[4]>0) { tx=ballState[4]; } else tx=1;
		int y=x/tx;
		if(type==1)
		{
			xxx=ballPosX[3]<<10; yyy=ballPosY[3]<<10; zzz=limitsStep[3]<<10;
			screenX[0]=player[0]>>10;
			screenY[0]=player[1]>>10;
			screenZ[0]=0;
			screenX[1]=player[0]+((xxx-player[0])>>1)>>10;
			screenY[1]=player[1]+((yyy-player[1])>>1)>>10;
			screenZ[1]=(zzz+44800)>>10;
			screenX[2]=screenX[1];
			screenY[2]=screenY[1];
			screenZ[2]=screenZ[1];
			screenX[3]=xxx>>10;
			screenY[3]=yyy>>10;
			screenZ[3]=zzz>>10;
			player[3]=0;
			p2[3]=0;
			p3[3]=0;
			if(y<1) y=1;			
			// Step per frame is 256/y and the start offset covers the remainder; with y=3 the step
			// is 85, the start is 2, and the end (>=256) is reached on the third step.
			p2[4]=256/y;
			if(p2[4]*y<256) p2[3]=257-(p2[4]*y);
			p2[10]|=8388608; 
		} 
		if(type==2)
		{
			xxx=ballPosX[3]<<10; yyy=ballPosY[3]<<10; zzz=limitsStep[3]<<10;
			screenX[0]=player[0]>>10;
			screenY[0]=player[1]>>10;
			screenZ[0]=0;
			screenX[1]=player[0]+((xxx-player[0])>>1)>>10;
			screenY[1]=player[1]+((yyy-player[1])>>1)>>10;
			screenZ[1]=zzz>>10;
			screenX[2]=screenX[1];
			screenY[2]=screenY[1];
			screenZ[2]=screenZ[1];
			screenX[3]=xxx>>10;
			screenY[3]=yyy>>10;
			screenZ[3]=zzz>>10;
			player[3]=0;
			p2[3]=0;
			p3[3]=0;
			if(y<1) y=1;
			p2[4]=256/y;
			if(p2[4]*y<256) p2[3]=257-(p2[4]*y);
			p2[10]|=8388608; 
		} 
		if(type==3)
		{
			xxx=ballPosX[3]<<10; yyy=ballPosY[3]<<10;
			// Targets farther than 2048 (in >>8 units) are pulled in along the same direction.
			int dx=(xxx-player[0])>>8, dy=(yyy-player[1])>>8; if(((dx*dx)+(dy*dy))>4194304)
			{
				 int angle=ResourceLoader.arcTan(dx,dy);
				 xxx=player[0]+sinTable[angle&255]*8;
				 yyy=player[1]+sinTable[(angle+64)&255]*8;
			}
			// Path height is capped, and types 1 and 3 lift the midpoint 44800 above the end
			// height.
			zzz=limitsStep[3]<<10; if(zzz>358400) zzz=358400;
			screenX[0]=player[0]>>10;
			screenY[0]=player[1]>>10;
			screenZ[0]=0;
			screenX[1]=player[0]+((xxx-player[0])>>1)>>10;
			screenY[1]=player[1]+((yyy-player[1])>>1)>>10;
			screenZ[1]=(zzz+44800)>>10;
			screenX[2]=screenX[1];
			screenY[2]=screenY[1];
			screenZ[2]=screenZ[1];
			screenX[3]=xxx>>10;
			screenY[3]=yyy>>10;
			screenZ[3]=zzz>>10;
			player[3]=0;
			p2[3]=0;
			p3[3]=0;
			if(y<1) y=1;
			y+=5;
			p2[4]=256/y;
			if(p2[4]*y<256) p2[3]=257-(p2[4]*y);
			p2[10]|=8388608; 
		} 	
	}
	 
	
	// steps along the path; returns true once the end is reached
	private static      boolean advanceAlongPath(int[] player)
	{
		if(player[3]+player[4]>=256)
		{
			// On the final step, positions at 256-step and at 256 give the last frame's velocity,
			// so the actor keeps moving once the path flag is cleared.
			player[3]=256-player[4]; interpolatePosition(player,screenX,screenY,screenZ); int x=player[0]; int y=player[1]; int z=player[2];
			player[3]=256;
			interpolatePosition(player,screenX,screenY,screenZ);
			player[3]=player[0]-x; player[4]=player[1]-y; player[5]=player[2]-z;
			player[10]&=~8388608;
			
			return true;
		}
		player[3]+=player[4]; 
		interpolatePosition(player,screenX,screenY,screenZ);
		
		return false;
	}
	
	
	private static      void computeDefenderTarget(int i,int[] player,int[] tmp0)
	{
		int targetY=(playerStats[i][6]==0?0:(160<<16));
		int targetX=3145728;
			
		// offset from the goal centre
		int x=tmp0[0]-targetX, y=tmp0[1]-targetY;

		int xx=player[49]; 
		if(xx>player[30]) xx=player[30];
		if(xx<1) xx=1;
		// The target lies on the line from the goal centre to tmp0 at 1/xx of the offset; xx is
		// kept within 1..player[30], and at 1 when player[30] is still 0.
		player[18]=targetX+(x/xx); player[19]=targetY+(y/xx);
	}
	
	private static      void computeChaseTarget(int i,int[] player,int[] tmp0)
	{
		int targetX=3145728+(player[0]-3145728>>1);
		int targetY=(playerStats[i][6]==0?0:160<<16);
		int x,y,tx,xx;
		
		y=player[1]-tmp0[1]; if(playerStats[i][6]==0) y=-y;

		// A heading more than a quarter turn off the movement picks state 0.
		if(angleDifference(ResourceLoader.arcTan(player[3],player[4]),player[17])>64) setPlayerState(player,0); else setPlayerState(player,28);		
		
		if(y>0){ player[6]=200;
				 // Aims at where tmp0 will be after 5 frames of its current velocity.
				 x=targetX-(tmp0[0]+(tmp0[3]*5)); x>>=8; y=targetY-(tmp0[1]+(tmp0[4]*5)); y>>=8;
				 int dist=ResourceLoader.sqrt(((x*x)+(y*y))>>16);
				 tx=ResourceLoader.arcTan(x,y);
				 // This lowers player[49] permanently, not just for this call.
				 if(player[49]>dist) player[49]=dist;
				 xx=player[49];
				 if((xx)<1) xx=1;
			   }
		else { player[6]=290;
			   xx=player[49]; 
			   player[50]=10; 
			   if(xx<1) xx=1; 
			   if(tmp0[0]<3145728) x=targetX-(tmp0[0]+(xx<<15)); else x=targetX-(tmp0[0]-(xx<<15)); x>>=8; y=tmp0[1]>>8;
			   
			   tx=ResourceLoader.arcTan(x,y);
		     }	

		player[18]=tmp0[0]+sinTable[tx&255]*xx;
		player[19]=tmp0[1]+sinTable[(tx+64)&255]*xx;
	}

	private static      void computeFollowTarget(int i,int[] player)
	{
		int targetX=((ballState[0]>>8)*29)+2654208;
		int targetY=(playerStats[i][6]==0?0:(160<<16));
		int tx,xx;
		
		if(gameMode==3 && ((screenState&117440512)!=0 || (((screenState&402653184)!=0 && playState==67108864))))
		{
			// The team given by bit 0 of shotCount is placed at the far end, the other at the
			// centre line.
			if(((shotCount&1)==(i^1))) targetY=(160<<16); else targetY=(80<<16);
			targetX=3145728;
			tx=0; xx=0;
		}
		else
		{
			// ball offset
			int x=ballState[0]-targetX, y=ballState[1]-targetY;
			tx=ResourceLoader.arcTan(x>>8,y>>8);
			xx=((y>>8)*35); if(xx<0) xx=-xx;
		}
		player[18]=targetX+(((sinTable[tx&255]>>8)*xx)>>8);
		player[19]=targetY+(((sinTable[(tx+64)&255]>>8)*xx)>>8);
	}
	
	
	private static      void updateCamera(int i,int[] player)
	{
		if(player[25]==26)
		if((screenState&117440512)==0)
		{
			boolean clearFront=true; // no defender between the ball and the keeper
			// clearFront ends false if any listed player is farther up the pitch than the ball,
			// once the ball's x lies within the range below.
			for(int j=1;j<formations[playerStats[i][1]][1];j++)
			{
				if((ballState[0]-3145728)>-1900544 && (ballState[0]-3145728)<7602176)
				{
					int y=ballState[1]-players[i][j][1]; if(playerStats[i][6]==1) y=-y; if(y>0) clearFront=false;
				}
			}
			boolean inZone=false; // ball within one of the zones in front of the goals
			int x=ballState[0]-3145728, y=ballState[1];
			if(x>-1900544 && x<1900544 && ((y>0 && y<(27<<16)) || (y>((160<<16)-(27<<16)) && y<(160<<16)))) inZone=true;
			// Animation 27 starts only when the ball is inside a zone 27 units deep at either end
			// and play is in state 64.
			if(clearFront && inZone && player[30]<(27) && players[ballState[18]&1][ballState[18]>>1][25]==9 && screenState==64){ applyAnimFrame(player,i,0,0,27); }
		}

		// Measures from the ball to the nearest opposing player and sets ballDistance.
		findNearestActor(ballState,i^1,0);
		if(player[25]==26 && ballDistance>(player[30]*player[30]<<16) && ballState[2]<313344 && screenState==64 && gameMode!=3 && ballState[10]==0) applyAnimFrame(player,i,ballState[0],ballState[1],84); 		
	}



	private static      int[] findNearestActor(int[] source,int player,int state)
	{
		// With no candidate the result is null and ballDistance stays 1<<30.
		int dist = 1<<30;
		int[] targetPlayer=null;
		int x,y;
		for(int i=1;i<11;i++)
		{
			// Index 0 and the source itself are skipped, as are players with [51]>=2 or bit 24
			// set.
			if(players[player][i]!=source && players[player][i][51]<2 && (players[player][i][10]&0x1000000)==0)
			{
				// Bit 0 of state compares target points [18],[19] instead of positions.
				if((state&1)==0) { x=source[0]-players[player][i][0]; x>>=8; y=source[1]-players[player][i][1]; y>>=8; }
				else { x=source[0]-players[player][i][18]; x>>=8; y=source[1]-players[player][i][19]; y>>=8;  }
				if(x*x+y*y<dist)
				{ 
					dist = x*x+y*y;
					targetPlayer = players[player][i];
				}
			}
		}
		ballDistance=dist; 
		
		return targetPlayer;
	}

	
	// registers the actor in every grid cell it overlaps
	private static      void addToGrid(int[] actor,int idt)
	{
		byte b=(byte)idt;
		// The grid is 12 by 20 cells of 1<<19 units each, so x clamps to 0..11 and y to 0..19; the
		// actor's reach is actor[11]<<8 on every side.
		int yHigh=actor[1]+(actor[11]<<8)>>19; if(yHigh<0) yHigh=0; if(yHigh>19) yHigh=19; 
		int yLow=actor[1]-(actor[11]<<8)>>19; if(yLow<0) yLow=0; if(yLow>19) yLow=19; 
		int xLow=actor[0]-(actor[11]<<8)>>19; if(xLow<0) xLow=0; if(xLow>11) xLow=11; 
		int xHigh=actor[0]+(actor[11]<<8)>>19; if(xHigh<0) xHigh=0; if(xHigh>11) xHigh=11; 
		int cellX=actor[0]>>19; if(cellX<0) cellX=0; if(cellX>11) cellX=11;
		int cellY=actor[1]>>19; if(cellY<0) cellY=0; if(cellY>19) cellY=19; 
		// Slot 0 of each cell list is its count; a cell holds at most 9 ids and further actors are
		// silently dropped.
		if(cellY!=yHigh && cellLists[cellX][yHigh][0]<9) cellLists[cellX][yHigh][++cellLists[cellX][yHigh][0]]=b; 
		if(cellY!=yLow && cellLists[cellX][yLow][0]<9) cellLists[cellX][yLow][++cellLists[cellX][yLow][0]]=b; 
		if(cellX!=xLow && cellLists[xLow][cellY][0]<9) cellLists[xLow][cellY][++cellLists[xLow][cellY][0]]=b; 
		if(cellX!=xHigh && cellLists[xHigh][cellY][0]<9) cellLists[xHigh][cellY][++cellLists[xHigh][cellY][0]]=b; 
		if(cellY!=yHigh && cellX!=xLow && cellLists[xLow][yHigh][0]<9) cellLists[xLow][yHigh][++cellLists[xLow][yHigh][0]]=b; 
		if(cellY!=yLow && cellX!=xLow && cellLists[xLow][yLow][0]<9) cellLists[xLow][yLow][++cellLists[xLow][yLow][0]]=b; 
		if(cellY!=yHigh && cellX!=xHigh && cellLists[xHigh][yHigh][0]<9) cellLists[xHigh][yHigh][++cellLists[xHigh][yHigh][0]]=b; 
		if(cellY!=yLow && cellX!=xHigh && cellLists[xHigh][yLow][0]<9) cellLists[xHigh][yLow][++cellLists[xHigh][yLow][0]]=b; 
		// The own cell is added last, so it is the one skipped when the neighbouring cells have
		// filled the list.
		if(cellLists[cellX][cellY][0]<9) cellLists[cellX][cellY][++cellLists[cellX][cellY][0]]=b; 	
	}    
    public static BaseballMenu renderer;
    private static boolean nearRightGoal;
    private static boolean[][] inRange     = { {false, false, false},
                                               {false, false, false} };
    private static int[][] rangeCenters    = { {0, 0, 0},
                                               {0, 0, 0} };
    public  static int lastTick;

    public static boolean mirrored = false;
    

     
    // Resolves contacts between bodies that share a grid cell
    private static void resolveFouls() {
            
        // Each cell list holds its entry count at index 0 and body ids at 1..count. The count is
        // zeroed as it is read, so every list must be refilled before the next call. Ids below 30
        // are players (team id&1, slot id>>1), 30 is the ball, and ids whose id>>1 is 31 or 32
        // index bodyParts.
        for (int team=0; team<13; team++) {
            for (int x=0; x<21; x++) {  
                byte count = cellLists[team][x][0];
                cellLists[team][x][0] = 0;
                if (count > 1) {                    
                    for (int first=1; first<count; first++) {                                              
                        for (int second=first+1; second<=count; second++) {                          
                            byte idA = cellLists[team][x][first];
                            byte idB = cellLists[team][x][second];
                            if (idA < 30 && idB < 30) { 

                                // collidesWith pushes the two bodies apart whenever it returns
                                // true, so they are separated before any of the state checks below
                                // run.
                                if (!collidesWith(players[idA&1][idA>>1], players[idB&1][idB>>1])) continue;

                                int[] playerA = players[idA&1][idA>>1];
                                int[] playerB = players[idB&1][idB>>1];          
                                playerA[10] &= 0xfdffffff;  // clear bit 25
                                playerB[10] &= 0xfdffffff;
                                
                                if (playerA[25] == 9) {
                                    playerA[6] -= 6;
                                    // Field 6 drops by 6 per contact but never below 96.
                                    if (playerA[6] < 96) playerA[6] = 96;
                                    if (playerB[25] == 48) playerB[10] |= 0x2000000;
                                } else if (playerB[25] == 9) {
                                    playerB[6] -= 6;
                                    if (playerB[6] < 96) playerB[6] = 96;
                                    if (playerA[25] == 48) playerA[10] |= 0x2000000;
                                }
                            } else {
                                // Only ball contacts with a bodyParts id reach here. The condition
                                // guarantees one id is 30, so target is never null below.
                                if (idA>>1 == 31 && idB == 30 || idB>>1 == 31 && idA == 30 || idA>>1 == 32 && idB == 30 || idB>>1 == 32 && idA == 30) {
                                    int[] target = null;
                                    if (idA == 30) {
                                    	target = bodyParts[idB&1][(idB>>1)-31];
                                    } else if (idB == 30) {
                                    	target = bodyParts[idA&1][(idA>>1)-31];
                                    }
                                    if (!collidesWith(ballState, target)) continue;
                                    target[10] |= 0x400;
                                
                                } else {    
                                    if (idA == 30 || idB == 30) {
                                        int[] target = ( idA == 30 ? players[idB&1][idB>>1] : players[idA&1][idA>>1] );

                                        // The ball is pushed off the player on any overlap, even
                                        // when the screen-state test below then skips setting
                                        // 0x400 in field 10.
                                        if (!collidesWith(ballState, target)) continue;
                                        // Contact registers only when bit 6 of screenState is set,
                                        // or in the listed states paired with the listed field 13
                                        // or 25 values.
                                        if ( !((screenState&64) != 0 || screenState == 4096 && target[13] == 0 || screenState == 32768 && target[25] == 22
                                                                         || screenState == 512 && target[25] == 18 || screenState == 67108864 && target[25] == 68) ) continue;
                                        target[10] |= 0x400;
                                    }                                        
                                }
                            }
                        }                                                     
                    }
                }
            }      
        }
    }




    
    // Pushes two overlapping bodies apart along the line between their centres
    private static void separateBodies(int[] itmA, int[] itmB) {
        // Shifting down by 8 keeps the squared differences within int range. Radii in field 11 are
        // compared in the same units.
        int diffX = ( itmA[0] - itmB[0] )>>8;
        int diffY = ( itmA[1] - itmB[1] )>>8;
        int dist  = ResourceLoader.sqrt( diffX*diffX + diffY*diffY );
        int offset = (itmA[11] + itmB[11]) - dist;  // sum of radii minus distance = overlap to resolve
        
        int pushA;
        int pushB;
        // Bit 0 of field 10 makes a body immovable, and the other body takes the whole overlap.
        // When both have it, only itmB moves.
        if ((itmA[10]&1) != 0) {
            pushA = 0;
            pushB = offset;
        } else if ((itmB[10]&1) != 0) {
            pushA = offset;
            pushB = 0;
        } else {
            // An odd overlap loses one unit to the shift, so the pair can stay touching by that
            // unit.
            pushA = offset>>1;
            pushB = offset>>1;
        }        
        
        int angle = ResourceLoader.arcTan(diffX, diffY); // in range [0...255]
        itmB[0] -= ( sinTable[angle]*pushB )>>8;
        itmB[1] -= ( sinTable[(angle+64)&0xff]*pushB )>>8;   // cosine = sine shifted by a quarter turn
        // A and B move in opposite directions along the same angle.
        itmA[0] += ( sinTable[angle]*pushA )>>8;
        itmA[1] += ( sinTable[(angle+64)&0xff]*pushA )>>8;        
    }

    
    
    // Tests two bodies for overlap and pushes them apart on contact
    private static boolean collidesWith(int[] itmA, int[] itmB) {
        // The squared distance is compared with the squared radius sum, so no square root is
        // needed.
        int abr = ( (itmA[0]-itmB[0])>>8 )*( (itmA[0]-itmB[0])>>8 ); 
        abr += ( (itmA[1]-itmB[1])>>8 )*( (itmA[1]-itmB[1])>>8 );
        if ( abr <= (itmA[11]+itmB[11])*(itmA[11]+itmB[11]) )
        
            if ( (itmA[2] <= itmB[2] && itmA[2]+(itmA[12]<<8) >= itmB[2]) || (itmB[2] <= itmA[2] && itmB[2]+(itmB[12]<<8) >= itmA[2]) ) {               
                separateBodies(itmA, itmB);
                return true;
            }        
        return false;
    }

    
    private static void resetVelocity(int[] palyer) {
        palyer[3] = 0;
        palyer[4] = 0;
        palyer[5] = 0;
    } 
    
    
    
    
    /**
     * Copies only the same index range from src into dst, index to index+size-1.
     */
    private static void copyArrayRange(int[] src, int[] dst, int index, int size)  {
        for (int k=0; k<size; k++)
            dst[index+k] = src[index+k];
    }


    /**
     * Fields 1, 2, 4 and 6 are set in every mode. The rest of the fields and the actor setup
     * happen only when extraMode is off.
     */
    private static void setPlayerLayout(int team, int menuIndex, int modeIndex, int extendedIndex)  {         
        playerStats[team][1] = menuIndex;
        playerStats[team][2] = modeIndex;            
        playerStats[team][4] = extendedIndex;
        playerStats[team][6] = team;
        
        if ( !BaseballMenu.extraMode ) {
            playerStats[team][5]  = side;
            playerStats[team][8]  = 0;
            playerStats[team][3]  = 0;
            playerStats[team][12] = 0;
            playerStats[team][9]  = 0;
            playerStats[team][13] = 0;
            playerStats[team][11] = 0;
            playerStats[team][10] = 0;
            playerStats[team][14] = 0;                
            
            setupActor(players[team][0], team, 0);
            players[team][0][13] = 0;
            
            int slot = 1;
            for (int j=1; j<formations[playerStats[team][1]][0]+1; j++) {
                for (int n=0; n<formations[playerStats[team][1]][j]; n++) {
                    setupActor(players[team][slot], team, j);
                    players[team][slot][13] = slot;
                    slot++;
                }
            }
            
        }     
    }


    
    /**
     * State 2 does nothing. Every other handled state gives players a target and the animation
     * passed as the last argument.
     */
    private static void updatePlayerPose(int teamIndex, int stateIndex) {
        int slot;
        if (stateIndex == 2) return;
        else if (stateIndex == 7) {
            // Only slots 1 to 3 animate, except in screen state 1048576, where slots 1 to 10 do.
            if ( screenState == 1048576 ) slot = 11;
            else slot = 4;
            for (int i=1; i<slot; i++) {  
                if ( (players[teamIndex][i][10]&0x1000000) != 0 ) continue;    // skip players with bit 24 set
                applyAnimFrame(players[teamIndex][i], teamIndex, 0, 0, 79); 
            }
        } 
        else if (stateIndex == 1) {
            resetVelocity( ballState );

            layoutFormation();
            for (int s=0; s<11; s++) {                            
                if ( (players[teamIndex][s][10]&0x1000000) != 0) continue;

                applyAnimFrame(players[teamIndex][s], teamIndex, players[teamIndex][s][18], players[teamIndex][s][19], 4);
            }
        }         
        else if (stateIndex == 4) {
            for (int s=0; s<11; s++) {
                // Players line up 4 pixels apart, starting at x 96 and going right when mirrored,
                // otherwise starting at x 0 and going left. Slot 3 gets 108 or -12.
                if (mirrored) players[teamIndex][s][0] = ((96+(s*4)))<<16; 
                else players[teamIndex][s][0] = -((s*4))<<16;
                
                // A <<15 value is half a pixel, so y is 81 or 79, one pixel either side of
                // halfway, and the target is x 48, y 81.5 or 78.5.
                players[teamIndex][s][1] = ( 160+ (playerStats[teamIndex][6]==1 ? 1 : -1)*2)<<15;
                applyAnimFrame(players[teamIndex][s], teamIndex, ( ((96)))<<15, ( 160+ (playerStats[teamIndex][6]==1 ? 1 : -1)*3)<<15, 3);
            }
        } else if (stateIndex == 6) {
            for (int s=0; s<11; s++) 
                applyAnimFrame(players[teamIndex][s], teamIndex, -(5<<16), (5<<20), 78);
        } else if (stateIndex == 5) {
            for (int s=0; s<11; s++) {
                // Snaps each player straight onto its formation target.
                players[teamIndex][s][0] = players[teamIndex][s][18];
                players[teamIndex][s][1] = players[teamIndex][s][19];

                applyAnimFrame(players[teamIndex][s], teamIndex, 0, 0, 0);
            }
        }
    }
    
        
    
    
    // Pitch zones as {x0, y0, x1, y1}
    private static void initZones() {
        // Zones are in pixels across a 96-wide pitch. Edges are shared and inclusive, so a point
        // on an edge belongs to the lower-numbered zone.
        gridA[0][0] = 0;                 gridA[0][1] = 0;             gridA[0][2] = 0x0b;             gridA[0][3] = 0x25;          
        gridA[1][0] = 0x0b;              gridA[1][1] = 0;             gridA[1][2] = 0x13;             gridA[1][3] = 0x1e;
        gridA[2][0] = 0x13;              gridA[2][1] = 0;             gridA[2][2] = 0x4d;             gridA[2][3] = 0x16;
        gridA[3][0] = 0x4d;              gridA[3][1] = 0;             gridA[3][2] = 0x55;             gridA[3][3] = 0x1e;          
        gridA[4][0] = 0x55;              gridA[4][1] = 0;             gridA[4][2] = 0x60;             gridA[4][3] = 0x26;          
        gridA[5][0] = 0x13;              gridA[5][1] = 0x16;          gridA[5][2] = 0x1C;             gridA[5][3] = 0x1e;
        gridA[6][0] = 0x1c;              gridA[6][1] = 0x16;          gridA[6][2] = 0x45;             gridA[6][3] = 0x1e;
        gridA[7][0] = 0x45;              gridA[7][1] = 0x16;          gridA[7][2] = 0x4d;             gridA[7][3] = 0x1e;
        gridA[8][0] = 0x0b;              gridA[8][1] = 0x1e;          gridA[8][2] = 0x55;             gridA[8][3] = 0x2e;
    }
  
    
        
    
    // Scales each line's range by its percentage, shifts it and clamps it to [0, 160]
    private static void computeZoneRanges() {
                        
        for (int team=0; team<2; team++) {
            for (int zone=0; zone<3; zone++) {
              
                // Each tackleTable row holds a (percent, offset) pair per line. Example: bounds
                // 40..100, percent 50, offset 10 give span 60, range 30, raw 55..85 and limits
                // 65..95.
                int count = tackleTable[ playerStats[team][2] ][zone*2];
                int beta  = tackleTable[ playerStats[team][2] ][zone*2+1];
                int distMin = curBounds[team][zone][0];                                    
                int distMax = curBounds[team][zone][1];                                              
                // Bounds may be stored either way round, so they are ordered first.
                if ( distMax < distMin ) {
                    int tmp = distMin;
                    distMin = distMax;
                    distMax = tmp;
                }
                int span = distMax - distMin;                              
                int off = span / 2;                           
                int range = (span * count) / 100;                      
                
                int raw0 = distMin + off - range/2;
                if ( raw0 < 0 ) raw0 = 0;
                else if ( raw0 > 160 ) raw0 = 160;
                // raw1 is clamped both before and after the offset is added, so a band near an
                // edge is shortened rather than moved.
                int raw1 = raw0 + range;
                if ( raw1 < 0 ) raw1 = 0;
                else if ( raw1 > 160 ) raw1 = 160; 
                 
                int lim0  = raw0 + beta;
                if ( lim0 < 0 ) lim0 = 0;
                else if ( lim0 > 160 ) lim0 = 160;
                int lim1 = raw1 + beta;  
                if ( lim1 < 0 ) lim1 = 0;
                else if ( 160 < lim1 ) lim1 = 160;                  

                crossTable[team][zone][0] = lim0;
                crossTable[team][zone][1] = lim1;
            }
        }
    }

    
    
    
    private static int findZone(int[] _player) {
        int posX = _player[0] >>16;
        int posY;
        
        // The zone table has one orientation, so y is flipped unless side's team entry has field 6
        // equal to 1.
        if ( (side==0 && playerStats[0][6]==1) || (side==1 && playerStats[1][6]==1) )
            posY = _player[1] >>16;
        else
            posY = 160 - ( _player[1] >>16 );
      
        for (int i=0; i<9; i++) {
            if (posX >= gridA[i][0] && posX <= gridA[i][2] && posY >= gridA[i][1] && posY <= gridA[i][3])
                return i;
        }
        // A position outside every zone falls back to zone 0.
        return 0;
        
    }


    private static void copyZoneBounds(int team, int layoutIndex) {
        for (int zone=0; zone<3; zone++)
            for (int axis=0; axis<3; axis++)
                curBounds[team][zone][axis] = baseBounds[layoutIndex][zone][axis];
    }




     
    private static void layoutPlayers2() {
        int[][] widths = { {0, 0, 0}, {0, 0, 0} };       
    
        inRange[0][0] = false;
        inRange[0][1] = false;
        inRange[0][2] = false;        
        inRange[1][0] = false;
        inRange[1][1] = false;
        inRange[1][2] = false;        
        
        int ballTargetY;
        
        // ballTargetY is in 16.16 pixels, and 160<<15 is y 80, the halfway line. Some screen
        // states pin it there, and others pin it to 20 or 140 depending on the ball's half.
        if ( (screenState&0xC3000) != 0)
            ballTargetY = 160<<15; 
        else if ( (screenState&0xE00) != 0) {
            if (ballState[1] < 160<<15) ballTargetY = 20<<16; 
            else ballTargetY = 140<<16;
        } else if ((screenState&0x38000) != 0) {
            if ( (playerStats[side][6]==0 && ballState[1] < 40<<16) || (playerStats[side][6]==1 && ballState[1] > (240)<<15) ) {
                ballTargetY     =  160<<15;
            } else {
                ballTargetY     =  ballState[1];
           }
        } else {
            ballTargetY     =  ballState[1];   
        }        
        for (int x=0; x<2; x++) {
        
            if (playerStats[x][6] == 1) ballTargetY = (160<<16) - (ballTargetY);
      
            for (int i=0; i<3; i++) {
            
                inRange[x][i] = (ballTargetY >> 16)  >= crossTable[x][i][0] && (ballTargetY>>16) <= crossTable[x][i][1] ? true : false;                          

                widths[x][i] = crossTable[x][i][1] - crossTable[x][i][0];
                if (widths[x][i] < 0) widths[x][i] = -widths[x][i];
      
                // Places each line centre in its band in proportion to the ball: ratio*(y*256)>>16
                // equals width*y/160. Example: band 60..100, ball at y 80, ratio 64, centre 60+20
                // = 80.
                int ratio = (widths[x][i]<<8)/160;              
                rangeCenters[x][i] = crossTable[x][i][0] + ( (ratio*(ballTargetY>>8))>>16 );
            }            
        }     
        for (int t=0; t<2; t++) { 
            int index = 1;

            int teamSize = formations[playerStats[t][1]][0]; 
            for (int y=1; y<teamSize+1; y++) {
                int cols = formations[playerStats[t][1]][y];
                for (int k=0; k<cols; k++) {
                    players[t][index][43] = y;
                    // Spreads cols players evenly across 96 pixels. Four columns give x 12, 36, 60
                    // and 84.
                    int slotX = k*(96 / cols) + 96/(cols<<1);
      
                    players[t][index][18] = slotX << 16;

                    // pull the line towards the centre
                    if (t != playerStats[t][5]) {
                        int off = 96>>1;
                        // + binds tighter than <<, so the whole pulled value is shifted. Example:
                        // x 12 becomes ((-36*3)>>2)+48 = 21.
                        players[t][index][18] = (((slotX-off)*3)>>2)+off<<16;
                    }
                    
                    if (y == 1) {
                        if ( inRange[t][0] && t != playerStats[t][5] ) {
                            int minVal = 96;
                            int maxVal = 30;

                            // widths[t][0] must be non-zero here or the division throws.
                            int ratioMin = ((rangeCenters[t][0]-crossTable[t][0][0])<<8)/widths[t][0];         
                            int ratioMax = 256-ratioMin;

                            minVal = ( minVal * ratioMin + ratioMax * maxVal )>>8;
                            // (ratioMax*66)<<7 equals ratioMax/256*33 pixels in 16.16 form, so the
                            // first line moves by up to 33 pixels as its centre nears the start of
                            // its band.
                            int pos = ( (k*(minVal/cols) + minVal/(cols<<1)) << 16 ) + ( ratioMax*66<<7 );
                            
                            if(pos < 0) pos = 0;                            
                            if(pos > 95*65536) pos = 95*65536;
                            players[t][index][18] = pos;
                        } 
                    }
                    
                    if (y == 4) players[t][index][19] = (rangeCenters[t][2]+10)<<16;
                    else players[t][index][19] = rangeCenters[t][y-1]<<16;                
      
                    if (playerStats[t][6] == 1) players[t][index][19] = ( 160<<16 )-( players[t][index][19] );
	
                    if (players[t][index][19] < 0) players[t][index][19] = 0;
                    if (players[t][index][19] > 159*(65536)) players[t][index][19] =  159*(65536);           
                    // Outside game mode 2, each player stays at least 3 pixels short of the
                    // opposing team's savedLimits value, measured from that team's end.
                    if (gameMode != 2) {
                        if (playerStats[t][6] == 0) {
                            if (players[t][index][19] > (160-savedLimits[t^1]-3)*(65536) ) players[t][index][19] = (160-savedLimits[t^1]-3)*(65536);   
                        } else {
                            if (players[t][index][19] < ( savedLimits[t^1]+3)*(65536) ) players[t][index][19] = (savedLimits[t^1]+3)*(65536);
                        }
                    }
                    index++;              
                }               
            }
        }       
        applyBoundaries();
    }    

    
     
     
    private static void updateAi() {
        int bestPlayerIndex = -1;      
        int minDist = 1<<30;
        
        if ( playerStats[side^1][0] != 1 ) {
            // pick the player of the other side closest to the ball
            for (int h=1; h<11; h++) {
                int[] target = (players[side^1][h]);                                                
                int lx = target[43];
                int rx = target[25];
                if (lx > 3) lx = 3;
                
                if (rx == 76 || rx == 0 || rx == 62) {
                    if ( (target[43] == 3 || target[43] == 4) || lx == 0){
                        continue;
                    } 

                    if ( lx ==1 || lx == 2 ) {

                        int dx = ( ballState[0]-target[18])>>8;
                        int dy = ( ballState[1]+(10<<16)-target[19]>>8 );                    

                        if (bestPlayerIndex == -1 || (dx*dx + dy*dy) < minDist) {
                            minDist = ( dx*dx + dy*dy );
                            bestPlayerIndex = h;
                        }
                    }
                }
            }
                        
            // The chosen player switches to animation 62 only if not already in it. Others still
            // in 62 return to 0 only once field 49 exceeds 2.
            if (bestPlayerIndex != -1) {
                for (int c=0; c<11; c++) {
                    int guy[] = (players[side^1][c]);
                    
                    if (c == bestPlayerIndex) {
                        if (guy[25] != 62)
                            applyAnimFrame(guy, side^1, 0, 0, 62);
                    } else if (guy[25] == 62 && guy[49] > 2)
                        applyAnimFrame(guy, side^1, 0, 0, 0);
                }
            }
        }
        
        // Column indices for a line of n players, centre first: row n serves a line of n.
        int[][] slotOrder = { {-1, -1, -1, -1, -1}, 
                              {0, -1, -1, -1, -1}, 
                              {0,  1, -1, -1, -1}, 
                              {1,  0,  2, -1, -1}, 
                              {1,  2,  0,  3, -1}, 
                              {2,  1,  3,  0,  4} };
        
        for (int t=0; t<2; t++) {            
            // index starts at slot 10 and counts down while lines are walked from last to first.
            int index = 10;
            if ( nearRightGoal && playerStats[t][5]==t && side==t ) {
                for (int line=(formations[playerStats[t][1]][0]+1)-1; line >= 1; line--) {                    
                    int cols = formations[playerStats[t][1]][line];                                                   
                    if (line == 4 || line == 3) {
                        for (int k=0; k<cols; k++) {
                            int[] da_team = (players[t][index]);                            
                            if ( da_team[25] == 0 || da_team[25] == 76 )
                                if (da_team[51]<2) {
                                    int disp;
                                    int limit;

                                    if ( (da_team[33]+da_team[34]) > (da_team[31]+da_team[32])) {
                                        // 3145728 is 48<<16 (mid width), 786432 is 12<<16, 5242880
                                        // is 80<<16 (halfway) and 10485760 is 160<<16. For a
                                        // non-negative random value disp lies in (36,48] pixels.
                                        // limit is shifted as a whole, giving 10 to 18 pixels here
                                        // and 19 to 27 in the other branch.
                                        disp = 3145728 - (ResourceLoader.nextRandom() % 786432);
                                        limit = 18-(ResourceLoader.nextRandom() % 9)<<16;
                                    }
                                    else { 
                                        disp = 3145728 -(ResourceLoader.nextRandom() % 1638400);
                                        limit = 27-(ResourceLoader.nextRandom() % 9)<<16; 
                                    }

                                    // The target y is mirrored to the far end when the ball is
                                    // past halfway.
                                    applyAnimFrame( da_team, t, disp, ballState[1] > 5242880 ? 10485760-limit : limit, 74);
                                }
                                    
                            index--; 
                        }
                    } else if (line == 2) {
                        int start_formation = formations[playerStats[t][1]][1];
                        int tot = start_formation+1;
                        int added_players = 0;
                        // quota is indexed by playerStats[t][2], which must be 0 to 4. Players
                        // already in state 73 or 74 count toward it.
                        int[] quota = {3, 0, 5, 2, 2};
                        for ( int k=0; k<cols && added_players<quota[playerStats[t][2]]; k++) {
                            
                            int idx = tot+slotOrder[cols][k];                          
                            int[] target = (players[t][idx]);                           
                            int rx = target[25];
                            int score = target[31]+target[32]+target[34]+target[38];
                            int sc = target[39]+target[33]+target[38]+target[40];                            
                            
                            if (target[25] == 74 || target[25]==73 ) added_players++;                                
                            else if ( (rx == 0 || rx == 76) && score >= sc) {

                                
                                int z = 22-(ResourceLoader.nextRandom() % 9)<<16;
                                applyAnimFrame( target, t, 48-(ResourceLoader.nextRandom() % 25)<<16, ballState[1] > 5242880 ? 10485760-z : z, 74);
                                added_players++;
                            }                         
                        }                        
                    }
                }
            }
        }
    }



    
    
    
    // Fills localSlots with the default x/y positions of a formation
    public static void computeSlots(int team, int height, int[][] localSlots) {
        // Uses the same band arithmetic as computeZoneRanges, but with tackleTable row team,
        // baseBounds[height] and the ball fixed at mid-pitch. It overwrites the shared aiMatrix.
        int[] widths = { 0, 0, 0 };
        int[] centers = { 0, 0, 0 };      
        int ballX = 3145728;
        int ballY;      
        ballY = 5242880;
        
        for (int a=0; a<3; a++) {
                                             
            int count = tackleTable[ team ][a*2];
            int beta  = tackleTable[ team ][a*2+1];            
            int distMin = baseBounds[height ][a][0];                                    
            int distMax = baseBounds[height ][a][1];                                              
            if ( distMax < distMin ) {
                int tmp = distMin;
                distMin = distMax;
                distMax = tmp;
            }
            int span = distMax - distMin;                              
            int off = span / 2;                                
            int range = (span * count) / 100;                                    
            int raw0 = distMin + off - range/2;
            if ( raw0 < 0 ) raw0 = 0;
            else if ( raw0 > 160 ) raw0 = 160;
            int raw1 = raw0 + range;
            if ( raw1 < 0 ) raw1 = 0;
            else if ( raw1 > 160 ) raw1 = 160; 
                  
                 
            int lim0  = raw0 + beta;
            if ( lim0 < 0 ) lim0 = 0;
            else if ( lim0 > 160 ) lim0 = 160;
            int lim1 = raw1 + beta;  
            if ( lim1 < 0 ) lim1 = 0;
            else if ( 160 < lim1 ) lim1 = 160;                  

            aiMatrix[a][0] = lim0;
            aiMatrix[a][1] = lim1;
        }
        
        for (int k=0; k<3; k++)  {
            widths[k] = aiMatrix[k][1] - aiMatrix[k][0];                             
            if (widths[k] < 0) widths[k] = -( widths[k] );
            
            int mult = ( widths[k]<<8)/160;            
            // With ballY fixed at 80 pixels, each centre is the band midpoint, lim0 + width/2.
            centers[k] = aiMatrix[k][0] + ( (mult*(ballY>>8))>>16 ); 
        }
  
        // Row 0 of localSlots is never written; rows 1 up to the formation's player count are, so
        // localSlots needs one more row than that count. There is no orientation flip or centre
        // pull here.
        int slot = 1;
        int teamSize = formations[height][0];
        for (int y=1; y<teamSize+1; y++) {
            int num = formations[height][y];
            for (int k=0; k<num; k++) {                
                int xVal = k*(96 / num) + 96/(num<<1);
                localSlots[slot][0] = xVal << 16;      
                
                int yVal;
                if (y == 4) yVal = centers[2]+10;              
                else yVal = centers[y-1];
                
                if (yVal < 0) yVal = 0;                
                if (yVal > 159) yVal = 159;
                
		localSlots[slot][1] = yVal<<16;
                
                slot++; 
            }  
        }
                                
    }
   public static int lastEvent;
   private static int savedVelX;
   private static int savedVelY;
   private static int savedVelZ;
   public static int screenState2;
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
            interpolatePosition(ballState, ballPosX, ballPosY, limitsStep);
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
            interpolatePosition(ballState, ballPosX, ballPosY, limitsStep);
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
      injuryFlag = findZone();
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
            ballState[10] &= -97;
            ballState[3] = ballState[0] - clampedX;
            ballState[4] = ballState[1] - clampedY;
            ballState[5] = ballState[2] - clampedZ;
         }

         if ((event & 3) != 0) {
            if (ballPosition != null) {
               applyAnimFrame(ballPosition, -1, ballPosition[18], ballPosition[19], 1);
               ballPosition = null;
            }

            setState(16384, 256);
         }

         if ((event & 12) != 0) {
            if (ballPosition != null) {
               applyAnimFrame(ballPosition, -1, ballPosition[18], ballPosition[19], 1);
               ballPosition = null;
            }

            if (gameMode != 1 && gameMode != 4) {
               if (gameMode == 2) {
                  if (event == 8) {
                     setState(16384, 8192);
                  } else {
                     setState(16384, 1024);
                  }
               }
            } else if (playerStats[side][6] == 0 && event == 8 || playerStats[side][6] == 1 && event == 4) {
               setState(16384, 1024);
            } else {
               setState(16384, 8192);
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
   private static int targetX;
   private static int targetY;
   private static int runSpeed;
   private static int speedB;
   private static int aggression;
   private static int passProgress;
   /**
    * During the lineup state this is the index of the player shown (0..10, or -1 when idle). After
    * a shot it holds kicker[13] << 1 | side.
    */
   private static int kickIndex = 0;
   private static boolean shotInFlight;
   private static boolean kickInFlight;
   private static boolean passHandled;
   private static boolean passTouched;
   private static boolean passBlocked;
   private static boolean shotHandled;
   private static boolean shotTouched;
   private static boolean buttonLeft;
   private static boolean buttonRight;
   private static boolean buttonUp;
   private static boolean buttonDown;
   private static boolean altControl;
   public static boolean paused2 = false;
   public static long frameTime;
   public static char[][] countryCodes = {{'C', 'A', 'M'}, {'E', 'N', 'G'}};
   public static char[][] charTable;
   public static boolean optionEnabled = false;
   public static int counterFirst;
   public static int counterSecond;
   public static int lastResult = -1;
   public static boolean[] buttonFlags = {false, false, false, false, false, false};
   public static boolean settingsChanged = false;
   public static int selection;
   private static int[] bounds;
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
               setState(2, 0);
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
                  setState(8, 0);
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

                  setState(16, 0);
                  dirty = true;
               }
            } else if (screenState == 16) {
               applyBoundaries();
               // Thanks to short-circuiting, timer drops once per tick either way. A human side
               // ([0] == 1) also needs actionTriggered before play starts.
               if (playerStats[side][0] == 0 && --timer <= 0
                  || playerStats[side][0] == 1 && --timer <= 0 && actionTriggered) {
                  SoundManager.playSound(0, false);
                  setState(64, 0);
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
                     setState(8388608, 0);
                  } else {
                     setState(32, 0);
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
                           setState(2097152, 4);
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
                        setState(actionFlag, 0);
                     } else if (gameMode != 2) {
                        setState(2097152, actionFlag);
                     } else {
                        setState(actionFlag, 0);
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
                     setState(128, 0);
                  }
               } else if (screenState == 128) {
                  // Leaves state 128 once x is on the pitch, 0..6291456 as players are held.
                  if (ballState[0] >= 0 && ballState[0] <= 6291456) {
                     setState(64, 0);
                  }
               } else if (screenState == 1024) {
                  if (ballHolder != null && ballHolder[25] == 12) {
                     setState(2048, 0);
                  }
               } else if (screenState == 131072) {
                  if (ballHolder != null && ballHolder[25] == 12) {
                     setState(65536, 0);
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
                     setState(64, 0);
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
                           nextScreen = 4;
                           lastResult = -1;
                           setScreen(3);
                        } else if (groupCount > 0) {
                           setState(4194304, -1);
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
                           setState(33554432, 0);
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
                     setState(2097152, 8);
                  } else {
                     setState(8, 0);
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
               setState(1048576, 0);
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
                     int[] nearest = findNearestActor(ballState, i, 1);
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
    private static int[] reservedPieceA;
    private static int lastTouchRole;
    private static int avoidCounter = 0;
    public static int auxCounter;

    public static char[][][] charTableSet;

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
                vibrate(1000);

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

                ballState2[0] = 0x300000;
                ballState2[1] = 0x150000;
                ballState2[2] = 0;
                if (ballState[1] > 0x500000)
                    ballState2[1] = 0xa00000 - ballState2[1];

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
                ballState2[0] = 0x300000;
                ballState2[1] = 0x150000;
                ballState2[2] = 0;
                if (ballState[1] > 0x500000)
                    ballState2[1] = 0xa00000 - ballState2[1];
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

                pos = findNearestActor(target, side, 1);
                int[] second = findNearestActor(target, side ^ 1, 1);

                // findNearestActor is called again only to read ballDistance. Order matters: dist must
                // be copied after the side call, because the side ^ 1 call overwrites
                // ballDistance. The two chosen players come from the first pair of calls.
                findNearestActor(target, side, 1);
                int dist = ballDistance;
                findNearestActor(target, side ^ 1, 1);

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
                    int[] rs = findNearestActor(target, side, 0);
                    int[] posB = findNearestActor(target, side ^ 1, 0);

                    findNearestActor(target, side, 0);
                    int distA = ballDistance;
                    findNearestActor(target, side ^ 1, 0);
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
                ballState2[0] = 0x300000;
                ballState2[1] = 0x150000;
                ballState2[2] = 0;

                if (ballState[1] > 0x500000)
                    ballState2[1] = 0xa00000 - ballState2[1];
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
                    nextScreen = 4;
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
            collision = true;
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
        findNearestActor(pointer, side ^ 1, 0);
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
    private static final int STATE_CORNER = 256;
    private static final int STATE_FREE_KICK = 33554432;
    private static final int STATE_EVENT = 134217728;
    private static final int STATE_CELEBRATION = 67108864;
    private static final int STATE_SCORE = 268435456;
    private static int queueHead;
    private static boolean holdCandidateB;
    private static boolean holdCandidateA;
    private static int switchCooldown = 0;
    public static byte[] stepSizes = new byte[]{2, 3, 4};
    public static int frameCount = 0;
    public static boolean cheatUnlocked = false;
    private static int cornerAngle = 0;

    // Computer-controlled side: decides set-piece actions.
    private static void chooseAction() {
        // Runs only when playerStats[side][0] is 0; the input paths below act only when it is 1.
        if (playerStats[side][0] == 0) {
            int dist;
            if (screenState == STATE_CORNER && ballHolder != null && ballHolder[25] == 12) {
                if (candidateA != null) {
                    holdCandidateA = true;
                    flagK = true;
                    // Packs the receiver's index above a side bit, e.g. index 5 on side 1 gives
                    // 11; movePlayer unpacks it with ballState[18] >> 1.
                    ballHolder[28] = candidateA[13] << 1 | side;
                }else
                if (awayPlayer != null) {
                    holdCandidateB = true;
                    flagL = true;
                    ballHolder[28] = awayPlayer[13] << 1 | side;
                } else {
                    // When there is no receiver, the corner angle is nudged by a random amount; &
                    // 255 keeps it on the 256-step circle even if the sum passes 255.
                    ballHolder[16] += ResourceLoader.nextRandom() % 55;
                    ballHolder[16] &= 255;
                }
            }
            // --timer runs only after the earlier conditions pass, so the countdown pauses until
            // the ball is held with state 12.
            if (screenState == STATE_FREE_KICK && ballHolder != null && ballHolder[25] == 12 && --timer <= 0) {
                // Keeps the random offset at least 5 << 16 and under 10 << 16 on either side. A
                // result of 0 falls into the negative branch and becomes -327680, so ballState2[0]
                // ends in 38..43 or 53..58 whole units.
                dist = ResourceLoader.nextRandom() % 655360;
                if (dist > 0) {
                    if (dist < 327680) {
                        dist = 327680;
                    }
                } else if (dist > -327680) {
                    dist = -327680;
                }
                aimX = 50 + ResourceLoader.nextRandom() % 50;
                aimY = 50 + ResourceLoader.nextRandom() % 50;
                ballState2[0] = 3145728 + dist;
                ballState2[2] = 358400 + ResourceLoader.nextRandom() % 196608;
                flagR = true;
                looseBallFlag = true;
            }
            if (screenState == 65536 && ballHolder != null && ballHolder[25] == 12 && --timer <= 0) {
                // v is the ball's distance from y = 160 << 16, measured from the other end when
                // playerStats[side][6] is 1.
                int v = 10485760 - ballState[1];
                if (playerStats[side][6] == 1) {
                    v = 10485760 - v;
                }
                // Shoots only when the random byte is above 64 (191 of 256 values) and v is under
                // 40 << 16; otherwise it passes.
                if ((ResourceLoader.nextRandom() & 255) > 64 && v < 2621440) {
                    dist = ResourceLoader.nextRandom() % 655360;
                    if (dist > 0) {
                        if (dist < 327680) {
                            dist = 327680;
                        }
                    } else if (dist > -327680) {
                        dist = -327680;
                    }
                    aimX = 50 + ResourceLoader.nextRandom() % 50;
                    aimY = 50 + ResourceLoader.nextRandom() % 50;
                    looseBallFlag = true;
                    ballState2[0] = 3145728 + dist;
                    // The target y sits 100 raw units inside whichever end playerStats[side][6]
                    // selects.
                    ballState2[1] = playerStats[side][6] == 1 ? 100 : 10485660;
                    ballState2[2] = 358400 + ResourceLoader.nextRandom() % 196608;
                    flagR = true;
                } else {
                    int[] pl = null;
                    int st = 0;
                    int i = 0;
                    while (i < 11) {
                        int[] res = players[side][i];
                        // Picks the teammate with the largest res[30] that is still below 50, in
                        // state 0 or 76, not the holder, and on the side of the holder's x chosen
                        // by ballHolder[20].
                        if ((res[25] == 0 || res[25] == 76) && (i != ballHolder[13] && res[30] < 50 && res[30] > st)) {
                            if (ballHolder[20] == 0) {
                                if (res[0] < ballHolder[0]) {
                                    st = res[30];
                                    pl = res;
                                }
                            } else if (res[0] > ballHolder[0]) {
                                st = res[30];
                                pl = res;
                            }
                        }
                        ++i;
                    }
                    // With no such teammate, the nearest actor to the holder is used instead.
                    if (pl == null) {
                        candidateA = GameCanvas.findNearestActor(ballHolder, side, 0);
                    } else {
                        candidateA = pl;
                    }
                    holdCandidateA = true;
                    flagK = true;
                    ballHolder[28] = candidateA[13] << 1 | side;
                    ballState2[0] = candidateA[0];
                    ballState2[1] = candidateA[1];
                    ballState2[2] = 0;
                }
            }
            // Here the timer counts down on every call while either bit of 0x82000 is set, whoever
            // holds the ball.
            if ((screenState & 0x82000) != 0 && --timer <= 0) {
                if (gameMode == 1) {
                    if ((ResourceLoader.nextRandom() & 15) > 10) {
                        if (ballData != null) {
                            flagK = true;
                        }
                    } else if (reservedPieceB != null) {
                        flagL = true;
                    }
                } else if (gameMode == 2 && reservedPieceB != null) {
                    flagL = true;
                }
            }
            if ((screenState & 3072) != 0 && ballHolder != null && ballHolder[25] == 12) {
                // Target x is 48 plus up to 19 whole units either way, clamped to 20..76. Target y
                // is 17 ± 9 (clamped to 2..40) when the ball's y is below 80 << 16, else 143 ± 9
                // (clamped to 120..158).
                ballState2[0] = (ResourceLoader.nextRandom() % 20 << 16) + 3145728;
                if (ballState2[0] < 1310720) {
                    ballState2[0] = 1310720;
                }
                if (ballState2[0] > 4980736) {
                    ballState2[0] = 4980736;
                }
                if (ballState[1] < 5242880) {
                    ballState2[1] = (ResourceLoader.nextRandom() % 10 << 16) + 1114112;
                    if (ballState2[1] > 2621440) {
                        ballState2[1] = 2621440;
                    }
                    if (ballState2[1] < 131072) {
                        ballState2[1] = 131072;
                    }
                } else {
                    ballState2[1] = (ResourceLoader.nextRandom() % 10 << 16) + 9371648;
                    if (ballState2[1] > 10354688) {
                        ballState2[1] = 10354688;
                    }
                    if (ballState2[1] < 7864320) {
                        ballState2[1] = 7864320;
                    }
                }
                candidateA = GameCanvas.findNearestActor(ballState2, side, 0);
                if (candidateA != null) {
                    holdCandidateA = true;
                    flagK = true;
                    ballHolder[28] = candidateA[13] << 1 | side;
                }
            }
        }
    }

    // Processes the current key state according to the screen state.
    private static void handleInput() {
        int i;
        // Cleared on every call, so the hold flags stay true only while the conditions below keep
        // setting them.
        holdCandidateA = false;
        holdCandidateB = false;
        int frame_RIGHT = 0;
        int frame_LEFT = 0;
        int frame_UP = 0;
        int frame_DOWN = 0;
        if (frame != 0) {
            // 64-entry ring buffer of raw key states. The write index wraps with & 63 and does not
            // wait for the read index.
            eventBuffer[phaseD] = frame;
            phaseD = phaseD + 1 & 63;
        }
        // Only the entry at queueHead is examined; queueHead then jumps to phaseD, so any other
        // queued entries are dropped.
        if (frame != 0 && queueHead != phaseD) {
            i = queueHead;
            // Buffered presses steer only a human side, outside states 1, 2 and 16, and only while
            // ballState[10] has a bit of 1120 set.
            if ((screenState & 19) == 0 && playerStats[side][0] == 1 && (ballState[10] & 1120) != 0) {
                switch (eventBuffer[i]) {
                    case 16: {
                        if (activePlayer == null || activePlayer[25] != 10) break;
                        if (passPower != 0) {
                            passPower = 0;
                        }
                        if (candidateA != null && awayPlayer == null) {
                        }
                        // In this path kick power rises in steps of 20 up to 100; pressing the
                        // other button zeroes the opposite power first.
                        kickPower += 20;
                        if (kickPower <= 100) break;
                        kickPower = 100;
                        break;
                    }
                    case 32: {
                        if (activePlayer == null || activePlayer[25] != 10) break;
                        if (kickPower != 0) {
                            kickPower = 0;
                        }
                        passPower += 20;
                        if (passPower > 100) {
                            passPower = 100;
                        }
                        activePlayer[16] = activePlayer[20];
                        break;
                    }
                    // Direction codes are combinations of bits 1, 2, 4 and 8, e.g. 5 = 1 | 4.
                    case 1: 
                    case 2: 
                    case 4: 
                    case 5: 
                    case 6: 
                    case 8: 
                    case 9: 
                    case 10: {
                        if (activePlayer == null || activePlayer[25] != 10) break;
                        int dirIndex = 0;
                        // True when mirrored equals (difficulty3 is 2 or 4). Otherwise the
                        // mirrored table is used, which matches the swapped button mapping further
                        // down.
                        boolean normal = ((difficulty3 != 2) && (difficulty3 != 4) || mirrored) && ((difficulty3 == 2) || (difficulty3 == 4) || !mirrored);
                        dirIndex = normal ? dirNormal[eventBuffer[i]] : dirMirrored[eventBuffer[i]];
                        // Turns a 0..7 direction into a heading: 3 << 5 = 96.
                        activePlayer[16] = dirIndex << 5 & 255;
                        ballState[19] = activePlayer[16];
                    }
                }
            }
            queueHead = phaseD;
        }
        // A switch needs switchCooldown below 0. After it is set to 3, the earliest next switch is
        // the fourth later call (3, 2, 1, 0, -1).
        --switchCooldown;
        if (candidateA != null && kickPower > 0) {
            holdCandidateA = true;
        }
        if (awayPlayer != null && kickPower > 0) {
            holdCandidateB = true;
        }
        if ((screenState & 11) != 0) {
            if ((frame & 48) != 0) {
                resetMatch();
            }
        } else if (screenState == 16) {
            if (frame != 0) {
                actionTriggered = true;
            }
        } else if ((screenState & 64) != 0) {
            if (activePlayer != null) {
                movePlayer(activePlayer, frame & 15);
            }
            if (activePlayer != null && activePlayer[25] == 9) {
                // Clearing bit 16 once power passes 50 forces a release. Holding the button gives
                // 20, 40, 60, then the kick goes out on the next call with power 60.
                if ((frame & 16) != 0 && kickPower > 50) {
                    frame &= -17;
                }
                if ((frame & 16) != 0 && kickPower != 100 && !flagK && !flagQ && !flagL) {
                    if (candidateA != null) {
                        holdCandidateA = true;
                    }
                    if (awayPlayer != null) {
                        holdCandidateB = true;
                    }
                    kickPower += 20;
                    if (kickPower > 100) {
                        kickPower = 100;
                    }
                } else if (kickPower != 0) {
                    releaseKick();
                    kickPower = 0;
                }
                // Pass power rises by 20 and stops exactly at 100 through the != 100 test; on
                // release it is copied into aggression.
                if ((frame & 32) != 0 && passPower != 100 && !flagR) {
                    passPower += 20;
                    if (kickPower > 100) {
                        kickPower = 100;
                    }
                } else if (passPower != 0) {
                    flagR = true;
                    aggression = passPower;
                    passPower = 0;
                }
            } else if (activePlayer != null && activePlayer[25] == 13) {
                if ((frame & 16) != 0) {
                    if (switchCooldown < 0) {
                        humanActionFlag = true;
                        switchCooldown = 3;
                    }
                    frame = 0;
                }
                if ((frame & 32) != 0) {
                    frame = 0;
                    applyAnimFrame(activePlayer, -1, 0, 0, 48);
                }
            } else if (side != 0) {
                if (switchCooldown < 0) {
                    humanActionFlag = true;
                    switchCooldown = 3;
                }
                frame = 0;
            }
        } else if (screenState == 256 && playerStats[side][0] == 1) {
            if (ballHolder != null && ballHolder[25] == 12) {
                if ((frame & 1) != 0) {
                    cornerAngle -= 4;
                } else if ((frame & 2) != 0) {
                    cornerAngle += 4;
                }
                // keep the corner kick angle pointing into the field
                i = 16;
                if (ballHolder[0] < 3145728) {
                    if (cornerAngle < i) {
                        cornerAngle = i;
                    } else if (cornerAngle > 128 - i) {
                        cornerAngle = 128 - i;
                    }
                } else if (cornerAngle < 128 + i) {
                    cornerAngle = 128 + i;
                } else if (cornerAngle > 255 - i) {
                    cornerAngle = 255 - i;
                }
                ballHolder[17] = cornerAngle;
                ballHolder[16] = cornerAngle;
                if ((frame & 16) != 0 && kickPower > 50) {
                    frame &= -17;
                }
                if ((frame & 16) != 0 && kickPower != 100 && !flagK && !flagQ && !flagL) {
                    if (candidateA != null) {
                        holdCandidateA = true;
                    }
                    if (awayPlayer != null) {
                        holdCandidateB = true;
                    }
                    kickPower += 20;
                    if (kickPower > 100) {
                        kickPower = 100;
                    }
                } else {
                    if (kickPower != 0) {
                        // Power below 50 sends the throw to candidateA, 50 or more to awayPlayer
                        // and, as in releaseKick, to candidateA when there is no awayPlayer.
                        if (candidateA != null && (kickPower < 50 || awayPlayer == null)) {
                            holdCandidateA = true;
                            flagK = true;
                            ballHolder[28] = candidateA[13] << 1 | side;
                        } else if (kickPower >= 50 && awayPlayer != null) {
                            holdCandidateB = true;
                            flagL = true;
                            ballHolder[28] = awayPlayer[13] << 1 | side;
                        }
                    }
                    kickPower = 0;
                }
            }
        } else if ((screenState & 0x82000) != 0 && playerStats[side][0] == 1) {
            if (ballHolder != null && ballHolder[25] == 12) {
                if ((frame & 16) != 0 && kickPower > 50) {
                    frame &= -17;
                }
                if ((frame & 16) != 0 && kickPower != 100 && !flagK && !flagQ && !flagL) {
                    if (candidateA != null) {
                        holdCandidateA = true;
                    }
                    if (awayPlayer != null) {
                        holdCandidateB = true;
                    }
                    kickPower += 20;
                    if (kickPower > 100) {
                        kickPower = 100;
                    }
                } else {
                    if (kickPower != 0) {
                        if (kickPower < 50 && ballData != null) {
                            flagK = true;
                        } else if (kickPower >= 50 && reservedPieceB != null) {
                            flagL = true;
                        }
                    }
                    kickPower = 0;
                }
            }
        } else if (screenState == 2048 && playerStats[side][0] == 1) {
            if ((frame & 4) != 0) {
                // Same test as the normal-table check, inverted: when mirrored differs from
                // (difficulty3 is 2 or 4), left/right and up/down are swapped.
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonRight = true;
                } else {
                    buttonLeft = true;
                }
            }
            if ((frame & 8) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonLeft = true;
                } else {
                    buttonRight = true;
                }
            }
            if ((frame & 1) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonDown = true;
                } else {
                    buttonUp = true;
                }
            }
            if ((frame & 2) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonUp = true;
                } else {
                    buttonDown = true;
                }
            }
            if (ballHolder != null && ballHolder[25] == 12) {
                if ((frame & 16) != 0 && kickPower > 50) {
                    frame &= -17;
                }
                if ((frame & 16) != 0 && kickPower != 100 && !flagK && !flagQ && !flagL) {
                    kickPower += 20;
                    if (kickPower > 100) {
                        kickPower = 100;
                    }
                } else {
                    if (kickPower != 0) {
                        if (kickPower < 50) {
                            flagK = true;
                        } else if (kickPower >= 50) {
                            flagL = true;
                        }
                    }
                    kickPower = 0;
                }
            }
        } else if (screenState == 65536) {
            if ((frame & 4) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonRight = true;
                } else {
                    buttonLeft = true;
                }
            }
            if ((frame & 8) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonLeft = true;
                } else {
                    buttonRight = true;
                }
            }
            if ((frame & 1) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonDown = true;
                } else {
                    buttonUp = true;
                }
            }
            if ((frame & 2) != 0) {
                if (((difficulty3 == 2) || (difficulty3 == 4)) && !mirrored || (difficulty3 != 2) && (difficulty3 != 4) && mirrored) {
                    buttonUp = true;
                } else {
                    buttonDown = true;
                }
            }
            if (ballHolder != null && ballHolder[25] == 12) {
                // Without altControl, button 32 ends this state at once through setState
                // instead of charging power.
                if (altControl) {
                    if ((frame & 16) != 0 && kickPower > 50) {
                        frame &= -17;
                    }
                    if ((frame & 16) != 0 && kickPower != 100 && !flagK && !flagQ && !flagL) {
                        kickPower += 20;
                        if (kickPower > 100) {
                            kickPower = 100;
                        }
                    } else {
                        if (kickPower != 0) {
                            if (kickPower < 50) {
                                flagK = true;
                            } else if (kickPower >= 50) {
                                flagL = true;
                            }
                        }
                        kickPower = 0;
                    }
                } else if ((frame & 32) != 0) {
                    frame = 0;
                    ballHolder[26] = 22;
                    GameCanvas.setState(STATE_EVENT, 32768);
                }
            }
        } else if (screenState == STATE_FREE_KICK && playerStats[side][0] == 1) {
            if ((frame & 4) != 0) {
                buttonLeft = true;
            }
            if ((frame & 8) != 0) {
                buttonRight = true;
            }
            if ((frame & 1) != 0) {
                buttonUp = true;
            }
            if ((frame & 2) != 0) {
                buttonDown = true;
            }
            if (ballHolder != null && ballHolder[25] == 12 && (frame & 32) != 0) {
                frame = 0;
                ballHolder[26] = 68;
                GameCanvas.setState(STATE_EVENT, STATE_CELEBRATION);
            }
        } else if (screenState == 134217728 ) {
            if ((frame & 4) != 0) {
                buttonLeft = true;
            }
            if ((frame & 8) != 0) {
                buttonRight = true;
            }
            if ((frame & 1) != 0) {
                buttonUp = true;
            }
            if ((frame & 2) != 0) {
                buttonDown = true;
            }
            if ((frame & 32) != 0) {
                frame = 0;
                GameCanvas.setState(STATE_SCORE, actionFlag);
            }
        } else if (screenState == STATE_SCORE) {
            if (ballHolder != null && ballHolder[25] == 12) {
                if ((frame & 32) != 0 && passPower != 100 && !flagR) {
                    passPower += 20;
                    if (kickPower > 100) {
                        kickPower = 100;
                    }
                } else if (passPower != 0) {
                    flagR = true;
                    aggression = passPower;
                    passPower = 0;
                }
            }
        } else if (screenState == 4194304 && (frame & 48) != 0) {
            frame = 0;
        }
        // Bit 16 requests an action in any state under mask 0xf2d00 except in gameMode 3. The
        // holder must be in state 11 or 29, or be index 0 in state 12.
        if ((screenState & 0xf2d00) != 0 && ballHolder != null && (ballHolder[25] == 11 || ballHolder[25] == 29 || ballHolder[13] == 0 && ballHolder[25] == 12) && gameMode != 3) {
            if ((frame & 16) != 0) {
                actionRequest = true;
            }
        }
    }

    /**
     * Stores the index of the first of three rectangles in crowdTable that contains the ball in
     * pendingEvent. Each row is {x0, y0, x1, y1} in whole units with inclusive bounds, so the
     * earlier rows win on overlap.
     */
    private static boolean findZone() {
        int ballX = ballState[0] >> 16;
        int ballY = ballState[1] >> 16;
        // The y axis is flipped to 160 - y when the opponent of side has playerStats[..][6] == 1,
        // so the zones are always measured from one end.
        if (side == 1 && playerStats[0][6] == 1 || side == 0 && playerStats[1][6] == 1) {
            ballY = 160 - ballY;
        }
        int i = 0;
        while (i < 3) {
            if (ballX >= crowdTable[i][0] && ballX <= crowdTable[i][2] && ballY >= crowdTable[i][1] && ballY <= crowdTable[i][3]) {
                pendingEvent = i;
                return true;
            }
            ++i;
        }
        return false;
    }

    private static boolean inMidfield() {
        int ballX = ballState[0] >> 16;
        int ballY = ballState[1] >> 16;
        if (side == 1 && playerStats[0][6] == 1 || side == 0 && playerStats[1][6] == 1) {
            ballY = 160 - ballY;
        }
        // True for y in 0..53 after the same flip, about the first third of the 0..160 range.
        if (ballY >= 0 && ballY <= 53) {
            return true;
        }
        return false;
    }

    /**
     * Below 50 power only candidateA can receive. At 50 or more awayPlayer is preferred and
     * candidateA is the fallback. Index 0 is never chosen as a receiver.
     */
    private static void releaseKick() {
        int type = 0;
        if (kickPower < 50) {
            if (candidateA != null && candidateA[13] != 0) {
                type = 1;
            }
        } else
        if (awayPlayer != null && awayPlayer[13] != 0) {
            type = 2;
        } else
        if (candidateA != null && candidateA[13] != 0) {
            type = 1;
        }
        switch (type) {
            case 0: {
                kickPower = 0;
                break;
            }
            case 1: {
                flagK = true;
                holdCandidateA = true;
                activePlayer[28] = candidateA[13] << 1 | side;
                break;
            }
            case 2: {
                flagL = true;
                holdCandidateB = true;
                activePlayer[28] = awayPlayer[13] << 1 | side;
            }
        }
        // While injuryFlag is set and pendingEvent is 0 or 1, any pass or kick chosen above is
        // replaced by flagQ.
        if (injuryFlag && (pendingEvent == 0 || pendingEvent == 1)) {
            flagQ = true;
            flagK = false;
            flagL = false;
        }
    }

    private static void updateFrame() {
        --moveDelay;
        handleInput();
    }

    // Turns the player towards the pressed direction, at most one step per call for sharp turns.
    private static void movePlayer(int[] ml, int f1) {
        // A new turn is taken once moveDelay has run out or when a different key combination is
        // pressed; moveDelay counts down once per updateFrame.
        if (f1 != 0 && (moveDelay <= 0 || focusIndex != f1)) {
            int fn = 0;
            boolean normal = (difficulty3 != 2 && difficulty3 != 4 || mirrored) && ((difficulty3 == 2) || (difficulty3 == 4) || !mirrored);
            fn = normal ? dirNormal[f1] : dirMirrored[f1];
            int rotState = ml[16] >> 5;
            int dif = fn - rotState;
            // These wrap-around pairs are forced to a difference of ±2. For example, rotState 7
            // with target 1 gives a raw -6, becomes 2, and the player turns to (7 + 1) & 7 = 0.
            if (fn == 1 && rotState == 7 || fn == 0 && rotState == 6 || fn == 6 && rotState == 3 || fn == 0 && rotState == 5 || fn == 2 && rotState == 7 || fn == 4 && rotState == 1) {
                dif = 2;
            }
            if (fn == 7 && rotState == 1 || fn == 6 && rotState == 0 || fn == 0 && rotState == 3 || fn == 2 && rotState == 5 || fn == 4 && rotState == 7 || fn == 6 && rotState == 1) {
                dif = -2;
            }
            int abs = dif;
            if (abs < 0) {
                abs = -abs;
            }
            // Only a difference of exactly 2 takes a single step; any other difference turns
            // straight to the target, with the longer cooldown of 5.
            if (abs == 2) {
                if (dif > 0) {
                    fn = rotState + 1;
                } else {
                    fn = rotState - 1;
                }
                fn &= 7;
                cooldown = 3;
            } else {
                cooldown = 5;
            }
            moveDelay = 3;
            focusIndex = f1;
            int dir32 = fn << 5;
            if (ml[25] == 9) {
                // r is folded into 0..128. Above 110 the new heading nearly reverses the ball's
                // direction, which starts animation 32.
                int r = ballState[19] - dir32;
                if (r < 0) {
                    r = -r;
                }
                if (r > 128) {
                    r = 256 - r;
                }
                if (r > 110 && ml[25] != 32) {
                    applyAnimFrame(ml, side, 0, 0, 32);
                }
                ballState[19] = dir32;
            } else if (ml[25] == 13) {
                // The unpacked ball-state index selects a teammate on this side.
                int[] act = players[side][ballState[18] >> 1];
                int dir = ml[29] - dir32;
                int sign = dir > 0 ? 1 : -1;
                if (dir < -128 || dir > 128) {
                    sign *= -1;
                }
                if (dir < 0) {
                    dir = -dir;
                }
                if (dir > 128) {
                    dir = 255 - dir;
                }
                // Within 16 steps of ml[29] and with ml[30] under 7, the heading locks to ml[29].
                // It aims 16 steps to one side of act's heading instead when act (state 9) is
                // closer and bit 128 of ballState[10] is set.
                if (dir < 16 && ml[30] < 7) {
                    if ((ballState[10] & 128) != 0 && act[25] == 9 && act[30] < ml[30]) {
                        dir = ml[29] - act[17];
                        sign = dir > 0 ? 1 : -1;
                        if (dir < -128 || dir > 128) {
                            sign *= -1;
                        }
                        if (dir < 0) {
                            dir = -dir;
                        }
                        if (dir > 128) {
                            dir = 255 - dir;
                        }
                        if (sign == -1) {
                            // Adding 64 (a quarter turn) reads the cosine from the sine table. The
                            // offset point is reduced by >> 8 before arcTan.
                            dir32 = ResourceLoader.arcTan(act[0] + sinTable[act[17] + 16 & 255] * 2 - ml[0] >> 8, act[1] + sinTable[act[17] + 16 + 64 & 255] * 2 - ml[1] >> 8);
                        } else {
                            dir32 = ResourceLoader.arcTan(act[0] + sinTable[act[17] - 16 & 255] * 2 - ml[0] >> 8, act[1] + sinTable[act[17] - 16 + 64 & 255] * 2 - ml[1] >> 8);
                        }
                    } else {
                        dir32 = ml[29];
                    }
                }
                ml[16] = dir32;
            } else if (ml[25] == 12) {
                ml[16] = dir32;
            }
        }
    }

    private static boolean canSwitchPlayer() {
        int humanSide = 0;
        // The human side is 0 unless playerStats[0][0] is 0.
        if (playerStats[humanSide][0] == 0) {
            humanSide = 1;
        }
        if (activePlayer == null) {
            return true;
        }
        int state = activePlayer[25];
        // While the human side is active, a switch is only allowed when the active player is in
        // state 0.
        if (side == humanSide && state != 0) {
            return false;
        }
        if (!humanActionFlag && (activePlayer[27] <= 0 || activePlayer[25] == 32)) {
            int ballDir = ResourceLoader.arcTan(ballState[3], ballState[4]);
            int rot = activePlayer[30];
            // Compares the reverse of the player's facing with the ball's travel direction, folded
            // into 0..128. Under 64 (a quarter turn) with rot under 25 blocks the switch.
            int dirDif = (activePlayer[29] + 128 & 255) - ballDir;
            if (dirDif < 0) {
                dirDif = -dirDif;
            }
            if (dirDif > 128) {
                dirDif = 256 - dirDif;
            }
            if (rot < 25 && dirDif < 64) {
                return false;
            }
            if (ballPosition != null) {
                int facing = activePlayer[29] & 255;
                // When ballPosition[20] (0 or 128) and the facing lie in the same half, rot must
                // reach 50; otherwise 30 is enough.
                if (ballPosition[20] == 128 && (facing > 192 || facing < 64) || ballPosition[20] == 0 && facing <= 192 && facing >= 64) {
                    if (rot < 50) {
                        return false;
                    }
                } else if (rot < 30) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
    private static int[] supportCandidate;
    public static int counterJ;

    // Chooses which field player a human controller takes control of.
    // Picks by intercept urgency, formation side, or proximity.
    private static void chooseTarget() {
        if (!canSwitchPlayer()) {
            return;
        }
        // Headings are bytes, 256 to a full turn. Every distance and heading below is in whole
        // units, positions being 16.16 fixed point.
        int ballHeading = ResourceLoader.arcTan(ballState[3], ballState[4]);
        int interceptDistance = 1000;
        int interceptIndex = -1;
        int crossDistance = 1000;
        int crossIndex = -1;
        int facingDistance = 1000;
        int facingIndex = -1;
        int nearestDistance = 1000;
        int nearestIndex = -1;
        // Team 1 is searched whenever playerStats[0][0] is 0, otherwise team 0.
        int team = 0;
        if (playerStats[0][0] == 0) {
            team = 1;
        }
        // Slot 0 is never a candidate; the loop covers slots 1 to 10 only.
        for (int index = 1; index < 11; ++index) {
            int[] player = players[team][index];
            // Eligible when player[27] is not positive or state 74 overrides it, the state is
            // neither 37 nor 38, and, after a human action, the player is not the one already
            // controlled.
            if ((player[27] <= 0 || (player[25] == 74)) && (player[25] != 38) && (player[25] != 37) && (!GameCanvas.humanActionFlag || GameCanvas.activePlayer == null || (index != GameCanvas.activePlayer[13]))) {
                int heading;
                int distance;
                // With bit 32 of ballState[10] clear, the stored heading reversed by half a turn
                // and the stored distance are reused. Otherwise both are measured to
                // ballPosX[3]/ballPosY[3], which are 10 bits coarser and shifted up before
                // subtracting the fixed-point position.
                if ((ballState[10] & 32) == 0) {
                    heading = player[29] + 128 & 255;
                    distance = player[30];
                } else {
                    int dx = (GameCanvas.ballPosX[3] << 10) - player[0] >> 16;
                    int dy = (GameCanvas.ballPosY[3] << 10) - player[1] >> 16;
                    heading = ResourceLoader.arcTan(dx, dy);
                    distance = ResourceLoader.sqrt(dx * dx + dy * dy);
                }
                // Folds the difference to 0..128. Headings 10 and 250 differ by 240, which folds
                // to 16.
                int angle = heading - ballHeading;
                if (angle < 0) {
                    angle = -angle;
                }
                if (angle > 128) {
                    angle = 256 - angle;
                }
                // Intercept needs a distance under 25 and a heading within a quarter turn of the
                // ball's travel. A player taken here is not also tested for the facing or cross
                // buckets.
                if (distance < interceptDistance && (distance < 25) && (angle < 64)) {
                    interceptDistance = distance;
                    interceptIndex = index;
                } else if (GameCanvas.ballPosition != null) {
                    heading = player[29] & 255;
                    // Facing means the player's heading lies in the half turn centred on 0 when
                    // ballPosition[20] is 128, or in the opposite half when it is 0. Any other
                    // value of ballPosition[20] sends every player to the cross bucket.
                    if (((GameCanvas.ballPosition[20] == 128) && ((heading > 192) || (heading < 64))) || ((GameCanvas.ballPosition[20] == 0) && ((heading <= 192) && (heading >= 64)))) {
                        if ((distance < 50) && (distance < facingDistance)) {
                            facingIndex = index;
                            facingDistance = distance;
                        }
                    } else if ((distance < 30) && (distance < crossDistance)) {
                        crossDistance = distance;
                        crossIndex = index;
                    }
                }
                // Nearest is tracked for every eligible player, whichever bucket took it.
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearestIndex = index;
                }
            }
        }
        // Priority is intercept, facing, cross, then nearest. An index of -1 means the bucket is
        // empty. If all are empty, activePlayer keeps its old value.
        if (playerStats[team][0] == 1) {
            if (interceptIndex > 0) {
                GameCanvas.activePlayer = players[team][interceptIndex];
            } else if (facingIndex > 0) {
                GameCanvas.activePlayer = players[team][facingIndex];
            } else if (crossIndex > 0) {
                GameCanvas.activePlayer = players[team][crossIndex];
            } else if (nearestIndex > 0) {
                GameCanvas.activePlayer = players[team][nearestIndex];
            }
        }
        // Cleared even when no switch happened, so the exclusion of the current player lasts one
        // call.
        GameCanvas.humanActionFlag = false;
    }

    // Returns the smallest absolute angle difference between two byte-encoded headings.
    private static int angleDifference(int first, int second) {
        // Result stays in 0..128. Headings 0 and 255 give 1.
        int result = first - second;
        if (result < 0) {
            result = -result;
        }
        if (result > 128) {
            result = 256 - result;
        }
        return result;
    }

    // Scores teammates and stores the best short-range and longer-range pass candidates
    // for the ball carrier; the previous choice is kept while the cooldown runs and the heading barely changes.
    private static void pickPassCandidates(int[] carrier) {
        // The choice is only recomputed once the cooldown is spent or the carrier's heading has
        // moved an eighth of a turn (32) since the last change.
        if ((GameCanvas.cooldown <= 0) || (GameCanvas.angleDifference(GameCanvas.lastHeading, GameCanvas.ballState[19]) >= 32)) {
            int maxAngle = 256;
            int bestLongScore = 0x40000000;
            int bestShortScore = 0x40000000;
            int shortRange;
            int longRange;
            // With screen-state bit 256 set, the short band widens to 55 and the long band shrinks
            // to 55..64. Otherwise the short band is under 45 and the long band is 45..89.
            if ((GameCanvas.screenState & 256) != 0) {
                shortRange = 55;
                longRange = 65;
            } else {
                shortRange = 45;
                longRange = 90;
            }
            // The old choices are saved so a change can be detected after the loop.
            int[] previousShort = GameCanvas.candidateA;
            int[] previousLong = GameCanvas.awayPlayer;
            // A held candidate survives this pass untouched, and its branch below is skipped.
            if (!GameCanvas.holdCandidateA) {
                GameCanvas.candidateA = null;
            }
            if (!GameCanvas.holdCandidateB) {
                GameCanvas.awayPlayer = null;
            }
            for (int index = 1; index < 11; ++index) {
                int[] mate = GameCanvas.players[GameCanvas.side][index];
                // Skips the carrier's own slot, any mate with [51] of 2 or more, and any mate with
                // bit 24 of [10] set.
                if ((carrier[13] != index) && (mate[51] < 2) && ((mate[10] & 16777216) == 0)) {
                    int mateHeading = mate[29] + 128 & 255;
                    int wantedHeading = GameCanvas.ballState[19];
                    // In this event state the wanted direction becomes the line from the carrier
                    // to a fixed point at x 48. The point's y is 15 or 145, chosen by
                    // playerStats[side][6].
                    if (GameCanvas.injuryFlag && (((GameCanvas.pendingEvent == 0) || (GameCanvas.pendingEvent == 1)))) {
                        int dx = 3145728 - carrier[0];
                        int dy = 0;
                        if (((GameCanvas.side == 0) && ((playerStats[0][6] == 1)) || ((GameCanvas.side == 1) && (playerStats[1][6] == 1)))) {
                            dy = 983040 - carrier[1];
                        } else {
                            dy = 9502720 - carrier[1];
                        }
                        wantedHeading = ResourceLoader.arcTan(dx, dy);
                    }
                    int diff = GameCanvas.angleDifference(mateHeading, wantedHeading);
                    int distance = mate[30];
                    if (distance < shortRange) {
                        if (!GameCanvas.holdCandidateA) {
                            // Lower is better. Distance 20 with a heading gap of 10 scores 12800 +
                            // 4260 = 17060. Each unit of distance weighs about one and a half
                            // units of heading.
                            int score = 640 * distance + (213 * 2) * diff;
                            // Short candidates must be within a quarter turn of the wanted
                            // heading.
                            if (diff < 64 && score < bestShortScore) {
                                bestShortScore = score;
                                GameCanvas.candidateA = mate;
                            }
                        }
                    } else if (!GameCanvas.holdCandidateB) {
                        int score = 640 * distance + (213 * 2) * diff;
                        // A long candidate must lie within 10 of the wanted heading.
                        if ((diff < 10) && (distance < longRange) && score < bestLongScore) {
                            bestLongScore = score;
                            GameCanvas.awayPlayer = mate;
                        }
                    }
                }
            }
            // The cooldown restarts only when either choice changed, and the heading is recorded
            // at that moment for the 32 test.
            if ((previousShort != GameCanvas.candidateA) || (previousLong != GameCanvas.awayPlayer)) {
                GameCanvas.cooldown = 5;
                GameCanvas.lastHeading = GameCanvas.ballState[19];
            }
        }
    }

    // Mirrors pickPassCandidates for the opposing side, measuring headings against
    // the facing stored in the given player (index 17).
    private static void pickSupportCandidates(int[] reference) {
        // Unlike the pass picker there is no cooldown, and the reference's own slot is not
        // skipped. Only [51] equal to 2 excludes.
        int maxAngle = 256;
        int bestShortScore = 0x40000000;
        int bestLongScore = 0x40000000;
        int shortRange;
        int longRange;
        if ((GameCanvas.screenState & 256) != 0) {
            shortRange = 55;
            longRange = 65;
        } else {
            shortRange = 45;
            longRange = 90;
        }
        if (!GameCanvas.holdCandidateA) {
            GameCanvas.supportCandidate = null;
        }
        if (!GameCanvas.holdCandidateB) {
            GameCanvas.backupCandidate = null;
        }
        for (int index = 1; index < 11; ++index) {
            int[] opponent = GameCanvas.players[GameCanvas.side ^ 1][index];
            if ((opponent[51] != 2) && ((opponent[10] & 16777216) == 0)) {
                int opponentHeading = opponent[29] + 128 & 255;
                int wantedHeading = reference[17];
                if (GameCanvas.injuryFlag && (((GameCanvas.pendingEvent == 0) || (GameCanvas.pendingEvent == 1)))) {
                    int dx = 3145728 - reference[0];
                    int dy = 0;
                    if (((GameCanvas.side == 0) && ((playerStats[0][6] == 1)) || ((GameCanvas.side == 1) && (playerStats[1][6] == 1)))) {
                        dy = 983040 - reference[1];
                    } else {
                        dy = 9502720 - reference[1];
                    }
                    wantedHeading = ResourceLoader.arcTan(dx, dy);
                }
                int diff = opponentHeading - wantedHeading;
                if (diff < 0) {
                    diff = -diff;
                }
                if (diff > 128) {
                    diff = 255 - diff;
                }
                int distance = opponent[30];
                if (distance < shortRange) {
                    if (!GameCanvas.holdCandidateA) {
                        // Heading is weighted 226 here against 426 in the pass picker, so distance
                        // dominates more.
                        int score = 640 * distance + 226 * diff;
                        if (diff < 64 && score < bestShortScore) {
                            bestShortScore = score;
                            GameCanvas.supportCandidate = opponent;
                        }
                    }
                } else if (!GameCanvas.holdCandidateB) {
                    int score = 640 * distance + 226 * diff;
                    if ((diff < 10) && (distance < longRange) && score < bestLongScore) {
                        bestLongScore = score;
                        GameCanvas.backupCandidate = opponent;
                    }
                }
            }
        }
    }

    // Returns whether flagK or flagL is set for the side in possession; for a
    // human-controlled side only while certain screen-state bits are set.
    private static boolean hasPendingKick() {
        // A side with playerStats[side][0] of 0 reports either flag at once. Other sides need one
        // of screen-state bits 8, 13 or 19 as well.
        if (GameCanvas.playerStats[GameCanvas.side][0] == 0) {
            if ((GameCanvas.flagK) || (GameCanvas.flagL)) {
                return true;
            }
        } else if (((GameCanvas.screenState & 0x82100) != 0) && ((GameCanvas.flagK) || (GameCanvas.flagL))) {
            return true;
        }
        return false;
    }

    // Chooses a keeper action from where the ball's path crosses the goal line,
    // the ball's distance to the keeper, its height and the pass power.
    private static int chooseAiAction(int[] carrier, int team, int dy, int aggressionLevel) {
        // The ball's path from ballState to ballState2 is intersected with the goal line. That
        // line runs from x 0 to 96 at y 160 or y 0, chosen by playerStats[team][6].
        int[][] lines = new int[4][2];
        int[] crossing = new int[]{0, 0};
        int aimedX = GameCanvas.ballState2[0] - ((GameCanvas.aimX - 50 << 8) * GameCanvas.aggression >> 2);
        int aimedY = (GameCanvas.ballState2[0] >> 8) + ((GameCanvas.aimY - 50) * GameCanvas.aggression >> 2);
        int ballX = GameCanvas.ballState2[0];
        int ballHeight = GameCanvas.ballState2[2] >> 8;
        int[] keeper = GameCanvas.players[team ^ 1][0];
        lines[0][0] = GameCanvas.ballState[0] >> 16;
        lines[0][1] = GameCanvas.ballState[1] >> 16;
        lines[1][0] = ballX >> 16;
        lines[1][1] = GameCanvas.ballState2[1] >> 16;
        lines[2][0] = 0;
        lines[2][1] = GameCanvas.playerStats[team][6] == 0 ? 160 : 0;
        lines[3][0] = 96;
        lines[3][1] = lines[2][1];
        ResourceLoader.intersect(lines, crossing);
        int onTarget;
        // On target means the path crosses strictly between x 39.5 and 56.5 (2588672 and 3702784
        // are those values in 16.16).
        if (((crossing[0] << 16) > 2588672) && ((crossing[0] << 16) < 3702784)) {
            onTarget = 1;
        } else {
            onTarget = 0;
        }
        int keeperDx = ballX - keeper[0];
        if (keeperDx < 0) {
            keeperDx = -keeperDx;
        }
        int keeperDy = GameCanvas.ballState2[1] - keeper[1];
        if (keeperDy < 0) {
            keeperDy = -keeperDy;
        }
        // A path that does not cross within that band always yields 10.
        if (onTarget != 0) {
            // Within 3 units of the keeper sideways, the choice depends on height and pass power.
            // Low and soft gives 6, low and harder gives 4, power over 50 gives 2, and otherwise
            // 5.
            if (keeperDx < 196608) {
                if (((ballHeight << 8) < 409600) && (GameCanvas.passPower <= 50)) {
                    if (((ballHeight << 8) < 313344) && (GameCanvas.passPower <= 25)) {
                        return 6;
                    }
                    if ((ballHeight << 8) >= 716800) {
                        return 10;
                    }
                    return 4;
                }
                if (GameCanvas.passPower > 50) {
                    return 2;
                }
                return 5;
            }
            // Farther out, 7 is listed twice, so it comes up half the time, with 1 and 3 a quarter
            // each.
            switch ((ResourceLoader.nextRandom() & 255) % 4) {
                case 0:
                    return 7;
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 3:
                    return 7;
                default:
                    return 1;
            }
        }
        return 10;
    }

    // Chooses an action from the carrier's angle to the goal and to the opposing keeper,
    // the given offset and a pressure value.
    private static int chooseSituationAction(int[] carrier, int team, int offset, int pressure) {
        int[] keeper = GameCanvas.players[team ^ 1][0];
        int keeperAngle = ResourceLoader.arcTan(carrier[0] - keeper[0] >> 16, carrier[1] - keeper[1] >> 16);
        int keeperDistance = 0;
        int goalDx = 0;
        // The sideways gap is measured from x 40.5 when the carrier is left of it, and from x 55.5
        // otherwise. A carrier between the two is measured from 55.5.
        if (carrier[0] < 2654208) {
            goalDx = carrier[0] - 2654208;
        } else {
            goalDx = carrier[0] - 3637248;
        }
        // When carrier[20] is 0 the reference line is y 160; otherwise it is y 0.
        if (carrier[20] == 0) {
            keeperDistance = 10485760 - keeper[1] >> 16;
            int goalAngle = ResourceLoader.arcTan(goalDx >> 16, carrier[1] - 10485760 >> 16);
            // The headings that qualify lie strictly inside 64..96 or 160..192. Inside that window
            // the action is decided at once, with the offset and pressure checks skipped.
            if ((((goalAngle > 160) && (goalAngle < 192)) || ((goalAngle > 64) && (goalAngle < 96)))) {
                if (GameCanvas.passPower > 50) {
                    switch ((ResourceLoader.nextRandom() & 127) % 2) {
                        case 0:
                            return 10;
                        case 1:
                            return 4;
                    }
                } else {
                    switch ((ResourceLoader.nextRandom() & 255) % 2) {
                        case 0:
                            return 11;
                        case 1:
                            return 6;
                    }
                }
            }
        } else {
            keeperDistance = keeper[1] >> 16;
            int goalAngle = ResourceLoader.arcTan(goalDx >> 16, carrier[1] >> 16);
            if ((((goalAngle > 160) && (goalAngle < 192)) || ((goalAngle > 64) && (goalAngle < 96)))) {
                if (GameCanvas.passPower > 50) {
                    switch ((ResourceLoader.nextRandom() & 127) % 2) {
                        case 0:
                            return 10;
                        case 1:
                            return 4;
                    }
                } else {
                    switch ((ResourceLoader.nextRandom() & 255) % 2) {
                        case 0:
                            return 11;
                        case 1:
                            return 6;
                    }
                }
            }
        }
        int absOffset = offset;
        if (absOffset < 0) {
            absOffset = -absOffset;
        }
        // Thresholds grow with the carrier's stats. With carrier[31] at 80 the first limit is 25 +
        // 10 = 35.
        if (absOffset > (25 + (carrier[31] >> 3))) {
            if (absOffset < 60) {
                return 10;
            }
            return 12;
        }
        if (absOffset > 25 + (carrier[32] >> 3)) {
            return 11;
        }
        // Actions listed twice in a switch are twice as likely as the others.
        if (pressure < 50) {
            if (keeperDistance < 10) {
                switch ((ResourceLoader.nextRandom() & 255) % 3) {
                    case 0:
                        return 1;
                    case 1:
                        return 8;
                    case 2:
                        return 3;
                }
            } else if (carrier[20] == 0) {
                if ((keeperAngle <= 104) || (keeperAngle >= 152)) {
                    switch ((ResourceLoader.nextRandom() & 255) % 3) {
                        case 0:
                            return 1;
                        case 1:
                            return 8;
                        case 2:
                            return 8;
                    }
                } else {
                    switch ((ResourceLoader.nextRandom() & 255) % 6) {
                        case 0:
                            return 6;
                        case 1:
                            return 6;
                        case 2:
                            return 4;
                        case 3:
                            return 1;
                        case 4:
                            return 8;
                        case 5:
                            return 8;
                    }
                }
            } else if ((((keeperAngle > 232) && (keeperAngle <= 256)) || ((keeperAngle < 24) && (keeperAngle >= 0)))) {
                switch ((ResourceLoader.nextRandom() & 255) % 6) {
                    case 0:
                        return 6;
                    case 1:
                        return 6;
                    case 2:
                        return 4;
                    case 3:
                        return 1;
                    case 4:
                        return 8;
                    case 5:
                        return 8;
                }
            } else {
                switch ((ResourceLoader.nextRandom() & 255) % 3) {
                    case 0:
                        return 1;
                    case 1:
                        return 8;
                    case 2:
                        return 8;
                }
            }
        } else if (keeperDistance < 10) {
            if (carrier[20] == 0) {
                if ((keeperAngle <= 104) || (keeperAngle >= 152)) {
                    switch ((ResourceLoader.nextRandom() & 255) % 5) {
                        case 0:
                            return 3;
                        case 1:
                            return 4;
                        case 2:
                            return 7;
                        case 3:
                            return 7;
                        case 4:
                            return 11;
                    }
                } else {
                    switch ((ResourceLoader.nextRandom() & 255) % 5) {
                        case 0:
                            return 2;
                        case 1:
                            return 4;
                        case 2:
                            return 7;
                        case 3:
                            return 7;
                        case 4:
                            return 11;
                    }
                }
            } else if ((((keeperAngle > 232) && (keeperAngle <= 256)) || ((keeperAngle < 24) && (keeperAngle >= 0)))) {
                switch ((ResourceLoader.nextRandom() & 255) % 5) {
                    case 0:
                        return 2;
                    case 1:
                        return 4;
                    case 2:
                        return 7;
                    case 3:
                        return 7;
                    case 4:
                        return 11;
                }
            } else {
                switch ((ResourceLoader.nextRandom() & 255) % 5) {
                    case 0:
                        return 3;
                    case 1:
                        return 4;
                    case 2:
                        return 7;
                    case 3:
                        return 7;
                    case 4:
                        return 11;
                }
            }
        } else {
            switch ((ResourceLoader.nextRandom() & 255) % 6) {
                case 0:
                    return 1;
                case 1:
                    return 4;
                case 2:
                    return 6;
                case 3:
                    return 7;
                case 4:
                    return 10;
                case 5:
                    return 11;
            }
        }
        return 3;
    }

    // Converts the selected action into target coordinates, timing values, pose, and flags.
    private static int applyAction(int[] carrier, int team) {
        int result = 0;
        int pose = -1;
        int action = 0;
        // With the keeper in state 28 nothing is computed. Targets, speeds and pose keep their old
        // values, and 4 is returned.
        if (GameCanvas.players[GameCanvas.side ^ 1][0][25] == 28) {
            return 4;
        }
        GameCanvas.targetY = GameCanvas.ballState2[1];
        // Vertical gap between the carrier and the ball's position, in whole units. Its sign is
        // dropped before the speeds are computed.
        int reach = carrier[1] - GameCanvas.targetY >> 16;
        // Only a side with playerStats[side][0] of 0 draws a fresh aggression, 50 + 0..63. Draws
        // of 50 or more clamp to 100, which is 14 of the 64 outcomes. Other sides keep the current
        // value.
        if (GameCanvas.playerStats[GameCanvas.side][0] == 0) {
            GameCanvas.aggression = 50 + (ResourceLoader.nextRandom() & 63);
            if (GameCanvas.aggression > 100) {
                GameCanvas.aggression = 100;
            }
        }
        // The shown chooseAiAction returns only 1 to 7 and 10. For cases 0, 8 and 9 the pose would
        // stay -1.
        action = GameCanvas.chooseAiAction(carrier, team, reach, GameCanvas.aggression);
        int[] keeper = GameCanvas.players[GameCanvas.side ^ 1][0];
        GameCanvas.ballZ = GameCanvas.ballState2[2] >> 8;
        switch (action) {
            case 0:
                break;
            case 1:
                GameCanvas.targetX = GameCanvas.ballState2[0];
                if (GameCanvas.targetX < keeper[0]) {
                    // On the left of the keeper the target is held between 8 and 3 units from
                    // them. A keeper at x 48 with the ball at 46 gets 45, and with the ball at 30
                    // gets 40.
                    if (GameCanvas.targetX > keeper[0] - (3 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] - (3 * 2) * 32768;
                    }
                    if (GameCanvas.targetX < keeper[0] - (8 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] - (8 * 2) * 32768;
                    }
                    GameCanvas.targetY = keeper[1];
                    pose = 39;
                } else {
                    if (GameCanvas.targetX < keeper[0] + (3 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] + (3 * 2) * 32768;
                    }
                    if (GameCanvas.targetX > keeper[0] + (8 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] + (8 * 2) * 32768;
                    }
                    GameCanvas.targetY = keeper[1];
                    pose = 41;
                }
                // playerStats[side][11] is raised for actions 1, 2, 3, 4 and 7, but not for 5, 6
                // or 10.
                GameCanvas.playerStats[GameCanvas.side][11]++;
                break;
            case 2:
                GameCanvas.targetX = GameCanvas.ballState2[0];
                GameCanvas.targetY = keeper[1];
                reach = keeper[30];
                GameCanvas.ballZ = 716800;
                GameCanvas.ballZ >>= 8;
                pose = 49;
                GameCanvas.playerStats[GameCanvas.side][11]++;
                break;
            case 3:
                GameCanvas.targetX = GameCanvas.ballState2[0];
                if (GameCanvas.targetX < keeper[0]) {
                    GameCanvas.targetX = GameCanvas.ballState2[0];
                    if (GameCanvas.targetX > keeper[0] - (3 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] - (3 * 2) * 32768;
                    }
                    if (GameCanvas.targetX < keeper[0] - (8 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] - (8 * 2) * 32768;
                    }
                    GameCanvas.targetY = keeper[1];
                    pose = 50;
                } else {
                    GameCanvas.targetX = GameCanvas.ballState2[0];
                    if (GameCanvas.targetX < keeper[0] + (3 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] + (3 * 2) * 32768;
                    }
                    if (GameCanvas.targetX > keeper[0] + (8 * 2) * 32768) {
                        GameCanvas.targetX = keeper[0] + (8 * 2) * 32768;
                    }
                    GameCanvas.targetY = keeper[1];
                    pose = 51;
                }
                GameCanvas.playerStats[GameCanvas.side][11]++;
                if (GameCanvas.targetY > 10420224) {
                    GameCanvas.targetY = 10420224;
                }
                if (GameCanvas.targetY < 65536) {
                    GameCanvas.targetY = 65536;
                }
                break;
            case 4:
                GameCanvas.targetX = keeper[0];
                GameCanvas.targetY = keeper[1];
                reach = keeper[30];
                // The keeper's height plus half of keeper[12] shifted into the same scale. Case 5
                // adds a full shift plus 3 units.
                GameCanvas.ballZ = keeper[2] + (keeper[12] << 7);
                GameCanvas.ballZ >>= 8;
                pose = 54;
                GameCanvas.playerStats[GameCanvas.side][11]++;
                break;
            case 5:
                GameCanvas.targetX = keeper[0];
                GameCanvas.targetY = keeper[1];
                reach = keeper[30];
                GameCanvas.ballZ = keeper[2] + (keeper[12] << 8) + 196608;
                GameCanvas.ballZ >>= 8;
                pose = 52;
                break;
            case 6:
                GameCanvas.targetX = keeper[0];
                GameCanvas.targetY = keeper[1];
                reach = keeper[30];
                GameCanvas.ballZ = 0;
                GameCanvas.ballZ >>= 8;
                pose = 55;
                break;
            case 7:
                GameCanvas.targetX = GameCanvas.ballState2[0];
                if (GameCanvas.targetX < keeper[0]) {
                    pose = 58;
                } else {
                    pose = 59;
                }
                GameCanvas.playerStats[GameCanvas.side][11]++;
                break;
            case 8:
                GameCanvas.targetX = GameCanvas.ballState2[0];
                if (GameCanvas.targetX < keeper[0]) {
                    pose = 56;
                } else {
                    pose = 57;
                }
                reach = 5;
                GameCanvas.playerStats[GameCanvas.side][11]++;
                break;
            case 9:
                break;
            case 10:
                GameCanvas.targetX = GameCanvas.ballState2[0];
                GameCanvas.targetY = GameCanvas.ballState2[1];
                reach = keeper[30];
                pose = 61;
                result = 0;
                break;
        }
        // Every path past the early return yields 8.
        result |= 8;
        // Final clamp of the target's y to the range 100..10485660 in raw fixed-point units.
        if (GameCanvas.targetY > 10485660) {
            GameCanvas.targetY = 10485660;
        }
        if (GameCanvas.targetY < 100) {
            GameCanvas.targetY = 100;
        }
        if (reach < 0) {
            reach = -reach;
        }
        // The addition binds before the >> 2. With a gap of 20, aggression 50 and height 0, speedB
        // is 960 >> 2 = 240 and runSpeed is 1280 >> 2 = 320. Aggression 100 halves the distance
        // term.
        GameCanvas.speedB = 48 * reach * (150 - GameCanvas.aggression) / 100 + (GameCanvas.ballZ * 3 >> 2) >> 2;
        GameCanvas.runSpeed = 64 * reach * (150 - GameCanvas.aggression) / 100 + (GameCanvas.ballZ >> 2) >> 2;
        GameCanvas.applyAnimFrame(keeper, GameCanvas.side ^ 1, 0, 0, 31);
        // Written after applyAnimFrame, so this pose is what keeper[26] holds when the method
        // returns.
        keeper[26] = pose;
        return result;
    }
    public static SoundManager sound1;
    private static boolean ready;
    private static byte[] dataBytes;
    private static int speedA;
    private static int speedC;
    private static int[] contact;
    public static int mode;
    public static int tutorialMode;
    private static int[] trackedPlayer;
    private static int[] it;
    private static int[] film;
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
    private static String[] sfxNames = { "whistle1", "whistle2", "crowd" };
    public static byte[] preferredSlots = { 2, 3, 4 };
    private static int[] savedState;
    public static int counterK;
    public static byte[][] cheatCodes = { { 1, 1, 4, 8, 4, 8, -1 }, { 2, 2, 4, 8, 4, 8, -1 },
            { 2, 2, 2, 1, 1, 1, 4, 4, 8, 8, 2, -1 } };
    public static byte[] cheatIndex = { 0, 0, 0 };
    public static int exitCode;
    public static int pendingCount;
    public static int optionValue = 4;
    public static boolean confirmed = false;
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
                if (targetX < target[0] + 3 * 65536)
                    targetX = target[0] + 3 * 65536;
                if (targetX > target[0] + 8 * 65536)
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
        ballState[0] = ballStartX;
        ballState[1] = ballStartY;
        resetVelocity(ballState);
        playerStats[0][5] = side;
        playerStats[1][5] = side;
        setState(131072, 0);
        setState(65536, 0);
        layoutFormation();
        layoutPlayers2();
        updatePlayerPose(0, 5);
        updatePlayerPose(1, 5);
        setState(131072, 0);
        setState(65536, 0);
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
        activeIndices[0] = 11;
        activeIndices[1] = 11;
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
            activeIndices[side]--;
            if (activeIndices[side] < 0)
                activeIndices[side] = 10;
        } while (players[side][activeIndices[side]][51] == 2);
        applyAnimFrame(players[0][0], 0, 0, 0, 0);
        applyAnimFrame(players[1][0], 1, 0, 0, 0);
        bodyParts[side][0][10] = 0;
        bodyParts[side ^ 1][0][10] = 0;
        setState(16777216, 0);
        setState(33554432, 0);
        layoutPlayers();
        computeFollowTarget(side ^ 1, players[side ^ 1][0]);
        updatePlayerPose(0, 5);
        updatePlayerPose(1, 5);
        setState(16777216, 0);
        setState(33554432, 0);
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
        delayTicks = 20;
    }

    private static void advanceTurn() {
        shotCount++;
        // After 10 shots the shootout ends on any even count with unequal goals. Before that, it
        // ends when one side leads by more than the kicks left to the other. Example: at shotCount
        // 5 team 1 still has 3 kicks, so team 0 needs a lead of 4 or more.
        if ((shotCount >= 10 && (shotCount & 1) == 0 && playerStats[0][8] != playerStats[1][8])
                || ((shotCount < 10 && (playerStats[0][8] > playerStats[1][8] + (5 - shotCount / 2) || playerStats[1][8] > playerStats[0][8]
                        + (5 - (shotCount + 1) / 2))))) {
            setState(1048576, 0);
            dirty = true;
            return;
        }
        ballState[0] = 3145728;
        ballState[1] = 10485733;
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
        setState(0x0008, 0);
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
            contact = ballState;
            if (firstRun2) {
                for (int team = 0; team < 2; team++) {
                    for (int idx = 0; idx < 11; idx++) {
                        int[] player = players[team][idx];
                        // Dropping 8 bits before squaring limits the size of the products. After
                        // >> 16 the root comes out in whole units.
                        int dx = (ballState[0] - player[0]) >> 8;
                        int dy = (ballState[1] - player[1]) >> 8;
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
                        // The id packs the slot as (idx << 1) | team, the same packing ballState[18]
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
                        ballState[i] = 0;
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
                ballState[operand1] = operand2 << operand3;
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
                        && (((operand1 & 255) != 255) || frame == 0)) {
                    levelSub -= 2;
                    // waits a tick before reading the key again
                    scriptWait = 1;
                }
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
                int holder = ballState[18];
                players[holder & 1][holder >> 1][28] = scriptTeam
                        | (operand1 << 1);
                copyArrayRange(players[holder & 1][holder >> 1], ballState, 0, 2);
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
                int holder = ballState[18];
                players[holder & 1][holder >> 1][28] = scriptTeam
                        | (operand1 << 1);
                copyArrayRange(players[holder & 1][holder >> 1], ballState, 0, 2);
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
    public static int langIndex = -1;
    private static boolean replayFlag = false;
    public static long frameTimeMs;
    public static boolean mirrored2 = false;
    private static int[][] colorTable = {{16777215, 16711680, 16711680, 16711680, 16711680},
            {16777215, 2236962, 2236962, 2236962, 2236962}};
    private static boolean hasSavedState = false;
    private static Image loadingImage;
    private static int loadError;
    private static char[] titleText;
    public static int fieldLimit = 4;
    public static boolean soundOn = true;
    public static int counterA = 0;
    public static int counterB = 0;
    public static int presetStep = 0;
    private static int replayHead;
    private static byte lastKind;
    private static byte[] fontWidths;
    private static char[] messageChars;
    private static int replayFrame;
    private static byte flag2;

    public void keyPressed(int key) {
        // On screen 4 with nextScreen at 0, key codes -3 and -4 and the characters '4' and '6' are
        // ignored.
        if (this.screenState2 == 4 && this.nextScreen == 0 && (key == -3 || key == -4 || key == 52 || key == 54)) {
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
    public static void vibrate(int duration) {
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
                    oneTimeInit();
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
                            handleReplayKeys(screenState);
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
        if (ready) {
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
                                drawReplayFrame(graphics, 0);
                            } else if (screenState == 4194304) {
                                drawReplayFrame(graphics, 1);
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
                        setState(1, 0);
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
                    nextScreen = 4;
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
                // nextScreen is the screen entered once loading finishes.
                nextScreen = 16;
                BaseballMenu.unloadMenu(false);
                halfTime = 5;
                break;
            case 16:
            case 18:
                nextScreen = 3;
                break;
            case 17:
                nextScreen = 18;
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
                int h = BaseballMenu.getLineHeight(fontIndex);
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
                setScreen(nextScreen);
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
                setScreen(nextScreen);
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
                            resetMatch2();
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
        elapsedSeconds = savedState[4];
        startTime -= elapsedSeconds * clockRateB;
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

    // Kick-off from the centre for the restored side; score and period stay.
    private static void restartPlay() {
        ballState[10] &= 0xffffff9f;
        updatePlayerPose(0, 1);
        updatePlayerPose(1, 1);
        setState(8, 0);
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
        setState(state, 0);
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
    private static char messageText[];
    private static byte animTick;
    private static int[] ballColors = {0x34c8e8, 0xffffff, 0x34c8e8, 0};
    private static int[] goalColors = {0x84e800, 0xffffff, 0x84e800, 0};
    private static int[] teamColors = {
        0xc7c7c7, 0, 0xd6ab00, 0xad0000, 0xab39ee, 0x404040, 0x009e00, 0x0059b8
    };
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
                side = shotCount & 0x01;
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
            g.fillRect(0, y, 240, BaseballMenu.getLineHeight(1) - 1);
            g.setColor(0x000000);
            g.fillRect(0, y + 1, 240, BaseballMenu.getLineHeight(1) - 3);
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
    private static int[][] valueTable;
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
    private static int penaltyY = 1;
    private static Image ballImage;
    private static byte[] ballData2;
    private static float fovTan = 0.0F;
    private static float focalLength = 0.0F;
    private static float focalLengthY = 0.0F;
    public static int frameTicks = 0;
    public static int ballMaxY = 250;
    public static int[] emptyInts = {};
    private static float[] projMatrix = new float[16];
    private static float[] inverseView = new float[16];
    private static int pitchVariant;
    private static World currentWorld;
    private static PolygonMode groundPolygonMode;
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
        int textHeight = BaseballMenu.getLineHeight(0);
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
            if (shotCount < 10) {
                i = y;
            } else {
                i = ((shotCount >> 1) - 4 & 7) + y & 7;
            }

            for (int c = 0; c < 2; ++c) {
                int frameIndex;
                if (y * 2 + c < shotCount && (shotCount < 10 || y != 4 || (shotCount & 1) != 0 && c != 1)) {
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
                    auxData = ResourceLoader.readBytes("/hud.bin", 44);
                    auxImage = Image.createImage(ResourceLoader.readBytes("/hud.png", 204), 0, 204);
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
	// MIDlet / game references
	public static FIFA2007 apm;
	public static BaseballMenu bball_menu;
	public static SoundManager soundManager;

	public static Random rand = new Random();

	private static int cornerRotation = 0;
	private static int playerMeshCount = 0;

	// Meshes / appearances / world
	private static World w;
	private static CompositingMode trans3;

	private static VertexBuffer vb;
	private static VertexArray vaPos;
	private static VertexArray vaNor;
	private static VertexArray vaCol;
	private static Appearance ap2;
	private static Appearance pitchAp;
	private static Material mat;
	private static Transform trans_pitch;
	private static Texture2D pitchAsTex;
	private static Appearance floodLightAp;
	private static Transform trans_floodLight;
	private static Appearance ballAp;
	private static Material mat2;
	private static Transform ball_trans;
	private static Appearance goalsAp;
	private static CompositingMode base;
	private static Material gMat;
	private static Transform goal_trans;
	private static Transform goalFlip_trans;
	private static Texture2D circleAsTex;
	private static Appearance cornersAp;
	private static Material corners_mat;
	private static Transform corner_trans;
	private static Camera cam;
	private static Transform trans_cam;
	private static Transform model_trans;
	private static Transform modelTransform;
	private static Transform bounce;
	private static TriangleStripArray spriteStrips;
	private static VertexArray verts2;

	private static VertexArray[] markerUVs;
	private static VertexBuffer[] markerBuffers;
	private static Appearance appearance;

	private static World w2;
	private static Transform trans_w2;
	private static Camera cam2;
	private static Mesh[] meshes;

	private static World penalty;
	private static Transform trans_penalty;
	private static Camera cam_penalty;
	private static World line;
	private static Transform trans_marker;
	private static Camera cam_marker;

	private static VertexBuffer[]     spriteMesh_altimg; 
	private static VertexArray[]      spriteUVs_altimg; 
	private static VertexArray[] altimg_xyz;

	private static Image2D   img;
	private static Texture2D tex_red;

	private static Appearance ap_line;
	private static Mesh[] objectMeshes;
	private static Mesh markerMesh;
	private static Appearance shadowAp;

	private static Appearance[][][] tex_opp;
	
	/**
	 * Nulls the static scene references so the garbage collector can reclaim them. Free memory is
	 * printed before and after to show the gain.
	 */
	private static void unloadAssets() 
	{
		System.gc();

		System.out.println("unloading stuff - free mem = "+Runtime.getRuntime().freeMemory());

		w = null;
		background = null;

		groundPolygonMode = null;
		polygonMode = null;
		blendAlpha = null;
		blendDepth = null;
		trans3 = null;

		System.gc();

		vb = null;
		vaPos = null;
		vaNor = null;
		vaCol = null;
		quadStrips = null;
		quadMesh = null;
		ap2 = null;
		groundMesh = null;
		pitchAp = null;
		mat = null;
		trans_pitch = null;
		pitchAsTex = null;
		floodlightMesh = null;
		floodLightAp = null;
		trans_floodLight = null;
		floodlightMeshCopy = null;
		ballMesh = null;
		ballAp = null;
		mat2 = null;
		ball_trans = null;
		ballPolygonMode = null;
		goalMesh = null;
		goalsAp = null;
		base = null;
		gMat = null;
		goal_trans = null;
		goalFlip_trans = null;
		circleAsTex = null;
		cornerMesh = null;
		cornersAp = null;
		corners_mat = null;
		corner_trans = null;
		cam = null;
		trans_cam = null;
		model_trans = null;
		modelTransform = null;
		bounce = null;
		spriteStrips = null;
		verts2 = null;

		markerUVs = null;
		markerBuffers = null;
		appearance = null;
		w2 = null;
		trans_w2 = null;
		cam2 = null;
		goalMeshCopy = null;
		cornerMeshCopy1 = null;
		cornerMeshCopy2 = null;
		cornerMeshCopy3 = null;
		meshes = null;

		penalty = null;
		trans_penalty = null;
		cam_penalty = null;
		line = null;
		trans_marker = null;
		cam_marker = null;

		System.gc();

		spriteMesh_altimg = null;
		spriteUVs_altimg = null;
		altimg_xyz = null;

		img = null;
		tex_red = null;

		ap_line = null;

		tex_opp = null;
		ballShadow = null;
		markerMesh = null;
		shadowAp = null;
		blendShadow = null;

		System.gc();
		w = null;
		System.gc();

		System.out.println("AFTER unloading stuff - free mem = "+Runtime.getRuntime().freeMemory());
	}

	// ---------------------------------------------------------------------------
	// Quad mesh creation
	// ---------------------------------------------------------------------------
	private static void buildQuadMesh(int t)
	{
		vb = null;
		vb = new VertexBuffer();
		vaPos = null;
		System.gc();
		vaPos = new VertexArray(4, 3, 2);
		byte[] arrX = new byte[4 * 3];
		int pitchHalf = 12;
		short[] h = { (short) pitchHalf, (short) 4109, (short) 0, (short) pitchHalf,
			(short) -4109, (short) 0, (short) (-pitchHalf), (short) 4109,
			(short) 0, (short) (-pitchHalf), (short) -4109, (short) 0 };
		float[] r = new float[4];
		// A thin strip of 24 by 8218 units in the xy plane, in strip order. Its y extent matches
		// the ±4109 corner positions.
		vaPos.set(0, 4, h);
		r[0] = 0; r[1] = 0;
		// r[2] keeps its default 0, so the bias is zero on all axes.
		r[3] = 0f;
		vb.setPositions(vaPos, 1.0f, r);
		vaNor = null;
		vaNor = new VertexArray(4, 3, 1);
		byte h2[] = null;
		h2 = new byte[] { (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 1, (byte) 0,
			(byte) 0, (byte) 1 };
		vaNor.set(0, 4, h2);
		vb.setNormals(vaNor);
		vaCol = new VertexArray(4, 3, 1);
		// Cases 1 to 3 give the same colour. Any other t leaves h2 holding the normal bytes, so
		// the colours become 0,0,1.
		switch (t)
		{
			case 0:
				h2 = null;
				// Colour bytes above 127 are stored negative, and M3G reads them back as unsigned
				// 0-255.
				h2 = new byte[] { (byte) 234, (byte) 244, (byte) 211, (byte) 234, (byte) 244, (byte) 211, (byte) 234,
					(byte) 244, (byte) 211, (byte) 234, (byte) 244, (byte) 211 };
				break;
			case 1:
				h2 = null;
				h2 = new byte[] { (byte) 200, (byte) 210, (byte) 180, (byte) 200, (byte) 210, (byte) 180, (byte) 200,
					(byte) 210, (byte) 180, (byte) 200, (byte) 210, (byte) 180 };
				break;
			case 2:
				h2 = null;
				h2 = new byte[] { (byte) 200, (byte) 210, (byte) 180, (byte) 200, (byte) 210, (byte) 180, (byte) 200,
					(byte) 210, (byte) 180, (byte) 200, (byte) 210, (byte) 180 };
				break;
			case 3:
				h2 = null;
				h2 = new byte[] { (byte) 200, (byte) 210, (byte) 180, (byte) 200, (byte) 210, (byte) 180, (byte) 200,
					(byte) 210, (byte) 180, (byte) 200, (byte) 210, (byte) 180 };
				break;
		}
		vaCol.set(0, 4, h2);
		vb.setColors(vaCol);
		// The colour array set above takes precedence, so this default is not used while it is
		// present.
		vb.setDefaultColor(0xffff0000);
		ap2 = null;
		ap2 = new Appearance();
		ap2.setCompositingMode(blendDepth);
		ap2.setPolygonMode(groundPolygonMode);
		quadMesh = null;
		// quadStrips is not built here and must exist already, as must blendDepth and groundPolygonMode.
		quadMesh = new Mesh(vb, quadStrips, ap2);
		quadMesh.setTranslation(0, 0, 0.1f);
		// Rotation order matters: swapping these two calls gives a different orientation.
		quadMesh.preRotate(180, 1, 0, 0);
		quadMesh.preRotate(90, 0, 0, 1);

	}

	private static void loadMiscItems()
	{
		try
		{
			byte[] blah4 = new byte[30];
			byte[] blah = new byte[256 * 3];
			byte[] blah2 = new byte[256 * 4];
			byte[] blah3 = new byte[64 * 64];
			float[] blah5 = new float[4];
			blah4 = ResourceLoader.readBytes("/compmarksoff.bin", blah4.length);
			modelTransform = new Transform();
			int[] h = { 4 };
			spriteStrips = null;
			System.gc();
			// One strip of 4 vertices makes a quadMesh from the top-left, top-right, bottom-left,
			// bottom-right vertex order.
			spriteStrips = new TriangleStripArray(0, h);
			blah = ResourceLoader.readBytes("/compmarkspal.bin", blah.length);
			blah3 = ResourceLoader.readBytes("/compmarksdata.bin", blah3.length);
			// the palette is stored BGR: swap to RGB, make it opaque and turn the
			// 0,252,0 key colour half transparent black
			int x = 256;
			// Entries run from 255 down to 0, and each is written only once.
			while (x-- > 0)
			{
				byte spareByte = blah[(x * 3) + 0];
				blah[(x * 3) + 0] = blah[(x * 3) + 2];
				blah[(x * 3) + 2] = spareByte;
				blah2[(x * 4) + 0] = blah[(x * 3) + 0];
				blah2[(x * 4) + 1] = blah[(x * 3) + 1];
				blah2[(x * 4) + 2] = blah[(x * 3) + 2];
				blah2[(x * 4) + 3] = (byte) 255;
				if (((blah2[(x * 4) + 0]) & 0xff) == 0x00
					&& ((blah2[(x * 4) + 1]) & 0xff) == 0xfc
					&& ((blah2[(x * 4) + 2]) & 0xff) == 0x00)
				{
					blah2[(x * 4) + 0] = 0;
					blah2[(x * 4) + 1] = 0;
					blah2[(x * 4) + 2] = 0;
					blah2[(x * 4) + 3] = (byte) 128;
				}
			}
			// palette entry 0 is fully transparent
			blah2[0 + 3] = 0;
			// blah3 holds one palette index per pixel, 64*64 of them, into the 256 RGBA entries of
			// blah2.
			Image2D markerImg = new Image2D(Image2D.RGBA, 64, 64, blah3, blah2);
			Texture2D markerTex = new Texture2D(markerImg);
			appearance = new Appearance();
			appearance.setTexture(0, markerTex);
			appearance.setMaterial(null);
			appearance.setCompositingMode(blendAlpha);
			// the location of the sprite xy on the image - top left corner, then top right corner,
			// then bottom left, bottom right
			markerBuffers = null;
			markerBuffers = new VertexBuffer[6];
			markerUVs = null;
			markerUVs = new VertexArray[6];
			verts2 = null;
			verts2 = new VertexArray(4, 3, 2);
			// This is a 16 by 16 square in the xz plane with y at 0, shared by every marker
			// buffer.
			short[] spriteXYZ = new short[] { (short) -8, (short) 0, (short) -8, (short) 8, (short) 0, (short) -8, (short) -8,
				(short) 0, (short) 8, (short) 8, (short) 0, (short) 8 };
			verts2.set(0, 4, spriteXYZ);
			int width = 1;
			int height = 1;
			int mult = 6;
			final float TEX_WIDTH = (1f / 64f) * 1;
			// Each 6-byte record from compmarksoff.bin gives width, height, x and y of a sprite on
			// the 64x64 sheet. Bytes 4 and 5 are not read. Only records 0 to 4 are built. Bytes
			// are signed, so values over 127 come out negative.
			for (int xyz = 0; xyz < 5; xyz++)
			{
				short ax, ay, bx, by;
				markerBuffers[xyz] = new VertexBuffer();
				markerUVs[xyz] = new VertexArray(4, 3, 2);

				// The UVs are in texels and scaled by 1/64 below. For example, x=16 and width=8
				// give u from 16/64 = 0.25 to 24/64 = 0.375.
				ax = (short) (blah4[(xyz * mult) + 2] * width);
				ay = (short) (blah4[(xyz * mult) + 3] * height);
				bx = (short) ((blah4[(xyz * mult) + 2] + blah4[(xyz * mult) + 0]) * width);
				by = (short) ((blah4[(xyz * mult) + 3] + blah4[(xyz * mult) + 1]) * height);
				spriteXYZ = new short[] { ax, ay, (short) 0, bx, ay, (short) 0, ax, by, (short) 0, bx, by, (short) 0 };
				markerUVs[xyz].set(0, 4, spriteXYZ);
				markerBuffers[xyz].setTexCoords(0, markerUVs[xyz], TEX_WIDTH, null);
				markerBuffers[xyz].setPositions(verts2, 1.0f, blah5);
			}
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in loadMiscItems " + ex);
		}
	}
	// ---------------------------------------------------------------------------
	// Mesh loaders
	// ---------------------------------------------------------------------------
	private static void loadBall(World w)
	{
		mat2 = new Material();
		mat2.setColor(Material.DIFFUSE, 0xffffffff);
		mat2.setColor(Material.SPECULAR, 0xffffffff);
		mat2.setShininess(100);
		ball_trans = new Transform();
		ball_trans.setIdentity();
		ballMesh = takeMeshById(w, 5);
		ballAp = ballMesh.getAppearance(0);
		ballAp.setPolygonMode(ballPolygonMode);
		// With no material, lighting is off for the ballMesh. mat2 is built but not attached here.
		ballAp.setMaterial(null);

		ballMesh.setAppearance(0, ballAp);
		ballAp = null;
		((Transformable) ballMesh).setScale(0.83f, 0.83f, 0.83f);
	}

	private static void loadMarker(World w)
	{
		try
		{
			ball_trans = new Transform();
			ball_trans.setIdentity();
			ballShadow = takeMeshById(w, 9);
			Appearance tmpApp = ballShadow.getAppearance(0);
			tmpApp.setPolygonMode(polygonMode);
			tmpApp.setMaterial(null);

			ballShadow.setAppearance(0, tmpApp);
			System.gc();
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in loadMarker " + ex);
		}
	}

	private static void loadCorners(World w)
	{
		corners_mat = new Material();
		corners_mat.setColor(Material.DIFFUSE, 0xffffffff);
		corners_mat.setColor(Material.SPECULAR, 0xffffffff);
		corners_mat.setShininess(100);
		corner_trans = new Transform();

		corner_trans.setIdentity();
		cornerMesh = takeMeshById(w, 6);

		cornersAp = cornerMesh.getAppearance(0);
		cornersAp.setPolygonMode(polygonMode);
		cornersAp.setMaterial(null);

		cornerMesh.setAppearance(0, cornersAp);

		cornersAp = null;

		// The copies are duplicated before the original is placed. Each then gets its own
		// translation at one corner of the ±4109 by ±6054 field.
		cornerMeshCopy1 = (Mesh) cornerMesh.duplicate();
		cornerMeshCopy2 = (Mesh) cornerMesh.duplicate();
		cornerMeshCopy3 = (Mesh) cornerMesh.duplicate();
		cornerMesh.setTranslation(-4109f, -6054f, 0f);
		// cornerRotation is 0 here, so all four cornerMesh turn by -60 degrees about z.
		cornerMesh.preRotate(-60 + cornerRotation, 0, 0, 1);

		cornerMeshCopy1.setTranslation(4109f, -6054f, 0f);
		cornerMeshCopy1.preRotate(-60 + cornerRotation, 0, 0, 1);

		cornerMeshCopy2.setTranslation(-4109f, 6054f, 0f);
		cornerMeshCopy2.preRotate(-60 + cornerRotation, 0, 0, 1);

		cornerMeshCopy3.setTranslation(4109f, 6054f, 0f);
		cornerMeshCopy3.preRotate(-60 + cornerRotation, 0, 0, 1);

	}

	private static void loadGoal(World w)
	{
		try
		{
			goal_trans = new Transform();
			goal_trans.setIdentity();
			// This matches the placement of goalMesh and goalMeshCopy below, at -6054 and +6054, rotated for
			// the far goal.
			goal_trans.postTranslate(0, -6054f, 0);
			goalFlip_trans = new Transform();
			goalFlip_trans.setIdentity();
			goalFlip_trans.postTranslate(0, 6054f, 0);
			goalFlip_trans.postRotate(180, 0, 0, 1);
			goalMesh = takeMeshById(w, 4);
			goalsAp = goalMesh.getAppearance(0);
			goalsAp.setPolygonMode(polygonMode);
			goalsAp.setCompositingMode(blendAlpha);
			Texture2D tText = goalsAp.getTexture(0);
			goalsAp.setTexture(0, tText);
			goalMesh.setAppearance(0, goalsAp);
			goalsAp = null;
			goalMeshCopy = null;
			// The copy is placed at the far end and turned 180 degrees so both goalMesh face the
			// groundMesh centre.
			goalMeshCopy = (Mesh) goalMesh.duplicate();
			goalMesh.setTranslation(0f, -6054f, 0f);
			goalMeshCopy.setTranslation(0f, 6054f, 0f);
			goalMeshCopy.preRotate(180, 0, 0, 1);
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in load goal " + ex);
		}
	}

	private static void loadPitch(World w)
	{
		trans_pitch = new Transform();
		trans_pitch.setIdentity();
		groundMesh = takeMeshById(w, 1);
		pitchAp = groundMesh.getAppearance(0);
		pitchAsTex = pitchAp.getTexture(0);
		pitchAp.setMaterial(null);
		
		pitchAp.setPolygonMode(groundPolygonMode);
		pitchAp.setCompositingMode(blendDepth);
		groundMesh.setAppearance(0, pitchAp);
	}

	private static void loadSpriteMesh(World w, int id)
	{
		trans_floodLight = new Transform();
		trans_floodLight.setIdentity();
		trans_floodLight.postRotate(180, 0, 0, 1);
		floodlightMesh = takeMeshById(w, id);// floodlight
		floodLightAp = floodlightMesh.getAppearance(0);
		floodLightAp.setPolygonMode(polygonMode);
		floodLightAp.setCompositingMode(blendDepth);
		floodLightAp.setMaterial(null);
		Texture2D tText = floodLightAp.getTexture(0);
		// REPLACE makes the texture colour replace the fragment colour, ignoring lighting and
		// vertex colour.
		tText.setBlending(Texture2D.FUNC_REPLACE);
		floodLightAp.setTexture(0, tText);
		floodlightMesh.setAppearance(0, floodLightAp);
		floodLightAp = null;
		System.gc();
	}

	private static void loadFloodlights(World w, int id)
	{
		try
		{
			// floodlightMesh must already be loaded by loadSpriteMesh. Both meshes then share one
			// Appearance object, so changing it affects both.
			Appearance tmp = floodlightMesh.getAppearance(0);
			floodlightMeshCopy = takeMeshById(w, id);
			floodlightMeshCopy.setAppearance(0, tmp);
			System.gc();
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in loadFloodlights " + ex);
		}
	}
	// ---------------------------------------------------------------------------
	// 3D objectMeshes
	// ---------------------------------------------------------------------------
	private static void load3DPlayers(World w)
	{
		try
		{
			// per distinct library id: the id and its first slot in the objectMeshes array
			int[][] tmpIds = new int[playerILibraryidLookup.length][2];
			int posA = 0;
			int tmp_a, tmp_b, posB = 0;
			int foundAt = 0;
			for (tmp_a = 0; tmp_a < playerILibraryidLookup.length; tmp_a++)
			{
				// check id not already in lookup table
				boolean add = true;
				for (tmp_b = 0; tmp_b < posB; tmp_b++)
				{
					if (tmpIds[tmp_b][0] == playerILibraryidLookup[tmp_a][1])
					{
						add = false;
						foundAt = tmp_b;
						// This ends the inner search at the first match.
						tmp_b = 9999;
					}
				}
				if (add)
				{
					tmpIds[posB][0] = playerILibraryidLookup[tmp_a][1];
					tmpIds[posB][1] = posA;
					playerILibraryidLookup[tmp_a][2] = posA;
					posB++;
					posA += playerILibraryidLookup[tmp_a][0];
				}
				else
				{
					playerILibraryidLookup[tmp_a][2] = tmpIds[foundAt][1];
				}
			}
			playerMeshCount = posA;
			objectMeshes = null;
			objectMeshes = new Mesh[posA];
			boolean[] filledIn = new boolean[posA];
			for (tmp_a = 0; tmp_a < playerILibraryidLookup.length; tmp_a++)
			{
				for (int tmpHCount2 = 0; tmpHCount2 < playerILibraryidLookup[tmp_a][0]; tmpHCount2++)
				{
					// A repeated id with a larger count than its first row would index past the
					// array and end in the catch below.
					int slot = playerILibraryidLookup[tmp_a][2] + tmpHCount2;
					// Slots shared by a repeated id are filled once, because the meshes were
					// already detached from the world on the first take.
					if (!filledIn[slot])
					{
						objectMeshes[slot] = takeMeshById(w, playerILibraryidLookup[tmp_a][1] + tmpHCount2);
						objectMeshes[slot].setRenderingEnable(true);
						filledIn[slot] = true;
					}
				}
			}
			System.gc();
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in load3DPlayers  " + ex);
		}
	}

	private static void loadBasicShadows(World w)
	{
		int vertCount = 7;
		byte[] shadowColours = new byte[vertCount * 3];
		try
		{
			VertexArray shadowCol = new VertexArray(vertCount, 3, 1);
			switch (fieldLimit)
			{
				case 0:
					shadowColours = null;
					shadowColours = new byte[vertCount * 3];
					for (int shadL = 0; shadL < shadowColours.length; shadL += 3)
					{
						shadowColours[shadL + 0] = (byte) 109;
						shadowColours[shadL + 1] = (byte) 108;
						shadowColours[shadL + 2] = (byte) 49;
					}
					break;
				case 1:
					shadowColours = null;
					shadowColours = new byte[vertCount * 3];
					for (int shadL = 0; shadL < shadowColours.length; shadL += 3)
					{
						shadowColours[shadL + 0] = (byte) 98;
						shadowColours[shadL + 1] = (byte) 138;
						shadowColours[shadL + 2] = (byte) 90;
					}
					break;
				case 2:
					shadowColours = null;
					shadowColours = new byte[vertCount * 3];
					for (int shadL = 0; shadL < shadowColours.length; shadL += 3)
					{
						shadowColours[shadL + 0] = (byte) 103;
						shadowColours[shadL + 1] = (byte) 142;
						shadowColours[shadL + 2] = (byte) 51;
					}
					break;
				case 3:
					shadowColours = null;
					shadowColours = new byte[vertCount * 3];
					for (int shadL = 0; shadL < shadowColours.length; shadL += 3)
					{
						shadowColours[shadL + 0] = (byte) 120;
						shadowColours[shadL + 1] = (byte) 142;
						shadowColours[shadL + 2] = (byte) 97;
					}
					break;
				case 4:
					shadowColours = null;
					shadowColours = new byte[vertCount * 3];
					for (int shadL = 0; shadL < shadowColours.length; shadL += 3)
					{
						shadowColours[shadL + 0] = (byte) 87;
						shadowColours[shadL + 1] = (byte) 122;
						shadowColours[shadL + 2] = (byte) 55;
					}
					break;
				default:
					for (int shadL = 0; shadL < shadowColours.length; shadL += 3)
					{
						shadowColours[shadL + 0] = (byte) 70;
						shadowColours[shadL + 1] = (byte) 100;
						shadowColours[shadL + 2] = (byte) 70;
					}
			}
			// The colour array must have the same vertex count as the buffer it joins. Mesh 1
			// therefore needs 7 vertices, or setColors throws.
			shadowCol.set(0, vertCount, shadowColours);

			markerMesh = null;
			shadowAp = null;
			shadowAp = new Appearance();
			shadowAp.setMaterial(null);
			shadowAp.setPolygonMode(polygonMode);
			shadowAp.setCompositingMode(blendShadow);
			shadowAp.setTexture(0, null);
			markerMesh = takeMeshById(w, 1);
			VertexBuffer vb2 = markerMesh.getVertexBuffer();
			IndexBuffer iBuff = markerMesh.getIndexBuffer(0);
			vb2.setColors(shadowCol);
			// The new mesh reuses the detached mesh's vertex and index buffers with the shadow
			// appearance. The colours set above change that shared vertex buffer.
			markerMesh = new Mesh(vb2, iBuff, shadowAp);
			markerMesh.setRenderingEnable(true);
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in loadBasicShadows " + ex);
		}
		System.out.println("loaded basic shadow");
	}
	// ---------------------------------------------------------------------------
	// takeMeshById
	// ---------------------------------------------------------------------------

	// finds the child mesh with the given user id, detaches it from the world and returns it
	private static Mesh takeMeshById(World w, int id)
	{
		// The id must match a direct child of the world. If none matches, the index stays at the
		// child count and getChild fails. The mesh is detached, so a second call for the same id
		// in the same world finds nothing.
		Mesh m;
		int ch = w.getChildCount();
		for (int x = 0; x < ch; x++)
		{
			if (((Object3D) w.getChild(x)).getUserID() == id)
			{
				ch = x;
				break;
			}
		}
		m = (Mesh) w.getChild(ch);
		w.removeChild(m);
		return m;
	}
	
	private static void setPitchType(int pitchType)
	{
		try
		{
			// The old texture is dropped before the new image is read so its memory can be
			// reclaimed first.
			pitchAsTex = null;
			System.gc();
			byte[] palette = ResourceLoader.readBytes("/threedpitchpal.bin", 2488);
			byte[] imgBytes = ResourceLoader.readBytes("/threedpitch.png", 10475);
			Image img = ResourceLoader.createFrame(imgBytes, palette, 10475, pitchType);
			// RGB format keeps no alpha from the decoded frame.
			Image2D tex_img = new Image2D(Image2D.RGB, img);
			pitchAsTex = new Texture2D(tex_img);
			pitchAsTex.setBlending(Texture2D.FUNC_REPLACE);
			// The texture goes onto pitchAp, so loadPitch must have run first.
			pitchAp.setTexture(0, pitchAsTex);
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in setPitchType " + ex);
		}
	}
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
            cameraSettings[0][9] = presetDistances[cameraPreset][presetStep];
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
                cameraSettings[27][1] = posX + (prevPositions[older][0] - posX) * 15.0f;
                cameraSettings[27][2] = posY + (prevPositions[older][1] - posY) * 15.0f;
                cameraSettings[27][3] = posZ + (prevPositions[older][2] - posZ) * 15.0f;
                cameraSettings[27][3] += 74.0f;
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
            cameraSettings[currentView][7] = 90.0f;
            cameraSettings[currentView][8] = rotation;
            cameraSettings[currentView][9] = 900.0f;
            if (timer < 60) {
                // Starts farther out and closes in: 2700 at timer 0 down to 900 at timer 60.
                cameraSettings[currentView][9] = 900 + (60 - timer) * 30;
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
            cameraSettings[currentView][1] = cornerX;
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
            cameraSettings[11][1] = (screenOut[0] / 65536.0f - 48.0f) * 85.604164f;
            cameraSettings[11][2] = (screenOut[1] / 65536.0f - 80.0f) * 75.675f;
            cameraSettings[11][3] = 750.0f;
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
            cameraSettings[currentView][1] = (screenOut[0] / 65536.0f - 48.0f) * 85.604164f;
            cameraSettings[currentView][2] = (screenOut[1] / 65536.0f - 80.0f) * 75.675f;
            cameraSettings[currentView][3] = 500.0f;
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
            cameraSettings[17][8] = 360.0f - cornerDeg;
            if (cameraSettings[17][8] > 359.0f) {
                cameraSettings[17][8] -= 360.0f;
            } else if (cameraSettings[17][8] < 0.0f) {
                cameraSettings[17][8] += 360.0f;
            }
            currentView = 17;
            cameraSettings[17][1] = (ballState[0] / 65536.0f - 48.0f) * 85.604164f;
            if (ballState[0] > 3145728) {
                cameraSettings[17][1] += 550.0f;
            } else {
                cameraSettings[17][1] -= 550.0f;
            }
            cameraSettings[17][2] = (ballState[1] / 65536.0f - 80.0f) * 75.675f;
            cameraSettings[17][3] = 500.0f;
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
            cameraSettings[10][7] = focusX;
            cameraSettings[10][8] = focusY;
            cameraSettings[10][9] = 900.0f;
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
                    cameraSettings[10][8] = atan2Lookup(dx, -dy);
                    cameraSettings[10][8] = cameraSettings[10][8] * 360.0f / 1024.0f;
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
            cameraSettings[9][8] = ballAngle;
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
            cameraSettings[0][8] = ballPosition[17];
            cameraSettings[0][8] /= 256.0f;
            cameraSettings[0][8] *= 360.0f;
            cameraSettings[0][8] = 360.0f - cameraSettings[0][8];
            if (cameraSettings[0][8] < 0.0f) {
                cameraSettings[0][8] += 360.0f;
            } else if (cameraSettings[0][8] >= 360.0f) {
                cameraSettings[0][8] -= 360.0f;
            }
            if (cameraSettings[0][8] <= 22.5f) {
                cameraSettings[0][8] = 0.0f;
            } else if (cameraSettings[0][8] <= 67.5f) {
                cameraSettings[0][8] = 45.0f;
            } else if (cameraSettings[0][8] <= 112.5f) {
                cameraSettings[0][8] = 90.0f;
            } else if (cameraSettings[0][8] <= 157.5f) {
                cameraSettings[0][8] = 135.0f;
            } else if (cameraSettings[0][8] <= 202.5f) {
                cameraSettings[0][8] = 180.0f;
            } else if (cameraSettings[0][8] <= 247.5f) {
                cameraSettings[0][8] = 225.0f;
            } else if (cameraSettings[0][8] <= 292.5f) {
                cameraSettings[0][8] = 270.0f;
            } else if (cameraSettings[0][8] <= 337.5f) {
                cameraSettings[0][8] = 315.0f;
            } else {
                cameraSettings[0][8] = 0.0f;
            }
            cameraSettings[0][7] = 75.0f;
        } else if (cameraPreset == 3) {
            cameraSettings[0][7] = 15.0f;
        } else {
            cameraSettings[0][7] = 50.0f;
        }
        if (gameMode == 5) {
            cameraSettings[0][7] = 15.0f;
            cameraSettings[0][8] = 0.0f;
            // Always 3400 with the current table.
            cameraSettings[0][9] = presetDistances[3][1];
        }
        // On a switch from an orbit view (type 0) to a fixed-position view (type 2), smoothTarget
        // is seeded from transformDirection of the last orbit values. The type-2 ease then starts
        // from those values.
        if (currentView != previousView &&
                (int) cameraSettings[previousView][0] == 0 && (int) cameraSettings[currentView][0] == 2) {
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
        switch ((int) cameraSettings[currentView][0]) {
            case 0:
                camTarget[0] = posX;
                camTarget[1] = posY;
                camTarget[2] = posZ;
                camDistance = cameraSettings[currentView][7];
                camAngle = cameraSettings[currentView][8];
                camHeight = cameraSettings[currentView][9];
                smoothing = 5.0f;
                break;
            case 1:
                camTarget[0] = cameraSettings[currentView][4];
                camTarget[1] = cameraSettings[currentView][5];
                camTarget[2] = cameraSettings[currentView][6];
                bearings = computeBearings(
                        (float) (int) cameraSettings[currentView][1],
                        (float) (int) cameraSettings[currentView][2],
                        (float) (int) cameraSettings[currentView][3],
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
                        (float) (int) cameraSettings[currentView][1],
                        (float) (int) cameraSettings[currentView][2],
                        (float) (int) cameraSettings[currentView][3],
                        (float) (int) camTarget[0],
                        (float) (int) camTarget[1],
                        (float) (int) camTarget[2]);
                camDistance = bearings[0];
                camAngle = bearings[1];
                camHeight = bearings[2];
                camTarget[0] = cameraSettings[currentView][1];
                camTarget[1] = cameraSettings[currentView][2];
                camTarget[2] = cameraSettings[currentView][3];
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
	private static Image[] backgroundImages;
	private static int[] backgroundSequence;
	private static int scrollOffset = 0;
	private static int weatherTint = 0;

	private static int[] weatherColors = {8225593, 7839064, 7576888, 8953195, 6588478};
	private static short[] angleTable;
	private static int swayOffset = 0;
	private static int swayLimit = 15;
	private static boolean swayReversing = false;
	private static boolean swayPhase = false;
	private static int rotationOffset = 0;
	private static int columnIndex = 0;

	// Returns {pitch in degrees, heading in degrees, distance} from the first point to the second.
	private static float[] computeBearings(float fromX, float fromY, float fromZ, float toX, float toY, float toZ)
	{
		int delta[] = new int[2];
		float result[] = new float[3];
		// Differences are truncated to int first, so offsets under one unit count as zero.
		delta[0] = (int)(toX - fromX);
		delta[1] = (int)(toY - fromY);
		result[1] = atan2Lookup(delta[0], delta[1]);
		// 1024 units per turn to degrees: 256 becomes 90.
		result[1] = (360F * result[1]) / 1024F;
		float horizontal = (float)Math.sqrt((toX - fromX) * (toX - fromX) + (toY - fromY) * (toY - fromY));
		delta[0] = (int)horizontal;
		delta[1] = (int)(fromZ - toZ);
		result[0] = atan2Lookup(delta[0], delta[1]);
		result[0] = (360F * result[0]) / 1024F;
		result[2] = (fromZ - toZ) * (fromZ - toZ) + horizontal * horizontal;
		result[2] = (float)Math.sqrt(result[2]);
		// Heading runs the other way round: 90 becomes 270; 0 becomes 360, which the % below folds
		// to 0.
		result[1] = 360F - result[1];
		if(result[1] < 0.0F)
		{
			result[1] = result[1] + 360F;
		}
		result[1] = result[1] % 360F;
		return result;
	}

	private static float[] transformDirection(float x, float y, float z)
	{
		float result[] = new float[3];
		float vector[] = new float[4];
		vector[0] = 0.0F;
		vector[1] = 0.0F;
		vector[2] = 0.0F;
		vector[3] = 1.0F;
		multiplyVector(vector, modelMatrix, vector, false);
		result[0] = vector[0];
		result[1] = vector[1];
		result[2] = vector[2];
		return result;
	}

	private static void initRotationTable()
	{
		rotationFrames = (int[][])null;
		rotationFrames = new int[8][16];
		for(int i = 0; i < 8; i++)
		{
			// + binds tighter than &, so each entry is (i + k) mod 8: i = 5 puts 1 in slot 8.
			// Slots 0, 3, 7 and 11..15 stay 0.
			rotationFrames[i][4] = i + 0 & 7;
			rotationFrames[i][6] = i + 1 & 7;
			rotationFrames[i][2] = i + 2 & 7;
			rotationFrames[i][10] = i + 3 & 7;
			rotationFrames[i][8] = i + 4 & 7;
			rotationFrames[i][9] = i + 5 & 7;
			rotationFrames[i][1] = i + 6 & 7;
			rotationFrames[i][5] = i + 7 & 7;
		}
	}

	public static int randomInRange(int min, int max, int modulus)
	{
		int value = -1;
		int found = 0;
		while(found == 0)
		{
			// nextInt() % modulus spans -(modulus-1)..modulus-1, negatives included; min..max must
			// overlap that or the loop never ends, and modulus 0 throws.
			value = random.nextInt() % modulus;
			if(value >= min && value <= max)
			{
				found = 1;
			}
		}
		return value;
	}

	private static void drawScrollingBackground(Graphics g)
	{
		// Twelve 64 px tiles make a 768 px strip spanning one full turn.
		int bgWidth = backgroundSequence.length * 64;
		int drawWidth = 64;
		// scrollOffset is degrees in 16.16 fixed point, and the sum must be nonnegative for % to
		// keep it in 0..359. Example: camAngle 90, no drift: 360 - 90 = 270, so 768 * 270 / 360 =
		// 576 px into the strip.
		int scrollPixels = (bgWidth * (360 - ((int)camAngle + (scrollOffset >> 16)) % 360)) / 360;
		int skyOffset = 0;
		float pitchRatio = 4.5F;
		int parallaxFactor = 0;
		int i = 0;
		// Drifts half a degree per frame and wraps at 360 << 16.
		scrollOffset = scrollOffset + 32768;
		scrollOffset = scrollOffset % 23592960;
		// camDistance 100 gives a sky top 45 px down; the second row sits 123 px on the far side.
		int skyYTop = (int)((camDistance - 90F) * pitchRatio);
		int skyYBottom;
		if(skyYTop > 0)
		{
			skyYBottom = skyYTop - 123;
		} else
		{
			skyYBottom = skyYTop + 123;
		}
		int tileIndex = scrollPixels / 64;
		// Tiles are placed from the screen centre at x = 120, then backed up until the first
		// covers the left edge; that takes at most two steps, so one wrap of tileIndex suffices.
		int xPos = 120 - scrollPixels % 64;
		while(xPos > 0)
		{
			xPos = xPos - 64;
			tileIndex--;
		}
		if(tileIndex < 0)
		{
			tileIndex += backgroundSequence.length;
		}
		do
		{
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			g.drawImage(backgroundImages[backgroundSequence[tileIndex]], xPos, skyYTop, 20);
			g.drawImage(backgroundImages[backgroundSequence[tileIndex]], xPos, skyYBottom, 20);
			xPos += drawWidth;
			tileIndex++;
			if(tileIndex >= backgroundSequence.length)
			{
				tileIndex = 0;
			}
		} while(xPos < 240);
	}

	private static void loadWeatherBackground(int weatherType)
	{
		try
		{
			byte[] pngData1 = null;
			byte[] pngData2 = null;
			byte[] paletteData = null;
			System.out.println("loading weather background " + weatherType);
			switch(weatherType)
			{
			case 0:
				System.out.println("weather mud");
				break;

			case 1:
				System.out.println("weather night");
				break;

			case 2:
				System.out.println("weather normal");
				break;

			case 3:
				System.out.println("weather snow");
				break;

			case 4:
				System.out.println("weather wet");
				break;
			}
			// A weatherType outside 0..4 throws here, before the old images are dropped, so the
			// catch leaves them in place.
			weatherTint = weatherColors[weatherType];
			// Old images are freed and collected before decoding so old and new never share
			// memory; backgroundImages must already exist from loadAccatanTable.
			backgroundImages[0] = null;
			backgroundImages[1] = null;
			System.gc();
			pngData1 = ResourceLoader.readBytes("/background01.png", 1835);
			paletteData = ResourceLoader.readBytes("/background01pal.bin", 268);
			// Both frames share one palette.
			backgroundImages[0] = ResourceLoader.createFrame(pngData1, paletteData, 1835, weatherType);
			pngData2 = null;
			System.gc();
			pngData2 = ResourceLoader.readBytes("/background02.png", 1897);
			backgroundImages[1] = ResourceLoader.createFrame(pngData2, paletteData, 1897, weatherType);
		}
		catch(Exception exception)
		{
			System.out.println("gone wrong in coreSetWeatherBackground " + exception);
		}
	}

	private static void loadAccatanTable()
	{
		backgroundImages = (Image[])null;
		backgroundImages = new Image[2];
		backgroundSequence = (int[])null;
		backgroundSequence = (new int[] {
				0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 
				0, 1
		});
		angleTable = new short[2056];
		short tabData[] = ResourceLoader.readShorts("/accatantab.bin", 80);
		// Words 32..39 hold the values used when |x| == |y|.
		System.arraycopy(tabData, 32, angleTable, 2048, 8);
		// Eight 256-entry segments, each built from a start value and a step.
		for(int i = 0; i < 16; i += 2)
		{
			// Segment i/2 starts at i * 128: i = 2 fills 256..511, i = 14 fills 1792..2047.
			fillAngleTable(tabData, tabData[i + 0], i * 128, tabData[i + 1]);
		}

		tabData = (short[])null;
	}

	private static void unloadBackground()
	{
		try
		{
			if(backgroundImages != null)
			{
				backgroundImages[0] = null;
				backgroundImages[1] = null;
				System.gc();
				backgroundImages = (Image[])null;
			}
		}
		catch(Exception exception)
		{
			System.out.println("gone wrong in coreUnloadStuff " + exception);
		}
		System.gc();
	}

	// Expands one segment: the value grows by step wherever the bit mask stored from word 16 on is set.
	private static void fillAngleTable(short tabData[], int startValue, int offset, int step)
	{
		int value = startValue;
		// Every segment reads the same 256-bit mask in words 16..31, most significant bit first.
		int wordIndex = 0 + 16;
		int bitIndex = 15;
		for(int n = 0; n < 256; n++)
		{
			// Masked to 10 bits, so entries stay in 0..1023.
			angleTable[n + offset] = (short)(value & 0x3ff);
			if((tabData[wordIndex] & 1 << bitIndex) != 0)
			{
				value += step;
			}
			bitIndex--;
			if(bitIndex < 0)
			{
				bitIndex = 15;
				wordIndex++;
			}
		}

	}

	// Table-based atan2, angle in 1024 units per turn.
	private static int atan2Lookup(int x, int y)
	{
		// 0x400 marks negative x, 0x200 negative y, 0x100 a swap; together they pick one of eight
		// 256-entry segments.
		int octant = 0;
		if(x < 0)
		{
			octant |= 0x400;
			x = -x;
		}
		if(y < 0)
		{
			octant |= 0x200;
			y = -y;
		}
		if(x == y)
		{
			// Only the sign bits can be set here, so this reads 2048, 2050, 2052 or 2054; x == y
			// == 0 reads 2048.
			return angleTable[2048 + (octant >> 8)];
		}
		if(y < x)
		{
			octant |= 0x100;
			int temp = x;
			x = y;
			y = temp;
		}
		if(y == 0)
		{
			return angleTable[octant + 0];
		} else
		{
			// After the swap x < y, so (x << 8) / y is 0..255 and stays in its segment; |x| must
			// stay below 2^23 or the shift overflows.
			return angleTable[octant + (x << 8) / y];
		}
	}

	private static void projectPoint(float x, float y, float z, float screen[])
	{
		float vector[] = new float[4];
		vector[0] = x;
		vector[1] = y;
		vector[2] = z;
		vector[3] = 1.0F;
		multiplyVector(vector, inverseView, vector, false);
		// Centred on (120, 160); a view-space z of 0 gives an infinite or NaN coordinate, not an
		// exception.
		screen[0] = (focalLength * vector[0]) / vector[2] + 120F;
		screen[1] = (focalLengthY * vector[1]) / vector[2] + 160F;
	}

	private static void rotateAxisMatrix(float angle, float axisX, float axisY, float axisZ, float source[], float target[])
	{
		float rotation[] = new float[16];
		// 0.01745328 turns degrees into radians; the axis must be unit length for a pure rotation.
		float t = 1.0F - (float)Math.cos(0.01745328F * angle);
		float s = (float)Math.sin(0.01745328F * angle);
		float c = (float)Math.cos(0.01745328F * angle);
		rotation[0] = axisX * axisX * t + c;
		rotation[1] = axisX * axisY * t - axisZ * s;
		rotation[2] = axisX * axisZ * t + axisY * s;
		rotation[3] = 0.0F;
		rotation[4] = axisY * axisX * t + axisZ * s;
		rotation[5] = axisY * axisY * t + c;
		rotation[6] = axisY * axisZ * t - axisX * s;
		rotation[7] = 0.0F;
		rotation[8] = axisX * axisZ * t - axisY * s;
		rotation[9] = axisY * axisZ * t + axisX * s;
		rotation[10] = axisZ * axisZ * t + c;
		rotation[11] = 0.0F;
		rotation[12] = 0.0F;
		rotation[13] = 0.0F;
		rotation[14] = 0.0F;
		rotation[15] = 1.0F;
		multiplyMatrices(source, rotation, target);
	}

	private static void translateMatrix(float dx, float dy, float dz, float source[], float target[])
	{
		float translation[] = new float[16];
		translation[0] = 1.0F;
		translation[1] = 0.0F;
		translation[2] = 0.0F;
		// Offsets in elements 3, 7 and 11 match the column-vector form of multiplyVector.
		translation[3] = dx;
		translation[4] = 0.0F;
		translation[5] = 1.0F;
		translation[6] = 0.0F;
		translation[7] = dy;
		translation[8] = 0.0F;
		translation[9] = 0.0F;
		translation[10] = 1.0F;
		translation[11] = dz;
		translation[12] = 0.0F;
		translation[13] = 0.0F;
		translation[14] = 0.0F;
		translation[15] = 1.0F;
		multiplyMatrices(source, translation, target);
	}

	private static void multiplyMatrices(float left[], float right[], float result[])
	{
		float product[] = new float[16];
		product[0] = left[0] * right[0] + left[1] * right[4] + left[2] * right[8] + left[3] * right[12];
		product[1] = left[0] * right[1] + left[1] * right[5] + left[2] * right[9] + left[3] * right[13];
		product[2] = left[0] * right[2] + left[1] * right[6] + left[2] * right[10] + left[3] * right[14];
		product[3] = left[0] * right[3] + left[1] * right[7] + left[2] * right[11] + left[3] * right[15];
		product[4] = left[4] * right[0] + left[5] * right[4] + left[6] * right[8] + left[7] * right[12];
		product[5] = left[4] * right[1] + left[5] * right[5] + left[6] * right[9] + left[7] * right[13];
		product[6] = left[4] * right[2] + left[5] * right[6] + left[6] * right[10] + left[7] * right[14];
		product[7] = left[4] * right[3] + left[5] * right[7] + left[6] * right[11] + left[7] * right[15];
		product[8] = left[8] * right[0] + left[9] * right[4] + left[10] * right[8] + left[11] * right[12];
		product[9] = left[8] * right[1] + left[9] * right[5] + left[10] * right[9] + left[11] * right[13];
		product[10] = left[8] * right[2] + left[9] * right[6] + left[10] * right[10] + left[11] * right[14];
		product[11] = left[8] * right[3] + left[9] * right[7] + left[10] * right[11] + left[11] * right[15];
		product[12] = left[12] * right[0] + left[13] * right[4] + left[14] * right[8] + left[15] * right[12];
		product[13] = left[12] * right[1] + left[13] * right[5] + left[14] * right[9] + left[15] * right[13];
		product[14] = left[12] * right[2] + left[13] * right[6] + left[14] * right[10] + left[15] * right[14];
		product[15] = left[12] * right[3] + left[13] * right[7] + left[14] * right[11] + left[15] * right[15];
		// Copied last so result may be the same array as left or right.
		for(int i = 0; i < 16; i++)
		{
			result[i] = product[i];
		}

	}

	private static void setIdentity(float matrix[])
	{
		matrix[0] = 1.0F;
		matrix[1] = 0.0F;
		matrix[2] = 0.0F;
		matrix[3] = 0.0F;
		matrix[4] = 0.0F;
		matrix[5] = 1.0F;
		matrix[6] = 0.0F;
		matrix[7] = 0.0F;
		matrix[8] = 0.0F;
		matrix[9] = 0.0F;
		matrix[10] = 1.0F;
		matrix[11] = 0.0F;
		matrix[12] = 0.0F;
		matrix[13] = 0.0F;
		matrix[14] = 0.0F;
		matrix[15] = 1.0F;
	}

	// Multiplies a 4-vector by the matrix, treating it as a row vector or, when not, as a column vector.
	private static void multiplyVector(float vector[], float matrix[], float result[], boolean rowVector)
	{
		double sums[] = new double[4];
		if(rowVector)
		{
			sums[0] = vector[0] * matrix[0] + vector[1] * matrix[4] + vector[2] * matrix[8] + vector[3] * matrix[12];
			sums[1] = vector[0] * matrix[1] + vector[1] * matrix[5] + vector[2] * matrix[9] + vector[3] * matrix[13];
			sums[2] = vector[0] * matrix[2] + vector[1] * matrix[6] + vector[2] * matrix[10] + vector[3] * matrix[14];
			sums[3] = vector[0] * matrix[3] + vector[1] * matrix[7] + vector[2] * matrix[11] + vector[3] * matrix[15];
		} else
		{
			sums[0] = vector[0] * matrix[0] + vector[1] * matrix[1] + vector[2] * matrix[2] + vector[3] * matrix[3];
			sums[1] = vector[0] * matrix[4] + vector[1] * matrix[5] + vector[2] * matrix[6] + vector[3] * matrix[7];
			sums[2] = vector[0] * matrix[8] + vector[1] * matrix[9] + vector[2] * matrix[10] + vector[3] * matrix[11];
			sums[3] = vector[0] * matrix[12] + vector[1] * matrix[13] + vector[2] * matrix[14] + vector[3] * matrix[15];
		}
		// Sums are finished before writing, so result may be the same array as vector.
		result[0] = (float)sums[0];
		result[1] = (float)sums[1];
		result[2] = (float)sums[2];
		result[3] = (float)sums[3];
	}

	private static void moveBall(boolean heightMode)
	{
		int directions[][] = {
				{0, 1}, {1, 1}, {1, 0}, {1, -1}, {0, -1}, {-1, -1}, {-1, 0}, {-1, 1}
		};
		int direction = -1;
		// True when mirrored equals (difficulty3 is 2 or 4); then left gives 0 and right 4,
		// otherwise left/right and up/down swap.
		if((difficulty3 != 2 && difficulty3 != 4 || mirrored) && (difficulty3 == 2 || difficulty3 == 4 || !mirrored))
		{
			if(buttonLeft)
			{
				direction = 0;
			} else
			if(buttonDown)
			{
				direction = 2;
			} else
			if(buttonRight)
			{
				direction = 4;
			} else
			if(buttonUp)
			{
				direction = 6;
			}
		} else
		{
			if(buttonLeft)
			{
				direction = 4;
			} else
			if(buttonDown)
			{
				direction = 6;
			} else
			if(buttonRight)
			{
				direction = 0;
			} else
			if(buttonUp)
			{
				direction = 2;
			}
		}
		// Other views keep the previous sector; adding 2 or 6 keeps the index even, so buttons
		// never give a diagonal.
		if(currentView == 2 || currentView == 4)
		{
			angleSector = 2;
		} else
		if(currentView == 6 || currentView == 8)
		{
			angleSector = 6;
		}
		if(direction != -1)
		{
			int rotated = direction + angleSector;
			if(rotated > 7)
			{
				rotated -= 8;
			} else
			if(rotated < 0)
			{
				rotated += 8;
			}
			// While the ball is raised, the unrotated direction changes x or height instead, and y
			// moves only at height 0.
			if(heightMode && ballState2[2] > 0)
			{
				switch(direction)
				{
				case 2:
					if(playerStats[side][6] == 0)
					{
						// 0x20000 is 2.0 and 0x10000 is 1.0 in 16.16; playerStats[side][6] flips
						// the x sense.
						ballState2[0] += 0x20000;
					} else
					{
						ballState2[0] -= 0x20000;
					}
					break;

				case 4:
					ballState2[2] -= 0x10000;
					if(ballState2[2] < 0)
					{
						ballState2[2] = 0;
					}
					break;

				case 0:
					ballState2[2] += 0x10000;
					break;

				case 6:
					if(playerStats[side][6] == 0)
					{
						ballState2[0] -= 0x20000;
					} else
					{
						ballState2[0] += 0x20000;
					}
					break;
				}
			}
			int previousY = ballState2[1];
			boolean movedDown = false;
			boolean movedUp = false;
			if(heightMode)
			{
				if(ballState2[2] == 0)
				{
					ballState2[0] += (0x20000 * 1) * directions[rotated][0];
					ballState2[1] += (0x20000 * 1) * directions[rotated][1];
				}
			} else
			{
				ballState2[0] += (0x20000 * 1) * directions[rotated][0];
				ballState2[1] += (0x20000 * 1) * directions[rotated][1];
			}
			if(ballState2[1] != previousY)
			{
				if(ballState2[1] > previousY)
				{
					movedUp = true;
				} else
				{
					movedDown = true;
				}
			}
			if(heightMode)
			{
				if(playerStats[side][6] == 0)
				{
					// Pushing past the y limit turns into one unit of height.
					if(ballState2[1] >= 10485660 && movedUp)
					{
						ballState2[2] += 0x10000;
						ballState2[1] = 10485660;
					}
				} else
				if(ballState2[1] <= 100)
				{
					ballState2[2] += 0x10000;
					ballState2[1] = 100;
				}
			}
		}
		// Inputs are consumed each call, so one press moves once.
		buttonLeft = false;
		buttonDown = false;
		buttonRight = false;
		buttonUp = false;
	}

	private static int computeTileValue(int index)
	{
		int tile = 0;
		int unusedTile = -1;
		// Eleven per team: index 14 is team 1, player 3.
		int player[] = players[index / 11][index % 11];
		int midFrame;
		// Middle frame: both 5 and 6 frames give 2.
		if((animTable[player[23]][1] & 1) != 0)
		{
			midFrame = animTable[player[23]][1] / 2;
		} else
		{
			midFrame = animTable[player[23]][1] / 2 - 1;
		}
		int mode = animTable[player[23]][5];
		if(mode >= 0)
		{
			// A mode of 0 or more names a gridTable row; column 4 must be nonzero, since every
			// mode divides by it.
			tile = gridTable[mode][player[22] / animTable[player[23]][4]];
		} else
		{
			switch(mode)
			{
			case -5:
				// Yields 1..n, not 0..n-1: with n = 4, step 0 gives 4 and step 1 gives 3.
				tile = animTable[player[23]][1] - player[22] / animTable[player[23]][4] % animTable[player[23]][1];
				break;

			case -1:
				tile = player[22] / animTable[player[23]][4] % animTable[player[23]][1];
				break;

			case -2:
				tile = player[22] / animTable[player[23]][4];
				if(tile > animTable[player[23]][1] - 1)
				{
					tile = animTable[player[23]][1] - 1;
				}
				break;

			case -3:
				tile = player[22] / animTable[player[23]][4];
				if(tile > midFrame)
				{
					tile = midFrame;
				}
				break;

			case -4:
				tile = player[22] / animTable[player[23]][4];
				if(tile < midFrame)
				{
					tile = midFrame;
				}
				if(tile > animTable[player[23]][1] - 1)
				{
					tile = animTable[player[23]][1] - 1;
				}
				break;
			}
		}
		columnIndex = tile + playerILibraryidLookup[player[23]][2];
		return columnIndex;
	}

	private static void updateSway()
	{
		rotationOffset = 0;
		// The turn happens only past ±15, so swayOffset swings from -20 to 20 in steps of 5.
		if(swayReversing)
		{
			swayOffset -= 5;
			if(swayOffset < 0 - swayLimit)
			{
				swayReversing = false;
			}
		} else
		{
			swayOffset += 5;
			if(swayOffset > swayLimit)
			{
				swayReversing = true;
			}
		}
		rotationOffset = swayOffset;
		// rotationOffset alternates 10 above and 10 below swayOffset on successive calls.
		if(swayPhase)
		{
			rotationOffset -= 10;
		} else
		{
			rotationOffset += 10;
		}
		swayPhase = !swayPhase;
	}

	private static int watchState, timeTotal, timeUnused;

	public static int currentPlayer;

	public static int gameSubMode;

	public static boolean enabled = false;

	private static Image backdrop;

	private static byte buttonData[];

	private static int koc = 0;

	private static int koursel = 0;

	private static int koursa[] = { 1, 4, 5 };

	private static int clockPos = 0;

	private static int clockA = 0;

	private static int clockX = 0;

	private static int clockY = 0;

	private static boolean hideHud = false;

	private static boolean buttonVisible[][] = new boolean[3][2];

	private static float buttonPos[][] = new float[3][3];

	// ring buffer of the match events
	private static int eventRing[];
	/**
	 * replayHead indexes eventRing; replayStart and replayTail bound the span that pushEvent
	 * copies out.
	 */
	private static int replayStart;
	private static int replayTail;
	private static byte replayState;

	private static Image pieceImage;

	private static byte pieceBounds[];

	public static byte blinkCounter;

	private static Image iconImages[];

	private static boolean replayPaused = false;

	private static int modeTextA = -1;

	private static int fastForwardTextAspect = -1;

	// saved replay recordings
	private static int eventData[];

	private static int endPos;

	private static byte groupTally[];

	/**
	 * Three ints per saved replay: start and end offsets in eventData and the event type. There is room
	 * for 40 entries.
	 */
	private static int groupInfo[];

	private static void layoutButtons() {
		float loc[] = new float[2];
		float scr[] = new float[2];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 2; j++) {
				buttonVisible[i][j] = false;
			}
		}
		for (int i = 0; i < 3; i++) {
			boolean use = false;
			switch (i) {
			case 0:
				if (activePlayer != null) {
					use = true;
					loc[0] = activePlayer[0];
					loc[1] = activePlayer[1];
				}
				break;
			case 1:
				if (candidateA != null) {
					use = true;
					loc[0] = candidateA[0];
					loc[1] = candidateA[1];
					break;
				} else if ((screenState == 8192 || screenState == 262144 || screenState == 524288)
						&& side == 0 && ballData != null) {
					use = true;
					loc[0] = ballData[0];
					loc[1] = ballData[1];
				}

				break;
			case 2:
				if (awayPlayer != null) {
					use = true;
					loc[0] = awayPlayer[0];
					loc[1] = awayPlayer[1];
				}
				break;
			}
			if (use) {
				// Positions are 16.16 fixed point. The integer part is shifted by 48 and 80 and
				// scaled to world units before projection.
				loc[0] = (loc[0] / 65536 - 48) * 85.604164F;
				loc[1] = (loc[1] / 65536 - 80) * 75.675F;
				projectPoint(loc[0], loc[1], 0, scr);
				// A point counts as on screen only inside a 10 pixel margin of 240x320. Otherwise
				// an edge marker is placed instead.
				if (scr[0] < 230 && scr[0] > 10 && scr[1] > 10 && scr[1] < 310) {
					buttonVisible[i][1] = true;
					buttonPos[i][0] = loc[0];
					buttonPos[i][1] = loc[1];
				} else {
					buttonVisible[i][0] = true;

					// the screen edges the point lies past
					int pd = 0;
					// Bits: 1 top, 2 right, 4 bottom, 8 left. A corner sets two bits, so 9 is
					// top-left. A point in the margin band that is not past an edge leaves pd at
					// 0, so the bottom frame and the unclamped position are used.
					if (scr[0] > 240) {
						scr[0] = 239;
						pd |= 2;
					} else if (scr[0] < 0) {
						scr[0] = 1;
						pd |= 8;
					}
					if (scr[1] > 320) {
						scr[1] = 319;
						pd |= 4;
					} else if (scr[1] < 0) {
						scr[1] = 1;
						pd |= 1;
					}

					// Each button owns 24 bytes of buttonData. These are four 6-byte frames
					// (width, height, source x, source y, anchor x, anchor y) at offsets 0 bottom,
					// 6 left, 12 top and 18 right. For example, button 2's right frame starts at
					// 48+18=66.
					int coord = i * 4 * 6;
					switch (pd) {
					case 1:
						coord += 12;
						scr[1] = 0 + buttonData[coord + 5];
						break;
					case 2:
						coord += 18;
						scr[0] = 240;
						break;
					case 3:
						coord += 12;
						scr[0] = 240;
						scr[1] = 0 + buttonData[coord + 5];
						break;
					case 4:
						coord += 0;
						scr[1] = 320;
						break;
					case 6:
						coord += 18;
						scr[0] = 240;
						scr[1] = 320 - buttonData[coord + 5];
						break;
					case 8:
						coord += 6;
						scr[0] = 0 + (buttonData[coord + 4] & 0xFF);
						break;
					case 9:
						coord += 6;
						scr[0] = 0 + (buttonData[coord + 4] & 0xFF);
						scr[1] = 0 + (buttonData[coord + 5] & 0xFF);
						break;
					case 12:
						coord += 6;
						scr[0] = 0 + (buttonData[coord + 4] & 0xFF);
						scr[1] = 320 - (buttonData[coord + 5] & 0xFF);
						break;
					}

					buttonPos[i][0] = scr[0];
					buttonPos[i][1] = scr[1];
					// The frame offset is stored as a float beside the position and cast back in
					// drawButtons.
					buttonPos[i][2] = coord;
				}
			}
		}
	}

	private static void drawButtons(Graphics g) {
		for (int i = 0; i < 3; i++) {
			// Only edge markers are drawn here. While side is 1, only button 0 shows.
			if (buttonVisible[i][0] && (i == 0 || side != 1)) {
				int coord = (int) buttonPos[i][2];
				// The clip cuts one frame out of the shared sprite sheet. Anchor 20 is TOP|LEFT.
				g.setClip((int) buttonPos[i][0] - (buttonData[coord + 4] & 0xFF),
						(int) buttonPos[i][1] - (buttonData[coord + 5] & 0xFF), buttonData[coord + 0],
						buttonData[coord + 1]);
				g.drawImage(backdrop, (int) buttonPos[i][0] - (buttonData[coord + 4] & 0xFF)
						- (buttonData[coord + 2] & 0xFF), (int) buttonPos[i][1] - (buttonData[coord + 5] & 0xFF)
						- (buttonData[coord + 3] & 0xFF), 20);
			}
		}
	}

	private static void setCameraAngle(boolean s) {
		if (s) {
			// Cameras 0 and 2 get 90 or 270 depending on s; every other cameraPreset gets 0.
			if (cameraPreset != 0 && cameraPreset != 2) {
				cameraSettings[0][8] = 0;
			} else {
				cameraSettings[0][8] = 90;
			}
		} else {
			if (cameraPreset != 0 && cameraPreset != 2) {
				cameraSettings[0][8] = 0;
			} else {
				cameraSettings[0][8] = 270;
			}
		}
	}

	private static void offsetPointTowards(int x, int y, int targetX, int targetY, int radius, int result[]) {
		// The lookup angle is taken as 1024 steps per turn. Multiplying before dividing keeps
		// precision, so 256 becomes 90 degrees.
		int reverseangle = atan2Lookup(targetX - x, targetY - y);
		reverseangle *= 360;
		reverseangle /= 1024;
		float[] nums = new float[2];
		// 0.01745328 converts degrees to radians. Sine drives x and cosine drives y, so angle 0
		// offsets along +y.
		nums[0] = (float) Math.sin(reverseangle * 0.01745328F) * radius;
		nums[1] = (float) Math.cos(reverseangle * 0.01745328F) * radius;
		// The result lies radius away from the target, not from (x, y).
		result[0] = (int) (targetX + nums[0]);
		result[1] = (int) (targetY + nums[1]);
	}

	private static void renderGame(Graphics g) {

		int animQtyA = 0;

		try {

			// Bit 1 of screenState starts a new match. Items are hidden, the clock is placed, and
			// clockA starts at -50, which keeps the black fill below active.
			if ((screenState & 1) != 0) {
				for (int i = 0; i < 22; i++) {
					itemVisible[i] = false;
				}
				clockPos = 10;
				itemVisible[clockPos] = true;
				clockX = 90;
				clockY = 90;
				clockA = -46 - 4;
				resetMatch();
			}
			if (screenState == 8 || screenState == 16) {
				showHud = false;
			} else {
				showHud = true;
			}
			if (screenState == 64 && cameraPreset != 2) {
				g.setClip(0, 0, 240, 320);
				g.setColor(64, 35, 33);
				g.fillRect(0, 0, 240, 320);
			} else {
				drawScrollingBackground(g);

			}

			// The scene has its own catch so the HUD and clock are still drawn if it throws.
			try {
				renderScene(g);
			} catch (Exception e) {
				System.out.println("gone wrong in drawScene " + e);
			}

			if (!hideHud && showHud) {
				drawButtons(g);
			}
			if (showHud) {
				drawHud(g);
			}
			if (hasOverlay && screenState2 != 7) {
				appendReplayEntries();
			}
			if (gameMode != 5) {

				int bord = -1;
				if (screenState == 2048 || screenState == 1024) {
					bord = 2;
				} else if (screenState == 65536 || screenState == 131072 || gameMode == 4) {
					if (ballState2[2] > 0) {
						bord = 6;
					} else {
						bord = 8;
					}
				} else if (screenState == 8192) {
					bord = 1;
				} else if (screenState == 524288) {
					bord = 1;
				} else if (screenState == 256) {
					bord = 0;
				} else if (screenState == 1 || screenState == 2) {
					bord = 3;
				} else if (screenState == 8 || screenState == 16) {
					bord = 4;
				} else if (gameMode == 2) {
					bord = 5;
				} else if (screenState == 134217728) {
					bord = 7;
				}
				// No hint text is shown while playerStats[side][0] is 0.
				if (playerStats[side][0] == 0) {

					bord = -1;
				}
				if (bord != -1) {

					char strs[] = BaseballMenu.textChars;

					BaseballMenu.expandText(strs, 0, 10, bord);
					drawText(g, strs, 305, 60, true, 0);

				}

			}
			if (currentView != 10 && currentView != 18 && gameMode != 4)
				drawKickOverlay(g);

			if (screenState2 != 7 && gameMode == 5) {
				drawMessage(g);
			}
			if (screenState2 != 7 && screenState2 != 13) {
				drawClock(g);
			}

			if (phase == 0 && screenState != 64 && (currentView == 10 || currentView == 18))
				paintMessages(g);

			// clockA advances every frame and wraps from 9999 to 0. From -50 it takes four
			// increments to reach -46 and lift the black fill.
			clockA++;
			if (clockA > 9999) {
				clockA = 0;
			}
			// This fill comes last so it covers everything drawn above.
			if (clockA < -46) {
				g.setClip(0, 0, 240, 320);
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, 240, 320);

			}

		} catch (Exception e) {
			System.out.println("gone wrong in gameDraw " + e);
		}
	}

	/**
	 * Copies up to the last 120 recorded frames from the live ring into eventData as one saved replay
	 * and sets replayState to 2.
	 */
	private static void pushEvent() {
		modeTextA = -1;
		fastForwardTextAspect = -1;

		int[] eventBuf = eventRing;
		// looks for the end of the last event, moving back through the ring
		int item = replayHead - 5;
		// The ring is 6500 ints read in 5-int steps. 6500 is a multiple of 5, so adding 6500 on
		// underflow keeps alignment.
		if (item < 0) {
			item += 6500;
		}

		// -32768 marks a frame start. The newest marker before replayHead becomes replayTail, so a
		// frame still being written is not copied.
		while (eventBuf[item + 0] != -32768) {
			item -= 5;
			if (item < 0) {
				item += 6500;
			}
		}
		replayTail = item;

		item = replayTail - 5;
		if (item < 0) {
			item += 6500;
		}
		int steps = 0;
		int found = 0;
		// Walks back over at most 120 markers or one full lap. replayStart ends on the oldest
		// marker found.
		while (found < 120 && item != replayTail) {
			if (eventBuf[item + 0] == -32768) {
				replayStart = item;
				found++;
			}
			steps += 5;
			item -= 5;
			if (item < 0) {
				item += 6500;
			}
		}

		replayHead = replayStart;

		replayState = 2;
		frame = 0;
		int w;

		w = replayHead;

		if (groupCount > 0) {
			replayFrame = groupInfo[(groupCount - 1) * 3 + 1];
			// eventData holds 30000 ints. Older replays are thinned when a full ring copy of 6500 might
			// not fit.
			if (replayFrame + 6500 >= 30000) {
				compressEvents();
			}
		} else {
			replayFrame = 0;
		}
		groupInfo[groupCount * 3 + 0] = replayFrame;
		while (w != replayTail && replayFrame < 30000) {
			eventData[replayFrame++] = eventRing[w + 0];
			eventData[replayFrame++] = eventRing[w + 1];
			eventData[replayFrame++] = eventRing[w + 2];
			eventData[replayFrame++] = eventRing[w + 3];
			eventData[replayFrame++] = eventRing[w + 4];
			w = (w + 5) % 6500;

		}
		groupInfo[groupCount * 3 + 1] = replayFrame;
		groupInfo[groupCount * 3 + 2] = groupKind;
		groupTally[groupKind]++;

		groupCount++;
		// This marker ends playback of the new replay. endPos keeps its offset.
		eventData[replayFrame] = -32768;
		endPos = replayFrame;
		replayFrame = 0;
	}

	/**
	 * Removes entries of one event type to free space in eventData. Type 2 is thinned first, then type
	 * 3. Otherwise it thins whichever of 0 and 1 holds at least twice the other, or else every
	 * second entry of both.
	 */
	private static void compressEvents() {
		int cou = 0;
		int[] removers = new int[groupCount];
		int[] evins = new int[40 * 3];
		int ppos = 0;
		int removersQty = 0;
		if (groupTally[2] > 0) {
			for (int i = 0; i < groupCount; i++) {

				if (groupInfo[i * 3 + 2] == 2) {
					// Every second match (2nd, 4th, ...) is removed. With 3 or fewer, all of this
					// type go. Five type-2 entries lose the 2nd and 4th.
					if (cou == 1 || groupTally[2] <= 3) {
						removers[removersQty++] = i;
					}

					cou = cou == 0 ? 1 : 0;
				}
			}
			ppos = removersQty;
			groupTally[2] -= ppos;
		} else if (groupTally[3] > 0) {
			for (int i = 0; i < groupCount; i++) {

				if (groupInfo[i * 3 + 2] == 3) {
					if (cou == 1 || groupTally[3] <= 3) {
						removers[removersQty++] = i;
					}
					cou = cou == 0 ? 1 : 0;
				}
			}
			ppos = removersQty;
			groupTally[3] -= ppos;
		} else if (groupTally[0] * 2 <= groupTally[1]) {

			for (int i = 0; i < groupCount; i++) {
				if (groupInfo[i * 3 + 2] == 1) {
					if (cou == 1) {
						removers[removersQty++] = i;
					}
					cou = cou == 0 ? 1 : 0;
				}
			}
			ppos = removersQty;
			groupTally[1] -= ppos;
		} else if (groupTally[1] * 2 <= groupTally[0]) {

			for (int i = 0; i < groupCount; i++) {
				if (groupInfo[i * 3 + 2] == 0) {
					if (cou == 1) {
						removers[removersQty++] = i;
					}
					cou = cou == 0 ? 1 : 0;
				}
			}
			ppos = removersQty;
			groupTally[0] -= ppos;
		} else {
			int koue = 0;
			for (int i = 0; i < groupCount; i++) {
				if (groupInfo[i * 3 + 2] == 0) {
					if (cou == 1) {
						removers[removersQty++] = i;
						groupTally[0]--;
					}
					cou = cou == 0 ? 1 : 0;
				}
				if (groupInfo[i * 3 + 2] == 1) {
					if (koue == 1) {
						removers[removersQty++] = i;
						groupTally[1]--;
					}
					koue = koue == 0 ? 1 : 0;
				}
			}
			ppos = removersQty;
		}

		int events = 0;
		int k = 0;
		int pos = 0;
		// Survivors move to the front of eventData in their order. removers is ascending, so k only
		// moves forward.
		for (int num = 0; num < groupCount; num++) {
			if (num != removers[k]) {
				System.arraycopy(eventData, groupInfo[num * 3 + 0], eventData, pos, groupInfo[num * 3 + 1] - groupInfo[num * 3 + 0]);
				evins[events * 3 + 0] = pos;
				pos += groupInfo[num * 3 + 1] - groupInfo[num * 3 + 0];
				evins[events * 3 + 1] = pos;
				evins[events * 3 + 2] = groupInfo[num * 3 + 2];
				events++;
			} else {
				if (k < ppos - 1) {
					k++;
				}
			}
		}

		groupInfo = null;
		System.gc();
		groupInfo = new int[40 * 3];

		for (int i = 0; i < events; i++) {
			groupInfo[i * 3 + 0] = evins[i * 3 + 0];
			groupInfo[i * 3 + 1] = evins[i * 3 + 1];
			groupInfo[i * 3 + 2] = evins[i * 3 + 2];
		}
		replayFrame = pos;
		groupCount -= ppos;
	}

	/**
	 * Draws one replay frame. With t 0 it reads the live ring, wrapping at 6500; otherwise it
	 * reads eventData without wrap. Player and ball state is saved, overwritten by the frame, rendered,
	 * then restored, so playback leaves the match state as it was.
	 */
	private static void drawReplayFrame(Graphics g, int t) {
		int p = 0, initialHead, seconds, minutes;
		int[] eventBuf;
		if (t == 0) {
			initialHead = replayHead;
			eventBuf = eventRing;
		} else if (groupCount > 0) {
			initialHead = replayFrame;
			eventBuf = eventData;
			for (int i = 0; i < groupInfo.length; i++) {
				if (replayFrame == groupInfo[i]) {
					koursel = randomInRange(0, koursa.length - 1, koursa.length);
					koc = koursa[koursel];
				}
			}
		} else {
			initialHead = -1;
			eventBuf = null;
		}

		if (eventBuf != null) {
			p = initialHead;
			if (eventBuf[p + 0] != -32768) {
			}
			// Word 3 of the header packs two values: the low byte and the rest shifted right by 8.
			seconds = eventBuf[p + 3] & 0xFF;
			minutes = eventBuf[p + 3] >> 8;
		} else {
			seconds = -1;
			minutes = -1;
		}

		int b;
		if (t == 0) {
			// Entries after the header are 5 ints: id, three coordinates and a packed word.
			b = (initialHead + 5) % 6500;
		} else {
			b = initialHead + 5;
		}

		int op[][][] = new int[2][11][6];
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 11; j++) {
				op[i][j][0] = players[i][j][0];
				op[i][j][1] = players[i][j][1];
				op[i][j][2] = players[i][j][2];

				op[i][j][3] = players[i][j][17];

				op[i][j][4] = players[i][j][23];
				op[i][j][5] = players[i][j][22];
			}
		}
		int obx[] = new int[3];
		obx[0] = ballState[0];
		obx[1] = ballState[1];
		obx[2] = ballState[2];

		// A frame's entries end at the next -32768 marker.
		while (eventBuf[b + 0] != -32768) {
			int pp;

			pp = eventBuf[b + 0];

			// Ids 0-21 are players, with team id/11 and slot id%11, so id 14 is team 1, slot 3. Id
			// 22 is the ball.
			if (pp <= 21) {
				players[pp / 11][pp % 11][0] = eventBuf[b + 1];
				players[pp / 11][pp % 11][1] = eventBuf[b + 2];
				players[pp / 11][pp % 11][2] = eventBuf[b + 3];

				// Packed word: bits 16-23 go to field 17, bits 8-15 to field 23, bits 0-7 to field
				// 22.
				players[pp / 11][pp % 11][17] = (eventBuf[b + 4] >> 16) & 0xff;

				players[pp / 11][pp % 11][23] = (eventBuf[b + 4] >> 8) & 0xff;
				players[pp / 11][pp % 11][22] = (eventBuf[b + 4] >> 0) & 0xff;
			} else if (pp == 22) {
				ballState[0] = eventBuf[b + 1];
				ballState[1] = eventBuf[b + 2];
				ballState[2] = eventBuf[b + 3];
			}
			if (t == 0) {
				b = (b + 5) % 6500;
			} else {
				b += 5;
			}
		}
		drawScrollingBackground(g);
		renderScene(g);

		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 11; j++) {
				players[i][j][0] = op[i][j][0];
				players[i][j][1] = op[i][j][1];
				players[i][j][2] = op[i][j][2];

				players[i][j][17] = op[i][j][3];
				players[i][j][23] = op[i][j][4];
				players[i][j][22] = op[i][j][5];
			}
		}

		ballState[0] = obx[0];
		ballState[1] = obx[1];
		ballState[2] = obx[2];

		g.setClip(0, 0, 240, 320);
		g.setColor(0x0);

		g.fillRect(0, 0, 240, 17);
		g.fillRect(0, 320 - ((fontWidths[5] * 2) + 5), 240, (fontWidths[5] * 2) + 5);

		if (t == 0) {
			if (modeTextA != -1) {

				g.setClip(0, 0, 240, 320);
				char[] strs = charTableSet[modeTextA][fastForwardTextAspect * 3 + 0];
				BaseballMenu.drawText(g, 3, 0, 1, strs, 0, strs.length, 0, 255, 4);
			}

			g.setClip(0, 0, 240, 320);

			// the time text is built but not drawn
			("" + (minutes > 9 ? ("" + minutes) : "0" + minutes) + ":"
					+ (seconds > 9 ? ("" + seconds) : "0" + seconds)).toCharArray();

		} else {
			g.setClip(0, 0, 240, 320);
			drawText(g, titleText, 0, 60, true, 1);
		}

		if (eventBuf != null) {
			// The icon shows 8 of every 16 frames. 16 divides the 256 byte values, so wraparound
			// keeps the rhythm.
			if (((blinkCounter++) & 15) > 7) {
				int ppx = 0;
				if (t == 0) {

					ppx = 1;

				}
				g.setClip(5, 29, pieceBounds[ppx * 4 + 0], pieceBounds[ppx * 4 + 1]);
				g.drawImage(pieceImage, 5 - pieceBounds[ppx * 4 + 2], 29 - pieceBounds[ppx * 4 + 3], 0);
			}

		}
		if (t == 0 && (groupKind == 0 || groupKind == 1)) {

			int x = 120 - (fontWidths[0] * 2);
			int y = 320 - ((fontWidths[5] * 2) + 5);

			g.setClip(x, y, fontWidths[0], fontWidths[1]);
			int ig = 0;
			// Bit 0 toggles every frame, bit 1 every two frames, bit 4 every sixteen.
			if ((frame & 1) != 0) {
				ig = 1;
			}
			g.drawImage(iconImages[ig], x - fontWidths[2], y - fontWidths[3], 0);

			char[] strs = new char[] { '4' };
			g.setClip(0, 0, 240, 320);
			BaseballMenu.drawText(g, x + fontWidths[0] / 2, y + fontWidths[5], 1, strs, 0, strs.length, 0, 255, 1);

			ig = 0;
			if ((frame & 0x10) != 0) {
				ig = 1;
			}

			if (replayPaused) {
				int cx = 120 - fontWidths[4] / 2;
				g.setClip(cx, y, fontWidths[4], fontWidths[5]);
				g.drawImage(iconImages[ig], cx - fontWidths[6], y - fontWidths[7], 0);
			} else {
				int cx = 120 - fontWidths[8] / 2;
				g.setClip(cx, y, fontWidths[8], fontWidths[9]);
				g.drawImage(iconImages[ig], cx - fontWidths[10], y - fontWidths[11], 0);
			}

			strs = new char[] { '5' };
			g.setClip(0, 0, 240, 320);
			BaseballMenu.drawText(g, 120, y + fontWidths[5], 1, strs, 0, strs.length, 0, 255, 1);

			x = 120 + fontWidths[12];
			g.setClip(x, y, fontWidths[12], fontWidths[13]);

			ig = 0;
			if ((frame & 2) != 0) {
				ig = 1;
			}
			g.drawImage(iconImages[ig], x - fontWidths[14], y - fontWidths[15], 0);

			strs = new char[] { '6' };
			g.setClip(0, 0, 240, 320);
			BaseballMenu.drawText(g, x + fontWidths[12] / 2, y + fontWidths[5], 1, strs, 0, strs.length, 0, 255, 1);

			strs = BaseballMenu.textChars;
			int k = BaseballMenu.expandText(strs, 0, 11, 0);
			g.setClip(0, 0, 240, 320);
			BaseballMenu.drawText(g, 0, 320, 1, strs, 0, k, 0, 255, 36);

			strs = new char[] { '8' };
			int ppx = 0;
			x = 120 + fontWidths[12] * 3;
			g.setClip(x, y - fontWidths[15], pieceBounds[ppx * 4 + 0], pieceBounds[ppx * 4 + 1]);
			g.drawImage(pieceImage, x - pieceBounds[ppx * 4 + 2],
					y - fontWidths[15] - pieceBounds[ppx * 4 + 3], 0);
			g.setClip(0, 0, 240, 320);
			BaseballMenu.drawText(g, x + fontWidths[12] / 2, y + fontWidths[5], 1, strs, 0, 1, 0, 255, 20);
		} else if (t == 1) {
			drawText(g, messageChars, 320 - ((fontWidths[5] * 2) + 5), 60, false, 0);
		}

		// While paused, the head returns to this frame's start so the same frame is drawn again.
		if (t == 0) {
			if (replayPaused) {
				b = p;
			}
			replayHead = b;
		} else {
			replayFrame = b;
		}
	}
    private static short[] pointerShorts;
    private static Appearance[][][] appearances;
    private static int replayPrev;

    // Handles key input while a replay is shown: skip, step back and forth, pause.
    private static void handleReplayKeys(int screen) {
        int l = 0;
        // 0x200000 selects replay handling. frame is read as a bit set and cleared once used, so
        // the same bits are not acted on again next call.
        if (screen == 0x200000) {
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
                        replayHead = (replayHead + 6500 - 5) % 6500;
                        for (; eventRing[replayHead] != (short) 0x8000; replayHead = (replayHead + 6500 - 5) % 6500);
                        if (replayHead == replayTail) {
                            replayHead = j1;
                        }
                    }

                } else if ((frame & 2) != 0) {
                    replayPaused = true;
                    for (int j = 0; j < 2; j++) {
                        replayHead = (replayHead + 5) % 6500;
                        for (; eventRing[replayHead] != (short) 0x8000; replayHead = (replayHead + 5) % 6500);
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
    /**
     * Indexed [team][kit bit][slot][n]. Element 0 holds the entry count plus one, and entries
     * 1..11 are indices into objectState. Twelve places fit a whole team of 11 in one bucket.
     */
    private static float[][][][] slotTable = new float[2][2][4][12];

    private static Graphics3D renderer2 = Graphics3D.getInstance();

    private static boolean showMarkers = true;

    /**
     * One row per player, at team*11 + player: x, y, z, heading in degrees, and an index into
     * objectMeshes.
     */
    private static float[][] objectState = new float[22][5];
    private static int[][] lookupTable;

    public static int gamestate;
    public static int fieldLimit2 = 0;
    public static int presetStep2 = 0;

    private static void renderScene(Graphics g) {
        float[] screenPoint = new float[2];
        float[] worldPoint=new float[3];
        updateCamera();
        updateNodeVisibility();
        buildVisibleSlots();
        updateSway();
        layoutButtons();
        renderer2.bindTarget(g, true, 0);
        background.setDepthClearEnable(true);
        background.setColorClearEnable(false);
        //render world
        camera.getProjection(projection);
        // The shared camera's projection is copied here. renderObjects restores its far plane to
        // 23000 on exit, so the world is never clipped at 8000.
        mainCamera.setGeneric(projection);
        ((Transformable)mainCamera).setTransform(cameraTransform);
        ((Node)mainCamera).setRenderingEnable(true);
        renderer2.render(mainWorld);

        // render overlay
        background.setColorClearEnable(false);
        background.setDepthClearEnable(true);
        // Clears depth only. The world's colour stays, and everything drawn after this goes over
        // the pitch instead of being depth-tested against it.
        renderer2.clear(background);
        modelTransform.setIdentity();
        // Ball marker at ground level. A z of 0.1 lifts it just off the pitch plane; for example,
        // grid (48, 80) gives world (0, 0).
        modelTransform.postTranslate((ballState[0]/(float)0x10000-48f)*85.604164f,(ballState[1]/(float)0x10000-80f)*75.675f,0.1f);
        modelTransform.postScale(3, 3, 3);
        modelTransform.postRotate(-90, 1, 0, 0);
        renderer2.setCamera(camera, cameraTransform);
        renderer2.render(markerBuffers[3], spriteStrips, appearance, modelTransform);

        //render object markers
        renderSlotMarkers();

        hudCamera.setGeneric(projection);
        ((Transformable)hudCamera).setTransform(cameraTransform);
        ((Node)hudCamera).setRenderingEnable(true);
        renderer2.render(hudWorld);

        if((screenState ==2048||screenState ==65536||screenState ==0x2000000)&&side==0){
            modelTransform.setIdentity();

            // An airborne ball, or screen state 0x2000000, puts the marker at the ball's height.
            // Otherwise it sits on the ground.
            if(ballState2[2]!=0 ||screenState ==0x2000000){
                modelTransform.postTranslate((ballState2[0]/(float)0x10000-48f)*85.604164f,(ballState2[1]/(float)0x10000-80f)*75.675f,ballState2[2]/(float)0x10000*37.4f);
            }
            else{
                modelTransform.postTranslate((ballState2[0]/(float)0x10000-48f)*85.604164f,(ballState2[1]/(float)0x10000-80f)*75.675f,0.1f);
            }
            modelTransform.postScale(25, 25, 25);
            // Only the grounded case is laid flat.
            if(ballState2[2]==0 &&screenState !=0x2000000){
                modelTransform.postRotate(-90, 1, 0, 0);
            }else{
                // 80 << 16 is grid y 80, world y 0, so this flips the marker for the half of the
                // pitch with negative y.
                if(ballState2[1]<80<<16){
                    modelTransform.postRotate(-180, 0, 0, 1);
                }
            }
            renderer2.render(markerBuffers[4], spriteStrips, appearance, modelTransform);
        }

        // render objects
        renderObjects();

        // render player markers
        if(!hideHud&&screenState !=0x400000&&screenState !=0x200000&&screenState !=0x10000&&screenState !=2048&&screenState !=1024){
            renderPlayerMarkers();
        }

        // Must come after every draw in this frame.
        renderer2.releaseTarget();
    }

    /**
     * Draws markerMesh under each object placed by buildVisibleSlots, with the same transform as
     * the object itself.
     */
    private static void renderSlotMarkers(){
        if(showMarkers){
            int a;
            int b;
            int c;
            int iii=0;
            int iiii=0;
            for(a=0;a<2;a++){
                for(b=0;b<2;b++){
                    for(c=0;c<4;c++){
                        // Entries start at index 1, because element 0 is the count.
                        for(iii=1;iii<slotTable[a][b][c][0];iii++){
                            iiii=(int)slotTable[a][b][c][iii];
                            entityTransform.setIdentity();
                            entityTransform.postTranslate(objectState[iiii][0],objectState[iiii][1],objectState[iiii][2]);
                            entityTransform.postRotate(objectState[iiii][3], 0, 0, 1);
                            renderer2.render(markerMesh, entityTransform);
                        }
                    }
                }
            }
        }
    }

    /**
     * Marker i is drawn only when its second flag is set; with side 1, only marker 0 is drawn.
     */
    private static void renderPlayerMarkers(){
        if(screenState !=16&& screenState !=8){
            for(int i=0;i<3;i++){
                if(buttonVisible[i][1]&&(i==0||side!=1)){
                    modelTransform.setIdentity();
                    modelTransform.postTranslate(buttonPos[i][0], buttonPos[i][1], 0.0f);
                    modelTransform.postRotate(180, 1, 0, 0);
                    // The two rotations undo the camera's yaw and tilt so the sprite faces the
                    // view.
                    modelTransform.postRotate((90-camAngle)+90, 0, 0, 1);
                    modelTransform.postRotate(90-camDistance, 1, 0, 0);
                    // Pushes the sprite 400 units along its rotated z before the non-uniform
                    // scale.
                    modelTransform.postTranslate(0, 0, -400);
                    modelTransform.postScale((8), 1, 6);
                    renderer2.render(markerBuffers[i], spriteStrips, appearance, modelTransform);
                }
            }
        }
    }


    /**
     * Builds cameraTransform and an inverted, X-flipped copy in inverseView, both centred on
     * camTarget after updateCamera.
     */
    private static void updateCamera(){
        int[] limits = new int[]{102,74,60,0};
        float ballX=(ballState[0]/65536f-48)*85.604164f;
        float ballY=(ballState[1]/65536f-80)*75.675f;
        float ballZ=0;
        updateCamera(ballX, ballY, 0.0f);
        float offsetX=0;
        float offsetY=0;
        float offsetZ=0;
        float ballX2=camTarget[0];
        float ballY2=camTarget[1];
        float ballZ2=camTarget[2];
        // The branches differ only in the camHeight offset along the tilted axis.
        if(cameraSettings[currentView][0]==2){
            // no height offset in this view mode
            setIdentity(modelMatrix);
            translateMatrix(ballX2,ballY2,ballZ2, modelMatrix, modelMatrix);
            rotateAxisMatrix(camAngle, 0, 0, 1, modelMatrix, modelMatrix);
            rotateAxisMatrix(camDistance, 1, 0, 0, modelMatrix, modelMatrix);
            cameraTransform.set(modelMatrix);

            setIdentity(projMatrix);
            translateMatrix(ballX2,ballY2,ballZ2, projMatrix, projMatrix);
            rotateAxisMatrix(camAngle, 0, 0, 1, projMatrix, projMatrix);
            rotateAxisMatrix(camDistance, 1, 0, 0, projMatrix, projMatrix);
            rotateAxisMatrix(180, 1, 0, 0, projMatrix, projMatrix);
        }else{
            setIdentity(modelMatrix);
            translateMatrix(ballX2,ballY2,ballZ2, modelMatrix, modelMatrix);
            rotateAxisMatrix(camAngle, 0, 0, 1, modelMatrix, modelMatrix);
            rotateAxisMatrix(camDistance, 1, 0, 0, modelMatrix, modelMatrix);
            translateMatrix(0, 0, camHeight, modelMatrix, modelMatrix);
            cameraTransform.set(modelMatrix);

            setIdentity(projMatrix);
            translateMatrix(ballX2,ballY2,ballZ2, projMatrix, projMatrix);
            rotateAxisMatrix(camAngle, 0, 0, 1, projMatrix, projMatrix);
            rotateAxisMatrix(camDistance, 1, 0, 0, projMatrix, projMatrix);
            translateMatrix(0, 0, camHeight, projMatrix, projMatrix);
            rotateAxisMatrix(180, 1, 0, 0, projMatrix, projMatrix);
        }

        // If invert throws, get is skipped and inverseView keeps the previous frame's values.
        try{
            tempTransform.set(projMatrix);
            tempTransform.invert();
            tempTransform.get(inverseView);
        }catch(Exception e5){System.out.println("gone wrong in update camera with inversion");}
    }

    /**
     * Each check tests a projected point against a 240 x 320 screen plus a margin. The far goal
     * gets 60 pixels across instead of 20.
     */
    private static void updateNodeVisibility(){
        float[] screenPoint=new float[2];
        projectPoint(0.0f, -6054.0f, 0.0f, screenPoint);
        if(screenPoint[0] - 20.0f < 240.0f && screenPoint[0] + 20.0f > 0.0f && screenPoint[1] + 20.0f > 0.0f && screenPoint[1] - 20.0f < 320.0f){
            ((Node)goalMesh).setRenderingEnable(true);
        }else{
            ((Node)goalMesh).setRenderingEnable(false);
        }
        projectPoint(0.0f, 6054.0f, 0.0f, screenPoint);
        if(screenPoint[0] - 60.0f < 240.0f && screenPoint[0] + 60.0f > 0.0f && screenPoint[1] + 20.0f > 0.0f && screenPoint[1] - 20.0f < 320.0f){
            ((Node)goalMeshCopy).setRenderingEnable(true);
        }else{
            ((Node)goalMeshCopy).setRenderingEnable(false);
        }

        projectPoint(-4109.0f, -6054.0f, 0.0f, screenPoint);
        if(screenPoint[0] - 20.0f < 240.0f && screenPoint[0] + 20.0f > 0.0f && screenPoint[1] + 20.0f > 0.0f && screenPoint[1] - 20.0f < 320.0f){
            ((Node)cornerMesh).setRenderingEnable(true);
            ((Transformable)cornerMesh).setOrientation(-60+rotationOffset, 0, 0,1);
        }else{
            ((Node)cornerMesh).setRenderingEnable(false);
        }

        projectPoint(4109.0f, -6054.0f, 0.0f, screenPoint);
        if(screenPoint[0] - 20.0f < 240.0f && screenPoint[0] + 20.0f > 0.0f && screenPoint[1] + 20.0f > 0.0f && screenPoint[1] - 20.0f < 320.0f){
            ((Node)cornerMeshCopy1).setRenderingEnable(true);
            ((Transformable)cornerMeshCopy1).setOrientation(-60+rotationOffset, 0, 0,1);
        }else{
            ((Node)cornerMeshCopy1).setRenderingEnable(false);
        }

        projectPoint(-4109.0f, 6054.0f, 0.0f, screenPoint);
        if(screenPoint[0] - 20.0f < 240.0f && screenPoint[0] + 20.0f > 0.0f && screenPoint[1] + 20.0f > 0.0f && screenPoint[1] - 20.0f < 320.0f){
            ((Node)cornerMeshCopy2).setRenderingEnable(true);
            ((Transformable)cornerMeshCopy2).setOrientation(-60+rotationOffset, 0, 0,1);
        }else{
            ((Node)cornerMeshCopy2).setRenderingEnable(false);
        }

        projectPoint(4109.0f, 6054.0f, 0.0f, screenPoint);
        if(screenPoint[0] - 20.0f < 240.0f && screenPoint[0] + 20.0f > 0.0f && screenPoint[1] + 20.0f > 0.0f && screenPoint[1] - 20.0f < 320.0f){
            ((Node)cornerMeshCopy3).setRenderingEnable(true);
            ((Transformable)cornerMeshCopy3).setOrientation(-60+rotationOffset, 0, 0,1);
        }else{
            ((Node)cornerMeshCopy3).setRenderingEnable(false);
        }

        ((Transformable)ballMesh).setTranslation((ballState[0]/65536f-48f)*85.604164f,(ballState[1]/65536f-80f)*75.675f,ballState[2]/65536f*37.4f+30.0f);
        // Since currentView must be 0 here, the two meshes are hidden only when there is no
        // kickoff, cameraPreset is not 2, and either cameraPreset is 0 or 3 or presetStep <= 1.
        if(!kickoff &&((currentView==0&&cameraPreset !=2)&&(currentView!=0||cameraPreset ==0||cameraPreset ==3||presetStep<=1))){
            ((Node)floodlightMesh).setRenderingEnable(false);
            ((Node)floodlightMeshCopy).setRenderingEnable(false);
        }else{
            ((Node)floodlightMesh).setRenderingEnable(true);
            ((Node)floodlightMeshCopy).setRenderingEnable(true);
        }
        // The shadow uses ballState2 with the same +30 height offset as the ball mesh.
        if((screenState ==65536||screenState ==2048)&&side==0){
            ((Node)ballShadow).setRenderingEnable(true);
            ((Transformable)ballShadow).setTranslation((ballState2[0]/(float)0x10000-48f)*85.604164f,(ballState2[1]/(float)0x10000-80f)*75.675f,ballState2[2]/(float)0x10000*37.4f+30f);
        }else{
            ((Node)ballShadow).setRenderingEnable(false);
        }

    }

    /**
     * Rebuilds slotTable each frame from the 22 players, keeping those to be drawn.
     */
    private static void buildVisibleSlots(){
        int aaa;//team 0-1
        int bbb;//player 0-10
        int aaaa=0;//obj slot
        float[] b1=new float[2];
        for(aaa=0;aaa<2;aaa++){
            for(bbb=0;bbb<2;bbb++){
                for(aaaa=0;aaaa<4;aaaa++){
                    // Resetting to 1 empties every bucket.
                    slotTable[aaa][bbb][aaaa][0]=1;
                }
            }
        }
        for(aaa=0;aaa<2;aaa++){
            for(bbb=0;bbb<11;bbb++){
                aaaa=aaa*11+bbb;
                float b2, b3,b4;
                b2=(players[aaa][bbb][0]/65536f-48f)*85.604164f;
                b3=(players[aaa][bbb][1]/65536f-80f)*75.675f;
                b4=(players[aaa][bbb][2])/65536f*37.4f;
                projectPoint(b2, b3, 0, b1);
                // A player is kept if on screen within 10 pixels, or kickPending is set, or it is
                // focusIndex2. It is dropped if [51] is 2 and [25] is not 80, or if gameMode is 3
                // and y is below grid 120 (world y 3027).
                if((((b1[0] - 10.0f < 240.0f && b1[0] + 10.0f > 0.0f && b1[1] + 10.0f > 0.0f && b1[1] - 10.0f < 320.0f)||kickPending||aaaa==focusIndex2)&&!(players[aaa][bbb][51]==2&&players[aaa][bbb][25]!=80))&&!(gameMode==3&&players[aaa][bbb][1]<120<<16))
                {
                    objectState[aaaa][0]=b2;
                    objectState[aaaa][1]=b3;
                    objectState[aaaa][2]=b4;
                    // [17] is a 0..255 angle, and integer division truncates. For example, 64
                    // gives 180 - 90 = 90, and 1 gives 180 - 1 = 179.
                    objectState[aaaa][3]=180-(players[aaa][bbb][17]*360)/256;
                    // The bound keeps animOffset >> 16 below frameSequence.length (28).
                    if(currentView==10&&aaaa==labelIndex&&randomFlag&&animOffset<frameSequence.length<<16){
                        objectState[aaaa][4]=playerILibraryidLookup[48][2]+frameSequence[animOffset>>16];
                    }else{
                        objectState[aaaa][4]=computeTileValue(aaaa);

                    }
                    // bits: 4 = team, 2 = kit flag, 0-1 = slot
                    int thing2=((aaa & 1) << 4)|(players[aaa][bbb][47] & 0b00000001)<<2|players[aaa][bbb][47]>>1 & 0b0000011;
                    if(fieldLimit==4||fieldLimit==3||fieldLimit==0){
                        thing2|=0b1000;
                    }
                    // The count is read before it is incremented, so the first entry goes to index
                    // 1. The team bit caps each bucket at 11 entries.
                    slotTable[thing2>>4 & 1][thing2>>2 & 1][thing2 & 0b0000011][(int) slotTable[thing2>>4 & 1][thing2>>2 & 1][thing2 & 0b0000011][0]]=aaaa;
                    slotTable[thing2>>4 & 1][thing2>>2 & 1][thing2 & 0b0000011][0]++;

                }
                // With gameMode 2, this ends team 1 after its first player, and it is the last
                // team.
                if(aaa==1&&gameMode==2){
                    bbb=99;
                }
            }
        }
    }

    private static void renderObjects(){
        int a,b,c,k,i;
        // Far plane shortened for object meshes only, then restored below.
        camera.setPerspective(45.0f, 0.75f, 1.0f, 8000.0f);
        for(a=0;a<2;a++){
            for(b=0;b<2;b++){
                for(c=0;c<4;c++){
                    for(k=1;k<slotTable[a][b][c][0];k++){
                        i=((int) slotTable[a][b][c][k]);
                        // Meshes are shared between players, so the bucket's appearance must be
                        // set right before each render.
                        objectMeshes[(int) objectState[i][4]].setAppearance(0, appearances[a][b][c]);
                        entityTransform.setIdentity();
                        entityTransform.postTranslate(objectState[i][0],objectState[i][1],objectState[i][2]);
                        entityTransform.postRotate(objectState[i][3], 0, 0, 1);
                        renderer2.render(objectMeshes[(int) objectState[i][4]], entityTransform);
                    }
                }
            }
        }
        camera.setPerspective(45.0f, 0.75f, 1.0f, 23000.0f);
    }
}
