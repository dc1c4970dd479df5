/*
 * Draws a ControlMap by queuing render requests on the shared Renderer, in this order: the
 * textured ground, the valuable object as a tree model, then each obstacle, defence and enemy
 * through the render attachment that element carries. The constructor loads the ground model with
 * a grass texture and obtains the valuable-object tree. It reuses the model, matrix tree and
 * texture cached under one key in the loaders; otherwise it generates them with a fixed seed and
 * caches them. It also supplies the background colour, a combined projection-view matrix and a
 * single light for the caller's frame setup.
 */
package group0.coupling;

import group0.cg.Camera;
import group0.cg.Light;
import group0.cg.render.Renderer;
import group0.cg.render.factory.ValuableObject;
import group0.cg.render.model.MatrixTree;
import group0.cg.render.model.ModelLoader;
import group0.cg.render.model.RawModel;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.phase.RenderPhases;
import group0.cg.render.shader.GroundShader;
import group0.cg.render.shader.TreeShader;
import group0.cg.render.texture.Texture;
import group0.cg.render.texture.TextureLoader;
import group0.cg.render.texture.TextureStyle;
import group0.cg.util.Pair;
import group0.gamestate.elements.DefensiveObject;
import group0.gamestate.elements.Enemy;
import group0.gamestate.elements.Obstacle;
import group0.gamestate.maps.ControlMap;
import group0.gamestate.territory.TerritoryMap;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

/**
 * Renders an instance of {@link ControlMap} to OpenGL.
 */
public class MapRenderer {

    /**
     * RGB (20, 207, 231), handed out through getBackgroundColor.
     */
    private static final Color BACKGROUND_COLOR = new Color(20, 207, 231);
    private final Renderer renderer;
    private final TextureLoader textureLoader;
    private final TexturedModel groundModel;
    private final TexturedModel valuableObjectModel;
    /**
     * Its root transform is overwritten with the object's position on every draw.
     */
    private final MatrixTree valuableObjectMatrices;

    public MapRenderer(Renderer renderer, ModelLoader modelLoader, TextureLoader textureLoader) {
        this.renderer = renderer;
        this.textureLoader = textureLoader;
        this.groundModel = new TexturedModel(
                modelLoader.loadGroundModel(),
                textureLoader.fromFile(
                        "group0/cg/resources/grass.png",
                        false,
                        TextureStyle.WRAPPING_SMOOTH));
        // Only the model's presence is checked; when it is cached, the matrix tree and texture are
        // taken from the cache under the same key.
        String valuableKey = "ValuableObject";
        RawModel cachedValuableModel = modelLoader.cached(valuableKey);
        MatrixTree cachedMatrixTree = modelLoader.cachedMatrix(valuableKey);
        Texture cachedValuableTexture = textureLoader.cached(valuableKey);
        if (cachedValuableModel != null) {
            this.valuableObjectModel = new TexturedModel(
                    cachedValuableModel,
                    cachedValuableTexture);
            this.valuableObjectMatrices = cachedMatrixTree;
        } else {
            Pair<TexturedModel, MatrixTree> valuableObjectPair =
                    new ValuableObject(modelLoader, textureLoader).createTreeModel(
                            new Random(626));
            this.valuableObjectModel = valuableObjectPair.t;
            this.valuableObjectMatrices = valuableObjectPair.s;
            modelLoader.cache(valuableKey, valuableObjectPair.t.getModel());
            modelLoader.cacheMatrix(valuableKey, valuableObjectPair.s);
            textureLoader.cache(valuableKey, valuableObjectPair.t.getTexture());
        }
    }

    /**
     * beforeGroundRender runs inside the ground callback with the ground shader, so the caller can
     * set shader state just before the draw. Only obstacle rendering receives the camera.
     */
    public void renderControlMap(ControlMap map, Camera camera, Consumer<GroundShader> beforeGroundRender) {
        renderGround(map.getTerritoryMap(), beforeGroundRender);
        renderValuableObject(map.getValuableObject());
        map.getObstacles().forEach(obstacle -> renderObstacle(obstacle, camera));
        map.getDefences().forEach(this::renderDefence);
        map.getEnemies().forEach(this::renderEnemy);
    }

    public Color getBackgroundColor() {
        return BACKGROUND_COLOR;
    }

