// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
	int userID;

	public int getUserID() {
		return userID;
	}

	public Object3D duplicate() {
		try {
			return (Object3D)clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
