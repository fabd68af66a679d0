// Stand-in for JSR 184 (M3G), which no registry serves: keeps what the game stores and reads back, draws nothing.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
	VertexArray positions;
	VertexArray normals;
	VertexArray colors;
	VertexArray[] texCoords = new VertexArray[2];
	float positionScale;
	float[] positionBias;
	int defaultColor = 0xFFFFFFFF;

	public void setPositions(VertexArray positions, float scale, float[] bias) {
		this.positions = positions;
		positionScale = scale;
		positionBias = bias;
	}

	public void setNormals(VertexArray normals) {
		this.normals = normals;
	}

	public void setColors(VertexArray colors) {
		this.colors = colors;
	}

	public void setDefaultColor(int argb) {
		defaultColor = argb;
	}

	public void setTexCoords(int unit, VertexArray texCoords, float scale, float[] bias) {
		this.texCoords[unit] = texCoords;
	}

}
