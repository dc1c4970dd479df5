package group0.cg;

import java.awt.Color;

import org.joml.Vector3f;

/**
 * A point light. Its strength at distance d is divided by
 * {@code attenuation.x + attenuation.y * d + attenuation.z * d * d}, so the default (1, 0, 0)
 * gives no fall-off.
 */
public class Light {
    private final Vector3f position;
    private final Color color;
    private final Vector3f attenuation;

    /**
     * Creates a light without fall-off.
     *
     * @param position The position in world coordinates
     * @param color    The colour of the light
     */
    public Light(Vector3f position, Color color) {
        this.position = position;
        this.color = color;
        this.attenuation = new Vector3f(1, 0, 0);
    }

    public Vector3f getPosition() {
        return position;
    }

    public Color getColor() {
        return color;
    }

    public Vector3f getAttenuation() {
        return attenuation;
    }
}
