package group0.cg.render.texture;

/**
 * How a texture is sampled between and beyond its pixels.
 */
public enum TextureStyle {
    /**
     * Nearest filtering, so single pixels stay sharp squares; coordinates outside 0..1 are clamped
     * to the edge.
     */
    PIXELATED,
    /**
     * Linear filtering; coordinates outside 0..1 are clamped to the edge.
     */
    SMOOTH,
    /**
     * Linear filtering; the texture repeats outside 0..1, for tiling it over large surfaces.
     */
    WRAPPING_SMOOTH
}
