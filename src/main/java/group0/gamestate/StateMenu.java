package group0.gamestate;

import group0.cg.render.Renderer;
import group0.cg.render.shader.TextShader;
import group0.cg.util.Region;
import group0.cg.util.TextColors;
import group0.cg.window.Window;
import group0.coupling.RenderAttachments;
import group0.gamestate.maps.ControlMap;
import group0.ui.UIContainer;
import group0.ui.UIHelper;
import group0.ui.component.ColorFillComponent;
import group0.ui.component.TextButton;
import group0.ui.component.TextDrawingComponent;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The main menu, the state the game starts in. "Play" starts a new game on the bundled map and
 * "Quit" closes the window.
 */
public class StateMenu implements GameState {

    /**
     * Classpath path of the bundled map, in the format {@link ControlMap#save} writes.
     */
    private static final String MAP_PATH = "group0/gamestate/map.bin";

    private Window window;
    private UIContainer currentMenu;

    /**
     * Keeps exactly one menu registered as a window listener.
     */
    private void changeMenu(UIContainer newMenu) {
        window.removeListener(currentMenu);
        this.currentMenu = newMenu;
        window.addListener(currentMenu);
    }

    @Override
    public void start(Window window, Consumer<GameState> changeGameState) {
        this.window = window;
        currentMenu = createMainMenu(new UIHelper(window, this::changeMenu, changeGameState));
        window.addListener(currentMenu);
    }

    @Override
    public void stop() {
        window.removeListener(currentMenu);
    }

    @Override
    public void update() {
        currentMenu.update();
    }

    @Override
    public void render(Renderer renderer) {
        currentMenu.render(renderer);
        // Draws the menu over a fixed background colour, using an identity camera matrix, the
        // origin as camera position and no lights.
        renderer.render(new Color(23, 61, 44), new Matrix4f(), new Vector3f(), new ArrayList<>());
    }

    /**
     * Creates the main menu: the title, "Play", "Quit" and a line for a message if the map cannot
     * be loaded.
     *
     * @param ui
     *     UIHelper used to access the window and change the state
     * @return UIContainer that contains all UI elements
     */
    private static UIContainer createMainMenu(UIHelper ui) {
        UIContainer container = new UIContainer(ui);
        TextColors titleColors = new TextColors(new Color(204, 255, 242));
        TextColors baseColors = new TextColors(new Color(204, 255, 242));
        TextColors hoverColors = new TextColors(new Color(0, 204, 204));

        // A backdrop behind the two buttons.
        container.addComponent(new ColorFillComponent(new Region(-0.35f, -0.45f, 0.35f, 0.2f),
            new Color(238, 245, 214, 50)));

        container.addComponent(new TextDrawingComponent("Ghost Watch", new Region(-0.8f, 0.35f, 0.8f, 0.75f),
            titleColors, TextShader.TextAlignment.CENTER));

        // Empty unless loading the map failed.
        TextDrawingComponent message = new TextDrawingComponent("", new Region(-0.9f, -0.7f, 0.9f, -0.6f),
            new TextColors(new Color(255, 120, 120)), TextShader.TextAlignment.CENTER);
        container.addComponent(message);

        container.addComponent(new TextButton("Play", new Region(-0.3f, -0.05f, 0.3f, 0.12f), baseColors,
            hoverColors, TextShader.TextAlignment.CENTER, () -> play(ui, message)));
        container.addComponent(new TextButton("Quit", new Region(-0.3f, -0.38f, 0.3f, -0.21f), baseColors,
            hoverColors, TextShader.TextAlignment.CENTER, () -> ui.getWindow().requestClose()));
        return container;
    }

    /**
     * Loads the bundled map and starts the preparation phase on it. Runs on the main thread, since
     * the map's render attachments make GL models. If the map cannot be read, the menu stays and
     * shows why.
     *
     * @param ui
     *     UIHelper used to access the window and change the state
     * @param message
     *     The text that shows an error
     */
    private static void play(UIHelper ui, TextDrawingComponent message) {
        ControlMap map;
        try {
            map = loadMap(ui.getWindow());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            message.setText("Could not load the map: " + e.getMessage());
            return;
        }
        ui.changeGameState(new StatePrepare(map));
    }

    /**
     * Reads the bundled map from the classpath, with render attachments made by the window's
     * loaders.
     *
     * @param window
     *     The window whose loaders make the attachments' GL models
     * @return The map, in its placement round
     * @throws IOException
     *     If the map is missing or cannot be read
     */
    static ControlMap loadMap(Window window) throws IOException {
        try (InputStream stream = StateMenu.class.getClassLoader().getResourceAsStream(MAP_PATH)) {
            if (stream == null) {
                throw new IOException("Missing resource " + MAP_PATH);
            }
            return ControlMap.load(new DataInputStream(new BufferedInputStream(stream)),
                new RenderAttachments(window.getModelLoader(), window.getTextureLoader())::fromId);
        }
    }
}
