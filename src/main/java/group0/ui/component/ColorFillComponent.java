package group0.ui.component;

import group0.cg.render.Renderer;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.phase.RenderPhases;
import group0.cg.render.shader.ImageShader;
import group0.cg.render.texture.Texture;
import group0.cg.render.texture.TextureLoader;
import group0.cg.render.texture.TextureStyle;
import group0.cg.util.Region;
import group0.ui.UIHelper;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.lwjgl.opengl.GL11;

/**
 * Fills a region with one colour, alpha kept, for example as the backdrop of a menu. It draws a
 * 1x1 texture of the colour stretched over the region.
 */
public class ColorFillComponent extends UIComponent {

    private final Region region;
    private final Color color;
    private TexturedModel model;

    /**
     * Creates a fill.
     *
     * @param region
     *     The region to fill, in screen space
     * @param color
     *     The colour, its alpha is used for blending
     */
    public ColorFillComponent(Region region, Color color) {
        this.region = region;
        this.color = color;
    }

    @Override
    public void render(Renderer renderer, UIHelper ui) {
        if (model == null) {
            model = new TexturedModel(ui.getModelLoader().loadGroundModel(), colorTexture(ui.getTextureLoader()));
        }
        renderer.requestRender(RenderPhases.IMAGE, model, () -> {
            ImageShader shader = RenderPhases.IMAGE.getShader();
            shader.loadTextureSampler(0);
            // A 1x1 image with aspect ratio 1 needs no cut, so the quad covers the whole region.
            shader.transformWithin(1f, 1, 1, region, ImageShader.DistortionPolicy.CUT);
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 6);
        });
    }

    /**
     * Gets the texture of this colour. Every fill of the same colour shares one texture, kept in the
     * texture loader's cache.
     */
    private Texture colorTexture(TextureLoader textureLoader) {
        String key = "group0/ui/color/" + Integer.toHexString(color.getRGB());
        Texture texture = textureLoader.cached(key);
        if (texture == null) {
            BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, color.getRGB());
            texture = textureLoader.fromImage(image, false, TextureStyle.PIXELATED);
            textureLoader.cache(key, texture);
        }
        return texture;
    }
}
