package group0.cg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/**
 * The camera as the window drives it: the movement keys arrive as the vectors Window sends for
 * them (on press, negated on release), the right drag and the wheel as their callbacks.
 */
class CameraTest {

    private static final float EPSILON = 1e-4f;

    /** Holds a key for one frame: press, moveCamera, release; returns how far the camera moved. */
    private static Vector3f holdFor1Frame(Camera camera, int x, int y, int z) {
        Vector3f before = camera.getPosition();
        camera.onButtonInteraction(x, y, z);
        camera.moveCamera();
        camera.onButtonInteraction(-x, -y, -z);
        return camera.getPosition().sub(before);
    }

    private static void assertVector(float x, float y, float z, Vector3f actual, String what) {
        assertEquals(x, actual.x, EPSILON, what + " x");
        assertEquals(y, actual.y, EPSILON, what + " y");
        assertEquals(z, actual.z, EPSILON, what + " z");
    }

    @Test
    void eachKeyMovesAlongItsOwnAxisTurnedByTheYaw() {
        // Yaw 90 faces +x, so forward is +x and left is -z.
        Camera camera = new Camera(0, 0, 0, 0, 90, -100, -100, -100, 100, 100, 100);
        assertVector(1, 0, 0, holdFor1Frame(camera, 0, 0, -1), "W");
        assertVector(-1, 0, 0, holdFor1Frame(camera, 0, 0, 1), "S");
        assertVector(0, 0, -1, holdFor1Frame(camera, 1, 0, 0), "A");
        assertVector(0, 0, 1, holdFor1Frame(camera, -1, 0, 0), "D");
        assertVector(0, 1, 0, holdFor1Frame(camera, 0, 1, 0), "Q");
        assertVector(0, -1, 0, holdFor1Frame(camera, 0, -1, 0), "E");
        // Released keys leave nothing held.
        camera.moveCamera();
        assertVector(0, 0, 0, camera.getPosition(), "after release");
    }

    @Test
    void rightDragTurnsAndTheWheelMovesAlongTheView() {
        Camera camera = new Camera(0, 0, 0, 0, 0, -100, -100, -100, 100, 100, 100);
        assertVector(0, 0, 5, scroll(camera, 1), "wheel, looking along +z");

        // 450 pixels to the right turn 90 degrees to the right: from +z to -x.
        camera.onRightDrag(450, 0);
        assertVector(-1, 0, 0, holdFor1Frame(camera, 0, 0, -1), "W after turning right");
        assertVector(-5, 0, 0, scroll(camera, 1), "wheel after turning right");

        // 450 pixels down tilt the view straight down; W still moves level.
        camera.onRightDrag(0, -450);
        assertVector(0, -5, 0, scroll(camera, 1), "wheel looking down");
        assertVector(-1, 0, 0, holdFor1Frame(camera, 0, 0, -1), "W looking down");
    }

    private static Vector3f scroll(Camera camera, float notches) {
        Vector3f before = camera.getPosition();
        camera.onScroll(0, notches);
        return camera.getPosition().sub(before);
    }

    @Test
    void positionStaysInsideTheBox() {
        Camera camera = new Camera(0, 0, 0, 0, 0, -10, -5, -10, 10, 5, 10);
        camera.onButtonInteraction(0, 1, -1); // W and Q held
        for (int frame = 0; frame < 30; frame++) {
            camera.moveCamera();
        }
        assertEquals(10, camera.getPosition().z, EPSILON);
        assertEquals(5, camera.getPosition().y, EPSILON);
        camera.onButtonInteraction(0, -1, 1);

        camera.onScroll(0, -10); // 50 units back along the view
        assertVector(0, 5, -10, camera.getPosition(), "after scrolling out of the box");
    }
}
