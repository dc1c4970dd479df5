/*
 * Draws one tree obstacle by choosing a level-of-detail model from camera distance and queuing a
 * draw in the tree render phase. When the callback runs, it sets animated log and leaf colours
 * from the suppliers and moves the root matrix to the obstacle. It then sways each first-level
 * branch starting from a backup copy, loads the matrices into the tree shader and issues the
 * indexed draw.
 */
package group0.coupling;

import group0.cg.Camera;
import group0.cg.render.Renderer;
import group0.cg.render.model.MatrixTree;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.phase.RenderPhases;
import group0.cg.render.shader.TreeShader;
import group0.gamestate.elements.Obstacle;

import java.awt.Color;
import java.util.function.Supplier;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public class TreeRenderAttachment implements ObstacleRenderAttachment {

    private final int id;
    private final TexturedModel[] lodModels;
    private final MatrixTree[] lodBaseMatrices;
    /**
     * Untouched copies of the initial matrices, taken in the constructor before any render
     * rewrites lodBaseMatrices.
     */
    private final MatrixTree[] lodBackupMatrices;

    private final Supplier<Color> whiteLogColor, blackLogColor, whiteLeafColor, darkLeafColor;

    private static int calcLOD(Vector3f cameraPosition, Vector3f treePosition) {
        // Distance is measured to a point 50 units above the tree base
        float dist = cameraPosition.distance(treePosition.add(0, 50, 0, new Vector3f()));
        int lod;
        // For example, a camera 150 units from that point falls in the second band and gets LOD 1.
        // The result always lies in 0..3, so lodModels and both matrix arrays need at least four
        // entries.
        if (dist < 100) {
            lod = 0;
        } else if (dist < 200) {
            lod = 1;
        } else if (dist < 400) {
            lod = 2;
        } else {
            lod = 3;
        }
        return lod;
    }

    private final float height;

    public TreeRenderAttachment(int id, float height, TexturedModel[] lodModels, MatrixTree[] lodInitialMatrices,
                                Supplier<Color> whiteLogColor,
                                Supplier<Color> blackLogColor,
                                Supplier<Color> whiteLeafColor,
                                Supplier<Color> darkLeafColor) {
        this.id = id;
        this.height = height;

        this.whiteLogColor = whiteLogColor;
        this.blackLogColor = blackLogColor;
        this.whiteLeafColor = whiteLeafColor;
        this.darkLeafColor = darkLeafColor;

        this.lodModels = lodModels;
        // The base matrices are stored without copying and are rewritten on every render, so the
        // caller must not share this array with another attachment.
        this.lodBaseMatrices = lodInitialMatrices;

        this.lodBackupMatrices = new MatrixTree[lodInitialMatrices.length];
        for (int i = 0; i < lodInitialMatrices.length; i++) {
            lodBackupMatrices[i] = lodInitialMatrices[i].clone();
        }
    }

    @Override
    public int getId() {
        return id;
    }

    private static void setBranchMatrix(MatrixTree toModify, MatrixTree original, int matrixIndex) {
        // Each branch index shifts the time by 1271 ms, so branches sway out of step. The divisor
        // gives a period of about 20.3 s, and the angle stays within ±0.3 radians about the
        // diagonal (1,0,1) axis.
        double sin = Math.sin((System.currentTimeMillis() + 1271 * matrixIndex) / 3234.5);
        Matrix4f m = original.getByIndex(matrixIndex).getOwn();
        m.rotate(((float) sin) * 0.3f, new Vector3f(1, 0, 1).normalize());
        toModify.getByIndex(matrixIndex).setOwn(m);
    }

    @Override
    public void render(Obstacle obstacle, Renderer renderer, Camera camera) {
        // The LOD is picked when the draw is requested and captured by the lambda, so the model
        // and matrices used later match the same level.
        int lod = calcLOD(camera.getPosition(), new Vector3f(obstacle.getX(), 0, obstacle.getZ()));
        renderer.requestRender(RenderPhases.TREE, lodModels[lod], () -> {
            TreeShader shader = RenderPhases.TREE.getShader();

            shader.setLeafColors(whiteLeafColor.get(), darkLeafColor.get());
            shader.setLogColors(whiteLogColor.get(), blackLogColor.get());

            // The tree is placed half a unit past the obstacle's x and z coordinates.
            Matrix4f pos = new Matrix4f().translate(obstacle.getX() + 0.5F, 0f, obstacle.getZ() + 0.5F);
            // Branch rotation starts from a clone of the backup rather than from lodBaseMatrices,
            // whose branches were already rotated on the last frame, so the sway does not
            // accumulate.
            MatrixTree matrixTreeBackup = lodBackupMatrices[lod].clone();

            lodBaseMatrices[lod].getRoot().setOwn(pos);
            // Only the root's direct children are swayed; this loop leaves deeper nodes' matrices
            // as they are.
            for (MatrixTree.MatrixNode branchNode : lodBaseMatrices[lod].getRoot().getChildren()) {
                setBranchMatrix(lodBaseMatrices[lod], matrixTreeBackup, branchNode.getMatrixIndex());
            }

            shader.loadTransformationMatrices(lodBaseMatrices[lod]);

            // The index count comes from the same LOD model that was passed to requestRender.
            GL11.glDrawElements(GL11.GL_TRIANGLES, lodModels[lod].getModel().getIndexCount(), GL11.GL_UNSIGNED_INT, 0L);
        });
    }

    @Override
    public float getHeight() {
        return height;
    }

}
