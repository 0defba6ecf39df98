/*
 * Draws one straight line through the middle of its thickness, horizontal or vertical by
 * orientation. Settings take effect in two ways: colour and style repaint at once, while
 * thickness, orientation and expansion wait for applyLayout, which sets the stroke width and the
 * layout params.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A grid line: a full-width rule (orientation 1) or a separator between cells (orientation 2),
 * solid (style 0) or dotted (style 1).
 */
public class KonyLine extends View {

    private final Paint paint = new Paint();
    private int orientation = 1;
    private int thickness = 1;
    private boolean hExpand = false;

    public KonyLine(final Context context) {
        super(context);
    }

    public void setOrientation(final int orientation) {
        this.orientation = orientation;
    }

    public void setColor(final int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setThickness(final int thickness) {
        this.thickness = thickness;
    }

    public void setLineStyle(final int style) {
        // Dash and gap lengths are read from thickness at this call, so the thickness has to be
        // set first; with thickness 1 the pattern is 1 pixel on and 1 off. Any style other than 1
        // clears the effect and the line is solid.
        paint.setPathEffect(style == 1 ? new DashPathEffect(new float[] { thickness, thickness }, 0) : null);
        invalidate();
    }

    public void setHExpand(final boolean value) {
        this.hExpand = value;
    }

    public void applyLayout() {
        paint.setStrokeWidth(thickness);
        if (orientation == 1) {
            // A rule is thickness pixels tall and either fills or wraps the width; a separator is
            // thickness wide and fills the height.
            setLayoutParams(new LinearLayout.LayoutParams(hExpand ? LinearLayout.LayoutParams.MATCH_PARENT
                    : LinearLayout.LayoutParams.WRAP_CONTENT, thickness));
        } else {
            setLayoutParams(new LinearLayout.LayoutParams(thickness, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public View getViewObject() {
        return this;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Drawing along the centre makes the stroke cover 0 to thickness; a thickness of 3, for
        // example, is centred at 1.5.
        final float middle = thickness / 2f;
        if (orientation == 1) {
            canvas.drawLine(0, middle, getWidth(), middle, paint);
        } else {
            canvas.drawLine(middle, 0, middle, getHeight(), paint);
        }
    }
}
