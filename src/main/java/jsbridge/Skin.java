/*
 * Immutable colour pair for labels: applyTo sets a new colour-fill background and the font colour,
 * and applyDefaultTo resets to no background and black text.
 */
package jsbridge;

import android.graphics.Color;

import com.solvavo.api.ui.KonyLabel;

/**
 * A background colour and a font colour.
 */
public class Skin {
    private final int background;
    private final int fontColor;

    public Skin(final int background, final int fontColor) {
        this.background = background;
        this.fontColor = fontColor;
    }

    public ColorFillDrawable getBackgroundDrawable() {
        // Each call builds a new drawable, so labels never share one instance.
        return new ColorFillDrawable(background);
    }

    public void applyTo(final KonyLabel label) {
        label.setBackgroundDrawable(getBackgroundDrawable());
        label.setTextColor(fontColor);
    }

    public static void applyDefaultTo(final KonyLabel label) {
        label.setBackgroundDrawable(null);
        label.setTextColor(Color.BLACK);
    }
}
