package group0.cg.render.factory;

import group0.cg.render.model.ModelLoader;
import group0.cg.render.model.RawModel;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Generates the parts of a ghost: a base (a round head on a tail with a wavy hem), two hands and
 * three fingers per hand.
 * <p>
 * Model frame: y is up with the lowest points of the hem at y = 0, the ghost faces -z (the face is
 * centred on angle π, see below), and its left is -x. An angle θ about the y axis names the
 * direction (sin θ, 0, cos θ), so 0 is +z (the back) and π is -z (the front). A hand is modelled in
 * its own frame, centred on the origin; {@link GhostHelper} gives the matrix that puts it next to
 * the body. A finger is modelled in its hand's frame and drawn with its hand's matrix. The right
 * hand and its fingers are the left ones mirrored in the plane x = 0.
 * <p>
 * Texture convention (for the ghost shader): the texture's red channel marks the eyes (1 = eye), its
 * green channel the mouth (1 = mouth), anything else is skin. The whole texture is the face: it is
 * stretched over the face region of the head (u from the first face angle to the second, left to
 * right as seen from the front; v from the top of the face to its bottom), and every other vertex
 * gets the texture coordinates of the nearest edge of the face region, so the texture's border is
 * expected to be skin. Hands and fingers use the texture's corner (0, 0).
 * <p>
 * Every vertex has matrix index 0. Needs a current GL context.
 */
public class GhostFactory {
    private static final float SKIN_U = 0;
    private static final float SKIN_V = 0;

    private final ModelLoader modelLoader;

    public GhostFactory(ModelLoader modelLoader) {
        this.modelLoader = modelLoader;
    }

    /**
     * The base: a half sphere of the given radius on top of a tail of the same radius. The head's
     * centre is {@code tailLength} above the hem's lowest points, so the base is
     * {@code tailLength + radius} tall. The hem rises in {@code tailWaves} arches of height
     * {@code waveDepth}.
     */
    public RawModel createGhostBaseModel(GhostBaseProperties properties) {
        float r = properties.radius;
        float centreY = properties.tailLength;
        float faceBottom = centreY - 0.5f * r;
        float faceTopPitch = (float) Math.asin(0.6);
        float faceTop = centreY + 0.6f * r;

        // Columns: evenly spaced, plus the two face edges, so the face ends exactly on a column.
        int waves = Math.max(0, properties.tailWaves);
        int columnCount = Math.max(32, 8 * waves);
        List<Float> angles = new ArrayList<>();
        for (int j = 0; j < columnCount; j++) {
            angles.add((float) (2 * Math.PI * j / columnCount));
        }
        float faceStart = normalise(properties.faceStartAngle);
        float faceWidth = normalise(properties.faceEndAngle - properties.faceStartAngle);
        addAngle(angles, faceStart);
        addAngle(angles, normalise(properties.faceEndAngle));
        angles.sort(Float::compare);
        angles.add((float) (2 * Math.PI));

        // Rows of the head: pitch above the head's centre, including the top of the face.
        List<Float> pitches = new ArrayList<>();
        int headRows = 8;
        for (int i = 0; i <= headRows; i++) {
            pitches.add((float) (Math.PI / 2 * i / headRows));
        }
        addAngle(pitches, faceTopPitch);
        pitches.sort(Float::compare);

        int tailRows = 6;
        MeshBuilder mesh = new MeshBuilder(false);
        int rowCount = tailRows + 2 + pitches.size();
        int[][] grid = new int[rowCount][angles.size()];
        for (int col = 0; col < angles.size(); col++) {
            float theta = angles.get(col);
            float sin = (float) Math.sin(theta);
            float cos = (float) Math.cos(theta);
            float u = faceU(theta, faceStart, faceWidth);
            float hem = properties.waveDepth * 0.5f * (1 - (float) Math.cos(waves * theta));
            int row = 0;
            // The tail, from the hem up to the bottom of the face, then up to the head's centre.
            for (int i = 0; i <= tailRows; i++) {
                float y = hem + (faceBottom - hem) * i / tailRows;
                grid[row++][col] = mesh.addVertex(new Vector3f(r * sin, y, r * cos), new Vector3f(sin, 0, cos), u,
                        faceV(y, faceTop, faceBottom), 0);
            }
            float middle = (faceBottom + centreY) / 2;
            grid[row++][col] = mesh.addVertex(new Vector3f(r * sin, middle, r * cos), new Vector3f(sin, 0, cos), u,
                    faceV(middle, faceTop, faceBottom), 0);
            // The head, from its centre (pitch 0) to the top.
            for (float pitch : pitches) {
                float across = (float) Math.cos(pitch);
                float up = (float) Math.sin(pitch);
                Vector3f normal = new Vector3f(across * sin, up, across * cos);
                float y = centreY + r * up;
                grid[row++][col] = mesh.addVertex(new Vector3f(normal).mul(r).add(0, centreY, 0), normal, u,
                        faceV(y, faceTop, faceBottom), 0);
            }
        }
        for (int row = 0; row + 1 < rowCount; row++) {
            for (int col = 0; col + 1 < angles.size(); col++) {
                mesh.addQuad(grid[row][col], grid[row][col + 1], grid[row + 1][col + 1], grid[row + 1][col]);
            }
        }
        return mesh.load(modelLoader);
    }

