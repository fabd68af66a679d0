// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
	int[] indices = {};

}
