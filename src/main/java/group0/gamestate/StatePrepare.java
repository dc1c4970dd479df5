/*
 * Runs the preparation phase between waves, in which the player picks a defence by index, sees a
 * white preview where it would go and places it by releasing the left mouse button. start stops
 * enemy spawning, builds the UI and a one-pixel white texture and registers the camera, UI and
 * selection listener; stop removes them. canPlace turns the mouse ray's ground hit into a
 * footprint that the map approves, and both render and the release handler use it. Towers centre
 * on the cursor, while walls span the drag from the pressed point, snapped to whole wall pieces.
 */
package group0.gamestate;

import group0.cg.Camera;
import group0.cg.Raytracer;
import group0.cg.render.Renderer;
import group0.cg.render.model.RawModel;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.phase.RenderPhases;
import group0.cg.render.texture.Texture;
import group0.cg.render.texture.TextureStyle;
import group0.cg.window.Window;
import group0.cg.window.WindowListener;
import group0.coupling.BasicRenderAttachment;
import group0.coupling.MapRenderer;
import group0.coupling.RenderAttachments;
import group0.gamestate.elements.DefensiveObject;
import group0.gamestate.elements.Placeable;
import group0.gamestate.elements.Tower;
import group0.gamestate.elements.Wall;
import group0.gamestate.maps.ControlMap;
import group0.ui.UIContainer;
import group0.ui.UIHelper;
import group0.ui.phases.UIPreparationPhase;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

public class StatePrepare implements GameState {

    private final ControlMap map;
    private final Camera camera;

    private UIContainer ui;

    private Window window;
    private RenderAttachments renderAttachments;

    /**
     * Template of the defence about to be placed; changeCurrentTower rebuilds it after each
     * placement, so every placement hands the map a new object.
     */
    private DefensiveObject currentTower;
    /**
     * Last chosen index: 1 wall, 2 tree, 3 basic, 4 mortar; any other value means nothing is being
     * placed.
     */
    private int currentTowerIndex;
    /**
     * A single white pixel, used as the texture of the placement preview.
     */
    private Texture indicatorTexture;

    /**
     * Ground point where the left button went down with x below 0.6, the start of a wall drag;
     * null when no drag is running.
     */
    private Vector2f selectedMousePos;
    /**
     * Defence shown as selected; update and render both clear it once the map no longer holds it.
     */
    private Placeable selectedObject;
    private final SelectionListener selectionListener;

    /**
     * Creates the Preparation state based on a ControlMap
     *
     * @param map map
     */
    public StatePrepare(ControlMap map) {
        // The camera values are fixed except two, which are the territory's width and depth each
        // plus 100.
        this(
                map,
                new Camera(
                        0,
                        225,
                        0,
                        75,
                        0,
                        -100,
                        0,
                        -100,
                        100 + map.getTerritoryMap().getWidth(),
                        250,
                        100 + map.getTerritoryMap().getDepth()
                )
        );
    }

    /**
     * Creates the Preparation state based on a Controlmap and Camera
     *
     * @param map map
     * @param camera camera for state
     */
    public StatePrepare(ControlMap map, Camera camera) {
        this.map = map;
        this.camera = camera;
        this.selectionListener = new SelectionListener();
    }

    /**
     * Gets the currently selected object
     *
     * @return currently selected object
     */
    public Placeable getSelectedObject() {
        return selectedObject;
    }

    private void changeMenu(UIContainer newMenu) {
        window.removeListener(ui);
        this.ui = newMenu;
        window.addListener(ui);
    }

    @Override
    public void start(Window window, Consumer<GameState> changeGameState) {
        this.window = window;

        window.addListener(camera);

        // Prevent enemies from spawning
        map.setAttackingRound(false);

        renderAttachments = new RenderAttachments(window.getModelLoader(), window.getTextureLoader());

        UIHelper helper = new UIHelper(window, this::changeMenu, changeGameState);
        ui = UIPreparationPhase.createPreparationPhase(helper, map, camera, this);
        window.addListener(ui);
        window.addListener(selectionListener);

        BufferedImage whiteImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        whiteImage.setRGB(0, 0, Color.WHITE.getRGB());
        indicatorTexture = window.getTextureLoader().fromImage(whiteImage, false, TextureStyle.PIXELATED);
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
        // A selection the map no longer holds is dropped here and again at the start of render, so
        // neither loop keeps working on a removed defence.
        if (this.selectedObject instanceof DefensiveObject && !map.getDefences().contains(selectedObject)) {
            selectedObject = null;
        }
    }

