// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public class Material extends Object3D {
	public static final int DIFFUSE = 2048;
	public static final int SPECULAR = 8192;

	int diffuse = 0xFFCCCCCC;
	int specular;
	float shininess;

	public void setColor(int target, int argb) {
		if ((target & DIFFUSE) != 0) {
			diffuse = argb;
		}
		if ((target & SPECULAR) != 0) {
			specular = argb;
		}
	}

	public void setShininess(float shininess) {
		this.shininess = shininess;
	}
}
