/*
 * Runs one attack wave. Construction adds up the enemies' resource values into a payout and queues
 * every enemy as unspawned. start connects the UI, camera and selection listeners to the window,
 * lets enemies spawn on the map and spawns the first one. Each update advances the UI and map and
 * tries to spawn the next queued enemy. render draws the map, or one of a selected enemy's AI maps
 * while V, O or T is held, then switches to game over or back to preparation.
 */
package group0.gamestate;

import group0.cg.Camera;
import group0.cg.Raytracer;
import group0.cg.render.Renderer;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.phase.AIRenderPhase;
import group0.cg.render.phase.RenderPhases;
import group0.cg.render.shader.GroundShader;
import group0.cg.render.texture.TextureStyle;
import group0.cg.window.Window;
import group0.cg.window.WindowListener;
import group0.coupling.MapRenderer;
import group0.gamestate.elements.DefensiveObject;
import group0.gamestate.elements.Enemy;
import group0.gamestate.elements.Placeable;
import group0.gamestate.elements.ValuableObject;
import group0.gamestate.maps.ControlMap;
import group0.gamestate.maps.TraversalMap;
import group0.ui.UIContainer;
import group0.ui.UIHelper;
import group0.ui.phases.UIAttackingPhase;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

public class StateAttack implements GameState {

    private final ControlMap map;
    private final Camera camera;

    private final Collection<Enemy> wave;
    /**
     * Wave enemies not yet on the map; an enemy is removed only when the map accepts its spawn, so
     * a refused enemy is tried again on the next update.
     */
    private Collection<Enemy> unspawned = new ArrayList<>();
    private final int round;

    /**
     * Sum of the resource values of every enemy in the wave, paid in full when the wave ends;
     * enemies worth 10, 10 and 5 give 25.
     */
    private final int jackPot;

    private UIContainer ui;
    private UIHelper helper;
    private Window window;

    /**
     * Set by a left click on an enemy or defensive object and cleared with Escape; only an enemy
     * here lets render show AI maps.
     */
    private Placeable selectedObject;

    private final SelectionListener selectionListener;

    /**
     * Ground model with a blank 8 by 8 texture, used as the surface for the AI map views.
     */
    private TexturedModel aiModel;

    /**
     * Creates an attack state.
     *
     * @param map the map that is being attacked
     * @param camera the camera that looks to the map
     * @param wave the enemies in the wave that is going to attack the map
     */
    public StateAttack(ControlMap map, Camera camera, Collection<Enemy> wave) {
        this.map = map;
        this.camera = camera;
        this.wave = wave;
        this.selectionListener = new SelectionListener();
        this.round = map.getRoundNumber();
        int totalMoney = 0;

        for (Enemy enemy : wave) {
            totalMoney += enemy.getResourceValue();
            unspawned.add(enemy);
        }

        this.jackPot = totalMoney;
    }

    /**
     * Gets object currently selected in menu
     *
     * @return selected object in the menu
     *
     */
    public Placeable getSelectedObject() {
        return selectedObject;
    }

    /**
     * Moves the window listener from the old menu to the new one, so only the menu on screen
     * receives input.
     */
    private void changeMenu(UIContainer newMenu) {
        window.removeListener(ui);
        this.ui = newMenu;
        window.addListener(ui);
    }

    @Override
    public void start(Window window, Consumer<GameState> changeGameState) {
        this.window = window;
        this.helper = new UIHelper(window, this::changeMenu, changeGameState);
        ui = UIAttackingPhase.createAttackingPhase(helper, map, this);
        window.addListener(ui);
        window.addListener(camera);
        window.addListener(selectionListener);

        // Let the enemies spawn
        map.setAttackingRound(true);

        aiModel = new TexturedModel(
                window.getModelLoader().loadGroundModel(),
                window.getTextureLoader().fromImage(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), false, TextureStyle.PIXELATED)
        );