    /**
     * Allows for multiple object types to be placed
     *
     */
    public static class PotentialPlacement {
        /**
         * minX position of placement
         */
        public final int minX;

        /**
         * minZ position of placement
         */
        public final int minZ;

        /**
         * maxX position of placement
         */
        public final int maxX;

        /**
         * maxZ position of placement
         */
        public final int maxZ;

        /**
         * centerX position of placement
         */
        public final float centerX;

        /**
         * centerZ position of placement
         */
        public final float centerZ;

        /**
         * position of center
         *
         * @param centerX position of tower to be placed
         * @param centerZ position of tower to be placed
         * @param hitboxRadius for tower
         */
        public PotentialPlacement(int centerX, int centerZ, int hitboxRadius) {
            // The radius is added on both sides, so the footprint runs from centre minus radius to
            // centre plus radius; centre 10 with radius 2 spans 8 to 12.
            this.minX = centerX - hitboxRadius;
            this.minZ = centerZ - hitboxRadius;
            this.maxX = centerX + hitboxRadius;
            this.maxZ = centerZ + hitboxRadius;

            this.centerX = centerX;
            this.centerZ = centerZ;
        }

        /**
         * position of everything
         *
         * @param minX position of min x
         * @param minZ position of min z
         * @param maxX position of max x
         * @param maxZ position of max z
         */
        public PotentialPlacement(int minX, int minZ, int maxX, int maxZ) {
            this.minX = minX;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxZ = maxZ;

            // The centre is the float midpoint of the bounds; minX 3 and maxX 8 give 5.5.
            this.centerX = (maxX + minX) / 2f;
            this.centerZ = (maxZ + minZ) / 2f;
        }
    }

