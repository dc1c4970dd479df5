package group0.cg.render.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.lwjgl.system.MemoryUtil;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE;
import static org.lwjgl.opengl.GL30.glGenerateMipmap;

/**
 * Creates OpenGL textures from images and keeps track of them, so that {@link #cleanUp()} can
 * delete them all. Needs a current GL context for every method except the cache lookups.
 * <p>
 * Orientation: the image's top row is uploaded first, so texture coordinate t = 0 is the top of the
 * image. A quad whose y goes up shows an image upright with texture coordinates (x, 1 - y).
 */
public class TextureLoader {
    /**
     * Textures loaded from files, by path, style and mipmap flag; a second request gives back the
     * same texture instead of loading the file again.
     */
    private final Map<String, Texture> fileTextures = new HashMap<>();
    /**
     * Textures stored under a name with {@link #cache(String, Texture)}.
     */
    private final Map<String, Texture> namedTextures = new HashMap<>();
    /**
     * Every texture this loader made and has not deleted yet.
     */
    private final Set<Texture> textures = new LinkedHashSet<>();

    public TextureLoader() {
    }

    /**
     * Loads an image (PNG or any other format ImageIO reads) from the classpath into a texture.
     * Asking again for the same path, mipmap flag and style returns the texture made the first time.
     *
     * @param classpathPath The resource path, e.g. {@code group0/cg/resources/grass.png}
     * @param mipmap        Whether to build mipmaps, so the texture stays calm when it is drawn much
     *                      smaller than its size
     * @param style         How the texture is filtered and wrapped
     * @return The texture
     * @throws IllegalArgumentException if there is no such resource or it is not a readable image
     * @throws UncheckedIOException     if reading the resource fails
     */
    public Texture fromFile(String classpathPath, boolean mipmap, TextureStyle style) {
        String key = classpathPath + '|' + style + '|' + mipmap;
        Texture texture = fileTextures.get(key);
        if (texture == null) {
            texture = fromImage(readImage(classpathPath), mipmap, style);
            fileTextures.put(key, texture);
        }
        return texture;
    }

    private static BufferedImage readImage(String classpathPath) {
        ClassLoader classLoader = TextureLoader.class.getClassLoader();
        try (InputStream in = classLoader.getResourceAsStream(classpathPath)) {
            if (in == null) {
                throw new IllegalArgumentException("Image not found on the classpath: " + classpathPath);
            }
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new IllegalArgumentException("Not a readable image: " + classpathPath);
            }
            return image;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read image " + classpathPath, e);
        }
    }

    /**
     * Uploads an image into a new RGBA texture, keeping its alpha. Every call makes a new texture;
     * one that is replaced later should be given to {@link #delete(Texture)}.
     *
     * @param image  The image
     * @param mipmap Whether to build mipmaps
     * @param style  How the texture is filtered and wrapped
     * @return The new texture
     */
    public Texture fromImage(BufferedImage image, boolean mipmap, TextureStyle style) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = image.getRGB(0, 0, width, height, null, 0, width);

        ByteBuffer pixels = MemoryUtil.memAlloc(4 * width * height);
        try {
            // Row 0 of the image (its top) goes first.
            for (int pixel : argb) {
                pixels.put((byte) (pixel >> 16));
                pixels.put((byte) (pixel >> 8));
                pixels.put((byte) pixel);
                pixels.put((byte) (pixel >> 24));
            }
            pixels.flip();

            int id = glGenTextures();
            glBindTexture(GL_TEXTURE_2D, id);
            glPixelStorei(GL_UNPACK_ALIGNMENT, 4);
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
            applyStyle(style, mipmap);
            glBindTexture(GL_TEXTURE_2D, 0);

            Texture texture = new Texture(id, width, height);
            textures.add(texture);
            return texture;
        } finally {
            MemoryUtil.memFree(pixels);
        }
    }

    /**
     * Sets the filters and wrapping of the texture bound to GL_TEXTURE_2D.
     */
    private static void applyStyle(TextureStyle style, boolean mipmap) {
        int magFilter;
        int minFilter;
        int wrap;
        switch (style) {
            case PIXELATED:
                magFilter = GL_NEAREST;
                minFilter = mipmap ? GL_NEAREST_MIPMAP_NEAREST : GL_NEAREST;
                wrap = GL_CLAMP_TO_EDGE;
                break;
            case SMOOTH:
                magFilter = GL_LINEAR;
                minFilter = mipmap ? GL_LINEAR_MIPMAP_LINEAR : GL_LINEAR;
                wrap = GL_CLAMP_TO_EDGE;
                break;
            case WRAPPING_SMOOTH:
                magFilter = GL_LINEAR;
                minFilter = mipmap ? GL_LINEAR_MIPMAP_LINEAR : GL_LINEAR;
                wrap = GL_REPEAT;
                break;
            default:
                throw new IllegalArgumentException("Unknown texture style: " + style);
        }
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, magFilter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, minFilter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, wrap);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, wrap);
        if (mipmap) {
            glGenerateMipmap(GL_TEXTURE_2D);
        }
    }

    /**
     * Stores a texture under a name, replacing what was stored under it before. The texture stays
     * owned by whoever made it; this does not delete the replaced one.
     */
    public void cache(String key, Texture texture) {
        namedTextures.put(key, texture);
    }

    /**
     * The texture stored under the name with {@link #cache(String, Texture)}, or null if there is
     * none.
     */
    public Texture cached(String key) {
        return namedTextures.get(key);
    }

    /**
     * Deletes one texture this loader made and forgets it in every cache. A texture this loader did
     * not make, or one already deleted, is ignored.
     */
    public void delete(Texture texture) {
        if (texture != null && textures.remove(texture)) {
            glDeleteTextures(texture.getId());
            fileTextures.values().removeIf(t -> t == texture);
            namedTextures.values().removeIf(t -> t == texture);
        }
    }

    /**
     * Deletes every texture this loader made and empties the caches. Must run while the GL context
     * still exists.
     */
    public void cleanUp() {
        for (Texture texture : textures) {
            glDeleteTextures(texture.getId());
        }
        textures.clear();
        fileTextures.clear();
        namedTextures.clear();
    }
}