        Collection<Enemy> firstEnemy = new ArrayList<>();
        Enemy enemy = unspawned.iterator().next(); // Get first enemy
        if (enemy != null && map.spawnEnemy(enemy)) {
            firstEnemy.add(enemy);
            unspawned.remove(enemy);
        }
        // The map's enemy list becomes just the first spawned enemy, or an empty list if the map
        // refused it.
        map.setEnemies(firstEnemy);
    }

    @Override
    public void stop() {
        window.removeListener(camera);
        window.removeListener(ui);
        window.removeListener(selectionListener);
    }

    @Override
    public void update() {
        ui.update();
        map.update();
        // Only the first queued enemy is tried on each update, so at most one enemy enters the map
        // per update.
        if (unspawned.iterator().hasNext()) {
            Enemy enemy = unspawned.iterator().next(); // Get first enemy
            if (map.spawnEnemy(enemy)) {
                unspawned.remove(enemy);
            }
        }
    }

    @Override
    public void render(Renderer renderer) {
        MapRenderer mapRenderer = new MapRenderer(renderer, window.getModelLoader(), window.getTextureLoader());
        // V takes priority and shows the cost map, then O the obstacle map, then T the traversal
        // map; none of these apply unless an enemy is selected.
        if (selectedObject instanceof Enemy && (selectionListener.vDown || selectionListener.tDown || selectionListener.oDown)) {
            if (selectionListener.vDown) {
                RenderPhases.AI.setCurrentMode(AIRenderPhase.Mode.COST_MAP);
            } else if (selectionListener.oDown) {
                RenderPhases.AI.setCurrentMode(AIRenderPhase.Mode.OBSTACLE_MAP);
            } else {
                RenderPhases.AI.setCurrentMode(AIRenderPhase.Mode.TRAVERSAL_MAP);
            }

            // The map is looked up by the selected enemy; when there is none, no map view is
            // queued for this frame.
            TraversalMap traversalMap = map.getCostMaps().get(selectedObject);
            if (traversalMap != null) {
                RenderPhases.AI.setTraversalMap(traversalMap);
                RenderPhases.AI.setTextureLoader(window.getTextureLoader());
                // Draws the ground model as plain triangles, using its index count as the vertex
                // count.
                renderer.requestRender(RenderPhases.AI, aiModel, () -> GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, aiModel.getModel().getIndexCount()));
            }
        } else {
            mapRenderer.renderControlMap(map, camera, GroundShader::selectNothing);
        }
        camera.moveCamera();
        ui.render(renderer);
        // Every request queued above, the UI included, is drawn in this call with the map's
        // background, camera matrix and lights.
        renderer.render(mapRenderer.getBackgroundColor(), mapRenderer.getCameraMatrix(camera), camera.getPosition(), mapRenderer.getLights());

        ValuableObject valObject = map.getValuableObject();
        //if gem is destroyed
        if (valObject.getHitPoints() <= 0) {
            // The game is over, so the wave check below must not hand on a preparation phase.
            helper.changeGameState(new StateGameOver(map));
            return;
        }

        //if the wave is done
        if (map.getEnemies().isEmpty() && unspawned.isEmpty()) {
            //update map data for next round
            map.setScore(map.getScore() + 10);
            // Score rises by a flat 10 and money by the whole jackpot; score 40 and money 100 with
            // a jackpot of 25 become 50 and 125.
            map.setMoney(map.getMoney() + jackPot);
            map.setRoundNumber(map.getRoundNumber() + 1);

            helper.changeGameState(new StatePrepare(map, camera));
        }
    }

    /**
     * Records which of V, T and O are held and selects the clicked enemy or defence; it listens
     * only between start and stop.
     */
    private class SelectionListener implements WindowListener {
        private boolean vDown;
        private boolean tDown;
        private boolean oDown;

        @Override
        public void onLeftClick(float x, float y) {
            Placeable clickedOn = Raytracer.findObject(window.getRenderer(), camera, map);

            // A click on anything else, or on nothing, keeps the previous selection.
            if (clickedOn instanceof Enemy || clickedOn instanceof DefensiveObject) {
                selectedObject = clickedOn;
            }
        }

        @Override
        public void onKeyPressed(int keyCode) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                selectedObject = null;
            } else if (keyCode == GLFW.GLFW_KEY_V) {
                vDown = true;
            } else if (keyCode == GLFW.GLFW_KEY_T) {
                tDown = true;
            } else if (keyCode == GLFW.GLFW_KEY_O) {
                oDown = true;
            }
        }

        @Override
        public void onKeyReleased(int keyCode) {
            if (keyCode == GLFW.GLFW_KEY_V) {
                vDown = false;
            } else if (keyCode == GLFW.GLFW_KEY_T) {
                tDown = false;
            } else if (keyCode == GLFW.GLFW_KEY_O) {
                oDown = false;
            }
        }
    }

}