    /**
     * Computes where the current tower would be placed at the mouse position
     *
     * @return PotentialPlacement object, or null if the current tower cannot be placed there
     */
    public PotentialPlacement canPlace() {
        // A tower is checked at the current cursor on every call; a wall also needs a pressed
        // point, and without one the result is null.
        if (currentTower instanceof Tower) {
            Vector2f groundIntersection = Raytracer.groundIntersection(window.getRenderer(), camera);
            // The casts truncate toward zero, so a ground hit of 12.7 becomes cell 12.
            return canPlace((Tower) currentTower, (int) groundIntersection.x, (int) groundIntersection.y);
        } else if (currentTower instanceof Wall) {
            if (selectedMousePos != null) {
                Vector2f groundIntersection = Raytracer.groundIntersection(window.getRenderer(), camera);

                int x1 = (int) selectedMousePos.x;
                int z1 = (int) selectedMousePos.y;
                int x2 = (int) groundIntersection.x;
                int z2 = (int) groundIntersection.y;

                // Each wall piece takes hitbox length plus one cells along an axis; a hitbox
                // length of 2 gives a step of 3.
                int stepSize = currentTower.getHitboxLength() + 1;

                // Cell counts include both ends, so a drag from x 4 to x 4 is 1 wide.
                int width = Math.abs(x2 - x1) + 1;
                int depth = Math.abs(z2 - z1) + 1;

                // A drag shorter than one piece in either direction gives no placement.
                if (width < stepSize || depth < stepSize) {
                    return null;
                }

                // The remainder is cut from the moving end toward the pressed point so that only
                // whole pieces fit; with step 3 and width 11, 2 cells are cut, which leaves 9
                // cells for three pieces.
                int overWidth = width % stepSize;
                int overDepth = depth % stepSize;

                if (x2 > x1) {
                    x2 -= overWidth;
                } else {
                    x2 += overWidth;
                }

                if (z2 > z1) {
                    z2 -= overDepth;
                } else {
                    z2 += overDepth;
                }

                int minX = Integer.min(x1, x2);
                int minZ = Integer.min(z1, z2);
                int maxX = Integer.max(x1, x2);
                int maxZ = Integer.max(z1, z2);

                // Integer division of the uncut sizes counts whole pieces: width 11 and depth 6
                // with step 3 give 3 times 2, so six pieces times the piece price.
                int price = (width / stepSize) * (depth / stepSize) * currentTower.getPrice();

                // The map decides on the snapped rectangle and the total price; only its approval
                // yields a placement.
                if (map.canPlace(minX, minZ, maxX, maxZ, price)) {
                    return new PotentialPlacement(minX, minZ, maxX, maxZ);
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    private PotentialPlacement canPlace(Tower currentTower, int centerX, int centerZ) {
        // The radius is half the hitbox length, rounded down; a length of 5 gives 2, so the square
        // runs from centre minus 2 to centre plus 2.
        int radius = currentTower.getHitboxLength() / 2;
        if (map.canPlace(centerX - radius, centerZ - radius, centerX + radius, centerZ + radius, currentTower.getPrice())) {
            return new PotentialPlacement(centerX, centerZ, radius);
        }

        return null;
    }

    @Override
    public void render(Renderer renderer) {
        if (this.selectedObject instanceof DefensiveObject && !map.getDefences().contains(selectedObject)) {
            selectedObject = null;
        }

        // Computed once per frame and shared by the preview model and the ground highlight below.
        PotentialPlacement placement = canPlace();
        if (placement != null) {
            if (currentTower instanceof Tower) {
                // The defence's render attachment must be a BasicRenderAttachment here, or the
                // cast throws.
                RawModel model = ((BasicRenderAttachment) currentTower.getRenderAttachment()).getModel().getModel();
                TexturedModel indicatorModel = new TexturedModel(model, indicatorTexture);
                renderer.requestRender(RenderPhases.BASIC, indicatorModel, () -> {
                    // The tower preview is its own model in white, scaled by 5 and moved by 0.5 so
                    // that it sits in the middle of its cell.
                    RenderPhases.BASIC.getShader().loadTransformationMatrices(new Matrix4f[] {
                            new Matrix4f()
                                    .translation(placement.centerX + 0.5f, 0, placement.centerZ + 0.5f)
                                    .scale(5)
                    });

                    GL11.glDrawElements(GL11.GL_TRIANGLES, model.getIndexCount(), GL11.GL_UNSIGNED_INT, 0L);
                });
            }

            if (currentTower instanceof Wall) {
                RawModel model = ((BasicRenderAttachment) currentTower.getRenderAttachment()).getModel().getModel();
                TexturedModel indicatorModel = new TexturedModel(model, indicatorTexture);
                renderer.requestRender(RenderPhases.BASIC, indicatorModel, () -> {
                    // The wall preview is stretched to the footprint's cell counts on x and z and
                    // to 5 in height; a 9 by 6 cell rectangle scales to 9, 5 and 6.
                    RenderPhases.BASIC.getShader().loadTransformationMatrices(new Matrix4f[] {
                            new Matrix4f()
                                    .translation(placement.centerX + 0.5f, 0, placement.centerZ + 0.5f)
                                    .scale(placement.maxX - placement.minX + 1, 5, placement.maxZ - placement.minZ + 1)
                    });

                    GL11.glDrawElements(GL11.GL_TRIANGLES, model.getIndexCount(), GL11.GL_UNSIGNED_INT, 0L);
                });
            }
        }


        MapRenderer mapRenderer = new MapRenderer(renderer, window.getModelLoader(), window.getTextureLoader());
        // Without a valid placement, only the single cell under the cursor is highlighted instead
        // of a footprint.
        mapRenderer.renderControlMap(map, camera, groundShader -> {
            if (placement != null) {
                groundShader.selectMultipleCells(placement.minX, placement.minZ, placement.maxX, placement.maxZ);
            } else {
                Vector2f groundMouse = Raytracer.groundIntersection(renderer, camera);
                groundShader.selectSingleCell(groundMouse.x, groundMouse.y);
            }
        });

        camera.moveCamera();
        ui.render(renderer);
        // Draws every request queued this frame, including the preview and the UI, in one call.
        renderer.render(mapRenderer.getBackgroundColor(), mapRenderer.getCameraMatrix(camera), camera.getPosition(), mapRenderer.getLights());

    }

    /**
     * Handles Escape, the start of a wall drag and the release that places a defence or selects
     * one.
     */
    private class SelectionListener implements WindowListener {

    SelectionListener() { selectedMousePos = null; }

        @Override
        public void onKeyPressed(int keyCode) {
            // Escape ends any wall drag and switches to index 0, which clears the current defence.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                selectedMousePos = null;
                changeCurrentTower(0);
            }
        }

        @Override
        public void onLeftPress(float x, float y) {
            // Only presses with x below 0.6 start a drag; presses at 0.6 or more are ignored here.
            if (x < 0.6f) {
                selectedMousePos = Raytracer.groundIntersection(window.getRenderer(), camera);
            }
        }

        @Override
        public void onLeftRelease(float x, float y) {
            boolean didPlacement = false;
            // A placement needs a chosen defence, a release with x below 0.6 and money of at least
            // one piece's price; the full price of a wall span is checked in canPlace.
            if (currentTower != null && x < 0.6f && map.getMoney() >= currentTower.getPrice()) {
                PotentialPlacement placement = canPlace();
                if (placement != null) {
                    if (currentTower instanceof Tower) {
                        // The casts do not change the value, because a tower footprint's centre
                        // comes from whole numbers.
                        map.makePlacement(currentTower, (int) placement.centerX, (int) placement.centerZ, false);
                        selectedObject = currentTower;
                        // The placed tower stays selected, and a new one of the same kind replaces
                        // the template.
                        changeCurrentTower(currentTowerIndex);
                        didPlacement = true;
                    }
                    // After a tower placement the new template is again a Tower, so this wall
                    // branch does not run as well.
                    if (currentTower instanceof Wall) {
                        int stepSize = currentTower.getHitboxLength() + 1;
                        int offset = currentTower.getHitboxLength() / 2;
                        // Pieces start half a hitbox inside the rectangle and step by hitbox
                        // length plus one; with minX 3, maxX 11 and hitbox 2, the centres fall at
                        // 4, 7 and 10.
                        for (int x2 = placement.minX + offset; x2 <= placement.maxX; x2 += stepSize) {
                            for (int z2 = placement.minZ + offset; z2 <= placement.maxZ; z2 += stepSize) {
                                map.makePlacement(currentTower, x2, z2, false);
                                // The template is rebuilt after each piece, so every wall piece is
                                // its own object.
                                changeCurrentTower(currentTowerIndex);
                                didPlacement = true;
                            }
                        }
                    }
                }

            }
            // The drag ends on every release, whether or not anything was placed.
            selectedMousePos = null;

            // A release that placed nothing acts as a click and selects the defence under the
            // cursor; if there is none, the selection stays.
            if (!didPlacement) {
                Placeable lookedAt = Raytracer.findObject(window.getRenderer(), camera, map);
                if (lookedAt instanceof DefensiveObject) {
                    selectedObject = lookedAt;
                }
            }
        }

    }

    /**
     * changes the current tower that is being placed
     *
     * @param towerIndex index of tower
     */
    public void changeCurrentTower(int towerIndex) {
        // Index 1 builds a wall and 2 to 4 build towers, each with three level attachments; 0 or
        // any other value clears the template, which turns placement off.
        currentTowerIndex = towerIndex;
        if (towerIndex == 1) {
            currentTower = new Wall(
                    renderAttachments.fromId(4),
                    0,
                    0,
                    8,
                    50,
                    50,
                    "Wall",
                    2,
                    1,
                    50
            );
        } else if (towerIndex == 2) {
            currentTower = new Tower(
                    "Tree",
                    0,
                    0,
                    renderAttachments.treeLevel1(),
                    renderAttachments.treeLevel2(),
                    renderAttachments.treeLevel3(),
                    10,
                    20,
                    2,
                    30,
                    100,
                    20,
                    160,
                    30,
                    false
            );
        } else if (towerIndex == 3) {
            currentTower = new Tower(
                    "Basic",
                    0,
                    0,
                    renderAttachments.basicLevel1(),
                    renderAttachments.basicLevel2(),
                    renderAttachments.basicLevel3(),
                    15,
                    20,
                    2,
                    36,
                    100,
                    20,
                    120,
                    40,
                    false
            );
        } else if (towerIndex == 4) {
            currentTower = new Tower(
                    "Mortar",
                    0,
                    0,
                    renderAttachments.mortarLevel1(),
                    renderAttachments.mortarLevel2(),
                    renderAttachments.mortarLevel3(),
                    20,
                    30,
                    2,
                    30,
                    100,
                    80,
                    20,
                    60,
                    false
            );
        } else {
            currentTower = null;
        }
    }

    /**
     * getter for current tower
     *
     * @return current tower
     */
    public DefensiveObject getCurrentTower() {
        return currentTower;
    }

}
