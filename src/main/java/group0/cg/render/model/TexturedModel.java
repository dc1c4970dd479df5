package group0.cg.render.model;

import group0.cg.render.texture.Texture;

/**
 * A model together with the texture it is drawn with.
 */
public class TexturedModel {
    private final RawModel model;
    private final Texture texture;

    /**
     * @param model   The model
     * @param texture The texture, or null for a model drawn without one
     */
    public TexturedModel(RawModel model, Texture texture) {
        this.model = model;
        this.texture = texture;
    }

    public RawModel getModel() {
        return model;
    }

    /**
     * The texture, or null if the model has none.
     */
    public Texture getTexture() {
        return texture;
    }
}
