package group0.cg.render.phase;

import group0.cg.Light;
import group0.cg.render.shader.AIShader;
import group0.cg.render.texture.Texture;
import group0.cg.render.texture.TextureLoader;
import group0.cg.render.texture.TextureStyle;
import group0.gamestate.maps.TraversalMap;

import java.awt.image.BufferedImage;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Shows what an enemy's AI sees: the ground model, textured with one grid of the selected
 * {@link TraversalMap}, one texel per cell. The texture is made from the grid in every frame the
 * phase draws, and deleted again after drawing.
 * <p>
 * Each texel's red channel is the cell's value scaled to 0..1 (1 = the highest value of the grid);
 * the AI shader turns that into a colour.
 */
public class AIRenderPhase extends RenderPhase<AIShader> {
    /**
     * Which grid of the traversal map is shown.
     */
    public enum Mode {
        /**
         * The final cost of each cell, on a logarithmic scale.
         */
        COST_MAP,
        /**
         * How many blockers cover each cell.
         */
        OBSTACLE_MAP,
        /**
         * How many traversable footprints cover each cell.
         */
        TRAVERSAL_MAP
    }

    private Mode currentMode = Mode.COST_MAP;
    private TraversalMap traversalMap;
    private TextureLoader textureLoader;
    private Texture frameTexture;

    @Override
    protected AIShader createShader() {
        return new AIShader();
    }

    public void setCurrentMode(Mode mode) {
        this.currentMode = mode;
    }

    public void setTraversalMap(TraversalMap traversalMap) {
        this.traversalMap = traversalMap;
    }

    /**
     * @param textureLoader The loader that makes and deletes the per-frame texture
     */
    public void setTextureLoader(TextureLoader textureLoader) {
        this.textureLoader = textureLoader;
    }

    @Override
    protected void prepare(AIShader shader, Matrix4f cameraMatrix, Vector3f cameraPosition, List<Light> lights) {
        shader.loadCameraMatrix(cameraMatrix);
        shader.loadTextureUnit(0);

        double[][] values = selectedGrid();
        if (values == null || values.length == 0 || values[0].length == 0 || textureLoader == null) {
            shader.loadMapSize(0, 0);
            return;
        }
        int depth = values.length;
        int width = values[0].length;
        shader.loadMapSize(width, depth);
        frameTexture = textureLoader.fromImage(toImage(values), false, TextureStyle.PIXELATED);
    }

    /**
     * Binds this frame's grid texture instead of the model's own texture.
     */
    @Override
    protected void bindTexture(Texture texture) {
        super.bindTexture(frameTexture != null ? frameTexture : texture);
    }

    @Override
    protected void finish(AIShader shader) {
        if (frameTexture != null) {
            textureLoader.delete(frameTexture);
            frameTexture = null;
        }
    }

    /**
     * @return The grid of the current mode as [z][x] values, scaled to 0..1, or null if there is none
     */
    private double[][] selectedGrid() {
        if (traversalMap == null) {
            return null;
        }
        switch (currentMode) {
            case OBSTACLE_MAP:
                return scaled(toDouble(traversalMap.getObstacleMap()), false);
            case TRAVERSAL_MAP:
                return scaled(toDouble(traversalMap.getTraversalMap()), false);
            case COST_MAP:
            default:
                return scaled(traversalMap.getFinalCostMap(), true);
        }
    }

    private static double[][] toDouble(int[][] grid) {
        if (grid == null) {
            return null;
        }
        double[][] result = new double[grid.length][];
        for (int z = 0; z < grid.length; z++) {
            result[z] = new double[grid[z].length];
            for (int x = 0; x < grid[z].length; x++) {
                result[z][x] = grid[z][x];
            }
        }
        return result;
    }

    /**
     * Scales non-negative values to 0..1 by dividing by the largest one; negative values count as
     * 0. With {@code logarithmic}, log(1 + v) is scaled instead, so that huge obstacle costs do not
     * hide the small differences between the other cells.
     */
    private static double[][] scaled(double[][] grid, boolean logarithmic) {
        if (grid == null) {
            return null;
        }
        double[][] result = new double[grid.length][];
        double max = 0;
        for (int z = 0; z < grid.length; z++) {
            result[z] = new double[grid[z].length];
            for (int x = 0; x < grid[z].length; x++) {
                double value = Math.max(grid[z][x], 0);
                result[z][x] = logarithmic ? Math.log1p(value) : value;
                max = Math.max(max, result[z][x]);
            }
        }
        if (max > 0) {
            for (double[] row : result) {
                for (int x = 0; x < row.length; x++) {
                    row[x] /= max;
                }
            }
        }
        return result;
    }

    /**
     * Row z of the image is cell row z (the texture's t = 0 is the image's first row); the value
     * goes into the red channel.
     */
    private static BufferedImage toImage(double[][] values) {
        int depth = values.length;
        int width = values[0].length;
        BufferedImage image = new BufferedImage(width, depth, BufferedImage.TYPE_INT_ARGB);
        for (int z = 0; z < depth; z++) {
            for (int x = 0; x < width; x++) {
                double value = x < values[z].length ? values[z][x] : 0;
                int red = (int) Math.round(255 * Math.min(Math.max(value, 0), 1));
                image.setRGB(x, z, 0xff000000 | (red << 16));
            }
        }
        return image;
    }
}
