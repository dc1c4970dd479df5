package group0.cg.render.phase;

/**
 * The render phases, one per shader. The {@link group0.cg.render.Renderer} runs them in the order
 * GROUND, TREE, BASIC, AI, GHOST (3D, depth tested; the see-through
 * ghosts last), then IMAGE, TEXT (2D, blended over the scene).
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
     * @return Every phase, in render order
     */
    public static RenderPhase<?>[] all() {
        return new RenderPhase<?>[] {GROUND, TREE, BASIC, AI, GHOST, IMAGE, TEXT};
    }
}
