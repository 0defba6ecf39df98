/*
 * Checks the bridge through execute alone, passing numbers as doubles the way JavaScript gives
 * them. setUp starts KonyMain before each test. call unwraps the one-element result, or gives null
 * for an empty one, and map turns alternating keys and values into a map. One test drives a grid
 * through rows, skins and selection; the other checks that a failed createDataGrid or an
 * out-of-range addRow leaves the current grid as it was.
 */
package app.jsbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.drawable.ColorDrawable;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyDataGrid;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bridge as the host calls it: JavaScript values in, JavaScript values out.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeLibraryTest {

    private JsBridgeLibrary library;

    @Before
    public void setUp() {
        Robolectric.buildActivity(KonyMain.class).setup();
        library = new JsBridgeLibrary();
    }

    private Object call(final String action, final Object... params) {
        final Object[] result = library.execute(action, params);
        // An empty result, from an action that returns nothing, becomes null, so assertions read
        // like plain returns.
        return result.length == 0 ? null : result[0];
    }

    private static Map<String, Object> map(final Object... pairs) {
        final Map<String, Object> map = new HashMap<>();
        // Pairs alternate key and value, so an odd count fails on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private KonyDataGrid createGrid() {
        // Two columns, name and icon, with weights 2.0 and 1.0; the type Image is in mixed case.
        return (KonyDataGrid) call("createDataGrid", (Object) new Object[] {
                map("name", "name", "title", "Name", "type", "text", "weight", 2.0),
                map("name", "icon", "title", "Icon", "type", "Image", "weight", 1.0) });
    }

    @Test
    public void javaScriptBuildsAndDrivesAGrid() {
        final KonyDataGrid grid = createGrid();
        // Rows a and c, then b inserted at 1, give a, b, c; row 2's name then becomes C, so
        // positions 1 and 2 read b and C.
        call("addRow", map("name", "a"));
        call("addRow", map("name", "c"));
        call("addRow", map("name", "b"), 1.0);
        call("setCellDataAt", 2.0, "name", "C");
        assertEquals("b", call("getCellValue", 1.0, "name"));
        assertEquals("C", call("getCellValue", 2.0, "name"));
        // Removing position 0 leaves b and C, hence a count of 2.
        call("removeRowAt", 0.0);
        assertEquals(2, call("getRowCount"));

        // The colours are doubles, as JavaScript sends them, and 0xFF3366CC still arrives whole as
        // the first row's background.
        call("setRowSkin", (Object) new Object[] { (double) 0xFF3366CCL, (double) 0xFFFFFFFFL });
        assertEquals(0xFF3366CC, ((ColorDrawable) grid.getRowsInfo().get(0).rowBox.getBackground()).getColor());

        call("setMultiSelectable", true);
        call("selectAllRows", true);
        // Indices come back as boxed Integers in an Object[], so Object arrays are compared.
        assertArrayEquals(new Object[] { 0, 1 }, (Object[]) call("getSelectedRowIndices"));
        call("removeAllRows");
        assertEquals(0, call("getRowCount"));

        // The delegate is made once, so a second load drives the same grid.
        new JsBridgeLibrary().execute("addRow", new Object[] { map("name", "d") });
        assertEquals(1, call("getRowCount"));
        // The instance reports the class's namespace constant as its namespace.
        assertEquals(JsBridgeLibrary.namespace, library.getNameSpace());
    }

    @Test
    public void badColumnTypeAndBadRowPositionChangeNothing() {
        createGrid();
        call("addRow", map("name", "a"));
        // chart is not a column type, so creating this grid throws.
        final Object[] badColumns = { map("name", "x", "title", "X", "type", "chart", "weight", 1.0) };
        assertThrows(RuntimeException.class, () -> call("createDataGrid", (Object) badColumns));
        // Position 2 is past the end of the single row, so this addRow adds nothing.
        call("addRow", map("name", "b"), 2.0);
        // The grid made before the bad one is still the one that the actions work on.
        assertEquals(1, call("getRowCount"));
    }
}
