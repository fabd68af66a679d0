// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
	public static final int SHADE_SMOOTH = 165;
	public static final int WINDING_CCW = 168;

	int shading = SHADE_SMOOTH;
	int winding = WINDING_CCW;
	boolean perspectiveCorrection;

	public void setShading(int mode) {
		shading = mode;
	}

	public void setWinding(int mode) {
		winding = mode;
	}

	public void setPerspectiveCorrectionEnable(boolean enable) {
		perspectiveCorrection = enable;
	}
}
