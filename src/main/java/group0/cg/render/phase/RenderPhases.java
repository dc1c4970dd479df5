package group0.cg.render.phase;

import java.util.Arrays;

/**
 * The render phases, one per shader, and the order the {@link group0.cg.render.Renderer} runs
 * them in: first the {@link #scene()} phases (3D, depth tested; the see-through ghosts last), then
 * the {@link #overlay()} phases (2D, blended over the scene).
 */
public final class RenderPhases {
    public static final GroundRenderPhase GROUND = new GroundRenderPhase();
    public static final TreeRenderPhase TREE = new TreeRenderPhase();
    public static final BasicRenderPhase BASIC = new BasicRenderPhase();
    public static final AIRenderPhase AI = new AIRenderPhase();
    public static final GhostRenderPhase GHOST = new GhostRenderPhase();
    public static final ImageRenderPhase IMAGE = new ImageRenderPhase();
    public static final TextRenderPhase TEXT = new TextRenderPhase();

    private RenderPhases() {
    }

    /**
     * @return A new array of the phases drawn with the depth test, in render order. The
     *     see-through ghosts come last, so that every opaque surface behind them is already drawn.
     */
    public static RenderPhase<?>[] scene() {
        return new RenderPhase<?>[] {GROUND, TREE, BASIC, AI, GHOST};
    }

    /**
     * @return A new array of the phases drawn over the scene, blended and without the depth test,
     *     in render order
     */
    public static RenderPhase<?>[] overlay() {
        return new RenderPhase<?>[] {IMAGE, TEXT};
    }

    /**
     * @return A new array of every phase, in render order: {@link #scene()}, then {@link #overlay()}
     */
    public static RenderPhase<?>[] all() {
        RenderPhase<?>[] scene = scene();
        RenderPhase<?>[] overlay = overlay();
        RenderPhase<?>[] all = Arrays.copyOf(scene, scene.length + overlay.length);
        System.arraycopy(overlay, 0, all, scene.length, overlay.length);
        return all;
    }
}
