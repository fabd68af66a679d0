// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public class World extends Group {
	Camera activeCamera;
	Background background;

	public void setActiveCamera(Camera camera) {
		activeCamera = camera;
	}


	public void setBackground(Background background) {
		this.background = background;
	}
}
