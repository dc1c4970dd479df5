package group0.cg.render.phase;

import group0.cg.Light;
import group0.cg.render.shader.GroundShader;
import group0.cg.render.texture.Texture;
import group0.cg.render.texture.TextureLoader;
import group0.cg.render.texture.TextureStyle;
import group0.gamestate.territory.Territory;
import group0.gamestate.territory.TerritoryMap;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import static org.lwjgl.opengl.GL13.*;

/**
 * Draws the ground: the grass texture (bound with the model, unit 0) tinted by the territory
 * texture (unit 1), which holds one texel per cell. Each draw action sets the selection and issues
 * the draw call.
 */
public class GroundRenderPhase extends RenderPhase<GroundShader> {
    /**
     * Territory colours; the ground shader blends them over the grass by their alpha. The enemy's
     * cells are tinted red; the player's and unclaimed cells show plain grass.
     */
    private static final Color ENEMY_COLOR = new Color(230, 40, 30, 255);
    private static final Color NO_COLOR = new Color(0, 0, 0, 0);

    private TerritoryMap currentTerritory;
    private Texture territoryTexture;
    private TextureLoader territoryTextureLoader;

    @Override
    protected GroundShader createShader() {
        return new GroundShader();
    }

    /**
     * @return The territory map the territory texture was made from, or null if none was set
     */
    public TerritoryMap getCurrentTerritory() {
        return currentTerritory;
    }

    /**
     * Makes the territory texture from the map, one texel per cell, and deletes the previous one.
     * The texture is not updated later, so call this again after the map changes.
     *
     * @param territoryMap  The territory of each cell
     * @param textureLoader The loader that makes (and later deletes) the texture
     */
    public void setTerritory(TerritoryMap territoryMap, TextureLoader textureLoader) {
        if (territoryTexture != null) {
            territoryTextureLoader.delete(territoryTexture);
        }

        int width = territoryMap.getWidth();
        int depth = territoryMap.getDepth();
        // Row z of the image is cell row z; the texture's t = 0 is the image's first row.
        BufferedImage image = new BufferedImage(width, depth, BufferedImage.TYPE_INT_ARGB);
        for (int z = 0; z < depth; z++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, z, territoryColor(territoryMap.at(x, z)).getRGB());
            }
        }

        currentTerritory = territoryMap;
        territoryTextureLoader = textureLoader;
        territoryTexture = textureLoader.fromImage(image, false, TextureStyle.PIXELATED);
    }

    private static Color territoryColor(Territory territory) {
        return territory == Territory.ENEMY ? ENEMY_COLOR : NO_COLOR;
    }

    @Override
    protected void prepare(GroundShader shader, Matrix4f cameraMatrix, Vector3f cameraPosition, List<Light> lights) {
        shader.loadCameraMatrix(cameraMatrix);
        shader.loadTextureSampler(0);
        shader.loadTerritorySampler(1);
        shader.selectNothing();
        if (currentTerritory != null) {
            shader.loadMapSize(currentTerritory.getWidth(), currentTerritory.getDepth());
        }
        if (territoryTexture != null) {
            glActiveTexture(GL_TEXTURE1);
            glBindTexture(GL_TEXTURE_2D, territoryTexture.getId());
            glActiveTexture(GL_TEXTURE0);
        }
    }

    /**
     * Drops the shader; the territory texture belongs to its texture loader, which deletes it.
     */
    @Override
    public void cleanUp() {
        super.cleanUp();
        currentTerritory = null;
        territoryTexture = null;
        territoryTextureLoader = null;
    }
}
