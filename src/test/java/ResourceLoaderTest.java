/*
 * Unit tests of ResourceLoader's static helpers (integer square root, a 256-step arctangent and
 * sine table, line intersection and little-endian resource reading), each checked against
 * java.lang.Math or fixed values.
 */
import static org.junit.Assert.*;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceLoaderTest {
	@BeforeClass
	public static void load() {
		new ResourceLoader(new MIDlet() {
			protected void startApp() {}
			protected void pauseApp() {}
			protected void destroyApp(boolean unconditional) {}
		});
		ResourceLoader.loadAtanTable();
	}

	@Test
	public void sqrtIsTheFloorRootUpToTheIntMaximumAndOneBelowOne() {
		// n stays below 46000, so n*n, at most 45997^2 = 2,115,724,009, fits in an int; n*3+1
		// checks that non-squares round down.
		for (int n = 1; n < 46000; n += 7) {
			int r = ResourceLoader.sqrt(n * n);
			assertEquals(n, r);
			r = ResourceLoader.sqrt(n * 3 + 1);
			assertEquals(n * 3 + 1 + " -> " + r, (int)Math.sqrt(n * 3 + 1), r);
		}
		assertEquals(1, ResourceLoader.sqrt(3));
		// 46340^2 = 2,147,395,600 is the largest square not above the int maximum.
		assertEquals(46340, ResourceLoader.sqrt(Integer.MAX_VALUE));
		assertEquals(1, ResourceLoader.sqrt(0));
		assertEquals(1, ResourceLoader.sqrt(-5));
	}

	@Test
	public void arcTanGivesAngleFromPlusYTowardsPlusXIn256Steps() {
		int[][] cases = {
			// x, y: one point in each octant, then the diagonals and the axes
			{10, 40}, {40, 10}, {40, -10}, {10, -40}, {-10, -40}, {-40, -10}, {-40, 10}, {-10, 40},
			{5, 5}, {5, -5}, {-5, -5}, {-5, 5}, {0, 9}, {9, 0}, {0, -9}, {-9, 0},
		};
		int[] diagonals = {32, 96, 160, 224};
		for (int i = 0; i < cases.length; i++) {
			int[] c = cases[i];
			// atan2(x, y) measures from +y towards +x, 128/π maps a half turn to 128, and &255
			// wraps negatives: (-10,40) gives -10, which becomes 246.
			int exact = (int)Math.round(Math.atan2(c[0], c[1]) * 128 / Math.PI) & 255;
			if (i >= 8 && i < 12) {
				assertEquals(diagonals[i - 8], ResourceLoader.arcTan(c[0], c[1]));
			}
			int got = ResourceLoader.arcTan(c[0], c[1]);
			// ((got-exact+128)&255)-128 is the circular difference, so 255 against 0 counts as 1
			// apart.
			assertTrue("arcTan(" + c[0] + "," + c[1] + ")=" + got, Math.abs(((got - exact + 128) & 255) - 128) <= 1);
		}
	}

	@Test
	public void sineTableRisesToThePeakThenMirrorsWithSignFlipped() {
		int[] sin = ResourceLoader.loadSinTable();
		for (int i = 0; i < 256; i++) {
			assertEquals("sin[" + i + "]", Math.round(65536 * Math.sin(2 * Math.PI * i / 256)), sin[i]);
		}
		assertEquals(1 << 16, sin[64]);
		assertEquals(-(1 << 16), sin[192]);
		assertTrue(sin[100] > 0 && sin[200] < 0);
	}

	@Test
	public void intersectFindsTheCrossingOrRefusesParallelLines() {
		int[] drop = new int[2];
		// Each array holds two points per line; these diagonals of a square cross at (50,50).
		assertTrue(ResourceLoader.intersect(new int[][] {{0, 0}, {100, 100}, {0, 100}, {100, 0}}, drop));
		assertArrayEquals(new int[] {50, 50}, drop);
		assertTrue(ResourceLoader.intersect(new int[][] {{0, 0}, {200, 0}, {50, -10}, {50, 10}}, drop));
		assertArrayEquals(new int[] {50, 0}, drop);
		assertFalse(ResourceLoader.intersect(new int[][] {{0, 0}, {10, 0}, {0, 5}, {10, 5}}, drop));
	}

	@Test
	public void readShortsIsLittleEndian() {
		// sintab.bin begins 00 00 48 06 90 0c
		short[] s = ResourceLoader.readShorts("/sintab.bin", 6);
		assertArrayEquals(new short[] {0, 0x0648, 0x0c90}, s);
		assertNull(ResourceLoader.readBytes("/missing.bin", 4));
	}
}
