package group0.cg.render.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Reads Wavefront .obj models from the classpath. Only vertex positions ({@code v}), texture
 * coordinates ({@code vt}), normals ({@code vn}) and faces ({@code f}) are used; every other line
 * (objects, groups, materials, smoothing) is skipped. A face with more than three corners is split
 * into a fan of triangles.
 */
public class OBJLoader {
    private final ModelLoader modelLoader;

    public OBJLoader(ModelLoader modelLoader) {
        this.modelLoader = modelLoader;
    }

    /**
     * Loads an .obj file into an indexed model whose vertices all have matrix index 0. The model is
     * kept in the model loader's cache under {@code "obj:" + classpathPath}, so asking for the same
     * file again (every new tower asks) gives back the same model instead of a new vertex array.
     * <p>
     * The file's texture coordinates have v = 0 at the bottom of the image; they are turned into
     * t = 1 - v, since textures here have t = 0 at the image's top row. A corner without texture
     * coordinates gets (0, 0); a face without normals gets its own flat normal.
     *
     * @param classpathPath The resource path of the .obj file
     * @param textureWidth  The pixel width of the texture drawn on the model. The coordinates in the
     *                      file are already fractions of the texture, so they need no scaling
     *                      and this is not used.
     * @param textureHeight The pixel height of that texture, not used either
     * @return The model, drawn with glDrawElements
     * @throws IllegalArgumentException if the resource does not exist or a line cannot be read
     * @throws UncheckedIOException     if reading fails
     */
    public RawModel loadObjModel(String classpathPath, int textureWidth, int textureHeight) {
        String cacheKey = "obj:" + classpathPath;
        RawModel cachedModel = modelLoader.cached(cacheKey);
        if (cachedModel != null) {
            return cachedModel;
        }

        List<Vector3f> filePositions = new ArrayList<>();
        List<Vector2f> fileTextureCoords = new ArrayList<>();
        List<Vector3f> fileNormals = new ArrayList<>();

        // One output vertex per distinct position/texture/normal combination.
        Map<String, Integer> vertexIndices = new HashMap<>();
        List<Float> positions = new ArrayList<>();
        List<Float> textureCoords = new ArrayList<>();
        List<Float> normals = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();

        ClassLoader classLoader = OBJLoader.class.getClassLoader();
        try (InputStream in = classLoader.getResourceAsStream(classpathPath)) {
            if (in == null) {
                throw new IllegalArgumentException("Model not found on the classpath: " + classpathPath);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                String[] parts = line.trim().split("\\s+");
                try {
                    switch (parts[0]) {
                        case "v":
                            filePositions.add(new Vector3f(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]),
                                    Float.parseFloat(parts[3])));
                            break;
                        case "vt":
                            fileTextureCoords.add(new Vector2f(Float.parseFloat(parts[1]),
                                    parts.length > 2 ? Float.parseFloat(parts[2]) : 0));
                            break;
                        case "vn":
                            fileNormals.add(new Vector3f(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]),
                                    Float.parseFloat(parts[3])));
                            break;
                        case "f":
                            if (parts.length < 4) {
                                throw new IllegalArgumentException("a face needs at least three corners");
                            }
                            int[][] corners = new int[parts.length - 1][];
                            for (int i = 1; i < parts.length; i++) {
                                corners[i - 1] = parseCorner(parts[i], filePositions.size(),
                                        fileTextureCoords.size(), fileNormals.size());
                            }
                            for (int i = 1; i + 1 < corners.length; i++) {
                                int[][] triangle = {corners[0], corners[i], corners[i + 1]};
                                Vector3f flatNormal = flatNormal(filePositions, triangle);
                                for (int[] corner : triangle) {
                                    indices.add(vertexIndex(corner, flatNormal, vertexIndices, filePositions,
                                            fileTextureCoords, fileNormals, positions, textureCoords, normals));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException(classpathPath + ":" + lineNumber + ": cannot read '"
                            + line + "'", e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read model " + classpathPath, e);
        }

        int vertexCount = positions.size() / 3;
        RawModel model = modelLoader.loadToVao(toArray(positions), toArray(textureCoords), toArray(normals),
                new float[vertexCount], indices.stream().mapToInt(Integer::intValue).toArray());
        modelLoader.cache(cacheKey, model);
        return model;
    }

    /**
     * Parses one face corner, {@code v}, {@code v/vt}, {@code v//vn} or {@code v/vt/vn}, into
     * zero-based indices, -1 where a part is missing. Negative file indices count from the end.
     */
    private static int[] parseCorner(String corner, int positionCount, int textureCount, int normalCount) {
        String[] parts = corner.split("/", -1);
        int[] result = {
                toIndex(parts[0], positionCount),
                parts.length > 1 ? toIndex(parts[1], textureCount) : -1,
                parts.length > 2 ? toIndex(parts[2], normalCount) : -1
        };
        if (result[0] < 0) {
            throw new IllegalArgumentException("a face corner needs a position");
        }
        return result;
    }

    private static int toIndex(String part, int count) {
        if (part.isEmpty()) {
            return -1;
        }
        int index = Integer.parseInt(part);
        int zeroBased = index > 0 ? index - 1 : count + index;
        if (index == 0 || zeroBased < 0 || zeroBased >= count) {
            throw new IndexOutOfBoundsException("index " + index + " refers to nothing read so far");
        }
        return zeroBased;
    }

    private static Vector3f flatNormal(List<Vector3f> positions, int[][] triangle) {
        Vector3f a = positions.get(triangle[0][0]);
        Vector3f b = positions.get(triangle[1][0]);
        Vector3f c = positions.get(triangle[2][0]);
        Vector3f normal = b.sub(a, new Vector3f()).cross(c.sub(a, new Vector3f()));
        return normal.lengthSquared() > 0 ? normal.normalize() : new Vector3f(0, 1, 0);
    }

    /**
     * The output index of a corner, adding a vertex if this combination has not been seen before.
     * A corner without a normal takes its face's flat normal and is therefore not shared between
     * faces.
     */
    private static int vertexIndex(int[] corner, Vector3f flatNormal, Map<String, Integer> vertexIndices,
                                   List<Vector3f> filePositions, List<Vector2f> fileTextureCoords,
                                   List<Vector3f> fileNormals, List<Float> positions, List<Float> textureCoords,
                                   List<Float> normals) {
        String key = corner[2] >= 0
                ? corner[0] + "/" + corner[1] + "/" + corner[2]
                : corner[0] + "/" + corner[1] + "/" + flatNormal.x + "," + flatNormal.y + "," + flatNormal.z;
        Integer existing = vertexIndices.get(key);
        if (existing != null) {
            return existing;
        }

        Vector3f position = filePositions.get(corner[0]);
        positions.add(position.x);
        positions.add(position.y);
        positions.add(position.z);

        Vector2f textureCoord = corner[1] >= 0 ? fileTextureCoords.get(corner[1]) : null;
        textureCoords.add(textureCoord != null ? textureCoord.x : 0);
        textureCoords.add(textureCoord != null ? 1 - textureCoord.y : 0);

        Vector3f normal = corner[2] >= 0 ? fileNormals.get(corner[2]) : flatNormal;
        normals.add(normal.x);
        normals.add(normal.y);
        normals.add(normal.z);

        int index = positions.size() / 3 - 1;
        vertexIndices.put(key, index);
        return index;
    }

    private static float[] toArray(List<Float> list) {
        float[] array = new float[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
