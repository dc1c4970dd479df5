package group0.cg.render.shader;

import java.awt.Color;

import static org.lwjgl.opengl.GL20.*;

/**
 * Renders trees. Works like {@link BasicShader}, but colours the model from four colours instead of
 * taking the texture's colour: the texture's red channel is 1 on the log and 0 on the leaves, its
 * green channel is the lightness (1 light, 0 dark).
 */
public class TreeShader extends BasicShader {
    private int uniformLogWhiteColor;
    private int uniformLogBlackColor;
    private int uniformLeafWhiteColor;
    private int uniformLeafDarkColor;

    @Override
    protected String getFragmentPath() {
        return "group0/cg/render/shader/tree.frag";
    }

    @Override
    protected void findUniformLocations() {
        super.findUniformLocations();
        this.uniformLogWhiteColor = glGetUniformLocation(programId, "logWhiteColor");
        this.uniformLogBlackColor = glGetUniformLocation(programId, "logBlackColor");
        this.uniformLeafWhiteColor = glGetUniformLocation(programId, "leafWhiteColor");
        this.uniformLeafDarkColor = glGetUniformLocation(programId, "leafDarkColor");
    }

    /**
     * Sets the colours of the log. This shader must be in use.
     *
     * @param white The colour where the texture marks the log as light
     * @param black The colour where the texture marks the log as dark
     */
    public void setLogColors(Color white, Color black) {
        loadColor(uniformLogWhiteColor, white);
        loadColor(uniformLogBlackColor, black);
    }

    /**
     * Sets the colours of the leaves. This shader must be in use.
     *
     * @param white The colour where the texture marks the leaves as light
     * @param dark  The colour where the texture marks the leaves as dark
     */
    public void setLeafColors(Color white, Color dark) {
        loadColor(uniformLeafWhiteColor, white);
        loadColor(uniformLeafDarkColor, dark);
    }

    /**
     * Sends a colour with its channels scaled from 0 to 255 down to 0 to 1.
     */
    private void loadColor(int uniform, Color color) {
        glUniform3f(uniform, color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
    }
}
