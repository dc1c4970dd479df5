package group0.cg.render.shader;

import group0.cg.render.model.TextModel;
import group0.cg.util.Region;
import group0.cg.util.TextColors;

import java.awt.Color;
import java.nio.FloatBuffer;

import org.joml.Matrix3x2f;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

public class TextShader extends Shader {
	int uniformTransformationMatrix;
	int uniformBackgroundColor;
	int uniformTextColor;
	int uniformTextureSampler;
	
	@Override
	protected String getVertexPath() {
		return "group0/cg/render/shader/text.vert";
	}
	
	@Override
	protected String getFragmentPath() {
		return "group0/cg/render/shader/text.frag";
	}
	
	@Override
	protected void bindShaderAttributes() {
		// These bindings take effect at the next link, so they must be set before the program is
		// linked.
		GL20.glBindAttribLocation(programId, 0, "position");
		GL20.glBindAttribLocation(programId, 1, "texCoords");
	}
	
	@Override
	protected void findUniformLocations() {
		GL20.glUseProgram(programId);
		uniformTransformationMatrix = GL20.glGetUniformLocation(programId, "transformationMatrix");
		uniformBackgroundColor = GL20.glGetUniformLocation(programId, "backgroundColor");
		uniformTextColor = GL20.glGetUniformLocation(programId, "textColor");
		uniformTextureSampler = GL20.glGetUniformLocation(programId, "textureSampler");
	}
	
	private void loadTransformationMatrix(Matrix3x2f newTransformationMatrix) {
		try (MemoryStack stack = MemoryStack.stackPush()) {
			// get3x3 writes nine floats, column-major, with a 0,0,1 bottom row, which is why
			// glUniformMatrix3fv needs no transpose.
			FloatBuffer matrixBuffer = stack.mallocFloat(9);
			newTransformationMatrix.get3x3(matrixBuffer);
			GL20.glUniformMatrix3fv(uniformTransformationMatrix, false, matrixBuffer);
		}
	}
	
	public enum TextAlignment {LEFT, CENTER, RIGHT};
	
	/**
	 * Transforms the model such that it is rendered within the bounds, but never outside of it.
	 * Preserves aspect ratio.
	 * 
	 * @param model The model to transform.
	 * @param aspectRatio The model's aspect ratio.
	 * @param bounds The bounds to move/scale the model to.
	 * @param alignment if the text should be aligned to the left, center, or right of the region.
	 * @return The bounds of the final transformed text.
	 */
	public Region transformWithin(TextModel model, float aspectRatio, Region bounds, TextAlignment alignment) {
		float maxWidth = bounds.maxX - bounds.minX, maxHeight = bounds.maxY - bounds.minY;
		// A model with zero width or height gives infinite or NaN scales, since float division
		// does not throw.
		float maxScaleX = maxWidth / model.getWidth();
		float maxScaleY = maxHeight / model.getHeight();
		
		float scaleX, scaleY; // This is the new scale of the translationMatrix
		float translateX, translateY; // This is the new translation of the translationMatrix
		// aspectRatio is scaleY divided by scaleX, as the second branch shows. Example: bounds of 10 by 2, a
		// 1 by 1 model and aspectRatio 0.5 give maxScaleX 10, maxScaleY 2 and tryScaleX 4. The
		// scales become 4 and 2, and CENTER shifts the text right by (10 - 4) / 2 = 3.
		float tryScaleX = maxScaleY / aspectRatio;
		if (tryScaleX <= maxScaleX) { // Margin will be on sides
			scaleX = tryScaleX;
			scaleY = maxScaleY;
			float actualWidth = scaleX * model.getWidth();
			if (alignment == TextAlignment.LEFT) {
				translateX = bounds.minX;
			} else if (alignment == TextAlignment.CENTER) {
				translateX = bounds.minX + 0.5f * (maxWidth - actualWidth);
			} else {
				translateX = bounds.minX + 1.0f * (maxWidth - actualWidth);
			}
			translateY = bounds.minY;
		} else { // Margin will be top and bottom
			scaleX = maxScaleX;
			scaleY = maxScaleX * aspectRatio;
			translateX = bounds.minX;
			float actualHeight = scaleY * model.getHeight();
			translateY = bounds.minY + 0.5f * (maxHeight - actualHeight);
		}
		
		// JOML post-multiplies, so vertices are scaled first and then translated. The returned
		// region assumes model coordinates start at 0,0.
		Matrix3x2f transformation = new Matrix3x2f().translate(translateX, translateY).scale(scaleX, scaleY);
		loadTransformationMatrix(transformation);
		
		return new Region(translateX, translateY, translateX + model.getWidth() * scaleX, translateY + model.getHeight() * scaleY);
	}
	
	private void loadColor(int uniform, Color color) {
		// Color channels in 0..255 become 0..1 floats.
		GL20.glUniform4f(uniform, (float) color.getRed() / 255, (float) color.getGreen() / 255, (float) color.getBlue() / 255, (float) color.getAlpha() / 255);
	}
	
	/**
	 * glUniform writes to the program currently in use, so this shader must be bound first.
	 */
	public void loadColors(TextColors colors) {
		loadColor(uniformBackgroundColor, colors.backgroundColor);
		loadColor(uniformTextColor, colors.textColor);
	}
	
	public void loadTextureSampler(int newTextureUnit) {
		// Takes a texture unit index, 0 for GL_TEXTURE0, not a texture id.
		GL20.glUniform1i(uniformTextureSampler, newTextureUnit);
	}
}
