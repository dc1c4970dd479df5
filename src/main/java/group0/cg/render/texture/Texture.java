package group0.cg.render.texture;

/**
 * A 2D OpenGL texture made by a {@link TextureLoader}, with the size of the image it was made from.
 */
public class Texture {
    private final int id;
    private final int width;
    private final int height;

    /**
     * @param id     The OpenGL texture name
     * @param width  The width of the image in pixels
     * @param height The height of the image in pixels
     */
    public Texture(int id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    /**
     * The OpenGL texture name, to be bound with glBindTexture(GL_TEXTURE_2D, id).
     */
    public int getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
