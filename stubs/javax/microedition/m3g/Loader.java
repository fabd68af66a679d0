// Stand-in for JSR 184 (M3G), which no registry serves: reads a .m3g file's object types and the
// user IDs of its World and Meshes, and returns the World with blank Meshes as its children.
package javax.microedition.m3g;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Loader {
	private static final int WORLD = 22;
	private static final int MESH = 14;

	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("no resource " + name);
		}
		DataInputStream s = new DataInputStream(in);
		byte[] id = new byte[12];
		s.readFully(id);
		if ((id[0] & 0xFF) != 0xAB || id[1] != 'J' || id[2] != 'S' || id[3] != 'R') {
			throw new IOException("not an M3G file: " + name);
		}
		World world = null;
		java.util.Vector meshes = new java.util.Vector();
		int compression;
		while ((compression = s.read()) >= 0) {
			// Compressed sections throw here, while M3G's Loader also reads zlib-compressed ones.
			if (compression != 0) {
				throw new IOException("compressed section in " + name);
			}
			int total = readInt(s);
			int length = readInt(s);
			byte[] objects = new byte[length];
			s.readFully(objects);
			s.skipBytes(total - 9 - length);
			for (int p = 0; p < length;) {
				int type = objects[p] & 0xFF;
				int size = readInt(objects, p + 1);
				p += 5;
				if (type == WORLD) {
					world = new World();
					world.userID = readInt(objects, p);
				} else if (type == MESH) {
					meshes.addElement(blankMesh(readInt(objects, p)));
				}
				p += size;
			}
		}
		s.close();
		if (world == null) {
			throw new IOException("no World in " + name);
		}
		for (int i = 0; i < meshes.size(); i++) {
			world.addChild((Mesh)meshes.elementAt(i));
		}
		return new Object3D[] {world};
	}

	/**
	 * Each Mesh is rebuilt blank, seven zeroed vertices in one strip, instead of the geometry and
	 * appearance M3G loads from the file.
	 */
	private static Mesh blankMesh(int userID) {
		VertexBuffer vertices = new VertexBuffer();
		VertexArray positions = new VertexArray(7, 3, 2);
		vertices.setPositions(positions, 1, null);
		Appearance appearance = new Appearance();
		appearance.setTexture(0, new Texture2D(new Image2D(Image2D.RGB, 1, 1, new byte[3], null)));
		Mesh mesh = new Mesh(vertices, new TriangleStripArray(0, new int[] {7}), appearance);
		mesh.userID = userID;
		return mesh;
	}

	// little-endian, as the file format stores every integer
	private static int readInt(DataInputStream s) throws IOException {
		return Integer.reverseBytes(s.readInt());
	}

	private static int readInt(byte[] b, int p) {
		return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8 | (b[p + 2] & 0xFF) << 16 | (b[p + 3] & 0xFF) << 24;
	}
}
