package group0.ui.menu;

import group0.cg.render.shader.TextShader;
import group0.cg.util.Region;
import group0.cg.util.TextColors;
import group0.gamestate.maps.ControlMap;
import group0.ui.UIContainer;
import group0.ui.UIHelper;
import group0.ui.component.ColorFillComponent;
import group0.ui.component.TextDrawingComponent;

import java.awt.Color;

/**
 * Builds the menu shown once the cherry blossom has fallen.
 */
public class GameOverMenu {

    /**
     * Creates the game over menu: the title, the final score, the round reached and a button back to
     * the main menu.
     *
     * @param ui
     *     UIHelper used by the main menu button
     * @param map
     *     The map of the game that was lost, read for the score and round
     * @return UIContainer that contains all UI elements
     */
    public static UIContainer createGameOverMenu(UIHelper ui, ControlMap map) {
        UIContainer container = new UIContainer(ui);
        TextColors titleColors = new TextColors(new Color(255, 110, 110));
        TextColors textColors = new TextColors(new Color(204, 255, 242));
        TextColors baseColors = new TextColors(new Color(204, 255, 242));
        TextColors hoverColors = new TextColors(new Color(0, 204, 204));

        // A backdrop behind everything but the title.
        container.addComponent(new ColorFillComponent(new Region(-0.45f, -0.5f, 0.45f, 0.2f),
            new Color(238, 245, 214, 50)));

        container.addComponent(new TextDrawingComponent("Game over", new Region(-0.7f, 0.3f, 0.7f, 0.6f),
            titleColors, TextShader.TextAlignment.CENTER));
        container.addComponent(new TextDrawingComponent("Score: " + map.getScore(),
            new Region(-0.4f, 0.02f, 0.4f, 0.12f), textColors, TextShader.TextAlignment.CENTER));
        // The round that was being attacked when the game ended; it is only counted up once a wave
        // is cleared.
        container.addComponent(new TextDrawingComponent("Round reached: " + map.getRoundNumber(),
            new Region(-0.4f, -0.16f, 0.4f, -0.06f), textColors, TextShader.TextAlignment.CENTER));
        container.addComponent(MenuComponents.createMainMenuButton(ui, new Region(-0.3f, -0.42f, 0.3f, -0.3f),
            baseColors, hoverColors, TextShader.TextAlignment.CENTER));
        return container;
    }
}
