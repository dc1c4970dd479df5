package group0.ui.menu;

import group0.cg.render.shader.TextShader;
import group0.cg.util.Region;
import group0.cg.util.TextColors;
import group0.gamestate.StateMenu;
import group0.ui.UIContainer;
import group0.ui.UIHelper;
import group0.ui.component.TextButton;

/**
 * Components shared by several menus.
 */
public class MenuComponents {

    /**
     * The bottom left corner. The phase menus keep it free: their panels are on the right, their
     * round bar along the top, and "Next Phase" in the bottom right corner, which this mirrors.
     */
    private static final Region MAIN_MENU_CORNER = new Region(-0.98f, -0.98f, -0.7f, -0.82f);

    /**
     * Adds a "Main menu" button in the bottom left corner that leaves the game for the main menu.
     *
     * @param ui
     *     UIHelper used to change the game state
     * @param container
     *     UIContainer to add the button to
     * @param baseColors
     *     Colours of the button
     * @param hoverColors
     *     Colours of the button while the mouse is over it
     */
    public static void addMainMenuButton(UIHelper ui, UIContainer container, TextColors baseColors,
                                         TextColors hoverColors) {
        container.addComponent(createMainMenuButton(ui, MAIN_MENU_CORNER, baseColors, hoverColors,
            TextShader.TextAlignment.LEFT));
    }

    /**
     * Creates a "Main menu" button that changes to a new {@link StateMenu}.
     *
     * @param ui
     *     UIHelper used to change the game state
     * @param region
     *     Region of the button
     * @param baseColors
     *     Colours of the button
     * @param hoverColors
     *     Colours of the button while the mouse is over it
     * @param alignment
     *     Where the text sits in the region
     * @return The button
     */
    static TextButton createMainMenuButton(UIHelper ui, Region region, TextColors baseColors,
                                           TextColors hoverColors, TextShader.TextAlignment alignment) {
        return new TextButton("Main menu", region, baseColors, hoverColors, alignment,
            () -> ui.changeGameState(new StateMenu()));
    }
}
