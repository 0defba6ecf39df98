/*
 * Runs the bridge end to end under Robolectric. It starts KonyMain, builds a three-column grid
 * through execute and sets it as the content view. It then adds, inserts and edits rows, sets
 * skins and the grid style, clicks rows in multi-select mode, and prints names, counts, selection
 * and focus. Nothing is asserted; the printed lines are the outcome.
 */
package app.jsbridge;

import android.view.ViewGroup;

import com.solvavo.android.KonyMain;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, and no more: start the host activity, load the bridge, call it as JavaScript
 * would, place the grid on the screen and print what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeExample {

    @Test
    public void run() {
        // The activity is set up first, because the grid is placed into its content view further
        // down.
        final KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        final JsBridgeLibrary library = new JsBridgeLibrary();
        System.out.println("namespace: \"" + library.getNameSpace() + "\"");

        // Type names come in mixed case, text and TEXT; the flag column is an image column that no
        // row fills.
        final Object[] columns = { column("name", "Name", "text", 2), column("flag", "Flag", "image", 1),
                column("city", "City", "TEXT", 2) };
        final ViewGroup grid = (ViewGroup) library.execute("createDataGrid", new Object[] { columns })[0];
        activity.setContentView(grid);

        // Ada and Linus append, and Grace goes in at 1, giving Ada, Grace, Linus. Going by the
        // grid tests, position 9 is past the end of three rows and is ignored. setCellDataAt 2
        // then sets Linus's city to Portland.
        library.execute("addRow", new Object[] { row("Ada", "London") });
        library.execute("addRow", new Object[] { row("Linus", "Helsinki") });
        library.execute("addRow", new Object[] { row("Grace", "New York"), 1 });
        library.execute("addRow", new Object[] { row("Nobody", "Nowhere"), 9 });
        library.execute("setCellDataAt", new Object[] { 2, "city", "Portland" });
        // Colours are passed as Long, one form a JavaScript number may take, and each pair is
        // [background, font].
        library.execute("setAlternateSkin", new Object[] { new Object[] { 0xFFE0E0E0L, 0xFF000000L } });
        library.execute("setRowFocusSkin", new Object[] { new Object[] { 0xFF3366CCL, 0xFFFFFFFFL } });
        library.execute("setGridStyle", new Object[] { "dotted" });

        // getRowCount reads no argument, so params is null; the count comes back boxed inside the
        // one-element result.
        final int count = ((Number) library.execute("getRowCount", null)[0]).intValue();
        for (int i = 0; i < count; i++) {
            System.out.println("row " + i + ": " + library.execute("getCellValue", new Object[] { i, "name" })[0]
                    + ", " + library.execute("getCellValue", new Object[] { i, "city" })[0]);
        }
        System.out.println("rows: " + count);

        library.execute("setMultiSelectable", new Object[] { true });
        // Child 0 is the header, so children 1 and 3 are the rows at positions 0 and 2; with
        // multi-select on, both stay selected and print as [0, 2].
        grid.getChildAt(1).performClick();
        grid.getChildAt(3).performClick();
        System.out.println("selected: "
                + Arrays.toString((Object[]) library.execute("getSelectedRowIndices", null)[0]));
        System.out.println("focused: " + library.execute("getFocusedItemIndex", null)[0]);

        library.execute("removeRowAt", new Object[] { 0 });
        // Removing position 0 takes the count from 3 to 2.
        System.out.println("rows after removing row 0: " + library.execute("getRowCount", null)[0]);
    }

    /**
     * Builds a spec holding the four keys the bridge reads: name, title, type and weight.
     */
    private static Map<String, Object> column(final String name, final String title, final String type,
            final int weight) {
        final Map<String, Object> column = new LinkedHashMap<>();
        column.put("name", name);
        column.put("title", title);
        column.put("type", type);
        column.put("weight", weight);
        return column;
    }

    /**
     * Rows carry only name and city cells.
     */
    private static Map<String, Object> row(final String name, final String city) {
        final Map<String, Object> row = new LinkedHashMap<>();
        row.put("name", name);
        row.put("city", city);
        return row;
    }
}
