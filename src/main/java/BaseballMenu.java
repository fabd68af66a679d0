/*
 * Runs the game's front-end menus and the in-match pause, break and statistics overlays on one set
 * of static fields. The constructor allocates the shared buffers and loads teams from /teams.txt,
 * and loadMenu loads the texts from /lang<n>.txt the first time and again when the language
 * changes. Key bits go through handleKeys to up and down, change, select or back. Those calls
 * switch pages with enterPage and finally hand both teams and the options to GameCanvas in
 * startMatch. A competition builds its round-robin fixtures in startCompetition, and when loadMenu
 * is called with arg RESULT after a competition match, recordRound records the round. paint draws
 * whatever page is current.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The game's menus and text drawing: texts from /lang<n>.txt, teams from /teams.txt, system fonts.
public class BaseballMenu {
	/**
	 * Indices read here: 1 picks the pause title and first item, 2 and 3 give the text group and
	 * index for page 2's box, 173 and 174 hold two option values.
	 */
	public static int[] state;
	/**
	 * A "#n" in a text expands to variables[n]; paintStatistics reads the pairs at 100 to 109.
	 */
	public static int[] variables;
	public static char[] textChars;
	/**
	 * Only menuText[0] is read, as the packed strings behind "^n"; dynamicString walks its layout.
	 */
	public static byte[][] menuText;
	/**
	 * Role code per formation slot, built on the first loadMenu; slot 0 is left at 0.
	 */
	public static byte[][] positions;
	/**
	 * Copied into the third name slot of each home player, but only in a competition;
	 * startCompetition clears it.
	 */
	public static byte[] playerFlags;
	public static int imageCount;
	public static int drawCountdown;
	/**
	 * Set when the pause item that opens tactics is chosen, so that loadMenu kind 2 shows TACTICS
	 * instead of LANGUAGE.
	 */
	public static boolean extraMode;
	/**
	 * Below 0, main item 7 is hidden; at 1 that item opens storeUrl, any other value opens the
	 * MORE page.
	 */
	public static int savedSelection = -1;
	public static String storeUrl;
	/**
	 * Stays -1 until a language is chosen; loadTexts then reads /lang0.txt.
	 */
	public static int languageIndex = -1;
	public static int mode;
	public static int menuNumber;

	// front-end pages; the match pages are 0 and 2 to 5, as GameCanvas numbers them
	private static final int LANGUAGE = 10, MAIN = 1, TEAMS = 11, OPTIONS = 12, LEAGUE = 13, MORE = 14, TACTICS = 15, RESULT = 23;
	/**
	 * The position in this list is the n of /lang<n>.txt, because a LANGUAGE selection becomes
	 * languageIndex.
	 */
	private static final String[] LANGUAGES = {"English", "Fran\u00e7ais", "Deutsch", "Italiano", "Espa\u00f1ol"};
	/**
	 * Picked with colour & 3: 0 plain text, 1 selected or highlighted text, 2 labels and column
	 * heads, 3 the title shadow.
	 */
	private static final int[] COLOURS = {0xFFFFFF, 0xFFD200, 0x9FD8FF, 0x101010};
	/**
	 * Index 0 is used for titles, 1 for tables, statistics and soft keys, and 2 for menu items and
	 * boxes.
	 */
	private static final Font[] FONTS = {Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)};

	/**
	 * -1 shows no menu; loadMenu kind 3 sets it.
	 */
	private static int page = -1;
	private static int selection;
	// team picking: the step (0 yours, 1 opponent, 2 tie rule) and the choices
	private static int pickStep;
	/**
	 * picked[0] is the user's team, picked[1] the opponent, and picked[2] the tie rule, which
	 * cycles through 0 to 3.
	 */
	private static int[] picked = {0, 1, 0};
	private static boolean competition;
	// competition match started and not yet recorded
	private static boolean pendingResult;
	/**
	 * Full 21-line blocks read from /teams.txt.
	 */
	private static int teamCount;
	// per team: name, code, 5 kit colours, radar colour, formation, tactic, reaction ticks
	private static char[][] teamCodes;
	/**
	 * Layout: 0 to 4 kit colours, 5 the value passed on as exitCode or secondTeamIndex, 6
	 * formation, 7 tactic, 8 reaction ticks. The TACTICS page edits 6 and 7 in place, so later
	 * matches of that team keep the edits.
	 */
	private static int[][] teamInfo;
	private static char[][][] squadPositions;
	private static int[][][] squadRatings;
	// the human team's last match result, for the result page
	private static int[] lastScore = new int[4];

	/**
	 * Allocates the shared buffers and loads the teams. readLines reaches the resources through
	 * GameCanvas.game, so that must be set before this runs.
	 */
	public BaseballMenu (GameCanvas canvas) {
		state = new int[256];
		variables = new int[256];
		textChars = new char[256];
		menuText = new byte[1][64];
		playerFlags = new byte[20];
		loadTeams();
	}

	// ---------------------------------------------------------------------------
	// Text
	// ---------------------------------------------------------------------------
	public static void drawText (Graphics g, int x, int y, int font, char[] s, int off, int len, int colour, int alpha, int anchor) {
		// Cuts len at the first '\0' or at the array's end, so the zero-terminated buffers that
		// expandText fills draw only their content.
		len = textLength(s, off, len);
		// Graphics.drawChars rejects an anchor without one vertical and one horizontal bit, and
		// most callers pass only HCENTER, so TOP and LEFT are supplied as defaults.
		if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
			anchor |= Graphics.TOP;
		}
		if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
			anchor |= Graphics.LEFT;
		}
		g.setFont(FONTS[font]);
		g.setColor(COLOURS[colour & 3]);
		g.drawChars(s, off, len, x, y, anchor);
	}

	// Length up to the first '\0'.
	private static int textLength (char[] s, int off, int len) {
		for (int i = 0; i < len; i++) {
			if (off + i >= s.length || s[off + i] == 0) {
				return i;
			}
		}
		return len;
	}

	public static int measureTextWidth (int font, char[] s, int off, int len) {
		return FONTS[font].charsWidth(s, off, textLength(s, off, len));
	}

	public static int getLineHeight (int font) {
		return FONTS[font].getHeight();
	}

	// Writes text (group, index) into dst at dstOff: ^n is string n of menuText[0], #n is variables[n].
	public static int expandText (char[] dst, int dstOff, int group, int index) {
		int n = dstOff;
		// Texts are stored flat with 32 slots per group, so index must stay below 32.
		char[] t = GameCanvas.texts[group * 32 + index];
		for (int i = 0; t != null && i < t.length && n < dst.length; i++) {
			// A marker counts only when a digit follows it; a lone '^' or '#' is copied as it
			// stands. Example: "Round #5" with variables[5] = 3 gives "Round 3".
			if ((t[i] == '^' || t[i] == '#') && i + 1 < t.length && Character.isDigit(t[i + 1])) {
				int k = 0;
				char c = t[i];
				// Takes every following digit, so "^12" means string 12 and not string 1 followed
				// by '2'.
				while (i + 1 < t.length && Character.isDigit(t[i + 1])) {
					k = k * 10 + t[++i] - '0';
				}
				char[] v = c == '#' ? Integer.toString(variables[k]).toCharArray() : dynamicString(k);
				for (int j = 0; j < v.length && n < dst.length; j++) {
					dst[n++] = v[j];
				}
			} else {
				dst[n++] = t[i];
			}
		}
		// Terminates the text when there is room and returns its length without the terminator; a
		// missing text writes only the terminator and returns 0.
		if (n < dst.length) {
			dst[n] = 0;
		}
		return n - dstOff;
	}

	// Entry k of menuText[0]: [count], then per entry [length][spare][chars].
	private static char[] dynamicString (int k) {
		byte[] b = menuText[0];
		int p = 1;
		// Skips k entries of 2 + length bytes each. Example: {2, 3,0,'a','b','c', 2,0,'x','y'}
		// with k = 1 moves p from 1 to 6 and yields "xy". A k at or past the count yields an empty
		// array.
		for (int i = 0; i < k && i < b[0]; i++) {
			p += 2 + (b[p] & 0xFF);
		}
		char[] s = new char[k < b[0] ? b[p] & 0xFF : 0];
		for (int i = 0; i < s.length; i++) {
			// & 0xFF maps each byte to a char from 0 to 255 instead of sign-extending it.
			s[i] = (char)(b[p + 2 + i] & 0xFF);
		}
		return s;
	}

	private static char[] text (int group, int index) {
		// Every call reuses textChars, so the result is copied out; the 256-char buffer caps any
		// expanded text.
		int n = expandText(textChars, 0, group, index);
		char[] s = new char[n];
		System.arraycopy(textChars, 0, s, 0, n);
		return s;
	}

	private static void loadTexts () {
		GameCanvas.texts = new char[32 * 32][];
		// Records the loaded language so loadMenu can tell when it needs to reload.
		GameCanvas.selectedLanguage = languageIndex;
		// Math.max makes the unset index -1 read language 0.
		String[] lines = readLines("/lang" + Math.max(languageIndex, 0) + ".txt");
		for (int i = 0; i < lines.length; i++) {
			// Each line is "group index text", split into at most 3 parts so the text keeps its
			// spaces; "5 6 Select" fills slot 5 * 32 + 6. Lines with fewer fields are skipped, and
			// a non-numeric number throws to the caller.
			String[] f = split(lines[i], ' ', 3);
			if (f.length == 3) {
				GameCanvas.texts[Integer.parseInt(f[0]) * 32 + Integer.parseInt(f[1])] = f[2].toCharArray();
			}
		}
	}

	private static String[] readLines (String name) {
		StringBuffer b = new StringBuffer();
		try {
			// A missing resource gives a null stream, so it lands in the catch like any read
			// error, and the lines read so far are still returned.
			InputStream s = GameCanvas.game.getClass().getResourceAsStream(name);
			InputStreamReader r = new InputStreamReader(s, "UTF-8");
			int c;
			while ((c = r.read()) >= 0) {
				b.append((char)c);
			}
			r.close();
		} catch (Exception e) {
			System.out.println("gone wrong in readLines " + name + " " + e);
		}
		// trim also strips the '\r' of CRLF files. Empty lines and lines starting with '/' are
		// dropped, and the kept ones are compacted to the front of the same array.
		String[] all = split(b.toString(), '\n', 0);
		int n = 0;
		for (int i = 0; i < all.length; i++) {
			String l = all[i].trim();
			if (l.length() > 0 && l.charAt(0) != '/') {
				all[n++] = l;
			}
		}
		String[] lines = new String[n];
		System.arraycopy(all, 0, lines, 0, n);
		return lines;
	}

	// Splits s at sep into at most max parts (0: no limit).
	private static String[] split (String s, char sep, int max) {
		java.util.Vector v = new java.util.Vector();
		int start = 0, i;
		// After max - 1 cuts the rest stays whole: split("5 6 Go now", ' ', 3) gives "5", "6", "Go
		// now". A trailing separator leaves an empty last part.
		while ((i = s.indexOf(sep, start)) >= 0 && (max == 0 || v.size() < max - 1)) {
			v.addElement(s.substring(start, i));
			start = i + 1;
		}
		v.addElement(s.substring(start));
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	private static int[] numbers (String s, int radix) {
		String[] f = split(s, ',', 0);
		int[] r = new int[f.length];
		for (int i = 0; i < f.length; i++) {
			r[i] = Integer.parseInt(f[i].trim(), radix);
		}
		return r;
	}

	// ---------------------------------------------------------------------------
	// Teams: a "T;name;code;5 kit colours;radar;formation;tactic;ticks" line, then
	// "name;position;12 ratings" for each of the 20 squad members.
	// ---------------------------------------------------------------------------
	private static void loadTeams () {
		String[] lines = readLines("/teams.txt");
		// Integer division ignores a trailing incomplete block.
		teamCount = lines.length / 21;
		GameCanvas.teamNames = new char[teamCount][];
		GameCanvas.playerNames = new char[teamCount][20][];
		teamCodes = new char[teamCount][];
		teamInfo = new int[teamCount][];
		squadPositions = new char[teamCount][20][];
		squadRatings = new int[teamCount][20][];
		for (int t = 0; t < teamCount; t++) {
			// f[0] is the "T" tag; it is not checked.
			String[] f = split(lines[t * 21], ';', 0);
			GameCanvas.teamNames[t] = f[1].toCharArray();
			teamCodes[t] = f[2].toCharArray();
			// Kit colours are hexadecimal; everything else in the file is decimal.
			int[] kit = numbers(f[3], 16);
			teamInfo[t] = new int[] {kit[0], kit[1], kit[2], kit[3], kit[4], Integer.parseInt(f[4]), Integer.parseInt(f[5]), Integer.parseInt(f[6]), Integer.parseInt(f[7])};
			for (int i = 0; i < 20; i++) {
				f = split(lines[t * 21 + 1 + i], ';', 0);
				GameCanvas.playerNames[t][i] = f[0].toCharArray();
				squadPositions[t][i] = f[1].toCharArray();
				squadRatings[t][i] = numbers(f[2], 10);
			}
		}
		// Keeps only the first teamCount entries of leagueOrder when fewer teams were loaded.
		if (teamCount < GameCanvas.leagueOrder.length) {
			byte[] order = new byte[teamCount];
			System.arraycopy(GameCanvas.leagueOrder, 0, order, 0, teamCount);
			GameCanvas.leagueOrder = order;
		}
	}

	// Hands both teams and the options to GameCanvas and starts loading the match.
	private static void startMatch (int gameMode, int home, int away) {
		GameCanvas.gameMode = gameMode;
		// Friendlies use the tie rule picked on the teams page; a competition always uses rule 0.
		GameCanvas.difficulty2 = competition ? 1 : 0;
		GameCanvas.lastEvent = competition ? 0 : picked[2];
		GameCanvas.mirrored = false;
		// Slot 0 is the home side, and loadPlayerStats makes slot 0 the user's.
		int[] teams = {home, away};
		for (int t = 0; t < 2; t++) {
			int[] info = teamInfo[teams[t]];
			loadPlayerStats(t, info);
			copy(GameCanvas.teamNames[teams[t]], GameCanvas.charTable[t]);
			GameCanvas.countryCodes[t] = teamCodes[teams[t]];
			for (int i = 0; i < 20; i++) {
				// Each player has three name slots: name, position and a one-char flag.
				copy(GameCanvas.playerNames[teams[t]][i], GameCanvas.charTableSet[t][i * 3]);
				copy(squadPositions[teams[t]][i], GameCanvas.charTableSet[t][i * 3 + 1]);
				GameCanvas.charTableSet[t][i * 3 + 2][0] = (char)(competition && t == 0 ? playerFlags[i] : 0);
			}
			// Only the first 11 squad members get unit data; the other 9 provide names only.
			for (int unit = 0; unit < 11; unit++) {
				GameCanvas.animationTable[t][unit] = (byte)unit;
				GameCanvas.loadUnitData(t, unit, squadRatings[teams[t]][unit]);
			}
		}
		GameCanvas.exitCode = teamInfo[home][5];
		GameCanvas.secondTeamIndex = teamInfo[away][5];
		// Marks a competition match, so that loadMenu with arg RESULT records it afterwards.
		pendingResult = competition;
		extraMode = false;
		GameCanvas.difficulty3 = 0;
		GameCanvas.nextScreen = 6;
		GameCanvas.setScreen(5);
	}

	// Control (the user plays team 0), formation, tactic, end, reaction ticks and kit colours.
	private static void loadPlayerStats (int t, int[] info) {
		// Array order: control flag, formation, tactic, team slot, reaction ticks, then the five
		// kit colours.
		GameCanvas.loadPlayerStats(t, new int[] {t == 0 ? 1 : 0, info[6], info[7], t, info[8], info[0], info[1], info[2], info[3], info[4]});
	}

	// Copies s into the zero-padded buffer d.
	private static void copy (char[] s, char[] d) {
		// Truncates to d's length and zero-fills the rest, so a stale longer name leaves nothing
		// behind.
		for (int i = 0; i < d.length; i++) {
			d[i] = i < s.length ? s[i] : 0;
		}
	}

	// ---------------------------------------------------------------------------
	// Competition: a single round robin of the teams in leagueOrder; the user plays team picked[0].
	// fixtureResults holds per team: played, won, drawn, lost, goals for, goals against, points.
	// ---------------------------------------------------------------------------
	private static void startCompetition () {
		int n = GameCanvas.leagueOrder.length;
		GameCanvas.fixtures = new int[n - 1][n];
		// n - 1 rounds of n / 2 pairs. Example with n = 4: round 0 is 3v0 and 1v2, round 1 is 3v1
		// and 2v0, round 2 is 3v2 and 0v1, so with an even count each pair meets once. The values
		// stored are team ids from leagueOrder.
		for (int r = 0; r < n - 1; r++) {
			// circle method: the last team stays, the others turn
			for (int i = 0; i < n / 2; i++) {
				int a = i == 0 ? n - 1 : (r + i) % (n - 1);
				int b = (r + n - 1 - i) % (n - 1);
				GameCanvas.fixtures[r][i * 2] = GameCanvas.leagueOrder[a];
				GameCanvas.fixtures[r][i * 2 + 1] = GameCanvas.leagueOrder[b];
			}
		}
		// Sized by teamCount and indexed by team id times 7, not by league position.
		GameCanvas.fixtureResults = new int[teamCount * 7];
		GameCanvas.seasonRound = 0;
		playerFlags = new byte[20];
		competition = true;
	}

	private static int opponent () {
		// Returns the user's opponent in the current round, or -1 when picked[0] has no fixture.
		int[] f = GameCanvas.fixtures[GameCanvas.seasonRound];
		for (int i = 0; i < f.length; i += 2) {
			if (f[i] == picked[0] || f[i + 1] == picked[0]) {
				return f[i] == picked[0] ? f[i + 1] : f[i];
			}
		}
		return -1;
	}

	// Records the round: the user's match from the final score, the others drawn at random.
	private static void recordRound () {
		// Cleared first so the same match can never be counted twice.
		pendingResult = false;
		int[] f = GameCanvas.fixtures[GameCanvas.seasonRound];
		for (int i = 0; i < f.length; i += 2) {
			int a, b;
			if (f[i] == picked[0] || f[i + 1] == picked[0]) {
				boolean home = f[i] == picked[0];
				// playerStats[side][8] is that side's goal count, and the user always plays from
				// slot 0, so home decides which count belongs to the first team of the pair.
				a = GameCanvas.playerStats[home ? 0 : 1][8];
				b = GameCanvas.playerStats[home ? 1 : 0][8];
				// Kept for the result page as home team, home goals, away team, away goals.
				lastScore = new int[] {f[i], a, f[i + 1], b};
			} else {
				// >>> 4 keeps the value non-negative, so the home side scores 0 to 3 and the away
				// side 0 to 2.
				a = (ResourceLoader.nextRandom() >>> 4) % 4;
				b = (ResourceLoader.nextRandom() >>> 4) % 3;
			}
			// Every match is added from both sides with the score mirrored.
			addResult(f[i], a, b);
			addResult(f[i + 1], b, a);
		}
		GameCanvas.seasonRound++;
	}

	private static void addResult (int team, int scored, int conceded) {
		int[] r = GameCanvas.fixtureResults;
		int p = team * 7;
		// The outcome doubles as the offset of the won, drawn or lost counter. Example 2-1: played
		// +1, won +1, for +2, against +1, points +3.
		int outcome = scored > conceded ? 1 : scored == conceded ? 2 : 3;
		r[p]++;
		r[p + outcome]++;
		r[p + 4] += scored;
		r[p + 5] += conceded;
		r[p + 6] += outcome == 1 ? 3 : outcome == 2 ? 1 : 0;
	}

	// Teams ordered by points, then goal difference, then goals scored.
	private static int[] table () {
		int[] order = new int[GameCanvas.leagueOrder.length];
		int[] r = GameCanvas.fixtureResults;
		for (int i = 0; i < order.length; i++) {
			int t = GameCanvas.leagueOrder[i];
			int j = i;
			// Insertion sort, best first; a tie in rank keeps the earlier leagueOrder team ahead.
			while (j > 0 && rank(r, t) > rank(r, order[j - 1])) {
				order[j] = order[j - 1];
				j--;
			}
			order[j] = t;
		}
		return order;
	}

	private static int rank (int[] r, int t) {
		// Packs points, goal difference + 128 and goals for into one int. Example: 7 points, 5
		// for, 3 against gives 7 * 65536 + 130 * 256 + 5 = 492037. The keys stay apart while goal
		// difference is within -128..127 and goals for stay below 256.
		return (r[t * 7 + 6] << 16) + ((r[t * 7 + 4] - r[t * 7 + 5] + 128) << 8) + r[t * 7 + 4];
	}

	// ---------------------------------------------------------------------------
	// Menus
	// ---------------------------------------------------------------------------
	public static void loadMenu (int kind, int step, int arg) {
		try {
			// Only step 0 does work; calls for any other step return at once.
			if (step != 0) {
				return;
			}
			menuNumber = kind;
			imageCount = 0;
			if (GameCanvas.texts.length == 0 || GameCanvas.selectedLanguage != languageIndex) {
				loadTexts();
			}
			if (positions == null) {
				// role text per formation slot: keeper, defenders, midfield, forwards
				positions = new byte[GameCanvas.formations.length][11];
				for (int f = 0; f < positions.length; f++) {
					int[] lines = GameCanvas.formations[f];
					// formations[f][0] is the number of lines, followed by the player count of
					// each line. For {3, 4, 4, 2}, slots 1 to 4 get 1, 5 to 8 get 2 and 9 to 10
					// get 3.
					for (int line = 1, slot = 1; line <= lines[0]; line++) {
						for (int k = 0; k < lines[line]; k++) {
							positions[f][slot++] = (byte)(line == 1 ? 1 : line == lines[0] ? 3 : 2);
						}
					}
				}
			}
			if (kind == 3) {
				page = -1;
			} else if (kind == 2) {
				enterPage(extraMode ? TACTICS : LANGUAGE);
			} else if (arg == RESULT && pendingResult) {
				recordRound();
				enterPage(RESULT);
			} else {
				enterPage(MAIN);
			}
		} catch (Exception e) {
			System.out.println("gone wrong in loadMenu " + e);
		}
	}

	public static void unloadMenu (boolean full) {
		if (full) {
			menuNumber = 0;
		}
	}

	/**
	 * Unlike enterPage, it leaves pickStep and mode untouched.
	 */
	public static void enterMenu (int menuId) {
		page = menuId;
		selection = 0;
	}

	private static void enterPage (int p) {
		page = p;
		selection = 0;
		pickStep = 0;
		mode = p;
	}

	// The items of the current page, as (group, index) text ids: group * 32 + index.
	private static int[] items () {
		switch (page) {
			case 0:
				// The first item's text depends on state[1]; select only acts on id % 32, so 1
				// opens tactics, 2 quits and any other id resumes.
				return new int[] {4 * 32 + (state[1] == 0 ? 0 : 3), 4 * 32 + 1, 4 * 32 + 2};
			case 5:
				return new int[] {4 * 32, 4 * 32 + 2};
			case MAIN:
				// Ids are group 0 indices passed on to selectMain; item 7 appears only once
				// savedSelection is set.
				return savedSelection < 0 ? new int[] {0, 1, 2, 3, 4, 5, 6, 8} : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8};
			case OPTIONS:
				return new int[] {32, 33, 34, 35, 36, 37, 38, 39};
			case TACTICS:
				return new int[] {5 * 32 + 3, 5 * 32 + 4, 5 * 32 + 8};
			case LEAGUE:
				return GameCanvas.seasonRound < GameCanvas.fixtures.length ? new int[] {7 * 32 + 2, 5 * 32 + 7} : new int[] {5 * 32 + 7};
			case LANGUAGE:
				// Only the count matters here; the names come from LANGUAGES.
				return new int[5];
			default:
				return new int[0];
		}
	}

	public static void handleKeys (int keys) {
		try {
			int n = items().length;
			// Bits: 4 up, 8 down, 1 left, 2 right, 0x10 or 0x40 select, 0x20 back, checked in that
			// order, so one action runs per call. Moving up from 0 of 8 items gives (0 + 7) % 8 =
			// 7.
			if ((keys & 4) != 0 && n > 0) {
				selection = (selection + n - 1) % n;
			} else if ((keys & 8) != 0 && n > 0) {
				selection = (selection + 1) % n;
			} else if ((keys & 3) != 0) {
				change((keys & 1) != 0 ? -1 : 1);
			} else if ((keys & 0x50) != 0) {
				select();
			} else if ((keys & 0x20) != 0) {
				back();
			}
		} catch (Exception e) {
			System.out.println("gone wrong in menu keys " + e);
		}
	}

	// Left and right: option values, teams and tactics.
	private static void change (int d) {
		if (page == OPTIONS) {
			switch (selection) {
				case 0:
					GameCanvas.soundOn = !GameCanvas.soundOn;
					SoundManager.setEnabled(GameCanvas.soundOn);
					if (!GameCanvas.soundOn) {
						SoundManager.stopSound();
					}
					break;
				case 1:
					GameCanvas.level2 = 1 - GameCanvas.level2;
					break;
				case 2:
					// Cycles 1 to 3: from 3 with d = 1, (3 + 3) % 3 + 1 = 1; from 1 with d = -1,
					// (1 + 1) % 3 + 1 = 3.
					GameCanvas.difficulty = (GameCanvas.difficulty + 2 + d) % 3 + 1;
					break;
				case 3:
					// Steps through exactly three durations; when the current level matches none
					// of them, durationIndex falls back to 1.
					GameCanvas.level = GameCanvas.durationOptions[(durationIndex() + 3 + d) % 3];
					break;
				case 4:
					// Adding the modulus before d keeps the sum non-negative, so -1 wraps from 0
					// to the top value.
					state[174] = (state[174] + 4 + d) % 4;
					break;
				case 5:
					state[173] = (state[173] + 3 + d) % 3;
					break;
				case 6:
					GameCanvas.fieldLimit = (GameCanvas.fieldLimit + 5 + d) % 5;
					break;
			}
		} else if (page == TEAMS) {
			int m = pickStep == 2 ? 4 : teamCount;
			picked[pickStep] = (picked[pickStep] + m + d) % m;
			// The opponent skips the user's team by one more step in the same direction.
			if (pickStep == 1 && picked[1] == picked[0]) {
				picked[1] = (picked[1] + m + d) % m;
			}
		} else if (page == TACTICS && selection < 2) {
			int[] info = teamInfo[picked[0]];
			// Formation wraps over 0 to 9 and tactic over 0 to 4.
			info[6 + selection] = (info[6 + selection] + (selection == 0 ? 10 : 5) + d) % (selection == 0 ? 10 : 5);
		}
	}

	private static int durationIndex () {
		for (int i = 0; i < GameCanvas.durationOptions.length; i++) {
			if (GameCanvas.durationOptions[i] == GameCanvas.level) {
				return i;
			}
		}
		return 1;
	}

	private static void select () {
		switch (page) {
			case LANGUAGE:
				languageIndex = selection;
				loadTexts();
				toFrontEnd();
				break;
			case MAIN:
				selectMain(items()[selection]);
				break;
			case TEAMS:
				// A competition asks only for the user's team; a friendly walks through opponent
				// and tie rule before starting mode 1.
				if (competition) {
					startCompetition();
					enterPage(LEAGUE);
				} else if (pickStep < 2) {
					pickStep++;
					if (pickStep == 1 && picked[1] == picked[0]) {
						change(1);
					}
				} else {
					startMatch(1, picked[0], picked[1]);
				}
				break;
			case OPTIONS:
				if (selection == 7) {
					enterPage(MAIN);
				} else {
					change(1);
				}
				break;
			case LEAGUE:
				// Two items mean rounds remain, so item 0 plays the next fixture; otherwise the
				// one item leads back.
				if (selection == 0 && items().length == 2) {
					startMatch(1, picked[0], opponent());
				} else {
					enterPage(MAIN);
				}
				break;
			case RESULT:
				enterPage(GameCanvas.seasonRound < GameCanvas.fixtures.length ? LEAGUE : MAIN);
				break;
			case MORE:
				enterPage(MAIN);
				break;
			case TACTICS:
				if (selection == 2) {
					// Reapplies the edited formation and tactic to slot 0 before resuming.
					loadPlayerStats(0, teamInfo[picked[0]]);
					GameCanvas.nextScreen = 6;
					GameCanvas.setScreen(5);
				} else {
					change(1);
				}
				break;
			case 0:
			case 5:
				int item = items()[selection] % 32;
				if (item == 1) {
					extraMode = true;
					GameCanvas.setScreen(15);
				} else if (item == 2) {
					quitMatch();
				} else {
					GameCanvas.setScreen(6);
				}
				break;
		}
	}

	private static void selectMain (int item) {
		// Reset on every main choice, so only items 0 and 1 can leave it set.
		competition = false;
		switch (item) {
			case 0:
			case 1:
				competition = item == 1;
				enterPage(TEAMS);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				// penalty shoot-out 3, attack practice 2, free-kick practice 4, tutorial 5
				picked[1] = (picked[0] + 1) % teamCount;
				startMatch(new int[] {3, 2, 4, 5}[item - 2], picked[0], picked[1]);
				break;
			case 6:
				enterPage(OPTIONS);
				break;
			case 7:
				if (savedSelection == 1) {
					try {
						// platformRequest returns true when the MIDlet has to exit before the
						// request can be served.
						if (GameCanvas.game.platformRequest(storeUrl)) {
							GameCanvas.setScreen(9);
						}
					} catch (Exception e) {
						System.out.println("gone wrong in platformRequest " + e);
					}
				} else {
					enterPage(MORE);
				}
				break;
			case 8:
				GameCanvas.setScreen(9);
				break;
		}
	}

	private static void back () {
		// In a friendly, back first steps back through the team picks before leaving the page.
		if (page == TEAMS && pickStep > 0 && !competition) {
			pickStep--;
		} else if (page == TEAMS || page == OPTIONS || page == MORE || page == LEAGUE || page == RESULT) {
			enterPage(MAIN);
		} else if (page == TACTICS || page == 0 || page == 5) {
			// done, or resume
			selection = page == TACTICS ? 2 : 0;
			select();
		}
	}

	private static void quitMatch () {
		extraMode = false;
		// Quitting drops the pending competition match, so it is never recorded.
		pendingResult = false;
		GameCanvas.lastResult = -1;
		GameCanvas.nextScreen = 4;
		GameCanvas.setScreen(3);
	}

	// From the boot set to the main menu, through the front-end load.
	private static void toFrontEnd () {
		GameCanvas.lastResult = -1;
		GameCanvas.nextScreen = 4;
		GameCanvas.setScreen(3);
	}

	// ---------------------------------------------------------------------------
	// Painting
	// ---------------------------------------------------------------------------
	public static void paint (Graphics g) {
		if (drawCountdown > 0) {
			drawCountdown--;
		}
		// The whole layout assumes a 240 by 320 screen.
		g.setClip(0, 0, 240, 320);
		int s = GameCanvas.screenState2;
		// The full background is drawn only on these screen states; on the others menus are drawn
		// over the game.
		if (s == 4 || s == 16 || s == 18) {
			g.setColor(0x0B4D1E);
			g.fillRect(0, 0, 240, 320);
		}
		switch (page) {
			case 2:
				box(g, 40, text(state[2], state[3]));
				break;
			case 3:
				box(g, 120, text(8, 5));
				break;
			case 4:
				paintStatistics(g);
				break;
			case LANGUAGE:
				title(g, text(5, 5));
				for (int i = 0; i < 5; i++) {
					item(g, i, LANGUAGES[i].toCharArray());
				}
				break;
			case TEAMS:
				paintTeams(g);
				break;
			case OPTIONS:
				paintOptions(g);
				break;
			case LEAGUE:
			case RESULT:
				paintLeague(g);
				break;
			case MORE:
				title(g, text(0, 7));
				box(g, 100, text(17, 0));
				break;
			case TACTICS:
				title(g, text(5, 3));
				int[] info = teamInfo[picked[0]];
				// The formation shows as its line counts, such as "4-4-2".
				item(g, 0, (new String(text(5, 3)) + ": " + formationName(info[6])).toCharArray());
				item(g, 1, (new String(text(5, 4)) + ": " + new String(text(15, info[7]))).toCharArray());
				item(g, 2, text(5, 8));
				break;
			case 0:
			case 5:
				g.setColor(0x0B4D1E);
				g.fillRect(30, 70, 180, 140);
				title(g, text(3, page == 5 ? 0 : state[1]));
				paintItems(g);
				break;
			default:
				title(g, page == MAIN ? text(0, 9) : new char[0]);
				paintItems(g);
				break;
		}
		if (page != 2 && page != 3 && page != 4) {
			soft(g);
		}
	}

	private static void paintItems (Graphics g) {
		int[] ids = items();
		for (int i = 0; i < ids.length; i++) {
			item(g, i, text(ids[i] / 32, ids[i] % 32));
		}
	}

	private static String formationName (int f) {
		StringBuffer b = new StringBuffer();
		for (int line = 1; line <= GameCanvas.formations[f][0]; line++) {
			// Joins the line counts with dashes: {3, 4, 4, 2} gives "4-4-2".
			b.append(line > 1 ? "-" : "").append(GameCanvas.formations[f][line]);
		}
		return b.toString();
	}

	private static void paintTeams (Graphics g) {
		title(g, text(5, competition ? 0 : pickStep));
		if (pickStep < 2) {
			int t = picked[pickStep];
			char[] name = ("< " + new String(GameCanvas.teamNames[t]) + " >").toCharArray();
			drawText(g, 120, 140, 2, name, 0, name.length, 1, 255, Graphics.HCENTER);
			// Only 3 chars of the team code are drawn.
			drawText(g, 120, 170, 1, teamCodes[t], 0, 3, 0, 255, Graphics.HCENTER);
			g.setColor(teamInfo[t][0]);
			g.fillRect(96, 195, 24, 30);
			g.setColor(teamInfo[t][1]);
			g.fillRect(120, 195, 24, 30);
		} else {
			char[] rule = ("< " + new String(text(6, picked[2])) + " >").toCharArray();
			drawText(g, 120, 140, 2, rule, 0, rule.length, 1, 255, Graphics.HCENTER);
		}
	}

	private static void paintOptions (Graphics g) {
		title(g, text(0, 6));
		// Entries are text indices in group 2; -1 marks difficulty and duration, which show
		// numbers instead.
		int[] values = {GameCanvas.soundOn ? 1 : 0, GameCanvas.level2 != 0 ? 1 : 0, -1, -1, 14 + state[174], 11 + state[173], 6 + GameCanvas.fieldLimit};
		for (int i = 0; i < 8; i++) {
			// Item 7 gets no value.
			String v = i == 7 ? "" : ": " + (i == 2 ? "" + GameCanvas.difficulty : i == 3 ? GameCanvas.level + " " + new String(text(2, 5)) : new String(text(2, values[i])));
			item(g, i, (new String(text(1, i)) + v).toCharArray());
		}
	}

	private static void paintLeague (Graphics g) {
		int y = 36;
		if (page == RESULT) {
			char[] r = (new String(teamCodes[lastScore[0]]) + " " + lastScore[1] + " - " + lastScore[3] + " " + new String(teamCodes[lastScore[2]])).toCharArray();
			drawText(g, 120, 8, 0, r, 0, r.length, 1, 255, Graphics.HCENTER);
		} else {
			// The round shown is capped at the last one once the season is over.
			char[] r = (new String(text(7, 1)) + " " + Math.min(GameCanvas.seasonRound + 1, GameCanvas.fixtures.length) + "/" + GameCanvas.fixtures.length).toCharArray();
			title(g, r);
			if (GameCanvas.seasonRound < GameCanvas.fixtures.length) {
				char[] next = ("v " + new String(GameCanvas.teamNames[opponent()])).toCharArray();
				drawText(g, 120, y, 1, next, 0, next.length, 0, 255, Graphics.HCENTER);
			} else {
				char[] champion = (new String(text(7, 5)) + ": " + new String(GameCanvas.teamNames[table()[0]])).toCharArray();
				drawText(g, 120, y, 1, champion, 0, champion.length, 1, 255, Graphics.HCENTER);
			}
		}
		y += 20;
		// Header words are right-aligned in columns 22 pixels apart from x = 110, matching played,
		// won, drawn, lost, goal difference and points below.
		String[] head = split(new String(text(7, 3)), ' ', 0);
		for (int c = 0; c < head.length; c++) {
			char[] h = head[c].toCharArray();
			drawText(g, 110 + c * 22, y, 1, h, 0, h.length, 2, 255, Graphics.RIGHT);
		}
		int[] order = table();
		for (int i = 0; i < order.length; i++) {
			int[] r = GameCanvas.fixtureResults;
			int p = order[i] * 7;
			y += getLineHeight(1) + 2;
			char[] row = (i + 1 + ". " + new String(teamCodes[order[i]])).toCharArray();
			// The user's team is drawn in the highlight colour.
			drawText(g, 10, y, 1, row, 0, row.length, order[i] == picked[0] ? 1 : 0, 255, Graphics.LEFT);
			int[] cols = {r[p], r[p + 1], r[p + 2], r[p + 3], r[p + 4] - r[p + 5], r[p + 6]};
			for (int c = 0; c < cols.length; c++) {
				char[] v = Integer.toString(cols[c]).toCharArray();
				drawText(g, 110 + c * 22, y, 1, v, 0, v.length, 0, 255, Graphics.RIGHT);
			}
		}
		if (page == LEAGUE) {
			y = 250;
			int[] ids = items();
			for (int i = 0; i < ids.length; i++, y += 22) {
				char[] s = text(ids[i] / 32, ids[i] % 32);
				drawText(g, 120, y, 2, s, 0, s.length, i == selection ? 1 : 0, 255, Graphics.HCENTER);
			}
		}
	}

	private static void paintStatistics (Graphics g) {
		g.setColor(0x0B4D1E);
		g.fillRect(20, 60, 200, 170);
		char[] head = (new String(dynamicString(0)) + "   " + new String(dynamicString(1))).toCharArray();
		drawText(g, 120, 66, 2, head, 0, head.length, 1, 255, Graphics.HCENTER);
		for (int i = 0; i < 5; i++) {
			int y = 96 + i * 26;
			char[] label = text(8, i);
			// Left and right values come from variables 100 + 2i and 101 + 2i; only the first row
			// gets a '%'.
			char[] a = (variables[100 + i * 2] + (i == 0 ? "%" : "")).toCharArray();
			char[] b = (variables[101 + i * 2] + (i == 0 ? "%" : "")).toCharArray();
			drawText(g, 30, y, 1, a, 0, a.length, 0, 255, Graphics.LEFT);
			drawText(g, 120, y, 1, label, 0, label.length, 2, 255, Graphics.HCENTER);
			drawText(g, 210, y, 1, b, 0, b.length, 0, 255, Graphics.RIGHT);
		}
	}

	private static void title (Graphics g, char[] s) {
		// A copy 1 pixel right and 2 down in colour 3 forms the title's shadow.
		drawText(g, 121, 10, 0, s, 0, s.length, 3, 255, Graphics.HCENTER);
		drawText(g, 120, 8, 0, s, 0, s.length, 1, 255, Graphics.HCENTER);
	}

	private static void item (Graphics g, int i, char[] s) {
		int h = getLineHeight(2) + 6;
		// Pause pages start their items lower to leave room for their title inside the green
		// panel.
		int y = (page == 0 || page == 5 ? 110 : 60) + i * h;
		if (i == selection) {
			g.setColor(0x1E7A38);
			g.fillRect(20, y - 2, 200, h - 2);
		}
		drawText(g, 120, y, 2, s, 0, s.length, i == selection ? 1 : 0, 255, Graphics.HCENTER);
	}

	// A box of word-wrapped text centred on the screen at y.
	private static void box (Graphics g, int y, char[] s) {
		String[] words = split(new String(s), ' ', 0);
		java.util.Vector lines = new java.util.Vector();
		String line = "";
		for (int i = 0; i < words.length; i++) {
			String next = line.length() == 0 ? words[i] : line + " " + words[i];
			// Greedy wrap at 200 pixels in font 2; a single word wider than that still gets a line
			// of its own.
			if (FONTS[2].stringWidth(next) > 200 && line.length() > 0) {
				lines.addElement(line);
				next = words[i];
			}
			line = next;
		}
		lines.addElement(line);
		int h = getLineHeight(2);
		g.setColor(0x0B4D1E);
		// The background is sized to the number of wrapped lines.
		g.fillRect(10, y - 6, 220, lines.size() * h + 12);
		for (int i = 0; i < lines.size(); i++) {
			char[] l = ((String)lines.elementAt(i)).toCharArray();
			drawText(g, 120, y + i * h, 2, l, 0, l.length, 0, 255, Graphics.HCENTER);
		}
	}

	// Soft key labels: select on the left, back on the right.
	private static void soft (Graphics g) {
		char[] ok = text(5, 6);
		char[] back = text(5, 7);
		drawText(g, 4, 316, 1, ok, 0, ok.length, 0, 255, Graphics.LEFT | Graphics.BOTTOM);
		drawText(g, 236, 316, 1, back, 0, back.length, 0, 255, Graphics.RIGHT | Graphics.BOTTOM);
	}
}
