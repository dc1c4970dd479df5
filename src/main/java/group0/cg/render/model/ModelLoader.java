package group0.cg.render.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.lwjgl.opengl.GL11.GL_FLOAT;
import static org.lwjgl.opengl.GL15.*;
import static org.lwjgl.opengl.GL20.glEnableVertexAttribArray;
import static org.lwjgl.opengl.GL20.glVertexAttribPointer;
import static org.lwjgl.opengl.GL30.glBindVertexArray;
import static org.lwjgl.opengl.GL30.glDeleteVertexArrays;
import static org.lwjgl.opengl.GL30.glGenVertexArrays;

/**
 * Loads vertex data into OpenGL vertex array objects and keeps track of them, so that
 * {@link #cleanUp()} can delete them all. Needs a current GL context for every method except the
 * cache lookups.
 * <p>
 * Attribute layout of every model: 0 = position, 1 = texture coordinates, 2 = normal, 3 = matrix
 * index (one float per vertex, the index of the transformation matrix the vertex moves with). The
 * attributes are enabled in the vertex array itself.
 */
public class ModelLoader {
    private static final int ATTRIBUTE_POSITION = 0;
    private static final int ATTRIBUTE_TEXTURE_COORDS = 1;
    private static final int ATTRIBUTE_NORMAL = 2;
    private static final int ATTRIBUTE_MATRIX_INDEX = 3;

    /**
     * The buffers of each vertex array this loader made, by vertex array id.
     */
    private final Map<Integer, List<Integer>> vertexArrays = new LinkedHashMap<>();
    private final Map<String, RawModel> modelCache = new HashMap<>();
    private final Map<String, MatrixTree> matrixCache = new HashMap<>();
    private RawModel groundModel;

    /**
     * Loads an indexed model. Draw it with
     * {@code glDrawElements(GL_TRIANGLES, model.getIndexCount(), GL_UNSIGNED_INT, 0)}.
     *
     * @param positions      3 floats per vertex
     * @param textureCoords  2 floats per vertex
     * @param normals        3 floats per vertex
     * @param matrixIndices  1 float per vertex
     * @param indices        3 vertex indices per triangle
     * @return The model; its index count is {@code indices.length}
     */
    public RawModel loadToVao(float[] positions, float[] textureCoords, float[] normals, float[] matrixIndices,
                              int[] indices) {
        int vaoId = createVertexArray();
        storeAttribute(vaoId, ATTRIBUTE_POSITION, 3, positions);
        storeAttribute(vaoId, ATTRIBUTE_TEXTURE_COORDS, 2, textureCoords);
        storeAttribute(vaoId, ATTRIBUTE_NORMAL, 3, normals);
        storeAttribute(vaoId, ATTRIBUTE_MATRIX_INDEX, 1, matrixIndices);

        // The element buffer binding is part of the vertex array's state, so it stays bound with it.
        int indexBuffer = glGenBuffers();
        vertexArrays.get(vaoId).add(indexBuffer);
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        glBufferData(GL_ELEMENT_ARRAY_BUFFER, indices, GL_STATIC_DRAW);

        glBindVertexArray(0);
        return new RawModel(vaoId, indices.length);
    }

    /**
     * The unit square (0,0)-(1,1) as two counter-clockwise triangles, made on the first call and
     * returned again afterwards. It is not indexed: draw it with
     * {@code glDrawArrays(GL_TRIANGLES, 0, model.getIndexCount())}, the count being 6.
     * <p>
     * Attribute 0 is a 2D position, attribute 1 the texture coordinates (x, 1 - y), so an image
     * shows upright when y points up. Attribute 2 (normal, always (0, 0, 1)) and attribute 3
     * (matrix index, always 0) are filled too, so that enabling all four attributes is safe.
     */
    public RawModel loadGroundModel() {
        if (groundModel == null) {
            groundModel = loadQuad2D(1, 1);
        }
        return groundModel;
    }

