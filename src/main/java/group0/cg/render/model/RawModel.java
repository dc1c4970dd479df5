package group0.cg.render.model;

/**
 * A model loaded into OpenGL: its vertex array and the number of vertices one draw call uses.
 */
public class RawModel {
    private final int vaoId;
    private final int indexCount;

    /**
     * @param vaoId      The OpenGL vertex array object
     * @param indexCount For an indexed model the number of indices (for glDrawElements), otherwise
     *                   the number of vertices (for glDrawArrays)
     */
    public RawModel(int vaoId, int indexCount) {
        this.vaoId = vaoId;
        this.indexCount = indexCount;
    }

    public int getVaoId() {
        return vaoId;
    }

    /**
     * The count to pass to glDrawElements, or to glDrawArrays for the models that are not indexed.
     */
    public int getIndexCount() {
        return indexCount;
    }
}
