/*
 * Builds a ghost's geometry once, when the object is constructed: a body, two hands and three
 * fingers per hand, all sharing one pixelated texture from the ghost resource folder. On each
 * render it turns the enemy's integer grid position into a transform and turns the ghost to face
 * its latest movement direction. Drawing is deferred: render computes the body matrix at once and
 * gives the renderer a callback for the ghost phase. That callback queues the body, derives the
 * hand matrices from it and the finger matrices from each hand through GhostHelper.
 * previousPosition and rotation persist between calls, so the heading depends on the sequence of
 * positions this instance has seen.
 */
package group0.coupling;

import group0.cg.render.Renderer;
import group0.cg.render.factory.GhostFactory;
import group0.cg.render.model.ModelLoader;
import group0.cg.render.model.RawModel;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.phase.GhostRenderPhase;
import group0.cg.render.phase.RenderPhases;
import group0.cg.render.texture.Texture;
import group0.cg.render.texture.TextureLoader;
import group0.cg.render.texture.TextureStyle;
import group0.gamestate.elements.Enemy;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3i;

public class GhostRenderAttachment implements EnemyRenderAttachment {

    private final int id;
    private final TexturedModel baseModel;
    private final TexturedModel leftHandModel;
    private final TexturedModel rightHandModel;
    private final TexturedModel leftHandLeftFingerModel;
    private final TexturedModel leftHandRightFingerModel;
    private final TexturedModel leftHandThumbModel;
    private final TexturedModel rightHandLeftFingerModel;
    private final TexturedModel rightHandRightFingerModel;
    private final TexturedModel rightHandThumbModel;
    private final GhostRenderPhase.GhostColors colors;
    private final float scale;
    /**
     * Precomputed as scale times (tailLength + radius); with scale 2, tailLength 4 and radius 1 it
     * is 10.
     */
    private final float height;
    private final GhostFactory.GhostHelper helper;
    /**
     * Null until the first render; rotation keeps its last value while the position does not
     * change.
     */
    private Vector3i previousPosition;
    private float rotation;

    /**
     * Fixed proportions for one ghost shape; only scale, texture and colours vary. The face angle
     * passes a symmetric pair around π, π - 0.6 and π + 0.6 (about 2.54 and 3.74). The three
     * finger property sets are, in order, the left finger, right finger and thumb.
     */
    public static GhostRenderAttachment shape1(int id, ModelLoader modelLoader, TextureLoader textureLoader,
            float scale, String textureName, GhostRenderPhase.GhostColors colors) {
        float faceAngle = 0.6F;

        return new GhostRenderAttachment(id, modelLoader, textureLoader,
                new GhostFactory.GhostBaseProperties(1.5F, 4, (float) Math.PI - faceAngle,
                        (float) Math.PI + faceAngle, 1, 4.5F),
                new GhostFactory.GhostHandProperties(0.55F, -0.5F, 1, 0.6F, 1, -1, -0.5F, 0.75F,
                        -0.25F, -1),
                new GhostFactory.GhostExtraFingerProperties(0.7F, 0.35F, -1, -1.75F, -0.25F, -1.9F, -0.8F,
                        1.5F, -2.25F),
                new GhostFactory.GhostExtraFingerProperties(0.7F, 0.35F, 0.5F, -1.75F, 1.15F, -1.75F, 0.95F,
                        1.5F, -2.25F),
                new GhostFactory.GhostExtraFingerProperties(0.7F, 0.35F, 0.75F, -0.2F, 1.8F, 0.65F, 1.75F,
                        1.4F, -0.75F),
                scale, textureName, colors);
    }

