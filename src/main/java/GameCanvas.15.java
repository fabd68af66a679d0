import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

public class GameCanvas extends Canvas implements Runnable
{
	// MIDlet / game references
	public static FIFA2007 apm;
	public static ResourceLoader loader;
	public static BaseballMenu bball_menu;
	public static SoundManager soundManager;

	/**
	 * This selects the shadow colour case in loadBasicShadows; 4 is the last case.
	 */
	public static int fieldLimit = 4;
	public static int frameCounter = 0;

	public static Random rand = new Random();

	private static int rotation = 0;
	private static int playerMeshCount = 0;

	// Meshes / appearances / world
	private static World w;
	private static Background background;

	private static PolygonMode pm2;
	private static PolygonMode pm;

	private static CompositingMode col;
	private static CompositingMode trans;
	private static CompositingMode trans3;

	private static VertexBuffer vb;
	private static VertexArray vaPos;
	private static VertexArray vaNor;
	private static VertexArray vaCol;
	private static TriangleStripArray tri;
	private static Mesh quad;
	private static Appearance ap2;

	private static Mesh pitch;
	private static Appearance pitchAp;
	private static Material mat;
	private static Transform trans_pitch;
	private static Texture2D pitchAsTex;
	private static Mesh floodLight;
	private static Appearance floodLightAp;
	private static Transform trans_floodLight;
	private static Mesh fl2;
	// Goal, ball, markers etc.
	private static Mesh ball;
	private static Appearance ballAp;
	private static Material mat2;
	private static Transform ball_trans;
	private static PolygonMode ball_pm;
	private static Mesh goals;
	private static Appearance goalsAp;
	private static CompositingMode base;
	private static Material gMat;
	private static Transform goal_trans;
	private static Transform goalFlip_trans;
	private static Texture2D circleAsTex;
	private static Mesh corners;
	private static Appearance cornersAp;
	private static Material corners_mat;
	private static Transform corner_trans;
	private static Camera cam;
	private static Transform trans_cam;
	private static Transform model_trans;
	private static Transform modelTransform;
	private static Transform bounce;
	private static TriangleStripArray spriteStrips;
	private static VertexArray verts2;

	private static VertexArray[] markerUVs;
	private static VertexBuffer[] markerMesh2;
	private static Appearance appearance;

	private static World w2;
	private static Transform trans_w2;
	private static Camera cam2;
	private static Mesh gCopy;
	private static Mesh corner_copy1;
	private static Mesh corner_copy2;
	private static Mesh corner_copy3;
	private static Mesh[] meshes;

	private static World penalty;
	private static Transform trans_penalty;
	private static Camera cam_penalty;
	private static World line;
	private static Transform trans_marker;
	private static Camera cam_marker;

	private static VertexBuffer[]     spriteMesh_altimg; 
	private static VertexArray[]      spriteUVs_altimg; 
	private static VertexArray[] altimg_xyz;

	private static Image2D   img;
	private static Texture2D tex_red;

	private static Appearance ap_line;
	private static Mesh[] players;
	private static Mesh shad_base;
	private static Appearance shadowAp;
	private static CompositingMode trans2;

	private static Appearance[][][] tex_opp;
	private static Mesh shad;
	
	/**
	 * Nulls the static scene references so the garbage collector can reclaim them. Free memory is
	 * printed before and after to show the gain.
	 */
	private static void unloadAssets() 
	{
		System.gc();

		System.out.println("unloading stuff - free mem = "+Runtime.getRuntime().freeMemory());

		w = null;
		background = null;

		pm2 = null;
		pm = null;
		col = null;
		trans = null;
		trans3 = null;

		System.gc();

		vb = null;
		vaPos = null;
		vaNor = null;
		vaCol = null;
		tri = null;
		quad = null;
		ap2 = null;
		pitch = null;
		pitchAp = null;
		mat = null;
		trans_pitch = null;
		pitchAsTex = null;
		floodLight = null;
		floodLightAp = null;
		trans_floodLight = null;
		fl2 = null;
		ball = null;
		ballAp = null;
		mat2 = null;
		ball_trans = null;
		ball_pm = null;
		goals = null;
		goalsAp = null;
		base = null;
		gMat = null;
		goal_trans = null;
		goalFlip_trans = null;
		circleAsTex = null;
		corners = null;
		cornersAp = null;
		corners_mat = null;
		corner_trans = null;
		cam = null;
		trans_cam = null;
		model_trans = null;
		modelTransform = null;
		bounce = null;
		spriteStrips = null;
		verts2 = null;

		markerUVs = null;
		markerMesh2 = null;
		appearance = null;
		w2 = null;
		trans_w2 = null;
		cam2 = null;
		gCopy = null;
		corner_copy1 = null;
		corner_copy2 = null;
		corner_copy3 = null;
		meshes = null;

		penalty = null;
		trans_penalty = null;
		cam_penalty = null;
		line = null;
		trans_marker = null;
		cam_marker = null;

		System.gc();

		spriteMesh_altimg = null;
		spriteUVs_altimg = null;
		altimg_xyz = null;

		img = null;
		tex_red = null;

		ap_line = null;

		tex_opp = null;
		shad = null;

		System.gc();
		w = null;
		System.gc();

		System.out.println("AFTER unloading stuff - free mem = "+Runtime.getRuntime().freeMemory());
	}

