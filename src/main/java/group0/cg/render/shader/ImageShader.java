package group0.cg.render.shader;

import group0.cg.util.Region;

import java.nio.FloatBuffer;

import org.joml.Matrix3x2f;
import org.lwjgl.system.MemoryStack;

import static org.lwjgl.opengl.GL20.*;

/**
 * The shader used to draw images as quads. The images will be properly scaled and positioned
 */
public class ImageShader extends Shader {
    private int uniformTransformationMatrix;
    private int uniformDiscardFraction;

    private int uniformTextureSampler;

    @Override
    protected String getVertexPath() {
        return "group0/cg/render/shader/image.vert";
    }

    @Override
    protected String getFragmentPath() {
        return "group0/cg/render/shader/image.frag";
    }

    @Override
    protected void bindShaderAttributes() {
        glBindAttribLocation(programId, 0, "position");
    }

    @Override
    protected void findUniformLocations() {
        this.uniformTransformationMatrix = glGetUniformLocation(programId, "transformationMatrix");
        this.uniformDiscardFraction = glGetUniformLocation(programId, "discardFraction");
        this.uniformTextureSampler = glGetUniformLocation(programId, "textureSampler");
    }

    /**
     * Switches the texture unit used for the {@code textureSampler}. The correct texture should be bound to this unit
     *
     * @param newTextureUnit The new texture sampler value
     */
    public void loadTextureSampler(int newTextureUnit) {
        glUniform1i(this.uniformTextureSampler, newTextureUnit);
    }

    public enum DistortionPolicy {
        /**
         * The edges of the image will be cut in order to make the aspect ratio equal to the specified one
         */
        CUT,
        /**
         * The image will have margins, so that it shows all of the input and the aspect ratio is preserved.
         */
        MARGIN
    }

    /**
     * Changes the transformation matrix to transform a [-1, -1] square to the location and size it needs to be at.
     * Also modifies the shader of the image such that it preserves the aspect ratio.
     *
     * @param aspectRatio The aspect ratio of the image
     * @param imageWidth  The width of the original image (in pixels)
     * @param imageHeight The height of the original image (in pixels)
     * @param bounds      The bounds in which the image should be drawn
     * @param policy      What to do when the input position does not preserve the aspect ratio
     * @return The used drawing bounds. These may differ from the input bounds depending on the distortion policy
     */
    public Region transformWithin(float aspectRatio, int imageWidth, int imageHeight, Region bounds, DistortionPolicy policy) {
        // The enum has exactly these two constants, so only a null policy reaches the Error.
        if (policy == DistortionPolicy.CUT)
            return transformCut(aspectRatio, imageWidth, imageHeight, bounds);
        else if (policy == DistortionPolicy.MARGIN)
            return transformMargin(aspectRatio, imageWidth, imageHeight, bounds);
        else
            throw new Error("Unknown distortion policy: " + policy);
    }

    /**
     * Uploads the specified transformation matrix to the shader
     *
     * @param transformationMatrix The transformation matrix
     */
    private void loadTransformationMatrix(Matrix3x2f transformationMatrix) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // get3x3 pads the 3x2 matrix with the constant row 0, 0, 1, hence 9 floats rather than
            // 6.
            FloatBuffer matrixBuffer = stack.mallocFloat(9);
            transformationMatrix.get3x3(matrixBuffer);
            glUniformMatrix3fv(uniformTransformationMatrix, false, matrixBuffer);
        }
    }

    /**
     * Positions and scales the image such that the entire image fits at the specified position in the target rectangle.
     *
     * @param aspectRatio The aspect ratio of the image, without respect to actual window size
     * @param imageWidth  The width of the original image (in pixels)
     * @param imageHeight The height of the original image (in pixels)
     * @param bounds      The bounds of the rectangle in which to position the image
     * @return The drawing bounds
     */
    private Region transformMargin(float aspectRatio, int imageWidth, int imageHeight, Region bounds) {
        float maxWidth = bounds.maxX - bounds.minX;
        float maxHeight = bounds.maxY - bounds.minY;

        float scaleX, scaleY;
        float translateX, translateY;

        // This is the width that full height would need, with aspectRatio read as height over
        // width. Bounds 2 wide and 1 high with aspectRatio 1 give 1, which fits, so the image
        // becomes 1 by 1 and is shifted 0.5 right. An aspectRatio of 0 makes this infinite, so the
        // full-width branch runs with a height of 0.
        float tryScaleX = maxHeight / aspectRatio;
        if (tryScaleX <= maxWidth) {
            // The picture is too high and thus we want full height
            scaleX = tryScaleX;
            scaleY = maxHeight;
            translateX = bounds.minX + 0.5f * (maxWidth - scaleX); // Put with margin on the sides
            translateY = bounds.minY;
        } else {
            // The picture is too low and thus we want full width
            scaleX = maxWidth;
            scaleY = maxWidth * aspectRatio;
            translateX = bounds.minX;
            translateY = bounds.minY + 0.5f * (maxHeight - scaleY); // Put with margin on the top
        }

        // The scale acts on the vertices before the translation, so a vertex (x, y) lands at
        // (scaleX * x + translateX, scaleY * y + translateY).
        Matrix3x2f transformation = new Matrix3x2f().translate(translateX, translateY).scale(scaleX, scaleY);
        loadTransformationMatrix(transformation);
        // The whole image is visible with margins, so nothing is discarded.
        glUniform2f(uniformDiscardFraction, 0f, 0f);
        return new Region(translateX, translateY, translateX + scaleX, translateY + scaleY);
    }

    /**
     * Positions and scales the image such that it fills the specified bounds completely. This will generally cause the
     * edges of the images to be cut off.
     *
     * @param aspectRatio The aspect ratio of the image
     * @param imageWidth  The width of the original image (in pixels)
     * @param imageHeight The height of the original image (in pixels)
     * @param bounds      The bounds in which the image should be drawn
     * @return The used bounds
     */
    private Region transformCut(float aspectRatio, int imageWidth, int imageHeight, Region bounds) {
        // The quad always fills the full bounds; cutting happens through discardFraction, not by
        // shrinking the quad.
        Matrix3x2f transformationMatrix = new Matrix3x2f().translate(bounds.minX, bounds.minY)
                .scale(bounds.maxX - bounds.minX, bounds.maxY - bounds.minY);
        loadTransformationMatrix(transformationMatrix);

        // The cast comes before dividing; integer division would give 1 for a 300 by 200 image.
        float fullImageRatio = (float) imageWidth / imageHeight;

        // Fraction will be larger if we need more horizontal cut
        float horizontalDiscardFraction = 1f - aspectRatio / fullImageRatio;
        // At most one fraction is nonzero, and both lie in [0, 1) for positive inputs. With a 200
        // by 100 image (ratio 2), aspectRatio 1 gives a horizontal fraction of 0.5. AspectRatio 4
        // gives -1 here, then a vertical fraction of 1 - 2 / 4 = 0.5.
        if (horizontalDiscardFraction >= 0f) {
            glUniform2f(uniformDiscardFraction, horizontalDiscardFraction, 0f);
        } else {
            float verticalDiscardFraction = 1f - fullImageRatio / aspectRatio;
            glUniform2f(uniformDiscardFraction, 0f, verticalDiscardFraction);
        }

        return bounds;
    }
}
