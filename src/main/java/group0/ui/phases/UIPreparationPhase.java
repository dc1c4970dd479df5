package group0.ui.phases;

import group0.cg.Camera;
import group0.cg.render.shader.TextShader;
import group0.cg.render.texture.TextureStyle;
import group0.cg.util.TextColors;
import group0.gamestate.StateAttack;
import group0.gamestate.StatePrepare;
import group0.gamestate.WaveGenerator;
import group0.gamestate.elements.DefensiveObject;
import group0.gamestate.elements.Placeable;
import group0.gamestate.elements.Target;
import group0.gamestate.elements.Tower;
import group0.gamestate.elements.Wall;
import group0.gamestate.maps.ControlMap;
import group0.ui.UIContainer;
import group0.ui.UIHelper;
import group0.ui.component.ColorFillComponent;
import group0.ui.component.ConditionalTextButton;
import group0.ui.component.ImageDrawingComponentTowers;
import group0.ui.component.TextButton;
import group0.ui.component.TextDrawingComponent;
import group0.ui.component.UpdateComponent;

import java.awt.Color;
import java.util.function.Supplier;

/**
 * Static builders for the in-game UI containers. The regions are in screen space from -1 to 1. The
 * selection menu and round bar are shared with the attacking phase.
 */
public class UIPreparationPhase {

    /**
     * Creates the UIContainer for the preparation phase
     *
     * @param ui
     *     UIHelper in which the resulting container will be used to access all needed elements
     * @param map
     *     The ControlMap that will be used
     * @param camera
     *     The camera used for rendering the game
     * @param prepState
     *     The PrepareState used
     * @return UIContainer that contains all UI elements
     */
    public static UIContainer createPreparationPhase(UIHelper ui, ControlMap map, Camera camera,
                                                     StatePrepare prepState) {
        UIContainer mainContainer = new UIContainer(ui);
        TextColors textColor = new TextColors(Color.BLACK);
        TextColors baseColor = new TextColors(new Color(204, 255, 242));
        TextColors hoverColor = new TextColors(new Color(0, 204, 204));
        Color fillColor = new Color(238, 245, 214, 50);
        manageDefencesMenu(ui, mainContainer, prepState, fillColor, baseColor, textColor);
        manageSelectionMenu(ui, mainContainer, prepState::getSelectedObject, fillColor, true, map);
        addAttackingPhaseButton(ui, mainContainer, baseColor, hoverColor, map, camera);
        // 0.68 ends the round bar just left of the defences menu, whose backdrop starts at x 0.69.
        addRoundInfo(mainContainer, fillColor, textColor, 0.68f, map);
        return mainContainer;
    }

