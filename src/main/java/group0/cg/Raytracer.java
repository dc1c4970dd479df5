package group0.cg;

import group0.cg.render.Renderer;
import group0.cg.window.Window;
import group0.gamestate.elements.DefensiveObject;
import group0.gamestate.elements.Enemy;
import group0.gamestate.elements.Obstacle;
import group0.gamestate.elements.Placeable;
import group0.gamestate.elements.RenderAttachment;
import group0.gamestate.maps.ControlMap;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Casts the ray that runs from the camera through the mouse cursor into the world.
 */
public final class Raytracer {

    /**
     * Height used for an element without a render attachment.
     */
    private static final float DEFAULT_HEIGHT = 1.0f;

    private Raytracer() {
    }

    /**
     * Where the ray under the mouse meets the ground plane y = 0. A ray that never comes down to
     * the ground (the mouse is over the sky) gives the ground point below the far end of the ray,
     * which lies far outside any map.
     *
     * @return the ground point, with x in x and the world z in y
     */
    public static Vector2f groundIntersection(Renderer renderer, Camera camera) {
        Vector3f near = new Vector3f();
        Vector3f far = new Vector3f();
        mouseRay(renderer, camera, near, far);

        Vector3f direction = far.sub(near, new Vector3f());
        if (direction.y < 0 && near.y >= 0) {
            float t = -near.y / direction.y;
            return new Vector2f(near.x + t * direction.x, near.z + t * direction.z);
        }
        return new Vector2f(far.x, far.z);
    }

    /**
     * The nearest enemy, defence or obstacle that the ray under the mouse hits. Each is a box over
     * its hitbox square, from the ground up to its render attachment's height. An element at cell
     * (x, z) with hitbox length l covers the cells x - l / 2 to x + l / 2 (integer halving), so its
     * box spans x - l / 2 to x + l / 2 + 1 in world units, and the same in z.
     *
     * @return the element hit first, or null when the ray hits none
     */
    public static Placeable findObject(Renderer renderer, Camera camera, ControlMap map) {
        Vector3f near = new Vector3f();
        Vector3f far = new Vector3f();
        mouseRay(renderer, camera, near, far);
        Vector3f direction = far.sub(near, new Vector3f());

        Placeable nearest = null;
        float nearestT = Float.POSITIVE_INFINITY;

        // Each collection is copied into an array first, so the loops never iterate the map's own
        // collections.
        for (Enemy enemy : map.getEnemies().toArray(new Enemy[0])) {
            float t = hit(near, direction, enemy, heightOf(enemy.getRenderAttachment()));
            if (t < nearestT) {
                nearestT = t;
                nearest = enemy;
            }
        }
        for (DefensiveObject defence : map.getDefences().toArray(new DefensiveObject[0])) {
            float t = hit(near, direction, defence, heightOf(defence.getRenderAttachment()));
            if (t < nearestT) {
                nearestT = t;
                nearest = defence;
            }
        }
        for (Obstacle obstacle : map.getObstacles().toArray(new Obstacle[0])) {
            float t = hit(near, direction, obstacle, heightOf(obstacle.getRenderAttachment()));
            if (t < nearestT) {
                nearestT = t;
                nearest = obstacle;
            }
        }
        return nearest;
    }

    private static float heightOf(RenderAttachment attachment) {
        return attachment == null ? DEFAULT_HEIGHT : attachment.getHeight();
    }

    /**
     * Slab test of the ray origin + t * direction (t in [0, 1], near plane to far plane) against
     * the element's box.
     *
     * @return the t where the ray enters the box, or positive infinity if it misses
     */
    private static float hit(Vector3f origin, Vector3f direction, Placeable element, float height) {
        int radius = element.getHitboxLength() / 2;
        float[] min = {element.getX() - radius, 0, element.getZ() - radius};
        float[] max = {element.getX() + radius + 1, height, element.getZ() + radius + 1};
        float[] o = {origin.x, origin.y, origin.z};
        float[] d = {direction.x, direction.y, direction.z};

        float tEnter = 0;
        float tExit = 1;
        for (int axis = 0; axis < 3; axis++) {
            if (d[axis] == 0) {
                if (o[axis] < min[axis] || o[axis] > max[axis]) {
                    return Float.POSITIVE_INFINITY;
                }
                continue;
            }
            float t1 = (min[axis] - o[axis]) / d[axis];
            float t2 = (max[axis] - o[axis]) / d[axis];
            tEnter = Math.max(tEnter, Math.min(t1, t2));
            tExit = Math.min(tExit, Math.max(t1, t2));
            if (tEnter > tExit) {
                return Float.POSITIVE_INFINITY;
            }
        }
        return tEnter;
    }

    /**
     * Finds the points under the mouse on the near and far planes of the camera's view.
     */
    private static void mouseRay(Renderer renderer, Camera camera, Vector3f nearDest, Vector3f farDest) {
        Window window = renderer.getWindow();
        int width = window.getWidth();
        int height = window.getHeight();
        // The window's mouse position counts pixels from the top left corner; normalised device
        // coordinates run from -1 to 1 with y up. An empty window falls back to its centre.
        float ndcX = 0;
        float ndcY = 0;
        if (width > 0 && height > 0) {
            ndcX = (float) (2 * window.getMouseX() / width - 1);
            ndcY = (float) (1 - 2 * window.getMouseY() / height);
        }

        Matrix4f inverse = renderer.createProjectionMatrix().mul(camera.createViewMatrix()).invert();
        inverse.transformProject(ndcX, ndcY, -1, nearDest);
        inverse.transformProject(ndcX, ndcY, 1, farDest);
    }
}
