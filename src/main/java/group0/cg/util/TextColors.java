package group0.cg.util;

import java.awt.Color;

/**
 * The colours a piece of text is drawn with: the colour of the letters and the colour of the
 * rectangle behind them.
 */
public class TextColors {
    /**
     * Fully transparent, so only the letters show.
     */
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    public Color textColor;
    public Color backgroundColor;

    /**
     * Text in the given colour on a transparent background.
     */
    public TextColors(Color text) {
        this(text, TRANSPARENT);
    }

    public TextColors(Color text, Color background) {
        this.textColor = text;
        this.backgroundColor = background;
    }
}
