// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
	int[] stripLengths;

	public TriangleStripArray(int firstIndex, int[] stripLengths) {
		this.stripLengths = stripLengths;
		int n = 0;
		for (int i = 0; i < stripLengths.length; i++) {
			n += stripLengths[i];
		}
		indices = new int[n];
		for (int i = 0; i < n; i++) {
			indices[i] = firstIndex + i;
		}
	}
}
