// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public class Graphics3D {
	private static Graphics3D instance;
	private Object target;
	private Camera camera;

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target, boolean depthBuffer, int hints) {
		this.target = target;
	}

	public void releaseTarget() {
		target = null;
	}

	public void clear(Background background) {
	}

	public void setCamera(Camera camera, Transform transform) {
		this.camera = camera;
	}

	public void render(World world) {
	}

	public void render(Node node, Transform transform) {
	}

	public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
	}
}
