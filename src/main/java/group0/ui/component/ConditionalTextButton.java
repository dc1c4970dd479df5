package group0.ui.component;

import group0.cg.render.Renderer;
import group0.cg.render.shader.TextShader;
import group0.cg.util.Region;
import group0.cg.util.TextColors;
import group0.ui.UIHelper;

import java.util.function.BooleanSupplier;

/**
 * A {@link TextButton} that is shown and answers clicks only while its condition holds. The
 * condition is checked on every render and on every click.
 */
public class ConditionalTextButton extends TextButton {

    private final BooleanSupplier condition;

    /**
     * Creates a button that is only there while the condition holds.
     *
     * @param text
     *     The text to show
     * @param condition
     *     Whether the button is shown and clickable; called on the main thread
     * @param region
     *     The region of the button, in screen space
     * @param baseColors
     *     The colours while the mouse is elsewhere
     * @param hoverColors
     *     The colours while the mouse is over the button
     * @param alignment
     *     Where the text sits in the region
     * @param onClick
     *     Runs on the main thread when the button is clicked while the condition holds
     */
    public ConditionalTextButton(String text, BooleanSupplier condition, Region region, TextColors baseColors,
                                 TextColors hoverColors, TextShader.TextAlignment alignment, Runnable onClick) {
        super(text, region, baseColors, hoverColors, alignment, onClick);
        this.condition = condition;
    }

    @Override
    public void render(Renderer renderer, UIHelper ui) {
        if (condition.getAsBoolean()) {
            super.render(renderer, ui);
        }
    }

    @Override
    public boolean onLeftClick(float x, float y) {
        return condition.getAsBoolean() && super.onLeftClick(x, y);
    }
}
