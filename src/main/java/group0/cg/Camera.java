package group0.cg;

import group0.cg.window.WindowListener;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A free camera that listens to the window. Angles are in degrees. A pitch of 0 looks level and a
 * positive pitch looks down; a yaw of 0 looks along +z and a positive yaw turns towards +x
 * (to the left). The position is always kept within the box given to the constructor.
 *
 * <p>The window reports movement keys as vectors in the camera's own axes, where +x is left, +y is
 * up and +z is back: A (1, 0, 0), D (-1, 0, 0), W (0, 0, -1), S (0, 0, 1), Q (0, 1, 0) and
 * E (0, -1, 0) on press, and the negated vector on release. Their sum is the held direction.
 */
public class Camera implements WindowListener {

    /**
     * World units moved per {@link #moveCamera()} call, which runs once a frame.
     */
    private static final float MOVE_SPEED = 1.0f;

    /**
     * World units moved along the view for one notch of the scroll wheel.
     */
    private static final float SCROLL_STEP = 5.0f;

    /**
     * Degrees turned per pixel of right drag.
     */
    private static final float TURN_SPEED = 0.2f;

    /**
     * The pitch stays within straight down and straight up, so the view never turns over.
     */
    private static final float MAX_PITCH = 90.0f;

    private final Vector3f position;
    private final Vector3f min;
    private final Vector3f max;
    /**
     * Sum of the button interactions: the keys held right now, in the camera's own axes.
     */
    private final Vector3f heldDirection = new Vector3f();
    private float pitch;
    private float yaw;

    /**
     * @param x start position
     * @param y start position
     * @param z start position
     * @param pitch degrees, positive looks down
     * @param yaw degrees, 0 looks along +z
     * @param minX lower bound of the position
     * @param minY lower bound of the position
     * @param minZ lower bound of the position
     * @param maxX upper bound of the position
     * @param maxY upper bound of the position
     * @param maxZ upper bound of the position
     */
    public Camera(float x, float y, float z, float pitch, float yaw, float minX, float minY, float minZ,
            float maxX, float maxY, float maxZ) {
        this.position = new Vector3f(x, y, z);
        this.min = new Vector3f(minX, minY, minZ);
        this.max = new Vector3f(maxX, maxY, maxZ);
        this.pitch = clampPitch(pitch);
        this.yaw = yaw;
        clampPosition();
    }

    /**
     * Moves by the held direction, turned with the yaw; up and down stay vertical whatever the
     * pitch. Holding two keys at once (for example W and A) is no faster than holding one.
     */
    public void moveCamera() {
        float length = heldDirection.length();
        if (length == 0) {
            return;
        }
        Vector3f step = new Vector3f(heldDirection).div(length).mul(MOVE_SPEED);

        Vector3f forward = horizontalForward();
        Vector3f left = horizontalLeft();
        // The window's +z is backwards, so it moves against forward.
        position.add(left.mul(step.x))
                .add(0, step.y, 0)
                .sub(forward.mul(step.z));
        clampPosition();
    }

    /**
     * @return a copy of the position
     */
    public Vector3f getPosition() {
        return new Vector3f(position);
    }

    /**
     * The world-to-camera matrix: move the camera to the origin, turn its view onto -z, then tilt
     * it by the pitch. The half turn less the yaw is there because yaw 0 looks along +z.
     *
     * @return a new matrix
     */
    public Matrix4f createViewMatrix() {
        return new Matrix4f()
                .rotateX((float) Math.toRadians(pitch))
                .rotateY((float) Math.toRadians(180.0f - yaw))
                .translate(-position.x, -position.y, -position.z);
    }

    @Override
    public void onButtonInteraction(int x, int y, int z) {
        heldDirection.add(x, y, z);
    }

    /**
     * Turns the view: moving the mouse right turns right, moving it up looks up. The window gives
     * the vertical distance with up positive.
     */
    @Override
    public void onRightDrag(double distanceX, double distanceY) {
        yaw = (float) ((yaw - distanceX * TURN_SPEED) % 360.0);
        pitch = clampPitch((float) (pitch - distanceY * TURN_SPEED));
    }

    /**
     * Moves along the view: scrolling up moves forward, towards what the camera looks at.
     */
    @Override
    public void onScroll(float scrollX, float scrollY) {
        position.add(viewDirection().mul(scrollY * SCROLL_STEP));
        clampPosition();
    }

    /**
     * @return the unit vector the camera looks along
     */
    private Vector3f viewDirection() {
        double pitchRad = Math.toRadians(pitch);
        return horizontalForward()
                .mul((float) Math.cos(pitchRad))
                .add(0, (float) -Math.sin(pitchRad), 0);
    }

    /**
     * @return the unit vector the camera faces, ignoring the pitch
     */
    private Vector3f horizontalForward() {
        double yawRad = Math.toRadians(yaw);
        return new Vector3f((float) Math.sin(yawRad), 0, (float) Math.cos(yawRad));
    }

    /**
     * @return the unit vector to the camera's left, horizontal
     */
    private Vector3f horizontalLeft() {
        double yawRad = Math.toRadians(yaw);
        return new Vector3f((float) Math.cos(yawRad), 0, (float) -Math.sin(yawRad));
    }

    private void clampPosition() {
        position.x = Math.max(min.x, Math.min(max.x, position.x));
        position.y = Math.max(min.y, Math.min(max.y, position.y));
        position.z = Math.max(min.z, Math.min(max.z, position.z));
    }

    private static float clampPitch(float pitch) {
        return Math.max(-MAX_PITCH, Math.min(MAX_PITCH, pitch));
    }
}
