package group0.ui.component;

import group0.cg.render.Renderer;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.phase.RenderPhases;
import group0.cg.render.shader.ImageShader;
import group0.cg.render.texture.Texture;
import group0.cg.render.texture.TextureStyle;
import group0.cg.util.Region;
import group0.ui.UIHelper;

import org.lwjgl.opengl.GL11;

/**
 * Draws a PNG, such as a defence icon, as large as fits into its region without stretching it, and
 * runs an action when the region is clicked.
 */
public class ImageDrawingComponentTowers extends UIComponent {

    private final String path;
    private final TextureStyle style;
    private final Region region;
    private final Runnable onClick;

    private TexturedModel model;

    /**
     * Creates the image.
     *
     * @param path
     *     Classpath path of the PNG
     * @param style
     *     How the texture is sampled
     * @param region
     *     The region to draw the image in and to take clicks in, in screen space
     * @param onClick
     *     Runs on the main thread when the region is clicked
     */
    public ImageDrawingComponentTowers(String path, TextureStyle style, Region region, Runnable onClick) {
        this.path = path;
        this.style = style;
        this.region = region;
        this.onClick = onClick;
    }

    @Override
    public void render(Renderer renderer, UIHelper ui) {
        if (model == null) {
            // The texture loader keeps one texture per path and style, so icons are read only once.
            Texture texture = ui.getTextureLoader().fromFile(path, false, style);
            model = new TexturedModel(ui.getModelLoader().loadGroundModel(), texture);
        }
        Texture texture = model.getTexture();
        int imageWidth = texture.getWidth();
        int imageHeight = texture.getHeight();
        // The shader wants the height over the width of the quad in screen units. A screen unit is
        // wider than high by the window's aspect ratio, so that factor keeps the image's own
        // proportions in pixels.
        float aspectRatio = (float) imageHeight / imageWidth * ui.getAspectRatio();
        renderer.requestRender(RenderPhases.IMAGE, model, () -> {
            ImageShader shader = RenderPhases.IMAGE.getShader();
            shader.loadTextureSampler(0);
            shader.transformWithin(aspectRatio, imageWidth, imageHeight, region, ImageShader.DistortionPolicy.MARGIN);
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 6);
        });
    }

    @Override
    public boolean onLeftClick(float x, float y) {
        if (region.contains(x, y)) {
            onClick.run();
            return true;
        }
        return false;
    }
}
