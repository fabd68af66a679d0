// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public class Image2D extends Object3D {
	public static final int RGB = 99;
	public static final int RGBA = 100;

	int format;
	int width;
	int height;
	byte[] pixels;
	byte[] palette;
	Object image;

	public Image2D(int format, int width, int height, byte[] pixels, byte[] palette) {
		this.format = format;
		this.width = width;
		this.height = height;
		this.pixels = pixels;
		this.palette = palette;
	}

	public Image2D(int format, Object image) {
		this.format = format;
		this.image = image;
	}
}
