/*
 * TextView cell whose layout settings gather in a private LinearLayout.LayoutParams until
 * applyLayout installs them, and whose skin is stored by setOffFocusSkin but shown only when
 * applySkin runs.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jsbridge.Skin;

/**
 * A text cell of a box layout.
 */
public class KonyLabel extends TextView {

    private final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * The label's own skin, shown by applySkin.
     */
    private Skin offFocusSkin = null;

    public KonyLabel(final Context context) {
        super(context);
    }

    public void setLabelText(final String text) {
        setText(text);
    }

    public void setWeight(final int weight) {
        // A width of 0 with a weight lets the box share out space by weight.
        layoutParams.width = 0;
        layoutParams.weight = weight;
    }

    public void setAlign(final int align) {
        layoutParams.gravity = align;
    }

    public void setContentAlign(final int align) {
        setGravity(align);
    }

    public void setHExpand(final boolean value) {
        // Overwrites the width, so calling it after setWeight replaces the 0 that weighting needs.
        layoutParams.width = value ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public void setVExpand(final boolean value) {
        layoutParams.height = value ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public void setPadding(final int[] padding) {
        // The array is read as left, top, right, bottom and must hold at least four values.
        setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    public void applyLayout() {
        setLayoutParams(layoutParams);
    }

    public View getViewObject() {
        return this;
    }

    public void setOffFocusSkin(final Skin skin) {
        // Storing the skin does not repaint; applySkin must run to show it.
        this.offFocusSkin = skin;
    }

    public Skin getOffFocusSkin() {
        return offFocusSkin;
    }

    public void applySkin() {
        // With no skin of its own the label keeps its look.
        if (offFocusSkin != null) {
            offFocusSkin.applyTo(this);
        }
    }

    public void cleanup() {
        // After cleanup, applySkin does nothing until a new skin is set, and the text colour is
        // left as it was.
        offFocusSkin = null;
        setBackgroundDrawable(null);
    }
}