    /**
     * A hand, centred on the origin of its own frame: a ball of the hand's radius, stretched along
     * x by the hand's length.
     *
     * @param left The left hand (true) or the right one (false, mirrored)
     */
    public RawModel createGhostHandModel(GhostHandProperties properties, boolean left) {
        MeshBuilder mesh = new MeshBuilder(!left);
        Vector3f semiAxes = properties.semiAxes();
        int rings = 7;
        int sides = 10;
        int[][] grid = new int[rings + 1][sides + 1];
        for (int i = 0; i <= rings; i++) {
            double pitch = Math.PI * i / rings - Math.PI / 2;
            for (int j = 0; j <= sides; j++) {
                double angle = 2 * Math.PI * (j % sides) / sides;
                Vector3f direction = new Vector3f((float) (Math.cos(pitch) * Math.sin(angle)), (float) Math.sin(pitch),
                        (float) (Math.cos(pitch) * Math.cos(angle)));
                Vector3f position = new Vector3f(direction).mul(semiAxes);
                Vector3f normal = new Vector3f(direction).div(semiAxes);
                grid[i][j] = mesh.addVertex(position, normal, SKIN_U, SKIN_V, 0);
            }
        }
        for (int i = 0; i < rings; i++) {
            for (int j = 0; j < sides; j++) {
                mesh.addQuad(grid[i][j], grid[i][j + 1], grid[i + 1][j + 1], grid[i + 1][j]);
            }
        }
        return mesh.load(modelLoader);
    }

    /**
     * A finger, in its hand's frame: it grows from the point of the hand's surface in the root
     * direction, runs half its length in its direction, bends by its bend angle and runs the other
     * half, narrowing to a rounded tip.
     *
     * @param left A finger of the left hand (true) or of the right one (false, mirrored)
     */
    public RawModel createGhostFingerModel(GhostFingerProperties properties, boolean left) {
        MeshBuilder mesh = new MeshBuilder(!left);
        Vector3f semiAxes = properties.handSemiAxes;
        Vector3f rootDirection = nonZero(properties.finger.rootDirection(), new Vector3f(-1, 0, 0));
        // The point of the hand's surface in the root direction.
        Vector3f scaled = new Vector3f(rootDirection).div(semiAxes);
        Vector3f root = new Vector3f(rootDirection).div(scaled.length());
        Vector3f surfaceNormal = new Vector3f(root).div(semiAxes).div(semiAxes).normalize();

        Vector3f first = nonZero(properties.finger.direction(), surfaceNormal);
        // Bent about the axis across the finger and the surface normal: a negative angle curls
        // the finger towards the hand.
        Vector3f bendAxis = new Vector3f(first).cross(surfaceNormal);
        if (bendAxis.lengthSquared() < 1e-6f) {
            bendAxis = new Vector3f(first).cross(Math.abs(first.y) < 0.9f ? new Vector3f(0, 1, 0)
                    : new Vector3f(1, 0, 0));
        }
        bendAxis.normalize();
        Vector3f second = new Vector3f(first).rotateAxis(properties.finger.bend, bendAxis.x, bendAxis.y, bendAxis.z);

        float half = properties.finger.length / 2;
        float radius = properties.finger.radius;
        Vector3f joint = new Vector3f(first).mul(half).add(root);
        List<Vector3f> path = new ArrayList<>();
        // Starts a little inside the hand, so no gap shows where it joins.
        path.add(new Vector3f(surfaceNormal).mul(-0.5f * radius).add(root));
        path.add(new Vector3f(root));
        path.add(new Vector3f(first).mul(half / 2).add(root));
        path.add(joint);
        path.add(new Vector3f(second).mul(half / 2).add(joint));
        path.add(new Vector3f(second).mul(half).add(joint));
        float[] radii = {radius, radius, 0.9f * radius, 0.8f * radius, 0.7f * radius, 0.6f * radius};
        mesh.addTube(path, radii, 8, true, (ring, side, normal) -> new Vector2f(SKIN_U, SKIN_V), 0);
        return mesh.load(modelLoader);
    }

    private static Vector3f nonZero(Vector3f v, Vector3f fallback) {
        return v.lengthSquared() > 1e-12f ? v.normalize() : new Vector3f(fallback).normalize();
    }

