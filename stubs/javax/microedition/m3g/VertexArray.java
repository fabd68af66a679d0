// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
	int count;
	int components;
	int componentSize;
	short[] values;

	public VertexArray(int numVertices, int numComponents, int componentSize) {
		count = numVertices;
		components = numComponents;
		this.componentSize = componentSize;
		values = new short[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, short[] src) {
		System.arraycopy(src, 0, values, firstVertex * components, numVertices * components);
	}

	public void set(int firstVertex, int numVertices, byte[] src) {
		for (int i = 0; i < numVertices * components; i++) {
			values[firstVertex * components + i] = src[i];
		}
	}

}