    /**
     * Each finger model is generated twice, with true for the left hand and false for the right;
     * leftFinger, rightFinger and thumb merge the hand properties with that finger's properties. A
     * textureName of "blue" loads "group0/cg/resources/ghost/blue.png", and all nine models share
     * that one texture.
     */
    public GhostRenderAttachment(int id, ModelLoader modelLoader, TextureLoader textureLoader,
            GhostFactory.GhostBaseProperties baseProps,
            GhostFactory.GhostHandProperties handProps,
            GhostFactory.GhostExtraFingerProperties leftFingerProps,
            GhostFactory.GhostExtraFingerProperties rightFingerProps,
            GhostFactory.GhostExtraFingerProperties thumbProps,
            float scale, String textureName, GhostRenderPhase.GhostColors colors) {
        this.id = id;
        this.colors = colors;
        this.scale = scale;
        this.height = scale * (baseProps.tailLength + baseProps.radius);
        GhostFactory factory = new GhostFactory(modelLoader);
        RawModel rawBase = factory.createGhostBaseModel(baseProps);
        RawModel rawLeftHand = factory.createGhostHandModel(handProps, true);
        RawModel rawRightHand = factory.createGhostHandModel(handProps, false);
        RawModel rawLeftHandLeftFinger = factory.createGhostFingerModel(handProps.leftFinger(leftFingerProps), true);
        RawModel rawLeftHandRightFinger = factory.createGhostFingerModel(handProps.rightFinger(rightFingerProps), true);
        RawModel rawLeftHandThumb = factory.createGhostFingerModel(handProps.thumb(thumbProps), true);
        RawModel rawRightHandLeftFinger = factory.createGhostFingerModel(handProps.leftFinger(leftFingerProps), false);
        RawModel rawRightHandRightFinger = factory.createGhostFingerModel(handProps.rightFinger(rightFingerProps), false);
        RawModel rawRightHandThumb = factory.createGhostFingerModel(handProps.thumb(thumbProps), false);
        Texture texture = textureLoader.fromFile("group0/cg/resources/ghost/" + textureName + ".png", false,
                TextureStyle.PIXELATED);
        baseModel = new TexturedModel(rawBase, texture);
        leftHandModel = new TexturedModel(rawLeftHand, texture);
        rightHandModel = new TexturedModel(rawRightHand, texture);
        leftHandLeftFingerModel = new TexturedModel(rawLeftHandLeftFinger, texture);
        leftHandRightFingerModel = new TexturedModel(rawLeftHandRightFinger, texture);
        leftHandThumbModel = new TexturedModel(rawLeftHandThumb, texture);
        rightHandLeftFingerModel = new TexturedModel(rawRightHandLeftFinger, texture);
        rightHandRightFingerModel = new TexturedModel(rawRightHandRightFinger, texture);
        rightHandThumbModel = new TexturedModel(rawRightHandThumb, texture);
        helper = new GhostFactory.GhostHelper(baseProps, handProps);
    }

    @Override public int getId() {
        return id;
    }

    /**
     * JOML multiplies on the right, so the matrix is translation times scale times rotation:
     * vertices are rotated about y first, then scaled, then moved to the enemy's cell.
     */
    @Override public void render(Enemy enemy, Renderer renderer) {
        Matrix4f transformMatrix = new Matrix4f()
                .translation(enemy.getX(), 0, enemy.getZ())
                .scale(scale);
        Vector3i newPosition = new Vector3i(enemy.getX(), 0, enemy.getZ());
        if (previousPosition != null && !previousPosition.equals(newPosition)) {
            // Heading from the last step: moving from (3,0,5) to (3,0,4) gives atan2(0, 1) = 0,
            // and moving from (3,0,5) to (4,0,5) gives atan2(-1, 0) = -π/2.
            rotation = org.joml.Math.atan2(-(newPosition.x() - previousPosition.x()), -(newPosition.z() - previousPosition.z()));
        }
        transformMatrix.rotate(rotation, new Vector3f(0, 1, 0));
        // Updated on every call, so a move is compared only against the position from the previous
        // frame.
        previousPosition = newPosition;
        // The callback runs later, when the renderer processes the ghost phase, and captures this
        // frame's transformMatrix. Only the body queue is wrapped, and it rethrows with the
        // enemy's description attached. Hands and fingers follow the body's rotation and scale
        // because their matrices are derived from it.
        renderer.requestRender(RenderPhases.GHOST, null, () -> {
            try {
                RenderPhases.GHOST.queueRender(transformMatrix, baseModel, colors);
            } catch (RuntimeException e) {
                throw new RuntimeException("The errorring ghost is " + enemy, e);
            }
            Matrix4f leftHandMatrix = helper.getLeftHandMatrix(transformMatrix);
            Matrix4f rightHandMatrix = helper.getRightHandMatrix(transformMatrix);
            RenderPhases.GHOST.queueRender(leftHandMatrix, leftHandModel, colors);
            RenderPhases.GHOST.queueRender(rightHandMatrix, rightHandModel, colors);
            RenderPhases.GHOST.queueRender(helper.getLeftHandLeftFingerMatrix(leftHandMatrix), leftHandLeftFingerModel, colors);
            RenderPhases.GHOST.queueRender(helper.getLeftHandRightFingerMatrix(leftHandMatrix), leftHandRightFingerModel, colors);
            RenderPhases.GHOST.queueRender(helper.getLeftHandThumbMatrix(leftHandMatrix), leftHandThumbModel, colors);
            RenderPhases.GHOST.queueRender(helper.getRightHandLeftFingerMatrix(rightHandMatrix), rightHandLeftFingerModel, colors);
            RenderPhases.GHOST.queueRender(helper.getRightHandRightFingerMatrix(rightHandMatrix), rightHandRightFingerModel, colors);
            RenderPhases.GHOST.queueRender(helper.getRightHandThumbMatrix(rightHandMatrix), rightHandThumbModel, colors);
        });
    }

    @Override public float getHeight() {
        return height;
    }
}