    /**
     * Create the menu for the selection of enemies, empty spaces and defensive objects
     *
     * @param ui
     *     {@link UIHelper} used to access all needed elements
     * @param container
     *     Container to add the resulting elements to
     * @param selectedObject
     *     A reference to the getter of the placeable clicked
     * @param fillColor
     *     The fill color for the menu
     * @param isPreparationPhase
     *     A boolean indicating whether it's the preparation phase which should display the "sell" button
     * @param map
     *     The map to use
     */
    static void manageSelectionMenu(UIHelper ui, UIContainer container, Supplier<Placeable> selectedObject,
                                    Color fillColor, boolean isPreparationPhase, ControlMap map) {

        // Backdrop of the selection menu. The sell and upgrade buttons sit inside it, between y
        // -0.2 and -0.15.
        container.addComponent(new ColorFillComponent(new group0.cg.util.Region(0.7f, -0.23f, 0.98f, 0.32f),
            fillColor));

        // Enemy info has seven entries, the longest list getInfo returns, so it fills every line.
        // Any longer list would be cut.
        int numInfoLines = 7;

        TextDrawingComponent[] infoComponents = new TextDrawingComponent[numInfoLines];
        for (int i = 0; i < numInfoLines; i++) {
            // Each line is 0.06 tall and lines are spaced 0.07 apart from the top. For example,
            // line 0 spans y 0.26 to 0.32 and line 6 spans -0.16 to -0.10. " " marks a blank line,
            // matching the filler the update below writes.
            infoComponents[i] = new TextDrawingComponent(" ", new group0.cg.util.Region(0.72f, 0.26f - i * 0.07f, 0.96f, 0.32f - i * 0.07f), new TextColors(Color.BLACK),
                TextShader.TextAlignment.LEFT);
            container.addComponent(infoComponents[i]);
        }

        // Runs on every render. Lines past the end of the info are blanked, and setText is only
        // called when a line actually changed.
        container.addComponent(new UpdateComponent(
            () -> {
            }, renderer -> {
            String[] newInfo = getInfo(selectedObject.get());

            for (int i = 0; i < numInfoLines; i++) {
                String infoLine = (i < newInfo.length) ? newInfo[i] : " ";
                if (!infoComponents[i].getText().equals(infoLine)) {
                    infoComponents[i].setText(infoLine);
                }
            }
        }));

        if (isPreparationPhase) {
            // Shown only while the selection is a DefensiveObject. Selling is done through
            // makePlacement at the object's own x and z, with true as the last argument.
            container.addComponent(new ConditionalTextButton("Sell", () -> selectedObject.get() instanceof
                DefensiveObject, new group0.cg.util.Region(0.72f, -0.2f, 0.76f, -0.15f),
                new group0.cg.util.TextColors(Color.BLACK,
                    new Color(150, 0, 0)),
                new group0.cg.util.TextColors(Color.BLACK,
                    new Color(200, 0, 0)),
                TextShader.TextAlignment.CENTER, () -> {
                DefensiveObject defence = (DefensiveObject) selectedObject.get();
                map.makePlacement(defence, defence.getX(), defence.getZ(), true);
            }));
            // Text-only button with a no-op click. It shows the sell price beside "Sell" under the
            // same visibility condition.
            ConditionalTextButton sellText = new ConditionalTextButton("", () -> selectedObject.get()
                instanceof DefensiveObject, new group0.cg.util.Region(0.77f, -0.2f, 0.8f, -0.15f),
                new group0.cg.util.TextColors(Color.BLACK), new group0.cg.util.TextColors(Color.BLACK),
                TextShader.TextAlignment.CENTER, () -> {
            });
            container.addComponent(sellText);

            container.addComponent(new UpdateComponent(
                () -> {
                }, renderer -> {
                // Empty unless a DefensiveObject is selected. Otherwise it shows the sell price
                // from the map with a "c" suffix.
                String newText = "";
                if (selectedObject.get() instanceof DefensiveObject) {
                    newText = map.sellPrice((DefensiveObject) selectedObject.get()) + "c";
                }
                if (!newText.equals(sellText.getText())) {
                    sellText.setText(newText);
                }
            }));

            // Shown only for towers below level 3. The click checks the level and the money again.
            // The check uses getNextLevelPrice, but the amount taken off is whatever levelUp
            // returns.
            container.addComponent(new ConditionalTextButton("Upgrade", () -> selectedObject.get()
                instanceof Tower && ((Tower) selectedObject.get())
                .getLevel() < 3, new group0.cg.util.Region(0.85f, -0.2f, 0.92f, -0.15f), new group0.cg.util.TextColors(Color.BLACK,
                new Color(0, 150, 0)),
                new group0.cg.util.TextColors(Color.BLACK,
                    new Color(0, 200, 0)),
                TextShader.TextAlignment.CENTER, () -> {
                Tower tower = (Tower) selectedObject.get();
                if (tower.getLevel() < 3 && map.getMoney() >= tower.getNextLevelPrice()) {
                    map.setMoney(map.getMoney() - tower.levelUp());
                }
            }));

            // Visible for any DefensiveObject. The update below keeps the text empty unless a
            // tower below level 3 is selected, so walls and level 3 towers show nothing.
            ConditionalTextButton upgradeText = new ConditionalTextButton("", () -> selectedObject.get()
                instanceof DefensiveObject, new group0.cg.util.Region(0.93f, -0.2f, 0.96f, -0.15f),
                new group0.cg.util.TextColors(Color.BLACK), new group0.cg.util.TextColors(Color.BLACK),
                TextShader.TextAlignment.CENTER, () -> {
            });
            container.addComponent(upgradeText);

            container.addComponent(new UpdateComponent(
                () -> {
                }, renderer -> {
                String newText = "";
                if (selectedObject.get() instanceof Tower && ((Tower) selectedObject.get())
                    .getLevel() < 3) {
                    newText = ((Tower) selectedObject.get()).getNextLevelPrice() + "c";
                }
                if (!newText.equals(upgradeText.getText())) {
                    upgradeText.setText(newText);
                }
            }));
        }
    }

