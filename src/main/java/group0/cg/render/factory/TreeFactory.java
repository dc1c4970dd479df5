package group0.cg.render.factory;

import group0.cg.render.model.MatrixTree;
import group0.cg.render.model.ModelLoader;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.shader.BasicShader;
import group0.cg.render.texture.Texture;
import group0.cg.render.texture.TextureLoader;
import group0.cg.render.texture.TextureStyle;
import group0.cg.util.Pair;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Generates trees from random numbers, for {@link group0.cg.render.shader.TreeShader}.
 * <p>
 * A tree is a trunk, branches growing from the trunk and smaller branches (twigs) growing from the
 * branches, with clumps of leaves on the twigs. Each part hangs on its own matrix of the returned
 * {@link MatrixTree}: the trunk on the root (index 0, which the caller sets to the tree's place),
 * every branch on a child of the root, and every twig with its leaves on a child of its branch. A
 * node's own matrix moves its part from the parent's frame to the place where the part grows; the
 * part's vertices are given in its own frame, with the part growing along +y from the origin.
 * Rotating a node's own matrix therefore swings the part (and everything growing on it) about its
 * base. Each vertex's matrix index attribute is the index of its part's node.
 * <p>
 * The level of detail (0 most detailed, 3 least) changes only how many ring vertices, twigs and leaf
 * clumps are drawn, never the random numbers drawn: the same seed gives the same tree at every
 * level, and fewer leaf clumps are drawn bigger so the crown keeps its size.
 * <p>
 * The texture is {@value #TEXTURE_WIDTH} x {@value #TEXTURE_HEIGHT} pixels: its left half is log
 * (red 1) and its right half leaf (red 0); green goes from 0 (dark) in the top row to 1 (light) in
 * the bottom row. A vertex picks log or leaf with its u coordinate (the middle of a half) and its
 * lightness with its v coordinate.
 */
public class TreeFactory {
    static final int TEXTURE_WIDTH = 64;
    static final int TEXTURE_HEIGHT = 16;
    private static final float LOG_U = 0.25f;
    private static final float LEAF_U = 0.75f;

    /**
     * The least detailed level; higher levels are drawn like this one.
     */
    private static final int MAX_LOD = 3;

    // Detail by level of detail.
    private static final int[] TRUNK_SIDES = {12, 8, 6, 4};
    private static final int[] TRUNK_RINGS = {8, 5, 3, 2};
    private static final int[] BRANCH_SIDES = {7, 5, 4, 3};
    private static final int[] BRANCH_RINGS = {5, 3, 2, 2};
    private static final int[] TWIG_SIDES = {5, 4, 3, 3};
    private static final int[] TWIG_RINGS = {3, 2, 2, 2};
    /**
     * Share of each branch's twigs that are drawn.
     */
    private static final float[] TWIG_SHARE = {1f, 0.75f, 0.5f, 0.25f};
    /**
     * Leaf clumps drawn per twig; at most {@link #MAX_LEAVES_PER_TWIG}.
     */
    private static final int[] LEAVES_PER_TWIG = {3, 2, 1, 1};
    /**
     * Leaf clump mesh: 2 a once subdivided icosahedron, 1 an icosahedron, 0 an octahedron.
     */
    private static final int[] LEAF_DETAIL = {2, 1, 1, 1};
    private static final int MAX_LEAVES_PER_TWIG = 3;
    private static final int MAX_TWIGS_PER_BRANCH = 4;

    private final ModelLoader modelLoader;
    private final TextureLoader textureLoader;
    private final Shape shape;
    private Texture texture;

    /**
     * A factory for ordinary trees, about 100 units tall.
     */
    public TreeFactory(ModelLoader modelLoader, TextureLoader textureLoader) {
        this(modelLoader, textureLoader, Shape.ORDINARY);
    }

    /**
     * A factory for trees of the given shape.
     */
    TreeFactory(ModelLoader modelLoader, TextureLoader textureLoader, Shape shape) {
        this.modelLoader = modelLoader;
        this.textureLoader = textureLoader;
        this.shape = shape;
    }

    /**
     * Generates a tree and uploads it. Needs a current GL context. The texture is made on the first
     * call and shared by all trees of this factory.
     *
     * @param random The random numbers the tree is made from; the same sequence gives the same tree
     * @param lod    The level of detail, 0 (most detailed) to 3; values outside are
     *               clamped
     * @return The model, and the matrices its vertices refer to, all in their rest pose (the root
     * is the identity)
     */
    public Pair<TexturedModel, MatrixTree> createTreeModel(Random random, int lod) {
        int level = Math.max(0, Math.min(MAX_LOD, lod));
        TreePlan plan = new TreePlan(random, shape);

        MeshBuilder mesh = new MeshBuilder(false);
        MatrixTree matrices = new MatrixTree();
        addTrunk(mesh, plan, level);
        for (BranchPlan branch : plan.branches) {
            MatrixTree.MatrixNode branchNode = matrices.getRoot().addChild(branch.own);
            addBranch(mesh, branch, branchNode, level);
        }
        if (matrices.size() > BasicShader.NUM_TRANSFORM_MATRICES) {
            throw new IllegalStateException("The tree has " + matrices.size() + " matrices, more than the "
                    + BasicShader.NUM_TRANSFORM_MATRICES + " the shader takes");
        }
        return new Pair<>(new TexturedModel(mesh.load(modelLoader), getTexture()), matrices);
    }

    private Texture getTexture() {
        if (texture == null) {
            BufferedImage image = new BufferedImage(TEXTURE_WIDTH, TEXTURE_HEIGHT, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < TEXTURE_HEIGHT; y++) {
                int green = Math.round(255f * y / (TEXTURE_HEIGHT - 1));
                for (int x = 0; x < TEXTURE_WIDTH; x++) {
                    int red = x < TEXTURE_WIDTH / 2 ? 255 : 0;
                    image.setRGB(x, y, 0xff000000 | red << 16 | green << 8);
                }
            }
            texture = textureLoader.fromImage(image, false, TextureStyle.SMOOTH);
        }
        return texture;
    }

    /**
     * The texture v coordinate of a lightness from 0 (dark) to 1 (light): the middle of the
     * matching texel row, so that linear filtering reproduces the lightness.
     */
    static float lightnessV(float lightness) {
        float clamped = Math.max(0, Math.min(1, lightness));
        return (0.5f + clamped * (TEXTURE_HEIGHT - 1)) / TEXTURE_HEIGHT;
    }

    /**
     * Lightness of bark: light and dark stripes that wind slowly around the log.
     */
    private static float barkLightness(Vector3f normal, float along, float phase) {
        double angle = Math.atan2(normal.z, normal.x);
        return 0.5f + 0.3f * (float) Math.sin(3 * angle + 0.08 * along + phase) + 0.15f * normal.y;
    }

    private void addTrunk(MeshBuilder mesh, TreePlan plan, int level) {
        int rings = TRUNK_RINGS[level];
        List<Vector3f> centres = new ArrayList<>();
        float[] radii = new float[rings];
        for (int i = 0; i < rings; i++) {
            float t = (float) i / (rings - 1);
            centres.add(plan.trunkCentre(t));
            radii[i] = plan.trunkRadius(t);
        }
        mesh.addTube(centres, radii, TRUNK_SIDES[level], true, (ring, side, normal) -> {
            float y = centres.get(Math.min(ring, rings - 1)).y;
            return new Vector2f(LOG_U, lightnessV(barkLightness(normal, y, plan.barkPhase)));
        }, 0);
    }

    private void addBranch(MeshBuilder mesh, BranchPlan branch, MatrixTree.MatrixNode branchNode, int level) {
        int index = branchNode.getMatrixIndex();
        addLimb(mesh, branch.length, branch.radius, branch.curve, BRANCH_RINGS[level], BRANCH_SIDES[level],
                branch.barkPhase, index);

        int twigCount = branch.twigs.size();
        int used = Math.max(1, Math.min(twigCount, Math.round(twigCount * TWIG_SHARE[level])));
        int leaves = LEAVES_PER_TWIG[level];
        // Fewer, bigger clumps: together they keep about the volume of all clumps at level 0.
        float leafScale = (float) Math.min(1.7, Math.cbrt((double) twigCount * MAX_LEAVES_PER_TWIG / (used * leaves)));
        for (int k = 0; k < used; k++) {
            // The twig nearest the tip always stays; the others are spread along the branch.
            TwigPlan twig = branch.twigs.get(twigCount - 1 - (int) ((float) k * twigCount / used));
            MatrixTree.MatrixNode twigNode = branchNode.addChild(twig.own);
            int twigIndex = twigNode.getMatrixIndex();
            addLimb(mesh, twig.length, twig.radius, twig.curve, TWIG_RINGS[level], TWIG_SIDES[level],
                    branch.barkPhase, twigIndex);
            for (int l = 0; l < leaves; l++) {
                addLeaf(mesh, twig, twig.leaves.get(l), leafScale, LEAF_DETAIL[level], twigIndex);
            }
        }
    }

    /**
     * A branch or twig in its own frame: from the origin along +y, bending by {@code curve} at the
     * end (the bend grows with the square of the distance), narrowing to a point.
     */
    private static void addLimb(MeshBuilder mesh, float length, float radius, Vector3f curve, int rings, int sides,
            float barkPhase, int matrixIndex) {
        List<Vector3f> centres = new ArrayList<>();
        float[] radii = new float[rings];
        for (int i = 0; i < rings; i++) {
            float t = (float) i / (rings - 1);
            centres.add(limbPoint(length, curve, t));
            radii[i] = radius * (1 - 0.7f * t);
        }
        mesh.addTube(centres, radii, sides, true, (ring, side, normal) -> {
            float along = length * Math.min(ring, rings - 1) / (rings - 1);
            return new Vector2f(LOG_U, lightnessV(barkLightness(normal, along, barkPhase)));
        }, matrixIndex);
    }

    private static Vector3f limbPoint(float length, Vector3f curve, float t) {
        return new Vector3f(0, length * t, 0).add(new Vector3f(curve).mul(t * t));
    }

    private static void addLeaf(MeshBuilder mesh, TwigPlan twig, LeafPlan leaf, float scale, int detail,
            int matrixIndex) {
        float radius = leaf.radius * scale;
        Vector3f centre = limbPoint(twig.length, twig.curve, leaf.along).add(new Vector3f(leaf.offset).mul(radius));
        Sphere sphere = Sphere.of(detail);
        int[] indices = new int[sphere.directions.size()];
        for (int i = 0; i < indices.length; i++) {
            Vector3f d = sphere.directions.get(i);
            // A smooth bumpy surface, the same function of direction at every level of detail.
            float bump = 1 + 0.14f * (float) (Math.sin(3.1 * d.x + leaf.phase.x) * Math.sin(2.7 * d.z + leaf.phase.y)
                    + 0.5 * Math.sin(3.7 * d.y + leaf.phase.z));
            Vector3f position = new Vector3f(d.x, d.y * leaf.squash, d.z).mul(radius * bump).add(centre);
            Vector3f normal = new Vector3f(d.x, d.y / leaf.squash, d.z);
            float lightness = 0.45f + 0.4f * d.y + 0.2f * (bump - 1) / 0.14f;
            indices[i] = mesh.addVertex(position, normal, LEAF_U, lightnessV(lightness), matrixIndex);
        }
        for (int[] triangle : sphere.triangles) {
            mesh.addTriangle(indices[triangle[0]], indices[triangle[1]], indices[triangle[2]]);
        }
    }

    /**
     * Proportions of a kind of tree. All lengths are in world units; a value with an "extra" is
     * drawn uniformly between the value and the value plus the extra.
     */
    static final class Shape {
        /**
         * An ordinary tree, about 100 units tall and 70 wide.
         */
        static final Shape ORDINARY = new Shape(52, 10, 3.2f, 5, 3, 0.45f, 0.6f, 1.0f, 22, 10, 4, 9, 5, 6, 2.5f,
                0.8f);

        final float trunkHeight;
        final float trunkHeightExtra;
        final float trunkRadius;
        final int branchCount;
        final int branchCountExtra;
        /**
         * Height of the lowest branch, as a share of the trunk's height.
         */
        final float lowestBranch;
        /**
         * Angle between a branch and the vertical, in radians.
         */
        final float tiltMin;
        final float tiltMax;
        final float branchLength;
        final float branchLengthExtra;
        final int twigCount;
        final float twigLength;
        final float twigLengthExtra;
        final float leafRadius;
        final float leafRadiusExtra;
        /**
         * Height of a leaf clump divided by its width.
         */
        final float leafSquash;

        Shape(float trunkHeight, float trunkHeightExtra, float trunkRadius, int branchCount, int branchCountExtra,
                float lowestBranch, float tiltMin, float tiltMax, float branchLength, float branchLengthExtra,
                int twigCount, float twigLength, float twigLengthExtra, float leafRadius, float leafRadiusExtra,
                float leafSquash) {
            this.trunkHeight = trunkHeight;
            this.trunkHeightExtra = trunkHeightExtra;
            this.trunkRadius = trunkRadius;
            this.branchCount = branchCount;
            this.branchCountExtra = branchCountExtra;
            this.lowestBranch = lowestBranch;
            this.tiltMin = tiltMin;
            this.tiltMax = tiltMax;
            this.branchLength = branchLength;
            this.branchLengthExtra = branchLengthExtra;
            this.twigCount = Math.min(twigCount, MAX_TWIGS_PER_BRANCH);
            this.twigLength = twigLength;
            this.twigLengthExtra = twigLengthExtra;
            this.leafRadius = leafRadius;
            this.leafRadiusExtra = leafRadiusExtra;
            this.leafSquash = leafSquash;
        }
    }

    /**
     * Everything drawn from the random numbers, at full detail. Always draws the same amount of
     * numbers in the same order, whatever level of detail is built from it.
     */
    private static final class TreePlan {
        final float height;
        final float radius;
        final Vector3f lean;
        final float barkPhase;
        final List<BranchPlan> branches = new ArrayList<>();

        TreePlan(Random random, Shape shape) {
            height = shape.trunkHeight + random.nextFloat() * shape.trunkHeightExtra;
            radius = shape.trunkRadius * (0.85f + 0.3f * random.nextFloat());
            double leanAngle = random.nextDouble() * 2 * Math.PI;
            float leanSize = 0.04f * height * random.nextFloat();
            lean = new Vector3f((float) Math.cos(leanAngle) * leanSize, 0, (float) Math.sin(leanAngle) * leanSize);
            barkPhase = random.nextFloat() * 6.28f;

            int count = shape.branchCount + random.nextInt(shape.branchCountExtra + 1);
            double azimuth = random.nextDouble() * 2 * Math.PI;
            for (int i = 0; i < count; i++) {
                float at;
                float tilt;
                if (i == 0) {
                    // The leader continues the trunk upwards.
                    at = 0.97f;
                    tilt = 0.25f * random.nextFloat();
                } else {
                    // The others are spread from the lowest branch up to near the top.
                    float step = (0.92f - shape.lowestBranch) / Math.max(1, count - 2);
                    at = shape.lowestBranch + step * (i - 1) + 0.3f * step * (random.nextFloat() - 0.5f);
                    tilt = shape.tiltMin + random.nextFloat() * (shape.tiltMax - shape.tiltMin);
                }
                // About the golden angle between neighbours, so the branches surround the trunk.
                azimuth += 2.4 + 0.5 * (random.nextDouble() - 0.5);
                float length = shape.branchLength + random.nextFloat() * shape.branchLengthExtra;
                if (i == 0) {
                    length *= 0.85f;
                }
                float branchRadius = Math.min(0.55f * trunkRadius(at), 0.07f * length + 0.4f);
                branches.add(new BranchPlan(random, shape, trunkCentre(at), (float) azimuth, tilt, length,
                        branchRadius));
            }
        }

        Vector3f trunkCentre(float t) {
            return new Vector3f(lean).mul(t * t).add(0, height * t, 0);
        }

        float trunkRadius(float t) {
            // Narrows towards the top and flares a little at the ground.
            float flare = (float) Math.pow(1 - t, 6);
            return radius * ((1 - 0.65f * t) + 0.5f * flare);
        }
    }

    /**
     * A branch, growing from the trunk.
     */
    private static final class BranchPlan {
        /**
         * The branch's own matrix: from the trunk's frame to the branch's base.
         */
        final Matrix4f own;
        final float length;
        final float radius;
        /**
         * How far the tip bends, in the branch's frame: upwards, towards the sky.
         */
        final Vector3f curve;
        final float barkPhase;
        final List<TwigPlan> twigs = new ArrayList<>();

        BranchPlan(Random random, Shape shape, Vector3f base, float azimuth, float tilt, float length, float radius) {
            this.length = length;
            this.radius = radius;
            this.own = new Matrix4f().translation(base).rotateY(azimuth).rotateZ(tilt);
            Matrix3f rotation = new Matrix3f().rotateY(azimuth).rotateZ(tilt);
            curve = upwards(rotation, 0.2f * length * (float) Math.sin(tilt));
            barkPhase = random.nextFloat() * 6.28f;

            float twigTurn = random.nextFloat() * 6.28f;
            for (int i = 0; i < shape.twigCount; i++) {
                // From the middle of the branch to its tip, the last one at the tip.
                float along = 0.45f + 0.55f * (i + 1) / shape.twigCount - 0.08f * random.nextFloat();
                twigTurn += 2.0f + random.nextFloat();
                float twigTilt = 0.45f + 0.5f * random.nextFloat();
                float twigLength = shape.twigLength + random.nextFloat() * shape.twigLengthExtra;
                Vector3f twigBase = limbPoint(length, curve, along);
                twigs.add(new TwigPlan(random, shape, rotation, twigBase, twigTurn, twigTilt, twigLength,
                        radius * (1 - 0.7f * along) * 0.8f));
            }
        }
    }

    /**
     * A twig, growing from a branch, with its leaf clumps.
     */
    private static final class TwigPlan {
        final Matrix4f own;
        final float length;
        final float radius;
        final Vector3f curve;
        final List<LeafPlan> leaves = new ArrayList<>();

        TwigPlan(Random random, Shape shape, Matrix3f parentRotation, Vector3f base, float turn, float tilt,
                float length, float radius) {
            this.length = length;
            this.radius = Math.max(radius, 0.25f);
            this.own = new Matrix4f().translation(base).rotateY(turn).rotateZ(tilt);
            Matrix3f rotation = new Matrix3f(parentRotation).rotateY(turn).rotateZ(tilt);
            curve = upwards(rotation, 0.35f * length);
            for (int i = 0; i < MAX_LEAVES_PER_TWIG; i++) {
                // The first clump sits at the tip, the others further down.
                float along = i == 0 ? 1 : 0.35f + 0.5f * random.nextFloat();
                Vector3f offset = new Vector3f(random.nextFloat() - 0.5f, random.nextFloat() - 0.3f,
                        random.nextFloat() - 0.5f).mul(0.8f);
                float leafRadius = shape.leafRadius + random.nextFloat() * shape.leafRadiusExtra;
                if (i > 0) {
                    leafRadius *= 0.8f;
                }
                Vector3f phase = new Vector3f(random.nextFloat(), random.nextFloat(), random.nextFloat()).mul(6.28f);
                float squash = shape.leafSquash * (0.9f + 0.2f * random.nextFloat());
                leaves.add(new LeafPlan(along, offset, leafRadius, squash, phase));
            }
        }
    }

    /**
     * A clump of leaves on a twig.
     */
    private static final class LeafPlan {
        /**
         * Where along the twig the clump's centre is, 0 at its base and 1 at its tip.
         */
        final float along;
        /**
         * Offset of the centre, in clump radii.
         */
        final Vector3f offset;
        final float radius;
        final float squash;
        /**
         * Phases of the bumps on the clump's surface.
         */
        final Vector3f phase;

        LeafPlan(float along, Vector3f offset, float radius, float squash, Vector3f phase) {
            this.along = along;
            this.offset = offset;
            this.radius = radius;
            this.squash = squash;
            this.phase = phase;
        }
    }

    /**
     * The part of the world's up direction across a limb's axis, in the limb's frame, scaled to the
     * given size; zero for a vertical limb.
     *
     * @param rotation The rotation from the limb's frame to the tree's frame
     */
    private static Vector3f upwards(Matrix3f rotation, float size) {
        Vector3f up = new Matrix3f(rotation).transpose().transform(new Vector3f(0, 1, 0));
        up.y = 0;
        if (up.lengthSquared() < 1e-6f) {
            return new Vector3f();
        }
        return up.normalize().mul(size);
    }

    /**
     * Unit spheres made of triangles, by detail.
     */
    private static final class Sphere {
        private static final Sphere[] BY_DETAIL = new Sphere[3];

        final List<Vector3f> directions = new ArrayList<>();
        final List<int[]> triangles = new ArrayList<>();

        static synchronized Sphere of(int detail) {
            if (BY_DETAIL[detail] == null) {
                BY_DETAIL[detail] = detail == 0 ? octahedron() : icosahedron(detail - 1);
            }
            return BY_DETAIL[detail];
        }

        private static Sphere octahedron() {
            Sphere sphere = new Sphere();
            float[][] points = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
            for (float[] p : points) {
                sphere.directions.add(new Vector3f(p[0], p[1], p[2]));
            }
            int[][] faces = {{0, 2, 4}, {4, 2, 1}, {1, 2, 5}, {5, 2, 0}, {0, 4, 3}, {4, 1, 3}, {1, 5, 3}, {5, 0, 3}};
            for (int[] face : faces) {
                sphere.triangles.add(face);
            }
            return sphere;
        }

        private static Sphere icosahedron(int subdivisions) {
            Sphere sphere = new Sphere();
            float g = (float) ((1 + Math.sqrt(5)) / 2);
            float[][] points = {{-1, g, 0}, {1, g, 0}, {-1, -g, 0}, {1, -g, 0}, {0, -1, g}, {0, 1, g}, {0, -1, -g},
                    {0, 1, -g}, {g, 0, -1}, {g, 0, 1}, {-g, 0, -1}, {-g, 0, 1}};
            for (float[] p : points) {
                sphere.directions.add(new Vector3f(p[0], p[1], p[2]).normalize());
            }
            int[][] faces = {{0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11}, {1, 5, 9}, {5, 11, 4},
                    {11, 10, 2}, {10, 7, 6}, {7, 1, 8}, {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},
                    {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}};
            List<int[]> current = new ArrayList<>(List.of(faces));
            for (int s = 0; s < subdivisions; s++) {
                Map<Long, Integer> middles = new HashMap<>();
                List<int[]> finer = new ArrayList<>();
                for (int[] f : current) {
                    int ab = sphere.middle(middles, f[0], f[1]);
                    int bc = sphere.middle(middles, f[1], f[2]);
                    int ca = sphere.middle(middles, f[2], f[0]);
                    finer.add(new int[] {f[0], ab, ca});
                    finer.add(new int[] {f[1], bc, ab});
                    finer.add(new int[] {f[2], ca, bc});
                    finer.add(new int[] {ab, bc, ca});
                }
                current = finer;
            }
            sphere.triangles.addAll(current);
            return sphere;
        }

        private int middle(Map<Long, Integer> middles, int a, int b) {
            long key = (long) Math.min(a, b) << 32 | Math.max(a, b);
            return middles.computeIfAbsent(key, k -> {
                directions.add(new Vector3f(directions.get(a)).add(directions.get(b)).normalize());
                return directions.size() - 1;
            });
        }
    }
}
