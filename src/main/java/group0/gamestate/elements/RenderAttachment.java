package group0.gamestate.elements;

/**
 * How a map object is drawn. Saved maps store only the id, which is mapped back to an attachment
 * when the map is loaded.
 */
public interface RenderAttachment {

    /**
     * @return the id written in place of this attachment when a map is saved
     */
    public int getId();

    /**
     * @return the height of the drawn object, in world units
     */
    public float getHeight();
}