    /**
     * The angle in [0, 2π).
     */
    private static float normalise(float angle) {
        double full = 2 * Math.PI;
        double result = angle % full;
        if (result < 0) {
            result += full;
        }
        return (float) (result >= full ? 0 : result);
    }

    private static void addAngle(List<Float> angles, float angle) {
        for (float existing : angles) {
            if (Math.abs(existing - angle) < 1e-4f) {
                return;
            }
        }
        angles.add(angle);
    }

    /**
     * Texture u of a column: from 0 at the face's start to 1 at its end; outside the face, the
     * nearer edge.
     */
    private static float faceU(float theta, float faceStart, float faceWidth) {
        if (faceWidth <= 0) {
            return 0;
        }
        float fromStart = normalise(theta - faceStart);
        if (fromStart <= faceWidth + 1e-4f) {
            return Math.min(1, fromStart / faceWidth);
        }
        float pastEnd = fromStart - faceWidth;
        float beforeStart = (float) (2 * Math.PI) - fromStart;
        return pastEnd < beforeStart ? 1 : 0;
    }

    /**
     * Texture v of a height: 0 at the top of the face, 1 at its bottom, clamped.
     */
    private static float faceV(float y, float faceTop, float faceBottom) {
        return Math.max(0, Math.min(1, (faceTop - y) / (faceTop - faceBottom)));
    }

    /**
     * The shape of a ghost's base. All lengths are in model units (before the ghost's scale).
     */
    public static class GhostBaseProperties {
        /**
         * The radius of the head and of the tail.
         */
        public final float radius;
        /**
         * The number of arches around the hem.
         */
        public final int tailWaves;
        /**
         * The angle at which the face starts (its left edge seen from the front).
         */
        public final float faceStartAngle;
        /**
         * The angle at which the face ends (its right edge seen from the front).
         */
        public final float faceEndAngle;
        /**
         * The height of the hem's arches.
         */
        public final float waveDepth;
        /**
         * The height of the head's centre above the hem's lowest points.
         */
        public final float tailLength;

        public GhostBaseProperties(float radius, int tailWaves, float faceStartAngle, float faceEndAngle,
                float waveDepth, float tailLength) {
            this.radius = radius;
            this.tailWaves = tailWaves;
            this.faceStartAngle = faceStartAngle;
            this.faceEndAngle = faceEndAngle;
            this.waveDepth = waveDepth;
            this.tailLength = tailLength;
        }
    }

    /**
     * The shape and place of the hands, given for the left hand; the right hand is its mirror image.
     * Lengths are in model units, angles in radians.
     */
    public static class GhostHandProperties {
        /**
         * The radius of the hand.
         */
        public final float radius;
        /**
         * The height of the hand's centre above the head's centre (negative: below).
         */
        public final float height;
        /**
         * The distance from the body's side to the hand's centre.
         */
        public final float gap;
        /**
         * How far the hand's centre is in front of the body's axis.
         */
        public final float forward;
        /**
         * The hand's size along its own x axis, as a multiple of its radius.
         */
        public final float length;
        /**
         * Turn of the hand about its own x axis.
         */
        public final float pitch;
        /**
         * Turn of the hand about the vertical axis.
         */
        public final float yaw;
        /**
         * Turn of the hand about its own z axis.
         */
        public final float roll;
        /**
         * How far the hand floats up and down over time.
         */
        public final float bob;
        /**
         * The phase of the right hand's floating, relative to the left hand's.
         */
        public final float bobPhase;

        public GhostHandProperties(float radius, float height, float gap, float forward, float length, float pitch,
                float yaw, float roll, float bob, float bobPhase) {
            this.radius = radius;
            this.height = height;
            this.gap = gap;
            this.forward = forward;
            this.length = length;
            this.pitch = pitch;
            this.yaw = yaw;
            this.roll = roll;
            this.bob = bob;
            this.bobPhase = bobPhase;
        }

        /**
         * The first finger (on the outer side in the values the ghosts use) of this hand.
         */
        public GhostFingerProperties leftFinger(GhostExtraFingerProperties finger) {
            return new GhostFingerProperties(this, finger);
        }

        /**
         * The second finger of this hand.
         */
        public GhostFingerProperties rightFinger(GhostExtraFingerProperties finger) {
            return new GhostFingerProperties(this, finger);
        }

        /**
         * The thumb of this hand.
         */
        public GhostFingerProperties thumb(GhostExtraFingerProperties finger) {
            return new GhostFingerProperties(this, finger);
        }

        /**
         * The semi-axes of the hand's ellipsoid, in its own frame.
         */
        Vector3f semiAxes() {
            return new Vector3f(radius * length, radius, radius);
        }
    }

