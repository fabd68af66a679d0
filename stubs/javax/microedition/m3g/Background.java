// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public class Background extends Object3D {
	int color;
	boolean colorClear = true;
	boolean depthClear = true;

	public void setColor(int argb) {
		color = argb;
	}

	public void setColorClearEnable(boolean enable) {
		colorClear = enable;
	}

	public void setDepthClearEnable(boolean enable) {
		depthClear = enable;
	}
}
