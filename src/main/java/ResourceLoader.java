/*
 * Static helpers for reading jar resources and for fixed-point math: raw bytes, little-endian
 * shorts, images, a linear congruential random generator, an integer square root, an octant-based
 * angle lookup, a mirrored 256-entry table, line intersection and frame-patched images. The
 * constructor must run first, since every stream opens through the stored MIDlet, and
 * loadAtanTable must run before arcTan.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ResourceLoader {
	private static MIDlet midlet;
	private static long seed;
	private static byte[] atanTable;

	public static String filesPath = "/files.bin";

	public ResourceLoader (MIDlet midlet) {
		ResourceLoader.midlet = midlet;
	}

	/**
	 * Reads until length bytes arrive or the stream ends; exceptions are swallowed, so a short
	 * read leaves the rest of b unchanged.
	 */
	private static void readFully (InputStream s, byte[] b, int offset, int length) throws Exception {
		try {
			int count;
			while (length > 0 && (count = s.read(b, offset, length)) >= 0) {
				offset += count;
				length -= count;
			}
		} catch (Exception e) {
		}
	}

	public static byte[] readBytes (String fileName, int size) {
		InputStream s;
		byte[] buffer;
		try {
			s = midlet.getClass().getResourceAsStream(fileName);
			buffer = new byte[size];
			readFully(s, buffer, 0, size);
			s.close();
			return buffer;
		} catch (Exception e) {
			System.out.println("gone wrong in ReadByteArray " + e);
			return null;
		}
	}

	public static short[] readShorts (String fileName, int size) {
		InputStream s;
		short[] i16;
		byte[] buffer = new byte[] {0, 0};
		try {
			s = midlet.getClass().getResourceAsStream(fileName);
			// size counts bytes: each short takes two, low byte first, and an odd last byte is
			// never read.
			i16 = new short[size >> 1];
			for (int i = 0; i < size >> 1; i++) {
				readFully(s, buffer, 0, 2);
				i16[i] = (short)((buffer[0] & 0xFF) | ((buffer[1] & 0xFF) << 8));
			}
			s.close();
			return i16;
		} catch (Exception e) {
			return null;
		}
	}

	public static Image loadImage (String imageName, int fileLen) {
		try {
			return Image.createImage(imageName);
		} catch (Exception e) {
			return null;
		}
	}

	/* Seed the random generator */
	public static void initRandom() {
		seed = -739132197L;
		/* try to randomize a bit */
		int milliSec = 255 & (int)(System.currentTimeMillis());
		// Skips 0 to 255 values, taken from the low byte of the clock.
		for (int i = milliSec; i > 0 ; --i) {
			nextRandom();
		}
	}

	public static int nextRandom() {
		seed = 1103515245L*seed + 12345;
		// The cast keeps bits 16 to 47 of the 64-bit state.
		return (int)(seed >> 16);
	}

	// int sqrt function
	public static int sqrt (int aInt) {
		if (aInt <= 0) {
			return 1;
		}
		int nextStep = aInt;
		int lastStep;
		while (true) {
			lastStep = nextStep;
			nextStep = (aInt / lastStep + lastStep) >>> 1;
			// Newton iteration stops once the estimate no longer shrinks; the last estimate is the
			// floor root. The unsigned shift keeps the first sum from overflowing near the int maximum.
			if (nextStep >= lastStep || nextStep <= 0) {
				return lastStep;
			}
		}
	}

	// int arctan function
	public static void loadAtanTable () {
		// Eight 64-cell segments fill bytes 0 to 511; eight diagonal entries sit at 512 to 519.
		atanTable = new byte[65 << 3];
		int nCells = 1 << 6;
		// The 32 bytes hold eight start/step pairs (0 to 15), one 64-bit mask (16 to 23) and the
		// diagonal entries (24 to 31).
		byte[] data = readBytes("/atan.bin", 8 << 2);

		int index = 1 << 9;
		System.arraycopy(data, 3 << 3, atanTable, index, 8);
		index = 0;
		for (int i = 0; i < 8 << 1; i += 2) {
			int start = data[i];
			int step = data[i+1];			//	signed byte!
			// every segment reads its step bits from the same block at byte 16
			int byteI = 8 << 1;
			int index1 = 7;
			
			int y = start;
			
			for (int j = 0; j < nCells; j++) {
				atanTable[index + j] = (byte)y;
				// Mask bits run from the top bit down; a set bit adds step after the cell is
				// written, so cell 0 always holds start.
				byte bti = (byte)(data[byteI] >> index1);
				if ((bti & 0x01) != 0) {
					y += step;
				}
				if (--index1 < 0) {
					index1 = 7;
					byteI++;
				}
			}
			index += nCells;
		}
		data = null;
		System.gc();
	}

	public static int arcTan (int x, int y) {
		int result = 0;

		try {
			int start = 0;
			// Bits 8, 7 and 6 of start flag negative x, negative y and a swap, so start is a
			// segment number times 64.
			if (x < 0) {
				start |= 1 << 8;
				x = -x;
			}
			if (y < 0) {
				start |= 1 << 7;
				y = -y;
			}
			if (x == y) {
				// start >> 6 picks one of eight diagonal entries; x and y both zero also land
				// here.
				result = atanTable[(1 << 9) + (start >> 6)];
				result &= 0xFF;
			} else {
				// smaller to bigger
				if (y < x) {
					start |= 1 << 6;
					int	temp = x;
					x = y;
					y = temp;
				}

				if (y == 0) {
					result = atanTable[start];
					result &= 0xFF;
				} else {
					// Here x < y, so the cell is 0 to 63. Example: x = -3, y = 6 gives start 256
					// and cell 256 + 192 / 6 = 288.
					result = atanTable[((x << 6) / y) + start];
					result &= 0xFF;
				}
			}
		} catch (Exception e) {}

		return result;
	}
	
	public static int[] loadSinTable (){
		int[] table = new int[256];
		byte[] fileData = readBytes("/sintab.bin", 128);
		int index = 0;
		
		// The second 128 entries are the first 128 negated.
		for (int cycles = 0; cycles < 2; cycles++) {
			int dataIndex = 0;
			int arrayStep = +2;
			for (int i = 0; i < 128; i++) {
				int value;

				// Entries 0 to 63 read byte pairs 0 to 127; entry 64 is 65536, then the step
				// reverses so entry 64 + k equals entry 64 - k.
				if (i == 64) {
					value = 1 << 16;
					arrayStep = -arrayStep;
				} else {
					byte h1 = fileData[dataIndex + 0];
					byte h2 = fileData[dataIndex + 1];
					value = ((h2 & 0xFF) << 8) | (h1 & 0xFF);
				}
				if (cycles == 1) {
					value = -value;
				}
				table[index] = value;
				index++;
				dataIndex += arrayStep;
			}
		}
		fileData = null;
		System.gc();
		return table;
	}

	public static boolean intersect (int[][] points, int[] drop) {
		//Check if denominator is zero
		int num = (points[3][0]-points[2][0])*(points[0][1]-points[2][1])-(points[3][1]-points[2][1])*(points[0][0]-points[2][0]);
		int denom = (points[3][1]-points[2][1])*(points[1][0]-points[0][0])-(points[3][0]-points[2][0])*(points[1][1]-points[0][1]);
		if (denom == 0) {
			return false;
		}
		// t is the position along points 0 to 1 in 8-bit fixed point, not clamped to the segment.
		// Example: (0,0)-(10,0) against (5,-5)-(5,5) gives num 50, denom 100, t 128, drop (5, 0).
		int ti = (num << 8) / denom;
		drop[0] = points[0][0] + ((ti * (points[1][0] - points[0][0])) >> 8);
		drop[1] = points[0][1] + ((ti * (points[1][1] - points[0][1])) >> 8);
		return true;
	}

	// create graphic frame
	public static Image createFrame (byte[] byteBuffer, byte[] animBuffer, int width, int frame) {
		// Header: patch offset in bytes 0-1, frame length in bytes 4-5, frames from byte 8.
		// Example: length 100, frame 2 copies from byte 208.
		int byteBufferLen = (animBuffer[0] & 0xFF) | ((animBuffer[1] & 0xFF) << 8);
		int animBufferLen = (animBuffer[4] & 0xFF) | ((animBuffer[5] & 0xFF) << 8);
		int animBufferPos = 8 + animBufferLen * frame;
		System.arraycopy (animBuffer, animBufferPos, byteBuffer, byteBufferLen, animBufferLen);
		// width serves as the number of bytes decoded.
		return Image.createImage(byteBuffer, 0, width);
	}
}
