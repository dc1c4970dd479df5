package group0.ui.component;

import group0.cg.render.Renderer;
import group0.cg.render.shader.TextShader;
import group0.cg.util.Region;
import group0.cg.util.TextColors;
import group0.ui.UIHelper;

/**
 * A text that runs an action when it is clicked. It is drawn in its hover colours while the mouse is
 * over its region. A click anywhere in the region counts, not only on the letters.
 */
public class TextButton extends TextDrawingComponent {

    private final TextColors baseColors;
    private final TextColors hoverColors;
    private final Runnable onClick;

    /**
     * Creates a button.
     *
     * @param text
     *     The text to show
     * @param region
     *     The region of the button, in screen space
     * @param baseColors
     *     The colours while the mouse is elsewhere
     * @param hoverColors
     *     The colours while the mouse is over the button
     * @param alignment
     *     Where the text sits in the region
     * @param onClick
     *     Runs on the main thread when the button is clicked
     */
    public TextButton(String text, Region region, TextColors baseColors, TextColors hoverColors,
                      TextShader.TextAlignment alignment, Runnable onClick) {
        super(text, region, baseColors, alignment);
        this.baseColors = baseColors;
        this.hoverColors = hoverColors;
        this.onClick = onClick;
    }

    @Override
    public void render(Renderer renderer, UIHelper ui) {
        drawText(renderer, ui, ui.isMouseOver(getRegion()) ? hoverColors : baseColors);
    }

    @Override
    public boolean onLeftClick(float x, float y) {
        if (getRegion().contains(x, y)) {
            onClick.run();
            return true;
        }
        return false;
    }
}
