/*
 * ImageView cell that loads its picture from a URI string and keeps weight and alignment in its
 * own layout params, which reach the view only when applyLayout runs.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * An image cell of a box layout.
 */
public class KonyImage2 extends ImageView {

    private final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    public KonyImage2(final Context context) {
        super(context);
    }

    public void setImageUri(final String uri) {
        setImageURI(Uri.parse(uri));
    }

    public void setWeight(final int weight) {
        // A width of 0 leaves the share to the weight alone, so weights of 2 and 1 split the spare
        // width two to one.
        layoutParams.width = 0;
        layoutParams.weight = weight;
    }

    public void setAlign(final int align) {
        layoutParams.gravity = align;
    }

    public void applyLayout() {
        setLayoutParams(layoutParams);
    }

    public View getViewObject() {
        return this;
    }

    public void cleanup() {
        // Only the drawable is cleared; the layout params stay as set.
        setImageDrawable(null);
    }
}