    /**
     * Function used by the selection menu to get the text contents
     *
     * @param object
     *     The placeable to show info for
     * @return A String[] that contains the information we want to display
     */
    private static String[] getInfo(Placeable object) {
        // The order of the checks matters. Null comes first. A Target at 0 hit points or less
        // shows "Defeaten" before the type-specific branches, whatever its type.
        if (object == null) {
            return new String[]{"Nothing selected"};
        } else if (object instanceof Target && ((Target) object).getHitPoints() <= 0) {
            return new String[]{"Defeaten"};
        } else if (object instanceof group0.gamestate.elements.Enemy) {
            group0.gamestate.elements.Enemy enemy = (group0.gamestate.elements.Enemy) object;
            return new String[]{enemy.getName(), "Hit points: " + enemy.getHitPoints() + " / " + enemy.getMaxHitPoints(), "Damage: " + enemy.getDamageValue(),
                "Fire rate: " + enemy.getFireRate(), "Range: " + enemy.getRangeValue(), "Speed: " + enemy.getMovementSpeed(),
                "Bounty: " + enemy.getResourceValue()};
        } else if (object instanceof Tower) {
            Tower tower = (Tower) object;
            return new String[]{tower.getName(), "Hit points: " + tower.getHitPoints() + " / " + tower.getMaxHitPoints(), "Damage: " + tower.getDamageValue(),
                "Fire rate: " + tower.getFireRate(), "Range: " + tower.getRangeValue()};
        } else if (object instanceof Wall) {
            Wall wall = (Wall) object;
            return new String[]{wall.getName(), "Hit points: " + wall.getHitPoints() + " / " + wall.getMaxHitPoints()};
        } else {
            return new String[]{"No info available"};
        }
    }

    /**
     * Creates the menu from which the user can select defences
     *
     * @param ui
     *     UIHelper to used
     * @param container
     *     UIContainer to add all UIElements to
     * @param state
     *     The StatePrepare in which this container will be used in
     * @param fillColor
     *     The color used to fill the backdrop fo the menu
     * @param baseColor
     *     The base color for the defences menu
     * @param textColor
     *     The color of the text for the defence menu
     */
    private static void manageDefencesMenu(UIHelper ui, UIContainer container, StatePrepare state, Color fillColor,
                                           TextColors baseColor, TextColors textColor) {
        // Icons sit in two columns, at x 0.7 and 0.85, and two rows, at y 0.7 and 0.4. The info
        // panel fills the lower part of the backdrop.
        float minXColumn1 = 0.7f;
        float minXColumn2 = 0.85f;
        float minX = 0.69f;
        float maxX = 0.99f;
        float minY = -0.80f;
        float maxY = 0.97f;
        container.addComponent(new ColorFillComponent(new group0.cg.util.Region(minX, minY, maxX, maxY), fillColor));

        // Ids 1 to 4 match the order of the icons. The price labels are fixed text and are not
        // read from the objects.
        addDefence(ui, container, minXColumn1, 0.7f, "WallIcon", "2c", () -> changeTower(state, 1));
        addDefence(ui, container, minXColumn2, 0.7f, "TreeIcon", "10c", () -> changeTower(state, 2));
        addDefence(ui, container, minXColumn1, 0.4f, "TowerIcon", "15c", () -> changeTower(state, 3));
        addDefence(ui, container, minXColumn2, 0.4f, "MortarIcon", "20c", () -> changeTower(state, 4));

        manageDefencesInfo(container, state, fillColor, textColor, minX, maxX, minY);
    }

