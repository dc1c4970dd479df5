/*
 * Runs an interactive demo that scatters 25 trees at random over a 250 by 500 ground area and
 * draws each one at one of four levels of detail, chosen by its distance from the camera.
 * createModels builds one tree model per level, plus a cloned matrix tree that serves as an
 * unanimated reference. Each frame, the four buckets from createLists are emptied and refilled
 * through assignLOD, and one render request is queued per level. Each request's callback reuses
 * that level's single MatrixTree for every tree in the bucket, so the root, branch matrices and
 * colors are set and uploaded before each draw.
 */
package group0.cg.test;

import group0.cg.Camera;
import group0.cg.Light;
import group0.cg.render.factory.TreeFactory;
import group0.cg.render.model.MatrixTree;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.phase.RenderPhases;
import group0.cg.render.shader.TreeShader;
import group0.cg.util.Pair;
import group0.cg.window.Window;
import group0.cg.window.WindowListener;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public class LODViewer 
{
	/**
	 * Must equal the number of lists built by createLists and the number of seeds in createModels,
	 * since calcLOD returns 0 to 3 and both are indexed by level.
	 */
	private static final int LOD = 4; // The maximum number of levels the LOD system will use.
	
	private static final int MAP_WIDTH = 250;
	private static final int MAP_LENGTH = 500;
	/**
	 * Distance from the origin to (250, 250, 500), about 612.4, giving calcLOD thresholds near
	 * 183.7, 306.2 and 428.7.
	 */
	private static final float MAX_DIST = new Vector3f(0, 0, 0).distance(MAP_WIDTH, MAP_WIDTH, MAP_LENGTH);
	
	public static String bufToString(FloatBuffer buffer) {
		// The read starts at the current position and needs limit elements, so the position must
		// be 0 or get throws BufferUnderflowException; afterwards the position is reset to 0 so
		// the buffer can be read again.
		float[] array = new float[buffer.limit()];
		buffer.get(array);
		buffer.position(0);
		return Arrays.toString(array);
	}
	
	public static String bufToString(IntBuffer buffer) {
		int[] array = new int[buffer.limit()];
		buffer.get(array);
		buffer.position(0);
		return Arrays.toString(array);
	}
	
	// We are to take the backup version, and slightly change it using some math.
	// We will use the provided object to write the result to.
	private static void setBranchMatrix(MatrixTree toModify, MatrixTree original, int matrixIndex) {
		// The phase offset of 1271 ms per index keeps neighbouring branches out of step; dividing
		// by 3234.5 gives a sway period of about 20.3 seconds and an amplitude of 0.3 radians.
		double wave = org.joml.Math.sin((System.currentTimeMillis() + 1271 * matrixIndex) / 3234.5);
		// The matrix comes from the reference tree rather than toModify, so each frame's rotation
		// is computed from the same starting pose instead of building on the previous frame's.
		Matrix4f copied = original.getByIndex(matrixIndex).getOwn();
		copied.rotate((float) wave * 0.3f, new Vector3f(1, 0, 1));
		toModify.getByIndex(matrixIndex).setOwn(copied);
	}
	
	private static void setChildBranchMatrix(MatrixTree toModify, MatrixTree original, int matrixIndex) {
		// This is the same scheme as setBranchMatrix, but faster and wider: a period of about 7.8
		// seconds and an amplitude of 0.5 radians, so child branches move more than their parents.
		double wave = org.joml.Math.sin((System.currentTimeMillis() + 1271 * matrixIndex) / 1234.5);
		Matrix4f copied = original.getByIndex(matrixIndex).getOwn();
		copied.rotate((float) wave * 0.5f, new Vector3f(1, 0, 1));
		toModify.getByIndex(matrixIndex).setOwn(copied);
	}
	
	private static Color whiteLogColor() {
		// Because wave is fixed at 1, this always returns (170, 80, 5), and blackLogColor always
		// returns (100, 63, 3).
		double wave = 1;
		int r = (int) (120.0 + 50.0 * wave);
		int g = (int) (60.0 + 20.0 * wave);
		int b = (int) (5.0);
		return new Color(r, g, b);
	}
	
	private static Color blackLogColor() {
		double wave = 1;
		int r = (int) (70.0 + 30.0 * wave);
		int g = (int) (45.0 + 18.0 * wave);
		int b = (int) (3.0);
		return new Color(r, g, b);
	}
	
	private static Color whiteLeafColor() {
		// The wave runs from -1 to 1 over about 6.3 seconds, so the color slides between (20, 170,
		// 10) and (180, 30, 250); every channel stays within 0 to 255, which the Color constructor
		// requires.
		double wave = org.joml.Math.sin(System.currentTimeMillis() / 1000.0);
		int r = (int) (100.0 - 80.0 * wave);
		int g = (int) (100.0 + 70.0 * wave);
		int b = (int) (130.0 - 120.0 * wave);
		return new Color(r, g, b);
	}
	
	private static Color darkLeafColor() {
		// This has the same timing as whiteLeafColor but with narrower ranges: red 10 to 90, green
		// 20 to 80 and blue 15 to 135.
		double wave = org.joml.Math.sin(System.currentTimeMillis() / 1000.0);
		int r = (int) (50.0 - 40.0 * wave);
		int g = (int) (50.0 + 30.0 * wave);
		int b = (int) (75.0 - 60.0 * wave);
		return new Color(r, g, b);
	}
	
	private static int calcLOD(Vector3f cameraPosition, Vector3f treePosition) {
		float distance = cameraPosition.distance(treePosition);
		
		int lod = 0;
		
		// For example, a distance of 250 fails the first test (about 183.7) and passes the second
		// (about 306.2), so it returns 1; anything at or beyond about 428.7 gets level 3.
		if (distance < MAX_DIST * 0.3) {
			lod = 0;
		} else {
			if (distance < MAX_DIST * 0.5) {
				lod = 1;
			} else {
				if (distance < MAX_DIST * 0.7) {
					lod = 2;
				} else {
					lod = 3;
				}
			}
		}
		
		return lod;
	}
	
	private static void assignLOD(Vector3f cameraPosition, Matrix4f tree, ArrayList<ArrayList<Matrix4f>> treePositionsLOD) {
		// Elements m30, m31 and m32 form the translation column, which the position matrices built
		// in main set through translate.
		Vector3f treePosition = new Vector3f(tree.m30(), tree.m31(), tree.m32()); // Get just the translation
		
		int lod = calcLOD(cameraPosition, treePosition); // Calculate the LOD for the tree
		
		// The bucket stores the same Matrix4f object held in the trees list, not a copy.
		treePositionsLOD.get(lod).add(tree); // Add the tree position
	}
	
	private static ArrayList<ArrayList<Matrix4f>> createLists() {
		ArrayList<ArrayList<Matrix4f>> treeLODS = new ArrayList<ArrayList<Matrix4f>>();
		
		ArrayList<Matrix4f> treeLOD0 = new ArrayList<Matrix4f>();
		ArrayList<Matrix4f> treeLOD1 = new ArrayList<Matrix4f>();
		ArrayList<Matrix4f> treeLOD2 = new ArrayList<Matrix4f>();
		ArrayList<Matrix4f> treeLOD3 = new ArrayList<Matrix4f>();
		
		treeLODS.add(treeLOD0);
		treeLODS.add(treeLOD1);
		treeLODS.add(treeLOD2);
		treeLODS.add(treeLOD3);
		
		return treeLODS;
	}
	
	public static void createModels(Window window, ArrayList<Pair<TexturedModel, MatrixTree>> treePairs, ArrayList<MatrixTree> backups) {
		// Fixed seeds make each level's tree shape the same on every run.
		int[] rngSeeds = {123458, 123459, 123457, 123466};
		TreeFactory treeFactory = new TreeFactory(window.getModelLoader(), window.getTextureLoader());
		// Initialize tree model
		for (int i = 0; i < LOD; i++) {
			// Create a new tree model, one per LOD level; the level is passed to the factory as the detail level.
			Pair<TexturedModel, MatrixTree> treePair = treeFactory.createTreeModel(new Random(rngSeeds[i]), i);
			// treePairs and backups are filled in step, so index i in both refers to the same
			// level.
			treePairs.add(treePair);
			
			// Create backup matrix tree, which is read from while the original is written to
			MatrixTree matrixTree = treePair.s;
			MatrixTree treeBackup = matrixTree.clone();
			backups.add(treeBackup);
		}
	}
	
	private static class TestListener implements WindowListener {
		@Override
		public void onLeftClick(float x, float y) {
			System.out.println("Left click at (" + x + "," + y + ")");
		}
		@Override
		public void onRightClick(float x, float y) {
			System.out.println("Right click at (" + x + "," + y + ")");
		}
		@Override
		public void onLeftDrag(double distanceX, double distanceY) {
			System.out.println("Dragged (" + distanceX + "," + distanceY + ")");
		}
	};

	public static void main(String[] args) 
	{
		try (Window window = new Window(800, 600)) {
			Camera camera = new Camera(0f, 0.0f, 10.0f, 15.0f, 40.0f, 0f, 0.0f, 0.0f, 350.0f, 250.0f, 600.0f);
			window.addListener(camera);
			window.addListener(new TestListener());

			ArrayList<Pair<TexturedModel, MatrixTree>> treePairs = new ArrayList<Pair<TexturedModel, MatrixTree>>();
			// Unmodified copies of the tree matrices, read from while the originals are animated
			ArrayList<MatrixTree> backups = new ArrayList<MatrixTree>();
			createModels(window, treePairs, backups);

			ArrayList<ArrayList<Matrix4f>> treeLODS = createLists(); 
			
			// Initialize list of trees
			ArrayList<Matrix4f> trees = new ArrayList<Matrix4f>();
			
			Random ran = new Random();
			// The unseeded Random places trees differently on each run: x falls in [0, 250) and z
			// in [0, 500), all at height 0.
			for (int i = 0; i < 25; i++) {
				Matrix4f position = new Matrix4f().translate(ran.nextFloat() * MAP_WIDTH, 0.0f, ran.nextFloat() * MAP_LENGTH);
				trees.add(position);
			}

			// Light test
			ArrayList<Light> lights = new ArrayList<>();
			Light sun = new Light(new Vector3f(0.0f, 500.0f, 500.0f), new Color(255, 255, 255));
			Light sun2= new Light(new Vector3f(0.0f, 500.0f, -500.0f),new Color(255, 255, 255));
			lights.add(sun);
			lights.add(sun2);
			
			while (!window.wantsToClose()) {
				// Move the camera, if the user wants
				camera.moveCamera();
				
				// Get the camera position to calculate the LODs
				Vector3f cameraPosition = camera.getPosition();
				
				// Reset the lists
				for (int i = 0; i < LOD; i++) {
					// The buckets are refilled from scratch every frame because camera movement
					// can change which level each tree falls into.
					treeLODS.get(i).clear();
				}
				
				// Fill in LOD buckets
				for (Matrix4f tree : trees) {
					assignLOD(cameraPosition, tree, treeLODS);
				}
								
				for (int i = 0; i < LOD; i++) {
					Pair<TexturedModel, MatrixTree> treePair = treePairs.get(i);
					TexturedModel treeModel = treePair.t;
					
					MatrixTree matrixTree = treePair.s;
					MatrixTree matrixTreeBackup = backups.get(i);
					
					ArrayList<Matrix4f> treePositions = treeLODS.get(i);
					// The callback captures this level's bucket list and MatrixTree; the same list
					// object is cleared and refilled in the next frame.
					window.getRenderer().requestRender(RenderPhases.TREE, treeModel, () -> {

						TreeShader shader = RenderPhases.TREE.getShader();

						// Render trees
						for (Matrix4f tree : treePositions) {
							// Set root matrix
							matrixTree.getRoot().setOwn(tree);

							// Animate the matrix of each branch and its child branches
							for (MatrixTree.MatrixNode branchNode : matrixTree.getRoot().getChildren()) {
								// Each node is written by its matrix index, so branches and their
								// children are animated independently, each from the reference
								// pose.
								setBranchMatrix(matrixTree, matrixTreeBackup, branchNode.getMatrixIndex());
								for (MatrixTree.MatrixNode childBranchNode : branchNode.getChildren()) {
									setChildBranchMatrix(matrixTree, matrixTreeBackup, childBranchNode.getMatrixIndex());
								}
							}
							// The matrices and colors must be uploaded after the tree is posed and
							// before glDrawElements, because every tree in the bucket shares one
							// MatrixTree.
							shader.loadTransformationMatrices(matrixTree);
							shader.setLogColors(whiteLogColor(), blackLogColor());
							shader.setLeafColors(whiteLeafColor(), darkLeafColor());

							// Draws the level's full index count as triangles, starting at offset
							// 0 of the element buffer.
							GL11.glDrawElements(GL11.GL_TRIANGLES, treeModel.getModel().getIndexCount(), GL11.GL_UNSIGNED_INT, 0L);
						}

					});
				}
				
				// Render
				// Get the aspect ratio of the window
				float aspectRatio = (float) window.getWidth() / window.getHeight();
			
				// Create projection matrix here
				Matrix4f projectionMatrix = new Matrix4f().perspective(1.5f, aspectRatio, 0.05f, 500.0f);
				Matrix4f viewMatrix = camera.createViewMatrix();
				// Passing a new destination leaves projectionMatrix unchanged and stores
				// projection times view in cameraMatrix.
				Matrix4f cameraMatrix = projectionMatrix.mul(viewMatrix, new Matrix4f());
				window.getRenderer().render(new Color(0x1f, 0xae, 0xf1), cameraMatrix, camera.getPosition(), lights);

				window.sleep();
			}
		}
	}
}
