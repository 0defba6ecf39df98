/*
 * Wraps LinearLayout so that widgets are added, laid out and cleared through addWidget,
 * applyLayout and cleanup; applyLayout only requests a layout pass, and cleanup detaches every
 * child.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal box of widgets.
 */
public class KonyBoxLayout extends LinearLayout {

    public KonyBoxLayout(final Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void addWidget(final View widget) {
        addView(widget);
    }

    public void applyLayout() {
        requestLayout();
    }

    public void cleanup() {
        removeAllViews();
    }
}