    /**
     * The shape of one finger, in its hand's frame (of the left hand). Lengths are in model units,
     * directions need not be unit vectors.
     */
    public static class GhostExtraFingerProperties {
        /**
         * The length from the hand's surface to the tip.
         */
        public final float length;
        /**
         * The radius at the root; the finger narrows to 0.6 of it at the tip.
         */
        public final float radius;
        public final float rootX;
        public final float rootY;
        public final float rootZ;
        public final float directionX;
        public final float directionY;
        public final float directionZ;
        /**
         * The angle by which the finger bends at its middle; negative curls it towards the hand.
         */
        public final float bend;

        /**
         * @param length The length from the hand's surface to the tip
         * @param radius The radius at the root
         * @param rootX  Direction from the hand's centre to the finger's root, x
         * @param rootY  Direction from the hand's centre to the finger's root, y
         * @param rootZ  Direction from the hand's centre to the finger's root, z
         * @param directionX The direction the finger grows in, up to its middle, x
         * @param directionY The direction the finger grows in, up to its middle, y
         * @param directionZ The direction the finger grows in, up to its middle, z
         * @param bend   The angle by which the finger bends at its middle
         */
        public GhostExtraFingerProperties(float length, float radius, float rootX, float rootY, float rootZ,
                float directionX, float directionY, float directionZ, float bend) {
            this.length = length;
            this.radius = radius;
            this.rootX = rootX;
            this.rootY = rootY;
            this.rootZ = rootZ;
            this.directionX = directionX;
            this.directionY = directionY;
            this.directionZ = directionZ;
            this.bend = bend;
        }

        Vector3f rootDirection() {
            return new Vector3f(rootX, rootY, rootZ);
        }

        Vector3f direction() {
            return new Vector3f(directionX, directionY, directionZ);
        }
    }

    /**
     * A finger on a particular hand: the finger's own shape and the hand's size, which decides
     * where the finger's root lies.
     */
    public static class GhostFingerProperties {
        final Vector3f handSemiAxes;
        final GhostExtraFingerProperties finger;

        public GhostFingerProperties(GhostHandProperties hand, GhostExtraFingerProperties finger) {
            this.handSemiAxes = hand.semiAxes();
            this.finger = finger;
        }
    }

    /**
     * Places the hands next to the body and the fingers on the hands. Each method takes the matrix
     * of the part the result hangs on and returns a new matrix; the argument is not changed. The
     * hands float up and down slowly, following the clock.
     */
    public static class GhostHelper {
        /**
         * Speed of the hands' floating, in radians per second: 398 whole cycles (close to 2.5 rad/s)
         * in the 1000 s after which {@link #handMatrix}'s clock wraps, so the hands do not jump then.
         */
        private static final double BOB_SPEED = 2 * Math.PI * 398 / 1000;

        private final GhostBaseProperties base;
        private final GhostHandProperties hand;

        public GhostHelper(GhostBaseProperties base, GhostHandProperties hand) {
            this.base = base;
            this.hand = hand;
        }

        public Matrix4f getLeftHandMatrix(Matrix4f bodyMatrix) {
            return handMatrix(bodyMatrix, -1, 0);
        }

        public Matrix4f getRightHandMatrix(Matrix4f bodyMatrix) {
            return handMatrix(bodyMatrix, 1, hand.bobPhase);
        }

        public Matrix4f getLeftHandLeftFingerMatrix(Matrix4f handMatrix) {
            return new Matrix4f(handMatrix);
        }

        public Matrix4f getLeftHandRightFingerMatrix(Matrix4f handMatrix) {
            return new Matrix4f(handMatrix);
        }

        public Matrix4f getLeftHandThumbMatrix(Matrix4f handMatrix) {
            return new Matrix4f(handMatrix);
        }

        public Matrix4f getRightHandLeftFingerMatrix(Matrix4f handMatrix) {
            return new Matrix4f(handMatrix);
        }

        public Matrix4f getRightHandRightFingerMatrix(Matrix4f handMatrix) {
            return new Matrix4f(handMatrix);
        }

        public Matrix4f getRightHandThumbMatrix(Matrix4f handMatrix) {
            return new Matrix4f(handMatrix);
        }

        /**
         * @param side  -1 for the left hand, 1 for the right (which mirrors the turns about y and z)
         * @param phase The phase of the floating
         */
        private Matrix4f handMatrix(Matrix4f bodyMatrix, int side, float phase) {
            double seconds = (System.currentTimeMillis() % 1_000_000L) / 1000.0;
            float bob = hand.bob * (float) Math.sin(BOB_SPEED * seconds + phase);
            return new Matrix4f(bodyMatrix)
                    .translate(side * (base.radius + hand.gap), base.tailLength + hand.height + bob, -hand.forward)
                    .rotateY(side * -hand.yaw)
                    .rotateX(hand.pitch)
                    .rotateZ(side * -hand.roll);
        }
    }
}