    /**
     * Computes projection times view into a new matrix, so a point is transformed by the view
     * first; passing a destination leaves projectionMatrix unchanged.
     */
    public Matrix4f getCameraMatrix(Camera camera) {
        Matrix4f projectionMatrix = renderer.createProjectionMatrix();
        Matrix4f viewMatrix = camera.createViewMatrix();
        return projectionMatrix.mul(viewMatrix, new Matrix4f());
    }

    /**
     * Builds a new list on each call, holding one white light at (50, 1000, 0).
     */
    public List<Light> getLights() {
        List<Light> lights = new ArrayList<>();
        lights.add(new Light(new Vector3f(50, 1 * 1000, 0), Color.WHITE));
        return lights;
    }

    /**
     * The root is moved to the centre of the object's cell, e.g. an object at x 3, z 7 is drawn at
     * (3.5, 0, 7.5). The tree is then drawn as indexed triangles with unsigned int indices
     * starting at offset 0.
     */
    private void renderValuableObject(group0.gamestate.elements.ValuableObject object) {
        renderer.requestRender(RenderPhases.TREE, valuableObjectModel, () -> {
            TreeShader shader = RenderPhases.TREE.getShader();
            shader.setLeafColors(valuableWhiteLeafColor(), valuableDarkLeafColor());
            shader.setLogColors(valuableWhiteLogColor(), valuableBlackLogColor());

            valuableObjectMatrices.getRoot().setOwn(new Matrix4f()
                    .translation(object.getX() + 0.5f, 0, object.getZ() + 0.5f));
            shader.loadTransformationMatrices(valuableObjectMatrices);
            GL11.glDrawElements(GL11.GL_TRIANGLES, valuableObjectModel.getModel().getIndexCount(),
                    GL11.GL_UNSIGNED_INT, 0L);
        });
    }

    /**
     * wave is fixed at 1, so this and the three colour helpers below return constants: log colours
     * (170, 80, 5) and (100, 63, 3), leaf colours (255, 182, 193) and (219, 112, 147).
     */
    private static Color valuableWhiteLogColor() {
        double wave = 1;
        int red = (int) (120 + 50 * wave);
        int green = (int) (60 + 20 * wave);
        int blue = 5;

        return new Color(red, green, blue);
    }

    private static Color valuableBlackLogColor() {
        double wave = 1;
        int red = (int) (70 + 30 * wave);
        int green = (int) (45 + 18 * wave);
        int blue = 3;

        return new Color(red, green, blue);
    }

    private static Color valuableWhiteLeafColor() {
        double wave = 1.0;
        int red = (int) (255 * wave);
        int green = (int) (182 * wave);
        int blue = (int) (193 * wave);
        return new Color(red, green, blue);
    }

    private static Color valuableDarkLeafColor() {
        double wave = 1.0;
        int red = (int) (219 * wave);
        int green = (int) (112 * wave);
        int blue = (int) (147 * wave);
        return new Color(red, green, blue);
    }

    /**
     * The territory is compared by reference, so the ground phase is reset only when a different
     * TerritoryMap instance arrives, not on every frame.
     */
    private void renderGround(TerritoryMap territoryMap, Consumer<GroundShader> before) {
        if (RenderPhases.GROUND.getCurrentTerritory() != territoryMap) {
            RenderPhases.GROUND.setTerritory(territoryMap, textureLoader);
        }
        renderer.requestRender(RenderPhases.GROUND, groundModel, () -> {
            before.accept(RenderPhases.GROUND.getShader());
            // glDrawArrays takes the model's index count as its vertex count, starting from vertex
            // 0.
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, groundModel.getModel().getIndexCount());
        });
    }

    /**
     * Each of the three render helpers casts the element's attachment, so an attachment of any
     * other type throws ClassCastException.
     */
    private void renderObstacle(Obstacle obstacle, Camera camera) {
        ObstacleRenderAttachment renderAttachment = (ObstacleRenderAttachment) obstacle.getRenderAttachment();
        renderAttachment.render(obstacle, renderer, camera);
    }

    private void renderDefence(DefensiveObject defence) {
        DefenceRenderAttachment renderAttachment = (DefenceRenderAttachment) defence.getRenderAttachment();
        renderAttachment.render(defence, renderer);
    }

    private void renderEnemy(Enemy enemy) {
        EnemyRenderAttachment renderAttachment = (EnemyRenderAttachment) enemy.getRenderAttachment();
        renderAttachment.render(enemy, renderer);
    }
}
