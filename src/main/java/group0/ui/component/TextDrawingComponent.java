package group0.ui.component;

import group0.cg.render.Renderer;
import group0.cg.render.model.TextModel;
import group0.cg.render.phase.RenderPhases;
import group0.cg.render.shader.TextShader;
import group0.cg.util.Region;
import group0.cg.util.TextColors;
import group0.ui.UIHelper;

import org.lwjgl.opengl.GL11;

/**
 * Draws one line of text fitted into a region. The text keeps its proportions on screen, filling the
 * region's height unless it is too wide, and is placed left, centred or right in the region.
 *
 * <p>The text model is made on the main thread when the component is drawn. A text set with
 * {@link #setText(String)} shows from the next render on; the model of the old text is then
 * deleted. An empty text draws nothing.
 */
public class TextDrawingComponent extends UIComponent {

    private volatile String text;
    private final Region region;
    private final TextColors colors;
    private final TextShader.TextAlignment alignment;

    private TextModel model;
    /**
     * The text {@link #model} shows, compared with {@link #text} to see when to make a new model.
     */
    private String modelText;

    /**
     * Creates a text.
     *
     * @param text
     *     The text to show
     * @param region
     *     The region to fit the text into, in screen space
     * @param colors
     *     The text and background colours
     * @param alignment
     *     Where the text sits in the region when the region is wider than the text
     */
    public TextDrawingComponent(String text, Region region, TextColors colors, TextShader.TextAlignment alignment) {
        this.text = text;
        this.region = region;
        this.colors = colors;
        this.alignment = alignment;
    }

    public String getText() {
        return text;
    }

    /**
     * Changes the text. Safe to call from any thread; the new text shows from the next render.
     *
     * @param text
     *     The new text
     */
    public void setText(String text) {
        this.text = text;
    }

    protected Region getRegion() {
        return region;
    }

    @Override
    public void render(Renderer renderer, UIHelper ui) {
        drawText(renderer, ui, colors);
    }

    /**
     * Queues the drawing of the current text in the given colours, first making its model if the
     * text changed.
     *
     * @param renderer
     *     The renderer to queue the drawing with
     * @param ui
     *     Gives access to the window and its loaders
     * @param drawColors
     *     The colours to draw in
     */
    protected void drawText(Renderer renderer, UIHelper ui, TextColors drawColors) {
        String currentText = text;
        if (model == null || !currentText.equals(modelText)) {
            releaseResources();
            if (currentText.isEmpty()) {
                return;
            }
            model = new TextModel(currentText, ui.getModelLoader(), ui.getTextureLoader());
            modelText = currentText;
        }

        TextModel drawnModel = model;
        float aspectRatio = ui.getAspectRatio();
        renderer.requestRender(RenderPhases.TEXT, drawnModel.getModel(), () -> {
            TextShader shader = RenderPhases.TEXT.getShader();
            shader.loadTextureSampler(0);
            shader.loadColors(drawColors);
            shader.transformWithin(drawnModel, aspectRatio, region, alignment);
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 6);
        });
    }

    @Override
    public void releaseResources() {
        if (model != null) {
            model.cleanUp();
            model = null;
            modelText = null;
        }
    }
}
