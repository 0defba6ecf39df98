/*
 * Exercises KonyDataGrid directly under Robolectric. setUp builds a grid whose two-column header
 * has name as text, with a click listener, and icon as image, and puts the grid on screen. The
 * helpers add rows that fill only the name cell and read rows back by list position. Tests cover
 * header layout and lookup, row insertion and removal, skin precedence, single and multi-select,
 * focus, column clicks, the context menu, line drawing, layout params, padding, disabled input and
 * cleanup.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyDataGrid.ColumnType;
import com.solvavo.api.ui.KonyDataGrid.DataGridRow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import jsbridge.ColorFillDrawable;
import jsbridge.DataGridMenuItem;
import jsbridge.Skin;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class KonyDataGridTest {

    /**
     * Each skin pairs a distinct background with a distinct font colour, so an assertion on either
     * tells which skin won.
     */
    private static final Skin RED = new Skin(Color.RED, Color.WHITE);
    private static final Skin GREEN = new Skin(Color.GREEN, Color.BLACK);
    private static final Skin BLUE = new Skin(Color.BLUE, Color.YELLOW);

    /**
     * Holds the PNG that the row test loads into an image cell.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KonyMain activity;
    private KonyDataGrid grid;
    private KonyDataGrid.Header header;
    /**
     * Set by the name column's click listener, which receives the column name.
     */
    private String clickedColumn;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        grid = new KonyDataGrid(activity);
        header = grid.new Header();
        final KonyDataGrid.Column name = column("name", ColumnType.TEXT);
        name.setClickListener(columnName -> clickedColumn = columnName);
        header.addColumn(name);
        header.addColumn(column("icon", ColumnType.IMAGE));
        grid.addHeader(header);
        grid.applyLayout();
        // The grid sits inside a plain LinearLayout set as the content view, so it is attached to
        // the activity's window like a real screen.
        final LinearLayout screen = new LinearLayout(activity);
        screen.addView(grid);
        activity.setContentView(screen);
    }

    private KonyDataGrid.Column column(final String name, final ColumnType type) {
        final KonyDataGrid.Column column = grid.new Column(type);
        column.setName(name);
        // Titles are the upper-cased names, NAME and ICON, so header tests can tell a title from a
        // name.
        column.setTitle(name.toUpperCase());
        // Equal weights of 1 split the width evenly, so setWidth(300) later caps each label at
        // 150.
        column.setWeight(1);
        return column;
    }

    private DataGridRow row(final String name) {
        final DataGridRow row = grid.new DataGridRow(header);
        // Only the name cell is set; the icon cell stays empty.
        row.setCellValue("name", name);
        return row;
    }

    private void addRows(final String... names) {
        for (final String name : names) {
            grid.addRow(row(name));
        }
    }

    private DataGridRow rowAt(final int index) {
        return grid.getRowsInfo().get(index);
    }

    private KonyLabel label(final int row) {
        return (KonyLabel) rowAt(row).getCellViews().get("name");
    }

    private static int background(final View view) {
        // Only for views that carry a colour background, as skins set one; ColorFillDrawable is a
        // ColorDrawable, so the cast holds.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Row and header boxes mix labels or images with KonyLine separators; this picks out one kind,
     * in child order.
     */
    private static List<View> children(final ViewGroup group, final Class<?> type) {
        final List<View> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                found.add(group.getChildAt(i));
            }
        }
        return found;
    }

    private String names() {
        final StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getRowCount(); i++) {
            // Each row's rowIndex has to match its list position after every insert or removal.
            assertEquals(i, rowAt(i).rowIndex);
            // The row at list position i sits at child i + 1, after the header.
            assertSame(rowAt(i).rowView, grid.getChildAt(i + 1));
            names.append(label(i).getText()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void headerShowsTitlesBetweenGridLines() {
        addRows("a");
        // Child 0 of the grid is the header view; inside it, child 0 is the top rule and child 1
        // the box of titles.
        final ViewGroup headerBox = (ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(1);
        final List<View> titles = children(headerBox, KonyLabel.class);
        assertEquals("NAME", ((KonyLabel) titles.get(0)).getText().toString());
        assertEquals("ICON", ((KonyLabel) titles.get(1)).getText().toString());
        // Two columns give three separators, before, between and after, in both the header box and
        // the row box.
        assertEquals(3, children(headerBox, KonyLine.class).size());
        assertEquals(3, children(rowAt(0).rowBox, KonyLine.class).size());

        // The header skin colours the title box and every title's text.
        header.setSkin(RED);
        assertEquals(Color.RED, background(headerBox));
        assertEquals(Color.WHITE, ((KonyLabel) titles.get(0)).getCurrentTextColor());
        header.setVisible(false);
        assertEquals(View.GONE, headerBox.getVisibility());
        header.setVisible(true);
        assertEquals(View.VISIBLE, headerBox.getVisibility());

        // Lookup finds ICON, the icon column's title, at index 1; an unknown string gives -1.
        assertEquals(1, header.getColumnIndex("ICON"));
        assertEquals(-1, header.getColumnIndex("none"));
    }

    @Test
    public void rowsAreAddedInsertedChangedAndRemoved() throws Exception {
        addRows("a", "b");
        // a, b; then c at 0 gives c a b, and d at 3, equal to the row count, appends to give c a b
        // d.
        grid.addRow(row("c"), 0);
        grid.addRow(row("d"), 3);
        assertEquals("c a b d", names());
        // With four rows, 5 and -1 are both out of range and neither row is added.
        grid.addRow(row("x"), 5);
        grid.addRow(row("x"), -1);
        assertEquals("c a b d", names());

        final File image = folder.newFile("icon.png");
        // A real 2x2 PNG on disk, so setting the icon cell to its path loads a drawable.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", image);
        grid.setCellDataAt(1, "name", "A");
        grid.setCellDataAt(1, "icon", image.getPath());
        assertEquals("A", label(1).getText().toString());
        assertNotNull(((KonyImage2) rowAt(1).getCellViews().get("icon")).getDrawable());

        final DataGridRow replacement = row("B");
        replacement.setRowSkin(RED);
        // setRow puts the new row at position 2, and the row's own skin comes with it.
        grid.setRow(2, replacement);
        assertEquals("c A B d", names());
        assertEquals(Color.RED, background(rowAt(2).rowBox));

        grid.removeRowAt(0);
        assertEquals("A B d", names());
        assertEquals(3, grid.getRowCount());
        grid.removeAllRows();
        assertEquals(0, grid.getRowCount());
        // After removeAllRows only the header view is left, and it is the same view that
        // createView returns.
        assertEquals(1, grid.getChildCount());
        assertSame(header.createView(), grid.getChildAt(0));

        // The header is optional: without it, the row at list position p sits at child p.
        final KonyDataGrid bare = new KonyDataGrid(activity);
        bare.addRow(bare.new DataGridRow(header), 0);
        bare.addRow(bare.new DataGridRow(header), 0);
        assertSame(bare.getRowsInfo().get(0).rowView, bare.getChildAt(0));
        bare.removeAllRows();
        assertEquals(0, bare.getChildCount());
    }

    @Test
    public void skinsFollowTheirPrecedence() {
        addRows("a", "b", "c");
        // The row skin goes to even positions and the alternate skin to odd ones unless a row has
        // its own skin: a is red, b green, and c blue with yellow text.
        grid.setRowSkin(RED);
        grid.setAlternateSkin(GREEN);
        rowAt(2).setRowSkin(BLUE);
        assertEquals(Color.RED, background(rowAt(0).rowBox));
        assertEquals(Color.GREEN, background(rowAt(1).rowBox));
        assertEquals(Color.BLUE, background(rowAt(2).rowBox));
        assertEquals(Color.YELLOW, label(2).getCurrentTextColor());

        // Inserting a row shifts the parity of the rows after it.
        grid.addRow(row("z"), 0);
        // z at 0 moves a to 1, now green, and b to 2, now red; c at 3 keeps its own blue.
        assertEquals(Color.GREEN, background(rowAt(1).rowBox));
        assertEquals(Color.RED, background(rowAt(2).rowBox));

        // A cell skin colours only that label; clearing it with null shows the row's green again.
        grid.setCellSkin(1, "name", BLUE);
        assertEquals(Color.BLUE, background(label(1)));
        grid.setCellSkin(1, "name", null);
        assertEquals(Color.GREEN, background(label(1)));

        // A clicked row shows the focus skin while one is set; with none, the selected row shows
        // gray.
        grid.setRowFocusSkin(RED);
        rowAt(0).rowView.performClick();
        assertEquals(Color.RED, background(rowAt(0).rowBox));
        grid.setRowFocusSkin(null);
        assertEquals(Color.GRAY, background(rowAt(0).rowBox));
    }

    @Test
    public void clicksSelectRowsInSingleAndMultiSelect() {
        addRows("a", "b", "c");
        grid.setRowSkin(GREEN);
        final int[] seenByListener = { -2 };
        // The handler reads the focused index, which shows that focus is updated before the
        // handler runs.
        grid.setRowOnClickHandler(v -> seenByListener[0] = grid.getFocusedItemIndex());

        // In single select only the last clicked row is focused and gray; row 0 returns to its
        // green row skin, and getSelectedRowIndices gives null rather than an index.
        rowAt(0).rowView.performClick();
        rowAt(1).rowView.performClick();
        assertEquals(1, seenByListener[0]);
        assertEquals(1, grid.getFocusedItemIndex());
        assertEquals(Color.GRAY, background(rowAt(1).rowBox));
        assertEquals(Color.GREEN, background(rowAt(0).rowBox));
        assertNull(grid.getSelectedRowIndices());

        // Turning on multi-select resets the focus to -1, and clicks then toggle rows: 0 on, 2 on,
        // 0 off leaves only 2 selected.
        grid.setMultiSelectable(true);
        assertEquals(-1, grid.getFocusedItemIndex());
        rowAt(0).rowView.performClick();
        rowAt(2).rowView.performClick();
        rowAt(0).rowView.performClick();
        assertArrayEquals(new int[] { 2 }, grid.getSelectedRowIndices());
        // The handler still fires on every click and last saw row 0.
        assertEquals(0, seenByListener[0]);
        assertEquals(Color.GREEN, background(rowAt(0).rowBox));

        grid.selectAllRows(true);
        assertArrayEquals(new int[] { 0, 1, 2 }, grid.getSelectedRowIndices());
        // Clearing every selection gives null, not an empty array.
        grid.selectAllRows(false);
        assertNull(grid.getSelectedRowIndices());
    }

    @Test
    public void focusShowsTheFocusSkinOnUnselectedRows() {
        addRows("a");
        grid.setRowSkin(GREEN);
        grid.setRowFocusSkin(BLUE);
        final View row = rowAt(0).rowView;
        // Focus, unlike a click, shows the focus skin on an unselected row, blue with yellow text;
        // losing focus brings back the green row skin.
        assertTrue(row.requestFocus());
        assertEquals(Color.BLUE, background(rowAt(0).rowBox));
        assertEquals(Color.YELLOW, label(0).getCurrentTextColor());
        row.clearFocus();
        assertEquals(Color.GREEN, background(rowAt(0).rowBox));
    }

    @Test
    public void columnHeaderClickReportsTheColumnName() {
        final ViewGroup headerBox = (ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(1);
        // Clicking the first title reports the column's name, name, not its title NAME.
        children(headerBox, KonyLabel.class).get(0).performClick();
        assertEquals("name", clickedColumn);
    }

    @Test
    public void contextMenuReportsTheChosenItem() {
        final ColorFillDrawable icon = new ColorFillDrawable(Color.RED);
        final Vector<DataGridMenuItem> items = new Vector<>();
        items.add(new DataGridMenuItem("Copy", icon));
        // setMenuItems takes a Vector and addMenuItem appends, so the menu holds Copy, then
        // Delete.
        grid.setMenuItems(items);
        grid.addMenuItem(new DataGridMenuItem("Delete", null));
        final DataGridMenuItem[] chosen = { null };
        grid.setOnClickMenuItemListener(item -> chosen[0] = item);

        final ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        grid.createContextMenu(menu);
        assertEquals(2, menu.size());
        assertSame(icon, menu.getItem(0).getIcon());
        final MenuItem delete = menu.getItem(1);
        assertEquals("Delete", delete.getTitle().toString());
        // Invoking the Delete entry hands the listener the same DataGridMenuItem object that the
        // grid holds at index 1.
        assertTrue(((MenuItemImpl) delete).invoke());
        assertSame(grid.getMenuItems().get(1), chosen[0]);

        // With a null item list the built menu is empty rather than failing.
        grid.setMenuItems(null);
        final ContextMenuBuilder empty = new ContextMenuBuilder(activity);
        grid.createContextMenu(empty);
        assertEquals(0, empty.size());
    }

    private static int[] pixels(final View line) {
        // Lays the line out at 4 by 1 pixels and draws it into a bitmap, so each pixel can be read
        // back.
        line.layout(0, 0, 4, 1);
        final Bitmap bitmap = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        line.draw(new Canvas(bitmap));
        final int[] pixels = new int[4];
        bitmap.getPixels(pixels, 0, 4, 0, 0, 4, 1);
        return pixels;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridLinesTakeColourAndStyle() {
        addRows("a");
        // The header view's first child is the top rule, drawn gray and solid by default.
        final View line = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        assertArrayEquals(new int[] { Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY }, pixels(line));
        grid.setGridColor(Color.RED);
        grid.setGridStyle("dotted");
        // With thickness 1 the dotted style dashes 1 pixel on and 1 off, so the four pixels read
        // red, clear, red, clear.
        assertArrayEquals(new int[] { Color.RED, 0, Color.RED, 0 }, pixels(line));
        // Only the exact lowercase dotted turns dashes on; Dotted gives a solid line again.
        grid.setGridStyle("Dotted");
        assertArrayEquals(new int[] { Color.RED, Color.RED, Color.RED, Color.RED }, pixels(line));
    }

    @Test
    public void layoutEditsTheAppliedParams() {
        addRows("a", "b");
        // The grid's params are TableLayout.LayoutParams, and the setters below change this same
        // object rather than replacing it.
        final TableLayout.LayoutParams params = (TableLayout.LayoutParams) grid.getLayoutParams();
        // Margins are left, top, right, bottom, so the fourth value, 4, is the bottom margin.
        grid.setMargins(new int[] { 1, 2, 3, 4 });
        // A weight sets the width to 0, so the weight decides it.
        grid.setWeight(2);
        grid.setVExpand(true);
        grid.setAlign(Gravity.RIGHT);
        grid.applyLayout();
        assertSame(params, grid.getLayoutParams());
        assertEquals(4, params.bottomMargin);
        assertEquals(0, params.width);
        assertEquals(2f, params.weight, 0f);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(Gravity.RIGHT, params.gravity);
        grid.refreshLayout();
        assertTrue(grid.isLayoutRequested());

        grid.setContentAlign(Gravity.CENTER);
        assertEquals(Gravity.CENTER, label(1).getGravity());
        grid.setWidth(300);
        grid.setHeight(100);
        // setWidth writes into the same params; each of the two equal columns caps its label at
        // 150, and the height of 100 caps labels at 50.
        assertEquals(300, params.width);
        assertEquals(150, label(0).getMaxWidth());
        assertEquals(50, label(0).getMaxHeight());
        grid.setVisibility(false);
        assertEquals(View.GONE, grid.getVisibility());

        assertEquals(480, grid.getPreferredWidth());
        assertEquals(320, grid.getPreferredHeight());
    }

    @Test
    public void paddingIsScaledByPercent() {
        addRows("a");
        // Padding is left, top, right, bottom, and determinePadding(50) halves it: right 30 gives
        // 15, bottom 40 gives 20, and left 10 gives 5 in the header titles too.
        grid.setPadding(new int[] { 10, 20, 30, 40 });
        grid.determinePadding(50);
        final View image = rowAt(0).getCellViews().get("icon");
        assertEquals(15, image.getPaddingRight());
        assertEquals(20, label(0).getPaddingBottom());
        final ViewGroup headerBox = (ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(1);
        assertEquals(5, children(headerBox, KonyLabel.class).get(0).getPaddingLeft());

        grid.setPadding(new int[] { 20, 20, 20, 20 });
        // The no-argument form reuses the last percent, 50, so 20 becomes 10, and a row added
        // afterwards gets the same 10.
        grid.determinePadding();
        assertEquals(10, label(0).getPaddingTop());
        addRows("b");
        assertEquals(10, label(1).getPaddingTop());
    }

    @Test
    public void disabledGridSwallowsTouchesKeysAndFocus() {
        addRows("a");
        // A 200 by 200 layout makes the touch at (1, 1) land inside the grid.
        grid.layout(0, 0, 200, 200);
        final List<Integer> seen = new ArrayList<>();
        grid.setRaiseMotionEventListener(event -> seen.add(event.getAction()));
        final MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);

        // Disabled, the grid consumes touch and key events by returning true, refuses focus for
        // its rows and never calls the motion listener.
        grid.setDGEnabled(false);
        assertTrue(grid.dispatchTouchEvent(touch));
        assertTrue(grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(rowAt(0).rowView.requestFocus());
        assertTrue(seen.isEmpty());

        // Enabled again, the touch reaches the listener once, the key goes unconsumed and the row
        // can take focus.
        grid.setDGEnabled(true);
        grid.dispatchTouchEvent(touch);
        assertEquals(1, seen.size());
        assertFalse(grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(rowAt(0).rowView.requestFocus());
    }

    @Test
    public void cleanupReleasesRowsHeaderAndLines() {
        addRows("a");
        final LinearLayout rowView = rowAt(0).rowView;
        final ViewGroup headerView = (ViewGroup) grid.getChildAt(0);
        // cleanup drops each row's cell views, empties the row and header views and leaves the
        // header's column list null.
        grid.cleanup();
        assertNull(rowAt(0).getCellViews());
        assertEquals(0, rowView.getChildCount());
        assertEquals(0, headerView.getChildCount());
        assertNull(header.getColumns());
        // A grid that never built a line can be cleaned up too.
        new KonyDataGrid(activity).cleanup();
    }
}
