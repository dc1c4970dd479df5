package group0.cg.render.shader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import static org.lwjgl.opengl.GL20.*;

/**
 * A GLSL program made of one vertex and one fragment shader, both loaded from the classpath. The
 * constructor builds the program at once, so a GL context must be current.
 */
public abstract class Shader {
    protected int programId;
    private final int vertexShaderId;
    private final int fragmentShaderId;

    /**
     * Loads and compiles both sources, binds the attributes, links the program and looks up the
     * uniforms.
     *
     * @throws IllegalStateException if a source does not compile or the program does not link; the
     *                               message holds GL's log
     */
    public Shader() {
        vertexShaderId = compile(getVertexPath(), GL_VERTEX_SHADER);
        fragmentShaderId = compile(getFragmentPath(), GL_FRAGMENT_SHADER);

        programId = glCreateProgram();
        glAttachShader(programId, vertexShaderId);
        glAttachShader(programId, fragmentShaderId);
        // Attribute bindings only take effect when the program is linked, so they come first.
        bindShaderAttributes();
        glLinkProgram(programId);
        if (glGetProgrami(programId, GL_LINK_STATUS) == GL_FALSE) {
            String log = glGetProgramInfoLog(programId);
            throw new IllegalStateException("Could not link " + getVertexPath() + " and "
                    + getFragmentPath() + ":\n" + log);
        }
        findUniformLocations();
    }

    /**
     * @return The classpath path of the vertex shader source
     */
    protected abstract String getVertexPath();

    /**
     * @return The classpath path of the fragment shader source
     */
    protected abstract String getFragmentPath();

    /**
     * Binds attribute names to locations with glBindAttribLocation. Called before linking.
     */
    protected abstract void bindShaderAttributes();

    /**
     * Looks up the uniform locations. Called after linking.
     */
    protected abstract void findUniformLocations();

    /**
     * Makes this program the current one; the load methods of the subclasses write to it.
     */
    public void start() {
        glUseProgram(programId);
    }

    public void stop() {
        glUseProgram(0);
    }

    /**
     * Deletes the program and its two shaders. The shader must not be used afterwards.
     */
    public void cleanUp() {
        stop();
        glDetachShader(programId, vertexShaderId);
        glDetachShader(programId, fragmentShaderId);
        glDeleteShader(vertexShaderId);
        glDeleteShader(fragmentShaderId);
        glDeleteProgram(programId);
    }

    private static int compile(String path, int type) {
        int shaderId = glCreateShader(type);
        glShaderSource(shaderId, readSource(path));
        glCompileShader(shaderId);
        if (glGetShaderi(shaderId, GL_COMPILE_STATUS) == GL_FALSE) {
            String log = glGetShaderInfoLog(shaderId);
            glDeleteShader(shaderId);
            throw new IllegalStateException("Could not compile " + path + ":\n" + log);
        }
        return shaderId;
    }

    private static String readSource(String path) {
        try (InputStream in = Shader.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Shader source not found on the classpath: " + path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read shader source " + path, e);
        }
    }
}
