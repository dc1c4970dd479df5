package group0.cg.render.shader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import group0.cg.render.phase.RenderPhases;
import group0.cg.util.Region;
import group0.cg.window.WindowTestBase;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The bounds ImageShader reports for an icon drawn the way the preparation phase draws its
 * defence icons, with margins.
 */
class ImageShaderTest extends WindowTestBase {

    @Test
    void marginReturnsTheQuadItDraws() {
        ImageShader shader = RenderPhases.IMAGE.getShader();
        shader.start();
        // A square image of 300 x 300 pixels in bounds twice as wide as high: full height, centred.
        Region drawn = shader.transformWithin(1f, 300, 300, new Region(0f, 0f, 0.4f, 0.2f),
                ImageShader.DistortionPolicy.MARGIN);
        shader.stop();

        assertEquals(List.of(0.1f, 0f, 0.3f, 0.2f), List.of(drawn.minX, drawn.minY, drawn.maxX, drawn.maxY));
    }
}