    /**
     * Creates the element in preparationPhase that displays info about the currently selected defence
     *
     * @param container
     *     UIContainer to add all the UIElements to
     * @param state
     *     State which is used for selecting info
     * @param fillColor
     *     The color to use for the fill of the backdrop
     * @param textColor
     *     The color used for text
     * @param minX
     *     The min X
     * @param maxX
     *     The max X
     * @param minY
     *     The min Y
     */
    private static void manageDefencesInfo(UIContainer container, StatePrepare state, Color fillColor,
                                           TextColors textColor, float minX, float maxX, float minY) {
        // The info panel sits below the icons. It is inset 0.01 inside the menu backdrop and its
        // top is at y -0.28.
        float maxY = -0.28f;

        container.addComponent(
            new ColorFillComponent(new group0.cg.util.Region(minX + 0.01f, minY + 0.01f, maxX - 0.01f, maxY), fillColor));

        int numInfoLines = 6;
        TextDrawingComponent[] defenceInfo = new TextDrawingComponent[numInfoLines];
        for (int i = 0; i < numInfoLines; i++) {
            // Each line is 0.06 tall and lines are 0.08 apart. For example, line 0 spans y -0.35
            // to -0.29 and line 5 spans -0.75 to -0.69.
            defenceInfo[i] = new TextDrawingComponent(" ",
                new group0.cg.util.Region(minX + 0.02f, maxY - 0.07f - 0.08f * i, maxX - 0.02f, maxY - 0.01f - 0.08f * i),
                textColor, TextShader.TextAlignment.LEFT);
            container.addComponent(defenceInfo[i]);
        }

        container.addComponent(new UpdateComponent(
            () -> {
            }, renderer -> {
            String[] newText = getDefenceInfo(state);
            // Up to six entries are drawn. Missing lines are blanked with " ", and
            // setText runs only on a change.
            for (int i = 0; i < numInfoLines; i++) {
                String newCurrentText = (i < newText.length) ? newText[i] : " ";
                TextDrawingComponent info = defenceInfo[i];
                if (!info.getText().equals(newCurrentText)) {
                    info.setText(newCurrentText);
                }
            }
        }));
    }

    /**
     * Adds the button that ends the preparation phase and starts the attacking phase
     *
     * @param ui
     *     UIHelper used
     * @param container
     *     UIContainer to add the button to
     * @param baseColors
     *     Base colors of the button
     * @param hoverColors
     *     Hover colors of the button
     * @param map
     *     The map to be used
     * @param camera
     *     The camera used
     */
    private static void addAttackingPhaseButton(UIHelper ui, UIContainer container, TextColors baseColors,
                                                TextColors hoverColors, ControlMap map, Camera camera) {
        // Each click builds a new StateAttack with a freshly generated wave for the same map and
        // camera.
        container.addComponent(new TextButton("Next Phase", new group0.cg.util.Region(0.7f, -0.98f, 0.98f, -0.82f),
            baseColors, hoverColors, TextShader.TextAlignment.RIGHT,
            () -> ui.changeGameState(new StateAttack(map, camera,
                WaveGenerator.createWave(map, ui.getModelLoader(), ui.getTextureLoader())))));
    }


    /**
     * Adds the bar on top of the screen which shows round info
     *
     * @param container
     *     The UIContainer to add the text elements to
     * @param fillColor
     *     The fill color of the backdrop
     * @param baseColors
     *     The base colors which will be used as the text colors
     * @param maxX
     *     The maximum X of the region
     */
    static void addRoundInfo(UIContainer container, Color fillColor, TextColors baseColors, float maxX,
                             ControlMap map) {
        // The bar spans from x -0.99 to maxX, between y 0.87 and 0.97. Score and round number are
        // set once here. Only cherry hp and money are refreshed on every render.
        float minX = -0.99f;
        float minY = 0.87f;
        float maxY = 0.97f;
        container.addComponent(new ColorFillComponent(new group0.cg.util.Region(minX, minY, maxX, maxY), fillColor));

        container.addComponent(
            new TextDrawingComponent("Score: " + map.getScore(), new group0.cg.util.Region(-0.60f, 0.87f, -0.30f, 0.97f),
                baseColors, TextShader.TextAlignment.CENTER));

        TextDrawingComponent cherryHp =
            new TextDrawingComponent("Cherry blossom hp: " + map.getValuableObject().getHitPoints(),
                new group0.cg.util.Region(-0.20f, 0.87f, maxX - 0.30f, 0.97f), baseColors,
                TextShader.TextAlignment.CENTER);
        container.addComponent(cherryHp);

        container.addComponent(new UpdateComponent(
            () -> {
            }, renderer -> {
            String newText = "Cherry blossom hp: " + map.getValuableObject().getHitPoints();
            if (!newText.equals(cherryHp.getText())) {
                cherryHp.setText(newText);
            }
        }));

        // Money and the round text share one region. One is aligned left and the other right, so
        // they don't overlap.
        TextDrawingComponent moneyComponent = new TextDrawingComponent(map.getMoney() + " c",
            new group0.cg.util.Region(-0.98f, 0.87f, maxX, 0.97f), baseColors, TextShader.TextAlignment.LEFT);
        container.addComponent(moneyComponent);

        container.addComponent(new UpdateComponent(
            () -> {
            }, renderer -> {
            String newText = map.getMoney() + " c";
            if (!newText.equals(moneyComponent.getText())) {
                moneyComponent.setText(newText);
            }
        }));

        container.addComponent(
            new TextDrawingComponent("Round " + map.getRoundNumber(), new group0.cg.util.Region(-0.98f, 0.87f, maxX, 0.97f),
                baseColors, TextShader.TextAlignment.RIGHT));
    }

