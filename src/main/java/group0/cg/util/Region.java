package group0.cg.util;

/**
 * An axis-aligned rectangle in screen space, where x and y run from -1 to 1 and y points up.
 */
public class Region {
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;

    public Region(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * Whether the point (x, y) lies inside this region. The edges count as inside.
     */
    public boolean contains(float x, float y) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    @Override
    public String toString() {
        return "Region[" + minX + ", " + minY + " - " + maxX + ", " + maxY + "]";
    }
}