    /**
     * A rectangle (0,0)-(width,height) with the same layout as {@link #loadGroundModel()}: two
     * counter-clockwise triangles, not indexed, count 6, texture coordinates
     * (x / width, 1 - y / height). Every call makes a new model.
     */
    public RawModel loadQuad2D(float width, float height) {
        float[] positions = {
                0, 0, width, 0, width, height,
                0, 0, width, height, 0, height
        };
        float[] textureCoords = new float[positions.length];
        for (int i = 0; i < positions.length; i += 2) {
            textureCoords[i] = positions[i] / width;
            textureCoords[i + 1] = 1 - positions[i + 1] / height;
        }
        float[] normals = new float[6 * 3];
        for (int i = 0; i < 6; i++) {
            normals[3 * i + 2] = 1;
        }
        float[] matrixIndices = new float[6];

        int vaoId = createVertexArray();
        storeAttribute(vaoId, ATTRIBUTE_POSITION, 2, positions);
        storeAttribute(vaoId, ATTRIBUTE_TEXTURE_COORDS, 2, textureCoords);
        storeAttribute(vaoId, ATTRIBUTE_NORMAL, 3, normals);
        storeAttribute(vaoId, ATTRIBUTE_MATRIX_INDEX, 1, matrixIndices);
        glBindVertexArray(0);
        return new RawModel(vaoId, 6);
    }

    /**
     * Makes a new vertex array, records it and leaves it bound.
     */
    private int createVertexArray() {
        int vaoId = glGenVertexArrays();
        vertexArrays.put(vaoId, new ArrayList<>());
        glBindVertexArray(vaoId);
        return vaoId;
    }

    /**
     * Puts data into a new buffer and points the attribute of the bound vertex array at it.
     */
    private void storeAttribute(int vaoId, int attribute, int size, float[] data) {
        int buffer = glGenBuffers();
        vertexArrays.get(vaoId).add(buffer);
        glBindBuffer(GL_ARRAY_BUFFER, buffer);
        glBufferData(GL_ARRAY_BUFFER, data, GL_STATIC_DRAW);
        glVertexAttribPointer(attribute, size, GL_FLOAT, false, 0, 0L);
        glEnableVertexAttribArray(attribute);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }

    /**
     * Deletes the vertex array of a model this loader made, with its buffers, and forgets it in the
     * caches. A model already deleted, or not made here, is ignored.
     */
    public void delete(RawModel model) {
        if (model == null) {
            return;
        }
        List<Integer> buffers = vertexArrays.remove(model.getVaoId());
        if (buffers != null) {
            for (int buffer : buffers) {
                glDeleteBuffers(buffer);
            }
            glDeleteVertexArrays(model.getVaoId());
            modelCache.values().removeIf(m -> m.getVaoId() == model.getVaoId());
            if (groundModel != null && groundModel.getVaoId() == model.getVaoId()) {
                groundModel = null;
            }
        }
    }

    /**
     * Stores a model under a name, replacing what was stored under it before.
     */
    public void cache(String key, RawModel model) {
        modelCache.put(key, model);
    }

    /**
     * The model stored under the name, or null if there is none.
     */
    public RawModel cached(String key) {
        return modelCache.get(key);
    }

    /**
     * Stores a matrix tree under a name. The tree itself is stored, not a copy, so everyone who
     * asks for it shares it.
     */
    public void cacheMatrix(String key, MatrixTree matrixTree) {
        matrixCache.put(key, matrixTree);
    }

    /**
     * The matrix tree stored under the name, or null if there is none.
     */
    public MatrixTree cachedMatrix(String key) {
        return matrixCache.get(key);
    }

    /**
     * Deletes every vertex array and buffer this loader made and empties the caches. Must run while
     * the GL context still exists.
     */
    public void cleanUp() {
        for (Map.Entry<Integer, List<Integer>> entry : vertexArrays.entrySet()) {
            for (int buffer : entry.getValue()) {
                glDeleteBuffers(buffer);
            }
            glDeleteVertexArrays(entry.getKey());
        }
        vertexArrays.clear();
        modelCache.clear();
        matrixCache.clear();
        groundModel = null;
    }
}
