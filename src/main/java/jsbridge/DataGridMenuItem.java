/*
 * Pairs a title with an optional icon. getLabel returns the public title field, so assigning title
 * changes the label, and the icon may be null.
 */
package jsbridge;

import android.graphics.drawable.Drawable;

/**
 * An entry of the data grid's context menu.
 */
public class DataGridMenuItem {
    public String title;
    private Drawable icon;

    public DataGridMenuItem(final String title, final Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getLabel() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
