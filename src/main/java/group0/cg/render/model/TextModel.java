package group0.cg.render.model;

import group0.cg.render.texture.Texture;
import group0.cg.render.texture.TextureLoader;
import group0.cg.render.texture.TextureStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * A line of text as a textured quad. The text is drawn white on a transparent background into an
 * image, which becomes the texture; the shader colours it. The quad is 1 high and as wide as the
 * image's aspect ratio, so the text keeps its proportions. Draw it with
 * {@code glDrawArrays(GL_TRIANGLES, 0, 6)}.
 */
public class TextModel {
    /**
     * Large enough that the text stays sharp when it fills a good part of the window.
     */
    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 64);

    private final ModelLoader modelLoader;
    private final TextureLoader textureLoader;
    private final TexturedModel model;
    private final float width;
    private final float height;

    public TextModel(String text, ModelLoader modelLoader, TextureLoader textureLoader) {
        this.modelLoader = modelLoader;
        this.textureLoader = textureLoader;

        BufferedImage image = drawText(text);
        this.height = 1;
        this.width = (float) image.getWidth() / image.getHeight();

        Texture texture = textureLoader.fromImage(image, false, TextureStyle.SMOOTH);
        RawModel quad = modelLoader.loadQuad2D(width, height);
        this.model = new TexturedModel(quad, texture);
    }

    /**
     * Draws the text, antialiased, white on transparent, into an image just large enough for it.
     * An empty text gives an image one pixel wide.
     */
    private static BufferedImage drawText(String text) {
        // A scratch image only to measure the text.
        Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        measure.setFont(FONT);
        FontMetrics metrics = measure.getFontMetrics();
        // A small margin on both sides keeps antialiased edges and overhanging letters whole.
        int margin = FONT.getSize() / 16;
        int imageWidth = Math.max(1, metrics.stringWidth(text) + 2 * margin);
        int imageHeight = metrics.getAscent() + metrics.getDescent();
        measure.dispose();

        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics.setFont(FONT);
        graphics.setColor(Color.WHITE);
        graphics.drawString(text, margin, metrics.getAscent());
        graphics.dispose();
        return image;
    }

    /**
     * The quad and its texture.
     */
    public TexturedModel getModel() {
        return model;
    }

    /**
     * The width of the quad, in the units where its height is 1.
     */
    public float getWidth() {
        return width;
    }

    /**
     * The height of the quad, always 1.
     */
    public float getHeight() {
        return height;
    }

    /**
     * Deletes the texture and the quad. The model must not be drawn afterwards.
     */
    public void cleanUp() {
        textureLoader.delete(model.getTexture());
        modelLoader.delete(model.getModel());
    }
}
