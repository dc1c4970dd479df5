package group0.cg.render.factory;

import group0.cg.render.model.ModelLoader;
import group0.cg.render.model.RawModel;

import java.util.Arrays;
import java.util.List;

import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Collects the vertices and triangles of a generated model and loads them with
 * {@link ModelLoader#loadToVao}. Every vertex has a position, texture coordinates, a normal and the
 * index of the matrix that moves it.
 * <p>
 * Triangles are turned to face the way their vertex normals point (counter-clockwise seen from
 * outside), so the generators need not keep track of winding. With {@code mirrorX} set, every
 * vertex is mirrored in the plane x = 0 as it is added.
 */
class MeshBuilder {
    /**
     * Texture coordinates of one vertex of a tube, from the ring and side it lies on.
     */
    interface TexCoords {
        /**
         * @param ring   The ring, 0 at the start of the tube
         * @param side   The side within the ring, 0 to sides (the last repeats the first)
         * @param normal The vertex normal (already mirrored if the builder mirrors)
         * @return The texture coordinates
         */
        Vector2f at(int ring, int side, Vector3f normal);
    }

    private final boolean mirrorX;
    private float[] positions = new float[3 * 256];
    private float[] texCoords = new float[2 * 256];
    private float[] normals = new float[3 * 256];
    private float[] matrixIndices = new float[256];
    private int[] indices = new int[3 * 256];
    private int vertexCount;
    private int indexCount;

    MeshBuilder(boolean mirrorX) {
        this.mirrorX = mirrorX;
    }

    /**
     * Adds one vertex; the normal is normalised.
     *
     * @return Its index
     */
    int addVertex(Vector3f position, Vector3f normal, float u, float v, int matrixIndex) {
        if (vertexCount * 3 + 3 > positions.length) {
            int capacity = 2 * positions.length / 3;
            positions = Arrays.copyOf(positions, 3 * capacity);
            texCoords = Arrays.copyOf(texCoords, 2 * capacity);
            normals = Arrays.copyOf(normals, 3 * capacity);
            matrixIndices = Arrays.copyOf(matrixIndices, capacity);
        }
        float sign = mirrorX ? -1 : 1;
        Vector3f n = new Vector3f(normal);
        if (n.lengthSquared() > 0) {
            n.normalize();
        }
        positions[3 * vertexCount] = sign * position.x;
        positions[3 * vertexCount + 1] = position.y;
        positions[3 * vertexCount + 2] = position.z;
        normals[3 * vertexCount] = sign * n.x;
        normals[3 * vertexCount + 1] = n.y;
        normals[3 * vertexCount + 2] = n.z;
        texCoords[2 * vertexCount] = u;
        texCoords[2 * vertexCount + 1] = v;
        matrixIndices[vertexCount] = matrixIndex;
        return vertexCount++;
    }

    /**
     * Adds a triangle, turned so that it faces the same side as the sum of its vertex normals.
     */
    void addTriangle(int a, int b, int c) {
        Vector3f pa = position(a);
        Vector3f edge1 = position(b).sub(pa);
        Vector3f edge2 = position(c).sub(pa);
        Vector3f face = edge1.cross(edge2);
        Vector3f normalSum = normal(a).add(normal(b)).add(normal(c));
        if (face.dot(normalSum) < 0) {
            int swap = b;
            b = c;
            c = swap;
        }
        if (indexCount + 3 > indices.length) {
            indices = Arrays.copyOf(indices, 2 * indices.length);
        }
        indices[indexCount++] = a;
        indices[indexCount++] = b;
        indices[indexCount++] = c;
    }

    /**
     * Adds the two triangles of the quad a, b, c, d (in order around it).
     */
    void addQuad(int a, int b, int c, int d) {
        addTriangle(a, b, c);
        addTriangle(a, c, d);
    }

    /**
     * Adds a tube along a path: one ring of {@code sides} vertices around each path point, with
     * normals pointing away from the path. Rings follow the path's bends (each ring is turned from
     * the one before as little as possible). If {@code closeEnd} is set, the tube ends in a point
     * one last radius beyond the last ring.
     *
     * @param centres     The path, at least two points
     * @param radii       The radius at each path point
     * @param sides       Vertices per ring, at least 3
     * @param texCoords   Texture coordinates per vertex
     * @param matrixIndex The matrix that moves the whole tube
     */
    void addTube(List<Vector3f> centres, float[] radii, int sides, boolean closeEnd, TexCoords texCoords,
            int matrixIndex) {
        int rings = centres.size();
        Vector3f firstTangent = tangent(centres, 0);
        // Any direction across the first tangent starts the ring frame.
        Vector3f across = Math.abs(firstTangent.y) < 0.9f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        Vector3f side = firstTangent.cross(across, new Vector3f()).normalize();
        int[][] ringIndices = new int[rings][sides + 1];
        for (int ring = 0; ring < rings; ring++) {
            Vector3f tangent = tangent(centres, ring);
            // Remove the part along the new tangent, so the frame turns as little as possible.
            side.sub(new Vector3f(tangent).mul(side.dot(tangent)));
            if (side.lengthSquared() < 1e-8f) {
                side = tangent.cross(Math.abs(tangent.y) < 0.9f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0),
                        new Vector3f());
            }
            side.normalize();
            Vector3f other = tangent.cross(side, new Vector3f()).normalize();
            for (int s = 0; s <= sides; s++) {
                double angle = 2 * Math.PI * (s % sides) / sides;
                Vector3f normal = new Vector3f(side).mul((float) Math.cos(angle))
                        .add(new Vector3f(other).mul((float) Math.sin(angle)));
                Vector3f position = new Vector3f(normal).mul(radii[ring]).add(centres.get(ring));
                Vector2f uv = texCoords.at(ring, s, mirrored(normal));
                ringIndices[ring][s] = addVertex(position, normal, uv.x, uv.y, matrixIndex);
            }
        }
        for (int ring = 0; ring + 1 < rings; ring++) {
            for (int s = 0; s < sides; s++) {
                addQuad(ringIndices[ring][s], ringIndices[ring][s + 1], ringIndices[ring + 1][s + 1],
                        ringIndices[ring + 1][s]);
            }
        }
        if (closeEnd) {
            Vector3f tangent = tangent(centres, rings - 1);
            Vector3f tip = new Vector3f(tangent).mul(radii[rings - 1]).add(centres.get(rings - 1));
            Vector2f uv = texCoords.at(rings, 0, mirrored(tangent));
            int tipIndex = addVertex(tip, tangent, uv.x, uv.y, matrixIndex);
            for (int s = 0; s < sides; s++) {
                addTriangle(ringIndices[rings - 1][s], ringIndices[rings - 1][s + 1], tipIndex);
            }
        }
    }

    /**
     * Uploads the collected model.
     */
    RawModel load(ModelLoader modelLoader) {
        return modelLoader.loadToVao(Arrays.copyOf(positions, 3 * vertexCount),
                Arrays.copyOf(texCoords, 2 * vertexCount),
                Arrays.copyOf(normals, 3 * vertexCount),
                Arrays.copyOf(matrixIndices, vertexCount),
                Arrays.copyOf(indices, indexCount));
    }

    private Vector3f mirrored(Vector3f v) {
        return mirrorX ? new Vector3f(-v.x, v.y, v.z) : new Vector3f(v);
    }

    private Vector3f position(int i) {
        return new Vector3f(positions[3 * i], positions[3 * i + 1], positions[3 * i + 2]);
    }

    private Vector3f normal(int i) {
        return new Vector3f(normals[3 * i], normals[3 * i + 1], normals[3 * i + 2]);
    }

    private static Vector3f tangent(List<Vector3f> centres, int i) {
        Vector3f from = centres.get(Math.max(0, i - 1));
        Vector3f to = centres.get(Math.min(centres.size() - 1, i + 1));
        Vector3f tangent = new Vector3f(to).sub(from);
        if (tangent.lengthSquared() < 1e-12f) {
            return new Vector3f(0, 1, 0);
        }
        return tangent.normalize();
    }
}
