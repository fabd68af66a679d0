import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
implements Runnable
{
	public static FIFA2007 game;
	public static BaseballMenu renderer;
	public static Thread gameThread;

	public static int frame;

	private static int[][] animTable;
	private static int[][] gridTable;
	private static byte[] pointerData;
	private static int[] animTable2;
	private static int[][][] players;
	public static int difficulty;
	public static int[][] playerStats;
	private static int side;
	public static int difficulty3;
	private static int[] ballState2;
	private static boolean buttonLeft;
	private static boolean buttonRight;
	private static boolean buttonUp;
	private static boolean buttonDown;

	public static boolean mirrored = false;

	private static float camAngle;
	private static float camDistance;
	private static int currentView = 2;
	private static float focalLength = 0.0F;
	private static float focalLengthY = 0.0F;
	private static int angleSector;

	public static Random random = new Random();

	private static int[][] rotationFrames;
	private static float[] modelMatrix = new float[16];
	private static float[] inverseView = new float[16];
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
		columnIndex = tile + animFrameBase[player[23]][2];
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
}
