/*
 * Creates a GLFW window with a current OpenGL context and owns the texture loader, model loader
 * and renderer built against that context. It turns GLFW mouse-button, character, key, cursor and
 * scroll callbacks into calls on registered WindowListener objects. Listener changes go to two
 * pending lists and reach the live list only at the start of refresh, so the callbacks fired while
 * events are polled iterate a list that addListener and removeListener never touch. The cursor
 * callback keeps mouseX and mouseY current, and the click callback reads them to compute
 * positions. close releases loaders, render phases, GL and GLFW once; after that refresh,
 * wantsToClose and sleep throw.
 */
package group0.cg.window;

import group0.cg.render.Renderer;
import group0.cg.render.model.ModelLoader;
import group0.cg.render.phase.RenderPhase;
import group0.cg.render.phase.RenderPhases;
import group0.cg.render.texture.TextureLoader;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.Collection;
import java.util.LinkedList;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.MemoryStack;

public class Window implements AutoCloseable {

    private static final String NAME = "Ghost Watch";
    private final long handle;
    private final TextureLoader textureLoader;
    private final ModelLoader modelLoader;
    private final Renderer renderer;
    /**
     * Captured at construction; wantsToClose polls events only on this thread, because GLFW event
     * polling is restricted to the main thread.
     */
    private final Thread mainThread = Thread.currentThread();
    /**
     * Live listeners that every callback iterates; the two collections below stage changes until
     * refresh applies them.
     */
    private final Collection<WindowListener> listeners;
    private final Collection<WindowListener> listenersToAdd;
    private final Collection<WindowListener> listenersToRemove;
    /**
     * Last cursor position in window pixels, written by the cursor callback and seeded in
     * setupCallbacks so the first drag delta is not measured from zero.
     */
    private double mouseX;
    private double mouseY;
    private boolean requestedClose;
    private boolean isClosed;

    /**
     * The context must be current before GL.createCapabilities, and the loaders and Renderer are
     * created only after that, because they may issue GL calls.
     */
    public Window(int width, int height) {
        GLFW.glfwInit();
        handle = GLFW.glfwCreateWindow(width, height, NAME, 0, 0);
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();

        textureLoader = new TextureLoader();
        modelLoader = new ModelLoader();
        renderer = new Renderer(this);
        listeners = new LinkedList<>();
        listenersToAdd = new LinkedList<>();
        listenersToRemove = new LinkedList<>();

        setupCallbacks();
    }

    /**
     * GLFW returns video modes in ascending order, so the last entry is taken as the largest; when
     * the list is null the window falls back to 800x600, and it is maximized either way.
     */
    public Window() {
        GLFW.glfwInit();

        GLFWVidMode.Buffer videoModes = GLFW.glfwGetVideoModes(GLFW.glfwGetPrimaryMonitor());
        if (videoModes != null) {
            GLFWVidMode bestVideoMode = videoModes.get(videoModes.capacity() - 1);
            handle = GLFW.glfwCreateWindow(bestVideoMode.width(), bestVideoMode.height(), NAME, 0, 0);
        } else {
            handle = GLFW.glfwCreateWindow(800, 600, NAME, 0, 0);
        }
        GLFW.glfwMaximizeWindow(handle);
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();

        textureLoader = new TextureLoader();
        modelLoader = new ModelLoader();
        renderer = new Renderer(this);
        listeners = new LinkedList<>();
        listenersToAdd = new LinkedList<>();
        listenersToRemove = new LinkedList<>();

        setupCallbacks();
    }

    public TextureLoader getTextureLoader() {
        return textureLoader;
    }

