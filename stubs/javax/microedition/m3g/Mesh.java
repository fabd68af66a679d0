// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public class Mesh extends Node {
	VertexBuffer vertices;
	IndexBuffer[] submeshes;
	Appearance[] appearances;

	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
		this(vertices, new IndexBuffer[] {submesh}, new Appearance[] {appearance});
	}

	/**
	 * No arguments are checked here, while M3G's Mesh throws on null vertices or submeshes and on
	 * array lengths that differ.
	 */
	public Mesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances) {
		this.vertices = vertices;
		this.submeshes = submeshes;
		this.appearances = appearances;
	}

	public Appearance getAppearance(int index) {
		return appearances[index];
	}

	public void setAppearance(int index, Appearance appearance) {
		appearances[index] = appearance;
	}

	public VertexBuffer getVertexBuffer() {
		return vertices;
	}

	public IndexBuffer getIndexBuffer(int index) {
		return submeshes[index];
	}


	protected Object clone() throws CloneNotSupportedException {
		Mesh m = (Mesh)super.clone();
		m.appearances = (Appearance[])appearances.clone();
		return m;
	}
}
