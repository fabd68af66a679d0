// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
	float[] translation = new float[3];
	Transform orientation = new Transform();
	float[] scale = {1, 1, 1};
	Transform transform = new Transform();

	public void setTranslation(float x, float y, float z) {
		translation = new float[] {x, y, z};
	}

	public void setOrientation(float angle, float ax, float ay, float az) {
		orientation.setIdentity();
		orientation.postRotate(angle, ax, ay, az);
	}

	public void preRotate(float angle, float ax, float ay, float az) {
		Transform r = new Transform();
		r.postRotate(angle, ax, ay, az);
		r.multiply(orientation);
		orientation = r;
	}

	public void setScale(float sx, float sy, float sz) {
		scale = new float[] {sx, sy, sz};
	}

	/**
	 * A null argument throws NullPointerException here through the copy constructor, while M3G's
	 * Transformable takes null as identity.
	 */
	public void setTransform(Transform t) {
		transform = new Transform(t);
	}

	protected Object clone() throws CloneNotSupportedException {
		Transformable t = (Transformable)super.clone();
		t.translation = (float[])translation.clone();
		t.orientation = new Transform(orientation);
		t.scale = (float[])scale.clone();
		t.transform = new Transform(transform);
		return t;
	}
}