    public ModelLoader getModelLoader() {
        return modelLoader;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    /**
     * Asks GLFW on every call through a one-int stack buffer; passing null for the height pointer
     * skips that value.
     */
    public int getWidth() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer pWidth = stack.mallocInt(1);
            GLFW.glfwGetWindowSize(handle, pWidth, null);
            return pWidth.get(0);
        }
    }

    public int getHeight() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer pHeight = stack.mallocInt(1);
            GLFW.glfwGetWindowSize(handle, null, pHeight);
            return pHeight.get(0);
        }
    }

    /**
     * Float division, e.g. 1920 by 1080 gives about 1.78; a height of 0 yields Infinity, or NaN
     * when the width is also 0.
     */
    public float getAspectRatio() {
        return (float) getWidth() / getHeight();
    }

    public double getMouseX() {
        return mouseX;
    }

    public double getMouseY() {
        return mouseY;
    }

    /**
     * A listener still pending removal has that removal cancelled instead of being queued again,
     * so remove followed by add in one frame leaves it registered; adding the same listener twice
     * queues it twice.
     */
    public void addListener(WindowListener listener) {
        if (!listenersToRemove.remove(listener)) {
            listenersToAdd.add(listener);
        }
    }

    /**
     * Cancels a pending add if there is one; otherwise the removal waits for refresh, where
     * removeAll drops every occurrence.
     */
    public void removeListener(WindowListener listener) {
        if (!listenersToAdd.remove(listener)) {
            listenersToRemove.add(listener);
        }
    }

    private void setupCallbacks() {
        // Uses the stored cursor position, not a fresh query, and maps it to [-1,1] with y
        // pointing up: in an 800x600 window a click at (200,150) gives relX 0.25 and relY 0.25, so
        // glX -0.5 and glY 0.5.
        GLFW.glfwSetMouseButtonCallback(handle, (windowID, button, action, mods) -> {
            int width = getWidth();
            int height = getHeight();
            float relX = (float) (mouseX / width);
            float relY = (float) (mouseY / height);
            // Convert to [-1,1]-range
            float glX = relX * 2 - 1;
            float glY = 1 - 2 * relY;

            // A left click is reported on release, with onLeftClick before onLeftRelease; only the
            // left button reports a press, and a right press is ignored.
            if (action == GLFW.GLFW_RELEASE) {
                if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                    listeners.forEach(listener -> listener.onLeftClick(glX, glY));
                    listeners.forEach(listener -> listener.onLeftRelease(glX, glY));
                } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                    listeners.forEach(listener -> listener.onRightClick(glX, glY));
                }
            } else if (action == GLFW.GLFW_PRESS) {
                if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                    listeners.forEach(listener -> listener.onLeftPress(glX, glY));
                }
            }
        });

        GLFW.glfwSetCharCallback(handle, (window, codePoint) -> {
            // Code points above 0xFFFF do not fit in one Java char and are dropped.
            if (codePoint <= 0xFFFF) {
                listeners.forEach(listener -> listener.onKeyTyped((char) codePoint));
            }
        });

        // Each movement key sends a unit vector on press and its negation on release, so a
        // listener that sums them tracks the net held direction: A +x, D -x, S +z, W -z, Q +y, E
        // -y. Holding A and D together sums to zero. GLFW_REPEAT matches neither branch and is
        // ignored.
        GLFW.glfwSetKeyCallback(handle, (windowID, key, scancode, action, mods) -> {
            if (action == GLFW.GLFW_PRESS) {
                listeners.forEach(listener -> listener.onKeyPressed(key));
                if (key == GLFW.GLFW_KEY_A) {
                    listeners.forEach(listener -> listener.onButtonInteraction(1, 0, 0));
                }
                if (key == GLFW.GLFW_KEY_D) {
                    listeners.forEach(listener -> listener.onButtonInteraction(-1, 0, 0));
                }
                if (key == GLFW.GLFW_KEY_S) {
                    listeners.forEach(listener -> listener.onButtonInteraction(0, 0, 1));
                }
                if (key == GLFW.GLFW_KEY_W) {
                    listeners.forEach(listener -> listener.onButtonInteraction(0, 0, -1));
                }
                if (key == GLFW.GLFW_KEY_Q) {
                    listeners.forEach(listener -> listener.onButtonInteraction(0, 1, 0));
                }
                if (key == GLFW.GLFW_KEY_E) {
                    listeners.forEach(listener -> listener.onButtonInteraction(0, -1, 0));
                }
            }
            if (action == GLFW.GLFW_RELEASE) {
                listeners.forEach(listener -> listener.onKeyReleased(key));
                if (key == GLFW.GLFW_KEY_A) {
                    listeners.forEach(listener -> listener.onButtonInteraction(-1, 0, 0));
                }
                if (key == GLFW.GLFW_KEY_D) {
                    listeners.forEach(listener -> listener.onButtonInteraction(1, 0, 0));
                }
                if (key == GLFW.GLFW_KEY_S) {
                    listeners.forEach(listener -> listener.onButtonInteraction(0, 0, -1));
                }
                if (key == GLFW.GLFW_KEY_W) {
                    listeners.forEach(listener -> listener.onButtonInteraction(0, 0, 1));
                }
                if (key == GLFW.GLFW_KEY_Q) {
                    listeners.forEach(listener -> listener.onButtonInteraction(0, -1, 0));
                }
                if (key == GLFW.GLFW_KEY_E) {
                    listeners.forEach(listener -> listener.onButtonInteraction(0, 1, 0));
                }
            }
        });

        // Drag deltas are taken against the previous position, and both drag events fire when both
        // buttons are held; the stored position is updated last so the deltas use the old value.
        GLFW.glfwSetCursorPosCallback(handle, (window, newX, newY) -> {
            double distanceX = newX - mouseX;
            // in the GLFW mouse position callback, y increases when moving the mouse down - we want it other way around
            double distanceY = mouseY - newY;

            if (GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS) {
                listeners.forEach(listener -> listener.onLeftDrag(distanceX, distanceY));
            }
            if (GLFW.glfwGetMouseButton(handle, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS) {
                listeners.forEach(listener -> listener.onRightDrag(distanceX, distanceY));
            }

            mouseX = newX;
            mouseY = newY;
        });

        // Seeds the stored position from the real cursor location, since the cursor callback only
        // fires on movement.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            DoubleBuffer pX = stack.mallocDouble(1);
            DoubleBuffer pY = stack.mallocDouble(1);
            GLFW.glfwGetCursorPos(handle, pX, pY);
            mouseX = pX.get(0);
            mouseY = pY.get(0);
        }

        // Both scroll offsets are narrowed from double to float.
        GLFW.glfwSetScrollCallback(handle, (window, scrollX, scrollY) -> {
            listeners.forEach(listener -> listener.onScroll((float) scrollX, (float) scrollY));
        });
    }

    private void assertNotClosed() {
        if (isClosed) {
            throw new IllegalStateException("Window is already closed");
        }
    }

    /**
     * Events are polled after the listener lists settle, then the buffers are swapped to show
     * whatever was drawn since the previous refresh.
     */
    public void refresh() {
        assertNotClosed();
        // Apply pending listener additions and removals before events are processed
        listeners.addAll(listenersToAdd);
        listenersToAdd.clear();
        listeners.removeAll(listenersToRemove);
        listenersToRemove.clear();
        GLFW.glfwPollEvents();
        GLFW.glfwSwapBuffers(handle);
    }

    /**
     * Off the main thread this only reads the GLFW close flag and the requestClose flag.
     */
    public boolean wantsToClose() {
        assertNotClosed();
        if (Thread.currentThread() == mainThread) {
            // poll events when checking if window wants to close (either if close button
            // is clicked or close is explicitly requested)
            GLFW.glfwPollEvents();
        }
        return GLFW.glfwWindowShouldClose(handle) || requestedClose;
    }

    /**
     * 1000 / 60 is integer division, so each call sleeps 16 ms; an interruption is rethrown as an
     * unchecked exception.
     */
    public void sleep() {
        assertNotClosed();
        try {
            Thread.sleep(1000 / 60 /* milliseconds */);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Only sets the flag that wantsToClose reports; it does not close anything.
     */
    public void requestClose() {
        requestedClose = true;
    }

    /**
     * Runs only once because of isClosed. GPU resources in loaders and phases are freed while the
     * context still exists, then GL, the window and GLFW are torn down in that order.
     */
    @Override public void close() {
        if (!isClosed) {
            textureLoader.cleanUp();
            modelLoader.cleanUp();
            for (RenderPhase phase : RenderPhases.all()) {
                phase.cleanUp();
            }

            GL.destroy();
            GLFW.glfwDestroyWindow(handle);
            GLFW.glfwTerminate();
            isClosed = true;
        }
    }
}
