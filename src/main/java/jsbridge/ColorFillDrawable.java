/*
 * Subclasses ColorDrawable to fill its bounds with the single ARGB colour given to the
 * constructor, adding nothing else.
 */
package jsbridge;

import android.graphics.drawable.ColorDrawable;

/**
 * A drawable filled with one colour.
 */
public class ColorFillDrawable extends ColorDrawable {

    public ColorFillDrawable(final int color) {
        super(color);
    }
}
