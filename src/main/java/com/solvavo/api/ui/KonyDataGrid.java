/*
 * Builds a table-style data grid: an optional header followed by rows, each row a vertical
 * LinearLayout holding a KonyBoxLayout of cell widgets separated by KonyLine grid lines, with one
 * more line beneath. A row's look is resolved in layers: a per-cell skin beats a row-specific
 * skin, which beats the alternate skin on odd rowIndex values, which beats the grid-wide row skin.
 * One RowSelectHighlighter listens for focus and clicks on every row view and finds its
 * DataGridRow through the view tag. Selection lives in focusedRow (single mode) or selectedRows
 * (multi mode, created only by setMultiSelectable). Padding, grid colour, line style and content
 * alignment are held on the grid and pushed down to cells that already exist.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jsbridge.ColorFillDrawable;
import jsbridge.DataGridMenuItem;
import jsbridge.EnumLookup;
import jsbridge.GridConfig;
import jsbridge.MenuClickListener;
import jsbridge.MotionEventListener;
import jsbridge.PaddingCapable;
import jsbridge.Skin;
import jsbridge.Widget;

/**
 * When a header has been added its view is child 0 of this TableLayout, and row views follow in
 * list order, so child indices are list positions shifted by one.
 */
public class KonyDataGrid extends TableLayout implements MenuItem.OnMenuItemClickListener,
View.OnCreateContextMenuListener, Widget, PaddingCapable {

    private static final String TAG = "KonyDataGrid";

    /**
     * Row skin used when clicked.
     */
    private Skin rowFocusSkin = null;

    /**
     * Skin set at row level.
     */
    private Skin rowSkin = null;
    /**
     * Skin set ot the alternate skin.
     */
    private Skin alternateSkin = null;

    /**
     * drawable used for the selected row focus background.
     */
    private Drawable focusBackground = null;
    /**
     * Drawn behind a row while it is selected (applyFocusSkin), whereas focusBackground is drawn
     * while it merely has focus; both start as a gray fill and follow setRowFocusSkin.
     */
    private Drawable focusBorder = null;
    /**
     * Padding for all cells.
     */
    private int[] padding = new int[] { 0, 0, 0, 0 };

    /**
     * Padding values as originally provided, used for percentage based padding.
     */
    private Rect paddingRect = null;
    /**
     * Data Grid specific column info.
     */
    public static enum ColumnType {
        TEXT, IMAGE;

        /**
         * Delegates to EnumLookup with this enum's class and casts the result.
         */
        public static ColumnType parse(final String value) {
            return (ColumnType) EnumLookup.lookup(ColumnType.class, value);
        }
    };

    /**
     * Click listener.
     */
    public View.OnClickListener rowClickListener;

    /**
     * Column headers, cell values, label skins to be set.
     */
    public class Column {
        private ColumnType type;
        private String name;
        /**
         * Passed to each header label and cell widget as its layout weight, so columns share the
         * row width in proportion to these values.
         */
        private int weight;
        private String title;
        /**
         * Header.createView wires a click handler only for columns whose listener is non-null when
         * it runs; because the header view is built once, setting a listener afterwards changes
         * nothing on screen.
         */
        public ColumnClickCallback clickListener;
        private boolean sortable = false;
        /**
         * Used as both layout and content alignment for header labels and text cells, and as the
         * alignment of image cells.
         */
        private int align;

        public ColumnType getType() {
            return type;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setWeight(final int weight) {
            this.weight = weight;
        }

        public int getWeight() {
            return weight;
        }

        public void setTitle(final String text) {
            this.title = text;
        }

        public String getTitle() {
            return title;
        }

        public void setSortable(final boolean sortable) {
            this.sortable = sortable;
        }

        public boolean isSortable() {
            return sortable;
        }

        public void setAlign(final int align) {
            this.align = align;
        }

        public int getAlign() {
            return align;
        }

        /**
         * The type is fixed here and has no setter; a null type throws, so every column is either
         * TEXT or IMAGE.
         */
        public Column(final ColumnType type) {
            if (type == null)
                throw new RuntimeException("ColumnInfo type can not be empty");
            this.type = type;
        }

        public void setClickListener(final ColumnClickCallback clickListener) {
            this.clickListener = clickListener;
        }
    }

    /**
     * Column click event callback
     */
    public static interface ColumnClickCallback {
        public void onColumnClick(String columnName);
    }

    /**
     * Supported menu items.
     */
    private Vector<DataGridMenuItem> menuItems = new Vector<DataGridMenuItem>();
    private MenuClickListener menuItemClickListener = null;

    /**
     * Row selection handler implementation.
     */
    public class RowSelectHighlighter implements View.OnClickListener, View.OnFocusChangeListener {

        /**
         * Only the grid constructor creates an instance, and that single instance is shared by
         * every row view.
         */
        private RowSelectHighlighter() {
        }

        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            // The tag is the DataGridRow that DataGridRow.createView stored on its own row view.
            final DataGridRow row = (DataGridRow) v.getTag();
            if (hasFocus) {
                /*
                 * Apply focus skin only if the row is not selected, so a
                 * selected row keeps its selection color.
                 */
                if (!row.selected) {
                    row.applyRowFocusSkin();
                }
            } else {
                if (!row.selected) {
                    // When focus leaves an unselected row its normal skin comes back; a selected
                    // row keeps its selection look whether it gains or loses focus.
                    row.applySkin();
                }
            }
        }

        @Override
        public void onClick(final View clickElement) {
            // Selection state is updated before the external row listener runs, so that listener
            // already sees the new focused or selected row.
            toggleRowSelection(clickElement);
            if (rowClickListener != null)
                rowClickListener.onClick(clickElement);
        }
    };

    /**
     * Header class for the data grid.
     */
    public class Header {
        /**
         * Kept so that a header built after setVisible still honours it; the bottom line is never
         * hidden, so it stays as the separator above the first row.
         */
        private boolean visible = true;
        private LinearLayout rootView;
        private View topLine;
        private View bottomLine;
        public ArrayList<Column> columns = new ArrayList<Column>();
        private ArrayList<KonyLabel> labels = new ArrayList<KonyLabel>();
        private ColumnClickListner columnClickListener = null;
        private KonyBoxLayout headerBox;
        private Skin skin = null;

        public void setSkin(final Skin skin) {
            // Compared by reference, so passing the skin already set does nothing; before
            // createView only the field is stored, since applySkin returns early while headerBox
            // is null.
            if (this.skin != skin) {
                this.skin = skin;
                applySkin();
            }
        }

        public Skin getSkin() {
            return skin;
        }

        public void setVisible(final boolean visible) {
            this.visible = visible;
            // Before the view exists only the flag is kept; createView applies it at the end.
            if (rootView != null) {
                topLine.setVisibility(visible ? View.VISIBLE : View.GONE);
                headerBox.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public boolean isVisible() {
            return visible;
        }

        public void addColumn(final Column column) {
            // Column does not override equals here, so this catches the same object twice; two
            // distinct Column objects with the same name are both accepted.
            if (columns.contains(column)) {
                throw new RuntimeException("Column already exists : " + column.getName());
            }
            columns.add(column);
        }

        /**
         * Matches names case-insensitively and returns the position of the first match, or -1 when
         * no column matches.
         */
        public int getColumnIndex(final String columnName) {
            int index = 0;

            for (final Column col : columns) {
                if (col.getName().equalsIgnoreCase(columnName)) {
                    return index;
                }
                ++index;
            }

            return -1;
        }

        /**
         * Builds the view only once and returns the cached layout afterwards, so columns added
         * later are not shown. With three columns the header box holds seven children: the left
         * line, then a label and a separator line for each column.
         */
        public View createView() {
            if (rootView != null) {
                return rootView;
            }
            // Header is an inner class, so context is the grid's context and a Header can only be
            // made through a grid instance.
            rootView = new LinearLayout(context);
            rootView.setOrientation(VERTICAL);
            /*
             * Top line.
             */
            topLine = createVerticalLine();
            rootView.addView(topLine);
            headerBox = new KonyBoxLayout(context);
            TableLayout.LayoutParams lParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lParams.weight = 1;
            headerBox.setLayoutParams(lParams);
            /*
             * left line
             */
            headerBox.addWidget(createHorizontalLine(Gravity.LEFT));
            KonyLabel label = null;
            View labelView = null;
            Column column = null;
            /*
             * middle section.
             */
            for (int i = 0; i < columns.size(); i++) {
                column = columns.get(i);
                label = new KonyLabel(context);
                label.setWeight(column.getWeight());
                label.setLabelText(column.getTitle());
                label.setAlign(column.getAlign());
                label.setContentAlign(column.getAlign());
                // A fresh array is made so each label holds its own padding values rather than the
                // grid's array.
                label.setPadding(new int[] { padding[0], padding[1], padding[2], padding[3] });
                label.applyLayout();
                labels.add(label);
                labelView = label.getViewObject();
                // Only clickable columns get the shared listener and the Column tag that
                // ColumnClickListner reads back.
                if (column.clickListener != null) {
                    if (columnClickListener == null) {
                        columnClickListener = new ColumnClickListner();
                    }
                    labelView.setOnClickListener(columnClickListener);
                    labelView.setTag(column);
                }
                headerBox.addWidget(labelView);
                headerBox.addWidget(createHorizontalLine(Gravity.CENTER));
            }
            headerBox.applyLayout();
            // Must come after the labels are built, because applySkin styles whatever is in labels
            // at that moment.
            applySkin();
            rootView.addView(headerBox, lParams);
            /*
             * Bottom line.
             */
            bottomLine = createVerticalLine();
            rootView.addView(bottomLine);
            if (!visible) {
                topLine.setVisibility(View.GONE);
                headerBox.setVisibility(View.GONE);
            }
            return rootView;
        }

        private void applySkin() {
            if (headerBox == null) {
                return;
            }
            // A null skin clears the header background and puts every label back on the default
            // skin.
            final Drawable background = skin != null ? skin.getBackgroundDrawable() : null;
            headerBox.setBackgroundDrawable(background);
            for (final KonyLabel labelView : labels) {
                if (skin != null) {
                    skin.applyTo(labelView);
                } else {
                    Skin.applyDefaultTo(labelView);
                }
            }
        }

        /**
         * Column header click handler.
         * 
         */
        public class ColumnClickListner implements View.OnClickListener {

            @Override
            public void onClick(final View clickElement) {
                // The tag was set in createView only for columns with a non-null listener, which
                // is also the only case where this listener is attached.
                final Column col = (Column) clickElement.getTag();
                col.clickListener.onColumnClick(col.getName());
            }
        }

        /**
         * After this, columns and labels are null, so the header cannot take new columns or
         * rebuild its view.
         */
        public void cleanup() {
            if (labels != null) {
                labels.clear();
                labels = null;
            }
            if (headerBox != null) {
                headerBox.cleanup();
                headerBox = null;
            }
            if (rootView != null) {
                rootView.removeAllViews();
                rootView = null;
            }
            if (columns != null) {
                columns.clear();
                columns = null;
            }
            topLine = null;
            bottomLine = null;
        }

        public ArrayList<Column> getColumns() {
            return columns;
        }
    }

    /**
     * Data grid row specifics.
     */
    public class DataGridRow {
        /**
         * Keyed by column name with exact case, unlike getColumnIndex; values under names that
         * match no column are stored but never shown.
         */
        public Hashtable<String, String> cellValues = new Hashtable<String, String>();
        private Header owner;
        /**
         * Per-column skins that override the row-level skin for text cells only.
         */
        private Hashtable<String, Skin> cellSkins = new Hashtable<String, Skin>();
        private Skin rowSkin;
        // initial capacity is based on the column count
        private HashMap<String, View> cellViews;
        /**
         * Cached background of the skin last chosen by applySkin; anything that changes which skin
         * applies must set this back to null, or the old background stays.
         */
        private Drawable rowBackground;
        /**
         * List position of the row, assigned by addRow and refreshSkins; its parity picks the
         * alternate skin.
         */
        public int rowIndex;
        private boolean selected = false;
        /**
         * Null until createView runs; the setters check it to decide whether to update live views
         * or only store data.
         */
        public LinearLayout rowView;
        public KonyBoxLayout rowBox;

        public DataGridRow(final Header header) {
            owner = header;
            // Sized to the header's column count at construction with a load factor of 1, so one
            // entry per column fits without resizing.
            cellViews = new HashMap<String, View>(owner.columns.size(), 1);
        }

        /**
         * Before the row view exists only the value is stored; afterwards a text cell shows it as
         * text and an image cell treats it as an image URI.
         */
        public void setCellValue(final String key, final String value) {
            cellValues.put(key, value);
            if (rowView != null) {
                final View view = cellViews.get(key);
                if (view instanceof KonyLabel) {
                    ((KonyLabel) view).setLabelText(value);
                } else if (view instanceof KonyImage2) {
                    ((KonyImage2) view).setImageUri(value);
                }
            }
        }

        public Object getCellValue(final String key) {
            return cellValues.get(key);
        }

        /**
         * Clearing the cached background forces applySkin to fetch the new skin's drawable.
         */
        public void setRowSkin(final Skin skin) {
            if (this.rowSkin != skin) {
                this.rowSkin = skin;
                rowBackground = null;
                if (rowView != null) {
                    applySkin();
                }
            }
        }

        /**
         * A null skin removes the override for that column. Only text cells react; image cells
         * ignore cell skins.
         */
        public void setCellSkin(final String columnName, final Skin skin) {
            if (skin != null) {
                cellSkins.put(columnName, skin);
            } else {
                cellSkins.remove(columnName);
            }
            if (rowView != null) {
                final View cellView = cellViews.get(columnName);
                if (cellView instanceof KonyLabel) {
                    final KonyLabel label = (KonyLabel) cellView;
                    label.setOffFocusSkin(skin);
                    label.applySkin();
                    /*
                     * Restore other labels by applying row level skin.
                     */
                    if (skin == null) {
                        // Clearing the label's off-focus skin leaves it unstyled, so the whole row
                        // is re-skinned to give that label the row-level skin again.
                        applySkin();
                    }
                }
            }
        }

        /**
         * Builds once and caches the view. Columns are read from the owning header at this moment,
         * so the row shows exactly the columns present then.
         */
        public View createView() {
            if (rowView != null) {
                return rowView;
            }

            rowView = new LinearLayout(context);
            rowView.setOrientation(VERTICAL);
            rowBox = new KonyBoxLayout(context);
            TableLayout.LayoutParams lParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lParams.weight = 1;
            rowBox.setLayoutParams(lParams);
            /*
             * Left line.
             */
            rowBox.addWidget(createHorizontalLine(Gravity.LEFT));
            final int columnCount = owner.columns.size();
            Column col;
            final ArrayList<Column> columns = owner.columns;
            View cellView;
            for (int i = 0; i < columnCount; i++) {
                col = columns.get(i);
                // A cell with no stored value gets an empty label or an image with no URI.
                final String cellValue = cellValues.get(col.getName());
                // Any type other than TEXT is built as an image cell.
                if (col.getType() == ColumnType.TEXT) {
                    final KonyLabel label = new KonyLabel(context);
                    label.setHExpand(true);
                    label.setVExpand(true);
                    label.setAlign(col.getAlign());
                    label.setContentAlign(col.getAlign());
                    label.setPadding(new int[] { padding[0], padding[1], padding[2], padding[3] });
                    if (cellValue != null) {
                        label.setLabelText(cellValue);
                    }
                    label.setWeight(col.getWeight());
                    label.applyLayout();
                    cellView = label.getViewObject();
                    // The widget itself is stored, not its view object, because later code uses
                    // instanceof KonyLabel or KonyImage2 on these values. Two columns with the
                    // same name would share one entry.
                    cellViews.put(col.getName(), label);
                } else {
                    final KonyImage2 image = new KonyImage2(context);
                    image.setWeight(col.getWeight());
                    image.setAlign(col.getAlign());
                    image.setPadding(padding[0], padding[1], padding[2], padding[3]);
                    if (cellValue != null) {
                        image.setImageUri(cellValue);
                    }
                    image.applyLayout();
                    cellView = image.getViewObject();
                    cellViews.put(col.getName(), image);
                }
                rowBox.addWidget(cellView);
                rowBox.addWidget(createHorizontalLine(Gravity.CENTER));
            }
            rowBox.applyLayout();
            // Must run after rowBox and cellViews are filled, since applySkin sets the box
            // background and walks cellViews.
            applySkin();
            rowView.addView(rowBox, lParams);
            rowView.addView(createVerticalLine());
            rowView.setFocusable(true);
            rowView.setOnFocusChangeListener(rowSelectHighlighter);
            rowView.setOnClickListener(rowSelectHighlighter);
            // The tag lets the highlighter, selection and focus code get the DataGridRow back from
            // the view they receive.
            rowView.setTag(this);
            return rowView;
        }

        public void cleanup() {
            if (cellViews != null) {
                for (final View view : cellViews.values()) {
                    if (view instanceof KonyLabel) {
                        ((KonyLabel) view).cleanup();
                    } else if (view instanceof KonyImage2) {
                        ((KonyImage2) view).cleanup();
                    }
                }
                cellViews.clear();
                cellViews = null;
            }
            if (rowBox != null) {
                rowBox.setBackgroundDrawable(null);
                rowBox.cleanup();
            }
            if (rowView != null) {
                rowView.removeAllViews();
                rowView = null;
            }
            if (owner != null) {
                // The owning header is shared by every row built from it, so cleaning one row also
                // clears the header's columns and views.
                owner.cleanup();
            }
            if (cellSkins != null) {
                cellSkins.clear();
                cellSkins = null;
            }
            rowSkin = null;
            rowBackground = null;
        }

        /**
         * Paints the focus highlight using focusBackground. Labels whose off-focus skin is set,
         * which setCellSkin and applySkin do for cells with a cell skin, keep that skin; with no
         * row focus skin only the background changes.
         */
        public void applyRowFocusSkin() {
            rowBox.setBackgroundDrawable(focusBackground);
            KonyLabel label;
            for (final View view : cellViews.values()) {
                if (view instanceof KonyLabel) {
                    label = (KonyLabel) view;
                    /*
                     * For label set cell skin this would have been set,
                     * no need to touch those labels.
                     */
                    if (label.getOffFocusSkin() == null) {
                        if (rowFocusSkin != null) {
                            rowFocusSkin.applyTo(label);
                        }
                    }
                }
            }
        }
        /**
         * Same as applyRowFocusSkin but draws focusBorder, and is used for rows that are selected
         * rather than just focused.
         */
        public void applyFocusSkin() {
            rowBox.setBackgroundDrawable(focusBorder);
            KonyLabel label;
            for (final View view : cellViews.values()) {
                if (view instanceof KonyLabel) {
                    label = (KonyLabel) view;
                    /*
                     * For label set cell skin this would have been set,
                     * no need to touch those labels.
                     */
                    if (label.getOffFocusSkin() == null) {
                        if (rowFocusSkin != null) {
                            rowFocusSkin.applyTo(label);
                        }
                    }
                }
            }
        }

        /**
         * Example: with no row-specific skin and an alternate skin set, rowIndex 3 gets the
         * alternate skin and rowIndex 2 gets the grid-wide row skin. When all three are null the
         * background is cleared and every label uses the default skin. rowBox must exist, so
         * createView must have run.
         */
        public void applySkin() {
            /*
             * Determine which row skin to apply.
             */
            Skin rowSkinToApply = null;
            if (rowSkin != null) {
                rowSkinToApply = rowSkin;
            } else if (alternateSkin != null && rowIndex % 2 != 0) {
                rowSkinToApply = alternateSkin;
            } else {
                rowSkinToApply = KonyDataGrid.this.rowSkin;
            }
            /*
             * Always cache the row specific background.
             */
            if (rowSkinToApply != null && rowBackground == null) {
                rowBackground = rowSkinToApply.getBackgroundDrawable();
            }
            rowBox.setBackgroundDrawable(rowBackground);
            /*
             * For each cell determine the cell specific skin else fallback to row
             * skin.
             */
            for (final String cell : cellViews.keySet()) {
                final View view = cellViews.get(cell);
                if (view instanceof KonyLabel) {
                    final KonyLabel label = (KonyLabel) view;
                    final Skin cellSkin = cellSkins.get(cell);
                    if (cellSkin != null) {
                        label.setOffFocusSkin(cellSkin);
                        label.applySkin();
                    } else {
                        if (rowSkinToApply != null) {
                            rowSkinToApply.applyTo(label);
                        } else {
                            Skin.applyDefaultTo(label);
                        }
                    }
                }
            }
        }

        public HashMap<String, View> getCellViews() {
            return cellViews;
        }

        public Header getHeader() {
            return owner;
        }
    }

    /**
     * Context the grid was created with.
     */
    public Context context;

    /**
     * Layout params.
     */
    private TableLayout.LayoutParams layoutParams;

    /**
     * Data grid header.
     */
    private Header header;

    /**
     * Data grid rows.
     */
    private ArrayList<DataGridRow> rows = new ArrayList<DataGridRow>();

    /**
     * Custom grid color.
     */
    private int gridColor;

    /**
     * List of grid lines, used to apply styles like dots.
     */
    private ArrayList<KonyLine> gridLines;

    /**
     * Grid line style , dots, solid etc.
     */
    private static final String DOTTED_STYLE = "dotted";

    /**
     * Layout management constants.
     */
    public static final int KONY_WIDGET_POS_TOP_LEFT = Gravity.TOP | Gravity.LEFT;
    public static final int KONY_WIDGET_POS_TOP_CENTER = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    public static final int KONY_WIDGET_POS_TOP_RIGHT = Gravity.TOP | Gravity.RIGHT;
    public static final int KONY_WIDGET_POS_MIDDLE_LEFT = Gravity.CENTER_VERTICAL | Gravity.LEFT;
    public static final int KONY_WIDGET_POS_MIDDLE_CENTER = Gravity.CENTER_VERTICAL
            | Gravity.CENTER_HORIZONTAL;
    public static final int KONY_WIDGET_POS_MIDDLE_RIGHT = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
    public static final int KONY_WIDGET_POS_BOTTOM_LEFT = Gravity.BOTTOM | Gravity.LEFT;
    public static final int KONY_WIDGET_POS_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public static final int KONY_WIDGET_POS_BOTTOM_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;

    public static final int MODE_SINGLE_SELECT = 1,
    MODE_MULTI_SELECT = 2;
    /**
     * Switched only by setMultiSelectable, which also clears the selection when the mode changes.
     */
    private int selectMode = MODE_SINGLE_SELECT;
    /**
     * Null until setMultiSelectable(true) runs; holds row views in click order.
     */
    private ArrayList<LinearLayout> selectedRows;
    /**
     * The row view last selected or deselected by a click; in single mode it is the selected row.
     */
    private LinearLayout focusedRow;

    public boolean layoutApplied = false;

    /**
     * 0 by default and 1 after setGridStyle("dotted"); passed to every grid line.
     */
    private int gridStyle = 0;

    public MotionEventListener raiseMotionEventListener;
    private boolean paddingInPixels = false;
    /**
     * Last percentage given to determinePadding(int), reused by determinePadding().
     */
    private int paddingPercent;

    /**
     * Separator placed between cells and at the left of each header and row box. A grid colour of
     * 0 counts as unset and falls back to gray.
     */
    private View createHorizontalLine(final int align) {
        final KonyLine line = new KonyLine(context);
        if (gridLines == null) {
            gridLines = new ArrayList<KonyLine>();
        }
        gridLines.add(line);
        line.setOrientation(2);
        line.setColor(gridColor == 0 ? Color.GRAY : gridColor);
        line.setThickness(1);
        line.setLineStyle(gridStyle);
        line.applyLayout();
        return line.getViewObject();
    }

    /**
     * Full-width line placed above and below the header and beneath each row; it shares the colour
     * and style rules of the other line helper.
     */
    private View createVerticalLine() {
        final KonyLine line = new KonyLine(context);
        if (gridLines == null) {
            gridLines = new ArrayList<KonyLine>();
        }
        gridLines.add(line);
        line.setOrientation(1);
        line.setColor(gridColor == 0 ? Color.GRAY : gridColor);
        line.setThickness(1);
        line.setLineStyle(gridStyle);
        line.setHExpand(true);
        line.applyLayout();
        return line.getViewObject();
    }

    /**
     * Constructor
     * 
     * @param context
     */
    public KonyDataGrid(final Context context) {
        super(context);
        this.context = context;
        // Created before any row can exist, because DataGridRow.createView attaches this listener
        // to each row view.
        rowSelectHighlighter = new RowSelectHighlighter();

        setOnCreateContextMenuListener(this);
        layoutParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both focus drawables start as a gray fill until setRowFocusSkin supplies a skin.
        focusBackground = new ColorFillDrawable(Color.GRAY);
        focusBorder = new ColorFillDrawable(Color.GRAY);
    }

    /**
     * Both focus drawables get the skin's background, and rows currently selected are repainted at
     * once. In multi mode only rows still flagged selected are repainted; in single mode the
     * focused row is.
     */
    public void setRowFocusSkin(final Skin skin) {
        if (rowFocusSkin != skin) {
            this.rowFocusSkin = skin;
            /*
             * Reset the drawable focus background.
             */
            if (skin != null) {
                focusBackground = skin.getBackgroundDrawable();
                focusBorder = skin.getBackgroundDrawable();
            } else {
                focusBackground = new ColorFillDrawable(Color.GRAY);
                focusBorder = new ColorFillDrawable(Color.GRAY);
            }

            if (selectMode == MODE_MULTI_SELECT) {
                if (selectedRows != null) {
                    DataGridRow row;
                    for (final LinearLayout selected : selectedRows) {
                        row = (DataGridRow) selected.getTag();
                        if (row.selected) {
                            row.applyFocusSkin();
                        }
                    }
                }
            } else {
                if (focusedRow != null) {
                    ((DataGridRow) focusedRow.getTag()).applyFocusSkin();
                }
            }
        }
    }

    /**
     * Every row's cached background is cleared, but rows with their own skin or currently selected
     * are left as they are until their next applySkin.
     */
    public void setRowSkin(final Skin skin) {
        if (rowSkin != skin) {
            this.rowSkin = skin;
            for (final DataGridRow row : rows) {
                /*
                 * Reset the cached drawable.
                 */
                row.rowBackground = null;

                /*
                 * Dont apply to rows with a row specific skin or to selected rows.
                 */
                if (row.rowSkin == null && !row.selected) {
                    row.applySkin();
                } else {
                    KonyApplication
                    .getKonyLoggerInstance()
                    .log(0, TAG,
                            "Not applying row skin for the row at index " + row.rowIndex
                            + " since row specific skin is present");
                }
            }
        }
    }

    /**
     * Only odd list positions can use the alternate skin, so with five rows only positions 1 and 3
     * are reset and re-skinned; this relies on list position matching rowIndex.
     */
    public void setAlternateSkin(final Skin skin) {
        if (this.alternateSkin != skin) {
            this.alternateSkin = skin;
            final int count = rows.size();
            DataGridRow row;
            for (int i = 1; i < count; i += 2) {
                row = rows.get(i);
                row.rowBackground = null;
                if (row.rowSkin == null && !row.selected) {
                    row.applySkin();
                }
            }
        }
    }

    /**
     * Order is left, top, right, bottom. They go into the params object that applyLayout installs;
     * refreshLayout can re-request layout after a change.
     */
    public void setMargins(final int[] margins) {
        layoutParams.leftMargin = margins[0];
        layoutParams.topMargin = margins[1];
        layoutParams.rightMargin = margins[2];
        layoutParams.bottomMargin = margins[3];
    }

    /**
     * Needs at least four values. Existing cells are not updated here; applyPadding or
     * determinePadding pushes the values out.
     */
    public void setPadding(final int[] padding) {
        for (int i = 0; i < 4; i++) {
            this.padding[i] = padding[i];
        }
        /*
         * Cache original padding values as provided.
         */
        paddingRect = new Rect();
        paddingRect.left = padding[0];
        paddingRect.top = padding[1];
        paddingRect.right = padding[2];
        paddingRect.bottom = padding[3];

    }

    /**
     * Cell widgets receive the four values directly, while header labels get an array copy and are
     * re-skinned afterwards.
     */
    public void applyPadding() {
        if (rows == null) {
            return;
        }

        for (final DataGridRow row : rows) {
            if (row.getCellViews() == null) {
                continue;
            }

            for (final View view : row.getCellViews().values()) {
                view.setPadding(padding[0], padding[1], padding[2], padding[3]);
            }
        }

        if (header == null) {
            return;
        }

        for (final KonyLabel label : header.labels) {
            label.setPadding(new int[] { padding[0], padding[1], padding[2],
                    padding[3] });
            label.applySkin();
        }
    }

    /**
     * Add a optional header.
     * 
     * @param newHeader
     */
    public void addHeader(final Header newHeader) {
        // Placed at child 0 so it sits above every row.
        this.header = newHeader;
        addView(newHeader.createView(), 0);
    }

    public void addRow(final DataGridRow row) {
        // Cleared first so no selected row is carried over into the changed list.
        clearSelection();
        // Appending means the new row's index equals the old size, so no other row needs
        // renumbering.
        row.rowIndex = rows.size();
        rows.add(row);
        addView(row.createView());
    }

    public void addRow(final DataGridRow row, final int position) {
        // A position equal to the row count is accepted and appends; anything outside 0..size is
        // logged and ignored.
        if ( position < 0 || position > rows.size()) {
            KonyApplication
            .getKonyLoggerInstance()
            .log(3, TAG,
                    "Datagrid row index is invalid or out of bounds "
                    + position);
            return;
        }
        clearSelection();
        row.rowIndex = position;
        rows.add(position, row);
        // Example: with rows 0 to 2 and an insert at 1, the new row takes index 1 and
        // refreshSkins(2) renumbers the shifted rows to 2 and 3, re-skinning them when an
        // alternate skin is set. The new row is skinned by its own createView.
        refreshSkins(position + 1);
        // When a header was added it is child 0, so the row at list position p sits at child p +
        // 1; without one it sits at child p.
        addView(row.createView(), header == null ? position : position + 1);
    }

    public void removeAllRows() {
        rows.clear();
        // removeAllViews also drops the header, so a header that was added goes back at child 0.
        removeAllViews();
        // Selection references point at removed views, so they are dropped too.
        focusedRow = null;
        if (selectedRows != null) {
            selectedRows.clear();
        }
        if (header != null) {
            addView(header.createView(), 0);
        }
    }

    public void removeRowAt(final int index) {
        // An index outside the list makes ArrayList.remove throw.
        clearSelection();
        DataGridRow row = rows.remove(index);
        // Rows after the removed one shift down by one; refreshSkins renumbers them from index
        // onward.
        refreshSkins(index);
        // createView returns the row's existing cached view, which is the one removed here.
        removeView(row.createView());
    }

    /**
     * rowIndex is the list position; an out-of-range value makes ArrayList.get throw.
     */
    public void setCellSkin(final int rowIndex, final String columnName, final Skin skin) {
        final DataGridRow row = rows.get(rowIndex);
        row.setCellSkin(columnName, skin);
    }

    public void setCellDataAt(final int rowIndex, final String columnName, final String value) {
        final DataGridRow row = rows.get(rowIndex);
        row.setCellValue(columnName, value);
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Existing lines receive the colour exactly as given, while lines created later still turn 0
     * into gray.
     */
    public void setGridColor(final int color) {
        gridColor = color;
        if (gridLines != null) {
            for (final KonyLine line : gridLines) {
                line.setColor(color);
            }
        }
    }

    public void setVisibility(final boolean visible) {
        super.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setWidgetVisibility(final int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Runs only once. On devices at DONUT or earlier a hidden TextView child is also added.
     */
    public void applyLayout() {
        if (layoutApplied) {
            return;
        }
        this.setLayoutParams(layoutParams);

        if (KonyMain.mSDKVersion <= Build.VERSION_CODES.DONUT) {
            final TextView dummyView = new TextView(context);
            this.addView(dummyView);
            dummyView.setVisibility(GONE);
        }
        /*
         * Cache the flag to prevent duplicate layouting.
         */
        layoutApplied = true;
    }

    /**
     * Setting the same params again makes the view request a new layout, so changes made to the
     * params object take effect.
     */
    public void refreshLayout() {
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            setLayoutParams(params);
        }
    }

    public void setRowOnClickHandler(final View.OnClickListener onClickHandler) {
        this.rowClickListener = onClickHandler;
    }

    /**
     * A null or empty vector clears all items; otherwise the given items are appended to those
     * already present.
     */
    public void setMenuItems(final Vector<DataGridMenuItem> items) {
        if (items == null || items.size() == 0) {
            menuItems.removeAllElements();
        } else {
            menuItems.addAll(items);
        }
    }

    public Vector<DataGridMenuItem> getMenuItems() {
        return menuItems;
    }

    public void addMenuItem(final DataGridMenuItem item) {
        menuItems.add(item);
    }

    public void setOnClickMenuItemListener(final MenuClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /**
     * The context menu is rebuilt from menuItems each time it opens, with this grid as the click
     * listener of every entry.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        if (menuItems.isEmpty()) {
            return;
        }
        MenuItem item;
        DataGridMenuItem menuItem;
        Drawable drawable;
        for (int i = 0; i < menuItems.size(); i++) {
            menuItem = menuItems.elementAt(i);
            item = menu.add(menuItem.getLabel());
            if ((drawable = menuItem.getIcon()) != null) {
                item.setIcon(drawable);
            }
            item.setOnMenuItemClickListener(this);
        }
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // Returning false leaves the menu item unhandled when no listener is set.
        if (menuItemClickListener == null) {
            return false;
        }
        DataGridMenuItem menuItem;
        for (int i = 0; i < menuItems.size(); i++) {
            menuItem = menuItems.elementAt(i);
            // Items are matched by comparing the clicked title with each item's title field, so
            // with duplicate titles the first one wins.
            if (item.getTitle().toString().compareTo(menuItem.title) == 0) {
                menuItemClickListener.onMenuItemSelected(menuItem);
                return true;
            }
        }
        return false;
    }

    /**
     * Each row cleanup also cleans the shared header, and selection, grid lines and the motion
     * listener are dropped.
     */
    public void cleanup() {
        for (final DataGridRow row : rows) {
            row.cleanup();
        }
        focusedRow = null;
        if (selectedRows != null) {
            selectedRows.clear();
            selectedRows = null;
        }
        this.setBackgroundDrawable(null);
        if (gridLines != null) {
            gridLines.clear();
            gridLines = null;
        }
        raiseMotionEventListener = null;
    }

    public void setWeight(final float value) {
        // Width 0 lets the weight alone decide how much space the grid takes in a weighted parent.
        layoutParams.width = 0;
        layoutParams.weight = value;
    }

    public void setHExpand(final boolean value) {
        layoutParams.width = value ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
    }

    public void setVExpand(final boolean value) {
        layoutParams.height = value ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
    }

    /**
     * Copies values and skins into the existing row, which keeps its view. Cells or cell skins
     * absent from the source row keep their current values.
     */
    public void setRow(final int rowIndex, final DataGridRow row) {
        /*
         * Copy all the data from the row into the row at the given index.
         */
        final DataGridRow currentRow = rows.get(rowIndex);
        for (final String cell : row.cellValues.keySet()) {
            currentRow.setCellValue(cell, row.cellValues.get(cell));
        }
        currentRow.rowSkin = row.rowSkin;
        // The cached background is reset because the row skin may have changed.
        currentRow.rowBackground = null;

        for (final String cellName : row.cellSkins.keySet()) {
            currentRow.setCellSkin(cellName, row.cellSkins.get(cellName));
        }

        // A selected row keeps its selection look; its new skin shows once it is deselected.
        if (!currentRow.selected) {
            currentRow.applySkin();
        }

    }

    /**
     * The style must be non-null; any value other than "dotted" gives style 0.
     */
    public void setGridStyle(final String style) {
        this.gridStyle = 0;
        if (style.equals(DOTTED_STYLE)) {
            this.gridStyle = 1;
        }
        if (gridLines != null) {
            for (final KonyLine line : gridLines) {
                line.setLineStyle(gridStyle);
            }
        }
    }

    public void setMultiSelectable(final boolean multiSelectable) {
        final int mode = multiSelectable ? MODE_MULTI_SELECT : MODE_SINGLE_SELECT;
        // The selection is cleared under the old mode, while its bookkeeping still matches that
        // mode. selectedRows is created only here, so every multi-select path depends on this
        // having run. Entering multi-select starts with an empty list, and setting multi-select
        // again keeps the current selection.
        if (selectMode != mode) {
            clearSelection();
        }
        this.selectMode = mode;
        if (selectMode == MODE_MULTI_SELECT && selectedRows == null) {
            selectedRows = new ArrayList<LinearLayout>();
        }
    }

    /**
     * In multi mode a click flips the row in or out of selectedRows and focusedRow moves to it
     * either way. In single mode clicking a new row unselects the previous one; clicking the
     * already selected row changes nothing.
     */
    private void toggleRowSelection(final View rowView) {
        final DataGridRow row = (DataGridRow) rowView.getTag();
        if (row.selected) {
            if (selectMode == MODE_MULTI_SELECT) {
                selectedRows.remove(rowView);
                row.applySkin();
                row.selected = false;
                focusedRow = (LinearLayout) rowView;
            }

        } else {
            if (selectMode == MODE_MULTI_SELECT) {
                selectedRows.add((LinearLayout) rowView);
            } else {
                /*
                 * Deselect the previous row and set the row focus skin to
                 * current row.
                 */
                if (focusedRow != null) {
                    final DataGridRow previousRow = (DataGridRow) focusedRow.getTag();
                    previousRow.selected = false;
                    previousRow.applySkin();
                }
            }
            focusedRow = (LinearLayout) rowView;
            row.applyFocusSkin();
            row.selected = true;
        }
    }

    /**
     * Returns the rowIndex of the last clicked row, or -1 when none has been clicked since the
     * selection was last cleared.
     */
    public int getFocusedItemIndex() {
        if (focusedRow == null) {
            return -1;
        }
        return ((DataGridRow) focusedRow.getTag()).rowIndex;
    }

    /**
     * Indices come back in click order: clicking rows 4 then 1 gives {4, 1}. Returns null instead
     * of an empty array when nothing is selected, and always null in single mode.
     */
    public int[] getSelectedRowIndices() {
        if (selectMode == MODE_MULTI_SELECT) {
            final int selectedCount = selectedRows.size();
            if (selectedCount == 0) {
                return null;
            }
            final int[] selectedIndices = new int[selectedCount];
            for (int i = 0; i < selectedCount; i++) {
                selectedIndices[i] = ((DataGridRow) selectedRows.get(i).getTag()).rowIndex;
            }
            return selectedIndices;
        }
        return null;
    }

    /**
     * Does nothing in single mode. Every row must already have its view, since the focus skin
     * needs rowBox and the row view is stored in selectedRows.
     */
    public void selectAllRows(final boolean selectAll) {
        if (selectMode == MODE_MULTI_SELECT) {
            selectedRows.clear();
            if (selectAll) {
                for (final DataGridRow item : rows) {
                    item.applyFocusSkin();
                    item.selected = true;
                    selectedRows.add(item.rowView);
                }
            } else {
                for (final DataGridRow item : rows) {
                    item.applySkin();
                    item.selected = false;
                }
            }
        }
    }

    /**
     * Multi mode assumes selectedRows exists, which holds because setMultiSelectable creates it
     * before switching the mode to multi.
     */
    private void clearSelection() {
        if (selectMode == MODE_SINGLE_SELECT) {
            if (focusedRow != null) {
                final DataGridRow row = (DataGridRow) focusedRow.getTag();
                row.applySkin();
                row.selected = false;
                focusedRow = null;
            }
        } else {
            focusedRow = null;
            DataGridRow row;
            for (final LinearLayout r : selectedRows) {
                row = (DataGridRow) r.getTag();
                row.applySkin();
                row.selected = false;
            }
            selectedRows.clear();
        }
    }

    /**
     * Orientation change callback.
     */
    public void handleOrientationChange() {

    }

    /**
     * Gravity of the grid within its parent, stored in the grid's own layout params.
     */
    public void setAlign(final int align) {
        layoutParams.gravity = align;
    }

    /**
     * Sets the grid's gravity and the gravity of existing text cells; rows built later align by
     * their column settings instead.
     */
    public void setContentAlign(final int align) {
        setGravity(align);
        applyContentAlign(align);
    }

    public void applyContentAlign(final int align) {
        if (rows == null) {
            return;
        }

        View view;
        for (final DataGridRow row : rows) {
            if (row.getCellViews() == null) {
                continue;
            }

            for (final Iterator<View> viewIterator = row.getCellViews().values().iterator(); viewIterator
                    .hasNext();) {
                view = viewIterator.next();
                if (view instanceof KonyLabel) {
                    ((KonyLabel) view).setGravity(align);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The motion listener sees each event before the children do; when disabled the grid
        // consumes the event without passing it on.
        if (isEnabled()) {
            if (raiseMotionEventListener != null) {
                raiseMotionEventListener.handleMotionEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // A disabled grid consumes key events so they never reach its rows.
        if (isEnabled()) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Blocking descendant focus while disabled stops rows from gaining focus and so from showing
     * the focus skin.
     */
    public void setDGEnabled(final boolean enabled) {
        setClickable(enabled);
        setEnabled(enabled);
        setFocusable(enabled);
        if (enabled) {
            this.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        } else {
            this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }
    }

    /**
     * Needs layout params already set, as after applyLayout. Each text cell gets an equal share by
     * integer division: a height of 300 with 4 rows gives 75; header labels are not changed.
     */
    public void setHeight(final int h) {
        getLayoutParams().height = h;
        for (final DataGridRow row : rows) {
            if (row.getCellViews() == null) {
                continue;
            }

            for (final View view : row.getCellViews().values()) {
                if (view instanceof KonyLabel) {
                    ((KonyLabel) view).setHeight(h / rows.size());
                }
            }
        }
    }

    /**
     * Each text cell gets the width divided by the number of cells in its row, image cells
     * included in the count: 400 across 3 cells gives 133.
     */
    public void setWidth(final int w) {
        getLayoutParams().width = w;
        for (final DataGridRow row : rows) {
            if (row.getCellViews() == null) {
                continue;
            }
            for (final View view : row.getCellViews().values()) {
                if (view instanceof KonyLabel) {
                    ((KonyLabel) view).setWidth(w / row.getCellViews().size());
                }
            }
        }
    }

    public long getPreferredWidth() {
        // Both preferred sizes are read from GridConfig by key.
        return GridConfig.getLongValue("DataGridWidth");
    }

    public long getPreferredHeight() {
        return GridConfig.getLongValue("DataGridHeight");
    }

    public void setRaiseMotionEventListener(final MotionEventListener raiseMotionEventListener) {
        this.raiseMotionEventListener = raiseMotionEventListener;

    }

    public void setIsPaddingInPixels(final boolean val) {
        this.paddingInPixels = val;
    }

    @Override
    public boolean isPaddingInPixels() {
        return paddingInPixels;
    }

    /**
     * Determine the padding at run time from a percentage.
     * 
     * @param val
     */
    public void determinePadding(final int val) {
        // Integer math scales the original values: a left padding of 15 at 50 percent becomes 7.
        // Without an earlier setPadding the current values are pushed out unchanged.
        paddingPercent = val;
        if (paddingRect != null) {
            final int left = paddingRect.left;
            final int top = paddingRect.top;
            final int right = paddingRect.right;
            final int bottom = paddingRect.bottom;

            /*
             * Calculate the padding based on %.
             */
            padding[0] = left * val / 100;
            padding[1] = top * val / 100;
            padding[2] = right * val / 100;
            padding[3] = bottom * val / 100;
        }
        applyPadding();
    }

    /*
     * Re-apply the padding using the last percentage value.
     */
    @Override
    public void determinePadding() {
        determinePadding(paddingPercent);
    }

    /**
     * @return the rows
     */
    public ArrayList<DataGridRow> getRowsInfo() {
        // Returns the live list, so changes to it bypass the view and index bookkeeping done by
        // addRow and removeRowAt.
        return rows;
    }

    /**
     * Renumbers every row from startIndex to the end so rowIndex matches list position. Only when
     * an alternate skin is set are rows re-skinned, since only then does parity affect the look.
     */
    public void refreshSkins(final int startIndex) {
        DataGridRow row;

        for (int i = rows.size() - 1; i >= startIndex; --i) {
            row = rows.get(i);
            row.rowIndex = i;
            if (alternateSkin != null) {
                row.rowBackground = null;
                row.applySkin();
            }
        }
    }

    /**
     * Created in the constructor and shared by all row views as both their focus and click
     * listener.
     */
    public RowSelectHighlighter rowSelectHighlighter;

    public String getKonyWidgetType() {
        return "KonyDataGrid";
    }
}