    /**
     * Add one of the defences the player can place
     *
     * @param ui
     *     UIHelper used to access needed elements
     * @param container
     *     UIContainer to add the icon and its price to
     * @param minX
     *     Minimum x of the icon region
     * @param minY
     *     Minimum y of the icon region
     * @param picture
     *     Name of the .png icon file
     * @param resourceValue
     *     Price text shown below the icon
     * @param clickAction
     *     Action run when the icon is clicked
     */
    private static void addDefence(UIHelper ui, UIContainer container, float minX, float minY, String picture,
                                   String resourceValue, Runnable clickAction) {
        TextColors baseColors = new TextColors(Color.BLACK);
        // The icon path is built from the given name. The image is inset 0.005 inside a cell 0.13
        // wide. The price label takes a 0.05 strip just below minY.
        container.addComponent(new ImageDrawingComponentTowers("group0/cg/resources/tower/" + picture + ".png",
            TextureStyle.PIXELATED, new group0.cg.util.Region(minX + 0.005f, minY + 0.005f, minX + 0.125f, minY + 0.245f),
            clickAction));
        container.addComponent(new TextDrawingComponent(resourceValue, new group0.cg.util.Region(minX, minY - 0.05f, minX + 0.130f, minY),
            baseColors, TextShader.TextAlignment.LEFT));
    }

    /**
     * Gets the info on the current selected DefensiveObject to be displayed on the screen.
     * For towers: name, price, damage, fire rate, range and hit points.
     * For walls: name, price per piece, the total price while a placement is possible
     * (otherwise a placing hint) and hit points.
     *
     * @param state
     *     The State to get the info from
     * @return A String[] containing the stats
     */
    private static String[] getDefenceInfo(StatePrepare state) {
        // Null shows a hint. Every defence that is not a Tower is handled as a Wall.
        DefensiveObject defence = state.getCurrentTower();
        if (defence == null) {
            return new String[]{"No tower selected"};
        } else {
            if (defence instanceof Tower) {
                Tower tower = (Tower) defence;
                return new String[]{tower.getName(), "Price: " + tower.getPrice(),
                    "Damage: " + tower.getDamageValue(), "Fire rate: " + tower.getFireRate(),
                    "Range: " + tower.getRangeValue(), "Hit points: " + tower.getMaxHitPoints()};
            } else {
                Wall wall = (Wall) defence;
                StatePrepare.PotentialPlacement placement = state.canPlace();
                if (placement != null) {
                    // The total is the price times the covered cells, divided by the cells in one
                    // piece, length × length. With a hitbox length of 1, length is 2. An area from
                    // 0 to 3 by 0 to 1 is 8 cells, which is 2 pieces, so a price of 2 gives 4.
                    // Integer division truncates only at the end.
                    int length = wall.getHitboxLength() + 1;
                    return new String[]{wall.getName(), "Price per piece: " + wall.getPrice(), "Total price: " +
                        wall.getPrice() * (placement.maxX - placement.minX + 1) * (placement.maxZ - placement.minZ + 1) /
                            (length * length), "Hit points: " + wall.getMaxHitPoints()};
                } else {
                    return new String[]{wall.getName(), "Price per piece: " + wall.getPrice(),
                        "Hit points: " + wall.getMaxHitPoints(), "Drag to place wall."};
                }
            }
        }
    }

    /**
     * Function to change the tower the state is currently using.
     *
     * @param towerIndex
     *     Integer to denote the new tower
     */
    private static void changeTower(StatePrepare state, int towerIndex) {
        // Ids 1 to 3 pass through unchanged. Any other value, including 0 or a negative number,
        // selects 4.
        if (towerIndex == 1) {
            state.changeCurrentTower(1);
        } else if (towerIndex == 2) {
            state.changeCurrentTower(2);
        } else if (towerIndex == 3) {
            state.changeCurrentTower(3);
        } else {
            state.changeCurrentTower(4);
        }
    }
}
