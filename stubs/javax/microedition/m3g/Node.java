// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
	boolean renderingEnabled = true;
	Group parent;

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}

	protected Object clone() throws CloneNotSupportedException {
		Node n = (Node)super.clone();
		n.parent = null;
		return n;
	}
}
