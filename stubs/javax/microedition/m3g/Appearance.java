// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public class Appearance extends Object3D {
	PolygonMode polygonMode;
	CompositingMode compositingMode;
	Material material;
	Texture2D[] textures = new Texture2D[2];

	public void setPolygonMode(PolygonMode mode) {
		polygonMode = mode;
	}

	public void setCompositingMode(CompositingMode mode) {
		compositingMode = mode;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}

	public void setTexture(int unit, Texture2D texture) {
		textures[unit] = texture;
	}

	public Texture2D getTexture(int unit) {
		return textures[unit];
	}

	protected Object clone() throws CloneNotSupportedException {
		Appearance a = (Appearance)super.clone();
		a.textures = (Texture2D[])textures.clone();
		return a;
	}
}