	// ---------------------------------------------------------------------------
	// Quad mesh creation
	// ---------------------------------------------------------------------------
	private static void buildQuadMesh(int t)
	{
		vb = null;
		vb = new VertexBuffer();
		vaPos = null;
		System.gc();
		vaPos = new VertexArray(4, 3, 2);
		byte[] arrX = new byte[4 * 3];
		int pitchHalf = 12;
		short[] h = { (short) pitchHalf, (short) 4109, (short) 0, (short) pitchHalf,
			(short) -4109, (short) 0, (short) (-pitchHalf), (short) 4109,
			(short) 0, (short) (-pitchHalf), (short) -4109, (short) 0 };
		float[] r = new float[4];
		// A thin strip of 24 by 8218 units in the xy plane, in strip order. Its y extent matches
		// the ±4109 corner positions.
		vaPos.set(0, 4, h);
		r[0] = 0; r[1] = 0;
		// r[2] keeps its default 0, so the bias is zero on all axes.
		r[3] = 0f;
		vb.setPositions(vaPos, 1.0f, r);
		vaNor = null;
		vaNor = new VertexArray(4, 3, 1);
		byte h2[] = null;
		h2 = new byte[] { (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 1, (byte) 0,
			(byte) 0, (byte) 1 };
		vaNor.set(0, 4, h2);
		vb.setNormals(vaNor);
		vaCol = new VertexArray(4, 3, 1);
		// Cases 1 to 3 give the same colour. Any other t leaves h2 holding the normal bytes, so
		// the colours become 0,0,1.
		switch (t)
		{
			case 0:
				h2 = null;
				// Colour bytes above 127 are stored negative, and M3G reads them back as unsigned
				// 0-255.
				h2 = new byte[] { (byte) 234, (byte) 244, (byte) 211, (byte) 234, (byte) 244, (byte) 211, (byte) 234,
					(byte) 244, (byte) 211, (byte) 234, (byte) 244, (byte) 211 };
				break;
			case 1:
				h2 = null;
				h2 = new byte[] { (byte) 200, (byte) 210, (byte) 180, (byte) 200, (byte) 210, (byte) 180, (byte) 200,
					(byte) 210, (byte) 180, (byte) 200, (byte) 210, (byte) 180 };
				break;
			case 2:
				h2 = null;
				h2 = new byte[] { (byte) 200, (byte) 210, (byte) 180, (byte) 200, (byte) 210, (byte) 180, (byte) 200,
					(byte) 210, (byte) 180, (byte) 200, (byte) 210, (byte) 180 };
				break;
			case 3:
				h2 = null;
				h2 = new byte[] { (byte) 200, (byte) 210, (byte) 180, (byte) 200, (byte) 210, (byte) 180, (byte) 200,
					(byte) 210, (byte) 180, (byte) 200, (byte) 210, (byte) 180 };
				break;
		}
		vaCol.set(0, 4, h2);
		vb.setColors(vaCol);
		// The colour array set above takes precedence, so this default is not used while it is
		// present.
		vb.setDefaultColor(0xffff0000);
		ap2 = null;
		ap2 = new Appearance();
		ap2.setCompositingMode(trans);
		ap2.setPolygonMode(pm2);
		quad = null;
		// tri is not built here and must exist already, as must trans and pm2.
		quad = new Mesh(vb, tri, ap2);
		quad.setTranslation(0, 0, 0.1f);
		// Rotation order matters: swapping these two calls gives a different orientation.
		quad.preRotate(180, 1, 0, 0);
		quad.preRotate(90, 0, 0, 1);

	}

	private static void loadMiscItems()
	{
		try
		{
			byte[] blah4 = new byte[30];
			byte[] blah = new byte[256 * 3];
			byte[] blah2 = new byte[256 * 4];
			byte[] blah3 = new byte[64 * 64];
			float[] blah5 = new float[4];
			blah4 = ResourceLoader.readBytes("/compmarksoff.bin", blah4.length);
			modelTransform = new Transform();
			int[] h = { 4 };
			spriteStrips = null;
			System.gc();
			// One strip of 4 vertices makes a quad from the top-left, top-right, bottom-left,
			// bottom-right vertex order.
			spriteStrips = new TriangleStripArray(0, h);
			blah = ResourceLoader.readBytes("/compmarkspal.bin", blah.length);
			blah3 = ResourceLoader.readBytes("/compmarksdata.bin", blah3.length);
			// the palette is stored BGR: swap to RGB, make it opaque and turn the
			// 0,252,0 key colour half transparent black
			int x = 256;
			// Entries run from 255 down to 0, and each is written only once.
			while (x-- > 0)
			{
				byte spareByte = blah[(x * 3) + 0];
				blah[(x * 3) + 0] = blah[(x * 3) + 2];
				blah[(x * 3) + 2] = spareByte;
				blah2[(x * 4) + 0] = blah[(x * 3) + 0];
				blah2[(x * 4) + 1] = blah[(x * 3) + 1];
				blah2[(x * 4) + 2] = blah[(x * 3) + 2];
				blah2[(x * 4) + 3] = (byte) 255;
				if (((blah2[(x * 4) + 0]) & 0xff) == 0x00
					&& ((blah2[(x * 4) + 1]) & 0xff) == 0xfc
					&& ((blah2[(x * 4) + 2]) & 0xff) == 0x00)
				{
					blah2[(x * 4) + 0] = 0;
					blah2[(x * 4) + 1] = 0;
					blah2[(x * 4) + 2] = 0;
					blah2[(x * 4) + 3] = (byte) 128;
				}
			}
			// palette entry 0 is fully transparent
			blah2[0 + 3] = 0;
			// blah3 holds one palette index per pixel, 64*64 of them, into the 256 RGBA entries of
			// blah2.
			Image2D markerImg = new Image2D(Image2D.RGBA, 64, 64, blah3, blah2);
			Texture2D markerTex = new Texture2D(markerImg);
			appearance = new Appearance();
			appearance.setTexture(0, markerTex);
			appearance.setMaterial(null);
			appearance.setCompositingMode(col);
			// the location of the sprite xy on the image - top left corner, then top right corner,
			// then bottom left, bottom right
			markerMesh2 = null;
			markerMesh2 = new VertexBuffer[6];
			markerUVs = null;
			markerUVs = new VertexArray[6];
			verts2 = null;
			verts2 = new VertexArray(4, 3, 2);
			// This is a 16 by 16 square in the xz plane with y at 0, shared by every marker
			// buffer.
			short[] spriteXYZ = new short[] { (short) -8, (short) 0, (short) -8, (short) 8, (short) 0, (short) -8, (short) -8,
				(short) 0, (short) 8, (short) 8, (short) 0, (short) 8 };
			verts2.set(0, 4, spriteXYZ);
			int width = 1;
			int height = 1;
			int mult = 6;
			final float TEX_WIDTH = (1f / 64f) * 1;
			// Each 6-byte record from compmarksoff.bin gives width, height, x and y of a sprite on
			// the 64x64 sheet. Bytes 4 and 5 are not read. Only records 0 to 4 are built. Bytes
			// are signed, so values over 127 come out negative.
			for (int xyz = 0; xyz < 5; xyz++)
			{
				short ax, ay, bx, by;
				markerMesh2[xyz] = new VertexBuffer();
				markerUVs[xyz] = new VertexArray(4, 3, 2);

				// The UVs are in texels and scaled by 1/64 below. For example, x=16 and width=8
				// give u from 16/64 = 0.25 to 24/64 = 0.375.
				ax = (short) (blah4[(xyz * mult) + 2] * width);
				ay = (short) (blah4[(xyz * mult) + 3] * height);
				bx = (short) ((blah4[(xyz * mult) + 2] + blah4[(xyz * mult) + 0]) * width);
				by = (short) ((blah4[(xyz * mult) + 3] + blah4[(xyz * mult) + 1]) * height);
				spriteXYZ = new short[] { ax, ay, (short) 0, bx, ay, (short) 0, ax, by, (short) 0, bx, by, (short) 0 };
				markerUVs[xyz].set(0, 4, spriteXYZ);
				markerMesh2[xyz].setTexCoords(0, markerUVs[xyz], TEX_WIDTH, null);
				markerMesh2[xyz].setPositions(verts2, 1.0f, blah5);
			}
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in loadMiscItems " + ex);
		}
	}
	// ---------------------------------------------------------------------------
	// Mesh loaders
	// ---------------------------------------------------------------------------
	private static void loadBall(World w)
	{
		mat2 = new Material();
		mat2.setColor(Material.DIFFUSE, 0xffffffff);
		mat2.setColor(Material.SPECULAR, 0xffffffff);
		mat2.setShininess(100);
		ball_trans = new Transform();
		ball_trans.setIdentity();
		ball = takeMeshById(w, 5);
		ballAp = ball.getAppearance(0);
		ballAp.setPolygonMode(ball_pm);
		// With no material, lighting is off for the ball. mat2 is built but not attached here.
		ballAp.setMaterial(null);

		ball.setAppearance(0, ballAp);
		ballAp = null;
		((Transformable) ball).setScale(0.83f, 0.83f, 0.83f);
	}

	private static void loadMarker(World w)
	{
		try
		{
			ball_trans = new Transform();
			ball_trans.setIdentity();
			shad = takeMeshById(w, 9);
			Appearance tmpApp = shad.getAppearance(0);
			tmpApp.setPolygonMode(pm);
			tmpApp.setMaterial(null);

			shad.setAppearance(0, tmpApp);
			System.gc();
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in loadMarker " + ex);
		}
	}

	private static void loadCorners(World w)
	{
		corners_mat = new Material();
		corners_mat.setColor(Material.DIFFUSE, 0xffffffff);
		corners_mat.setColor(Material.SPECULAR, 0xffffffff);
		corners_mat.setShininess(100);
		corner_trans = new Transform();

		corner_trans.setIdentity();
		corners = takeMeshById(w, 6);

		cornersAp = corners.getAppearance(0);
		cornersAp.setPolygonMode(pm);
		cornersAp.setMaterial(null);

		corners.setAppearance(0, cornersAp);

		cornersAp = null;

		// The copies are duplicated before the original is placed. Each then gets its own
		// translation at one corner of the ±4109 by ±6054 field.
		corner_copy1 = (Mesh) corners.duplicate();
		corner_copy2 = (Mesh) corners.duplicate();
		corner_copy3 = (Mesh) corners.duplicate();
		corners.setTranslation(-4109f, -6054f, 0f);
		// rotation is 0 here, so all four corners turn by -60 degrees about z.
		corners.preRotate(-60 + rotation, 0, 0, 1);

		corner_copy1.setTranslation(4109f, -6054f, 0f);
		corner_copy1.preRotate(-60 + rotation, 0, 0, 1);

		corner_copy2.setTranslation(-4109f, 6054f, 0f);
		corner_copy2.preRotate(-60 + rotation, 0, 0, 1);

		corner_copy3.setTranslation(4109f, 6054f, 0f);
		corner_copy3.preRotate(-60 + rotation, 0, 0, 1);

	}

	private static void loadGoal(World w)
	{
		try
		{
			goal_trans = new Transform();
			goal_trans.setIdentity();
			// This matches the placement of goals and gCopy below, at -6054 and +6054, rotated for
			// the far goal.
			goal_trans.postTranslate(0, -6054f, 0);
			goalFlip_trans = new Transform();
			goalFlip_trans.setIdentity();
			goalFlip_trans.postTranslate(0, 6054f, 0);
			goalFlip_trans.postRotate(180, 0, 0, 1);
			goals = takeMeshById(w, 4);
			goalsAp = goals.getAppearance(0);
			goalsAp.setPolygonMode(pm);
			goalsAp.setCompositingMode(col);
			Texture2D tText = goalsAp.getTexture(0);
			goalsAp.setTexture(0, tText);
			goals.setAppearance(0, goalsAp);
			goalsAp = null;
			gCopy = null;
			// The copy is placed at the far end and turned 180 degrees so both goals face the
			// pitch centre.
			gCopy = (Mesh) goals.duplicate();
			goals.setTranslation(0f, -6054f, 0f);
			gCopy.setTranslation(0f, 6054f, 0f);
			gCopy.preRotate(180, 0, 0, 1);
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in load goal " + ex);
		}
	}

	private static void loadPitch(World w)
	{
		trans_pitch = new Transform();
		trans_pitch.setIdentity();
		pitch = takeMeshById(w, 1);
		pitchAp = pitch.getAppearance(0);
		pitchAsTex = pitchAp.getTexture(0);
		pitchAp.setMaterial(null);
		
		pitchAp.setPolygonMode(pm2);
		pitchAp.setCompositingMode(trans);
		pitch.setAppearance(0, pitchAp);
	}

	private static void loadSpriteMesh(World w, int id)
	{
		trans_floodLight = new Transform();
		trans_floodLight.setIdentity();
		trans_floodLight.postRotate(180, 0, 0, 1);
		floodLight = takeMeshById(w, id);// floodlight
		floodLightAp = floodLight.getAppearance(0);
		floodLightAp.setPolygonMode(pm);
		floodLightAp.setCompositingMode(trans);
		floodLightAp.setMaterial(null);
		Texture2D tText = floodLightAp.getTexture(0);
		// REPLACE makes the texture colour replace the fragment colour, ignoring lighting and
		// vertex colour.
		tText.setBlending(Texture2D.FUNC_REPLACE);
		floodLightAp.setTexture(0, tText);
		floodLight.setAppearance(0, floodLightAp);
		floodLightAp = null;
		System.gc();
	}

	private static void loadFloodlights(World w, int id)
	{
		try
		{
			// floodLight must already be loaded by loadSpriteMesh. Both meshes then share one
			// Appearance object, so changing it affects both.
			Appearance tmp = floodLight.getAppearance(0);
			fl2 = takeMeshById(w, id);
			fl2.setAppearance(0, tmp);
			System.gc();
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in loadFloodlights " + ex);
		}
	}
	// ---------------------------------------------------------------------------
	// 3D players
	// ---------------------------------------------------------------------------
	private static void load3DPlayers(World w)
	{
		try
		{
			// per distinct library id: the id and its first slot in the players array
			int[][] tmpIds = new int[playerILibraryidLookup.length][2];
			int posA = 0;
			int tmp_a, tmp_b, posB = 0;
			int foundAt = 0;
			for (tmp_a = 0; tmp_a < playerILibraryidLookup.length; tmp_a++)
			{
				// check id not already in lookup table
				boolean add = true;
				for (tmp_b = 0; tmp_b < posB; tmp_b++)
				{
					if (tmpIds[tmp_b][0] == playerILibraryidLookup[tmp_a][1])
					{
						add = false;
						foundAt = tmp_b;
						// This ends the inner search at the first match.
						tmp_b = 9999;
					}
				}
				if (add)
				{
					tmpIds[posB][0] = playerILibraryidLookup[tmp_a][1];
					tmpIds[posB][1] = posA;
					playerILibraryidLookup[tmp_a][2] = posA;
					posB++;
					posA += playerILibraryidLookup[tmp_a][0];
				}
				else
				{
					playerILibraryidLookup[tmp_a][2] = tmpIds[foundAt][1];
				}
			}
			playerMeshCount = posA;
			players = null;
			players = new Mesh[posA];
			boolean[] filledIn = new boolean[posA];
			for (tmp_a = 0; tmp_a < playerILibraryidLookup.length; tmp_a++)
			{
				for (int tmpHCount2 = 0; tmpHCount2 < playerILibraryidLookup[tmp_a][0]; tmpHCount2++)
				{
					// A repeated id with a larger count than its first row would index past the
					// array and end in the catch below.
					int slot = playerILibraryidLookup[tmp_a][2] + tmpHCount2;
					// Slots shared by a repeated id are filled once, because the meshes were
					// already detached from the world on the first take.
					if (!filledIn[slot])
					{
						players[slot] = takeMeshById(w, playerILibraryidLookup[tmp_a][1] + tmpHCount2);
						players[slot].setRenderingEnable(true);
						filledIn[slot] = true;
					}
				}
			}
			System.gc();
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in load3DPlayers  " + ex);
		}
	}

	private static void loadBasicShadows(World w)
	{
		int vertCount = 7;
		byte[] shadowColours = new byte[vertCount * 3];
		try
		{
			VertexArray shadowCol = new VertexArray(vertCount, 3, 1);
			switch (fieldLimit)
			{
				case 0:
					shadowColours = null;
					shadowColours = new byte[vertCount * 3];
					for (int shadL = 0; shadL < shadowColours.length; shadL += 3)
					{
						shadowColours[shadL + 0] = (byte) 109;
						shadowColours[shadL + 1] = (byte) 108;
						shadowColours[shadL + 2] = (byte) 49;
					}
					break;
				case 1:
					shadowColours = null;
					shadowColours = new byte[vertCount * 3];
					for (int shadL = 0; shadL < shadowColours.length; shadL += 3)
					{
						shadowColours[shadL + 0] = (byte) 98;
						shadowColours[shadL + 1] = (byte) 138;
						shadowColours[shadL + 2] = (byte) 90;
					}
					break;
				case 2:
					shadowColours = null;
					shadowColours = new byte[vertCount * 3];
					for (int shadL = 0; shadL < shadowColours.length; shadL += 3)
					{
						shadowColours[shadL + 0] = (byte) 103;
						shadowColours[shadL + 1] = (byte) 142;
						shadowColours[shadL + 2] = (byte) 51;
					}
					break;
				case 3:
					shadowColours = null;
					shadowColours = new byte[vertCount * 3];
					for (int shadL = 0; shadL < shadowColours.length; shadL += 3)
					{
						shadowColours[shadL + 0] = (byte) 120;
						shadowColours[shadL + 1] = (byte) 142;
						shadowColours[shadL + 2] = (byte) 97;
					}
					break;
				case 4:
					shadowColours = null;
					shadowColours = new byte[vertCount * 3];
					for (int shadL = 0; shadL < shadowColours.length; shadL += 3)
					{
						shadowColours[shadL + 0] = (byte) 87;
						shadowColours[shadL + 1] = (byte) 122;
						shadowColours[shadL + 2] = (byte) 55;
					}
					break;
			}
			for (int shadL = 0; shadL < shadowColours.length; shadL += 3)
			{
				shadowColours[shadL + 0] = (byte) 70;
				shadowColours[shadL + 1] = (byte) 100;
				shadowColours[shadL + 2] = (byte) 70;
			}
			// The colour array must have the same vertex count as the buffer it joins. Mesh 1
			// therefore needs 7 vertices, or setColors throws.
			shadowCol.set(0, vertCount, shadowColours);

			shad_base = null;
			shadowAp = null;
			shadowAp = new Appearance();
			shadowAp.setMaterial(null);
			shadowAp.setPolygonMode(pm);
			shadowAp.setCompositingMode(trans2);
			shadowAp.setTexture(0, null);
			shad_base = takeMeshById(w, 1);
			VertexBuffer vb2 = shad_base.getVertexBuffer();
			IndexBuffer iBuff = shad_base.getIndexBuffer(0);
			vb2.setColors(shadowCol);
			// The new mesh reuses the detached mesh's vertex and index buffers with the shadow
			// appearance. The colours set above change that shared vertex buffer.
			shad_base = new Mesh(vb2, iBuff, shadowAp);
			shad_base.setRenderingEnable(true);
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in loadBasicShadows " + ex);
		}
		System.out.println("loaded basic shadow");
	}
	// ---------------------------------------------------------------------------
	// takeMeshById
	// ---------------------------------------------------------------------------

	// finds the child mesh with the given user id, detaches it from the world and returns it
	private static Mesh takeMeshById(World w, int id)
	{
		// The id must match a direct child of the world. If none matches, the index stays at the
		// child count and getChild fails. The mesh is detached, so a second call for the same id
		// in the same world finds nothing.
		Mesh m;
		int ch = w.getChildCount();
		for (int x = 0; x < ch; x++)
		{
			if (((Object3D) w.getChild(x)).getUserID() == id)
			{
				ch = x;
				break;
			}
		}
		m = (Mesh) w.getChild(ch);
		w.removeChild(m);
		return m;
	}
	
	private static void setPitchType(int pitchType)
	{
		try
		{
			// The old texture is dropped before the new image is read so its memory can be
			// reclaimed first.
			pitchAsTex = null;
			System.gc();
			byte[] palette = ResourceLoader.readBytes("/threedpitchpal.bin", 2488);
			byte[] imgBytes = ResourceLoader.readBytes("/threedpitch.png", 10475);
			Image img = ResourceLoader.createFrame(imgBytes, palette, 10475, pitchType);
			// RGB format keeps no alpha from the decoded frame.
			Image2D tex_img = new Image2D(Image2D.RGB, img);
			pitchAsTex = new Texture2D(tex_img);
			pitchAsTex.setBlending(Texture2D.FUNC_REPLACE);
			// The texture goes onto pitchAp, so loadPitch must have run first.
			pitchAp.setTexture(0, pitchAsTex);
		}
		catch (Exception ex)
		{
			System.out.println("gone wrong in setPitchType " + ex);
		}
	}
}
