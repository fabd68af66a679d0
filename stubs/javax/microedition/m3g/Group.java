// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
	Vector children = new Vector();

	public void addChild(Node child) {
		if (child == null || child == this || child.parent != null) {
			throw new IllegalArgumentException();
		}
		children.addElement(child);
		child.parent = this;
	}

	public void removeChild(Node child) {
		if (child != null && children.removeElement(child)) {
			child.parent = null;
		}
	}

	public int getChildCount() {
		return children.size();
	}

	public Node getChild(int index) {
		return (Node)children.elementAt(index);
	}

	protected Object clone() throws CloneNotSupportedException {
		Group g = (Group)super.clone();
		g.children = new Vector();
		for (int i = 0; i < children.size(); i++) {
			g.addChild((Node)getChild(i).duplicate());
		}
		return g;
	}
}
