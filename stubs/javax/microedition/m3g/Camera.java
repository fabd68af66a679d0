// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public class Camera extends Node {
	public static final int GENERIC = 48;
	public static final int PERSPECTIVE = 49;

	int projectionType = GENERIC;
	float[] params = new float[4];
	Transform projection = new Transform();

	/**
	 * Takes any values here, while M3G throws for zero or negative arguments or for a fovy of 180
	 * or more.
	 */
	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		projectionType = PERSPECTIVE;
		params = new float[] {fovy, aspectRatio, near, far};
		float f = (float)(1 / Math.tan(Math.toRadians(fovy) / 2));
		projection.set(new float[] {
			f / aspectRatio, 0, 0, 0,
			0, f, 0, 0,
			0, 0, -(far + near) / (far - near), -2 * far * near / (far - near),
			0, 0, -1, 0});
	}

	public void setGeneric(Transform transform) {
		projectionType = GENERIC;
		projection = new Transform(transform);
	}

	public int getProjection(Transform transform) {
		if (transform != null) {
			transform.set(projection);
		}
		return projectionType;
	}
}
