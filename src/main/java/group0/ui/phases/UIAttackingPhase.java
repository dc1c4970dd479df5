package group0.ui.phases;

import group0.cg.util.TextColors;
import group0.gamestate.StateAttack;
import group0.gamestate.maps.ControlMap;
import group0.ui.UIContainer;
import group0.ui.UIHelper;
import group0.ui.menu.MenuComponents;

import java.awt.Color;

/**
 * Builds the attacking phase UI by reusing the preparation phase's round bar and selection menu,
 * without the defences menu, sell or upgrade controls.
 */
public class UIAttackingPhase {

    /**
     * Creates the attacking phase UI
     *
     * @param ui
     *         {@link UIHelper} used to access all needed elements
     * @param mapState
     *         The current maps state
     * @param attackState
     *         The current attacking state
     * @return UIContainer that contains all UI elements
     */
    public static UIContainer createAttackingPhase(UIHelper ui, ControlMap mapState, StateAttack attackState) {
        Color fillColor = new Color(238, 245, 214, 50);
        TextColors textColor = new TextColors(Color.BLACK);
        TextColors baseColors = new TextColors(new Color(204, 255, 242));
        TextColors hoverColors = new TextColors(new Color(0, 204, 204));
        // Full-width round bar, since there is no defences menu on the right here.
        float maxX = 0.99f;
        UIContainer phaseContainer = new UIContainer(ui);
        UIPreparationPhase.addRoundInfo(phaseContainer, fillColor, textColor, maxX, mapState);
        MenuComponents.addMainMenuButton(ui, phaseContainer, baseColors, hoverColors);
        // Passing false leaves out the sell and upgrade controls.
        UIPreparationPhase.
            manageSelectionMenu(ui, phaseContainer, attackState::getSelectedObject, fillColor, false, mapState);
        return phaseContainer;
    }
}
