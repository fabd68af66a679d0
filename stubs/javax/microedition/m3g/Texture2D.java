// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
	public static final int FUNC_REPLACE = 228;

	Image2D image;
	int blending;

	public Texture2D(Image2D image) {
		this.image = image;
	}


	public void setBlending(int func) {
		blending = func;
	}
}
