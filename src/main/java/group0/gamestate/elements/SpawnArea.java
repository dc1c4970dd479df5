package group0.gamestate.elements;

/**
 * The rectangle of cells where enemies appear. All four bounds are cell coordinates and are
 * inclusive.
 */
public class SpawnArea {
    public final int minX;
    public final int minZ;
    public final int maxX;
    public final int maxZ;

    public SpawnArea(int minX, int minZ, int maxX, int maxZ) {
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
    }
}
