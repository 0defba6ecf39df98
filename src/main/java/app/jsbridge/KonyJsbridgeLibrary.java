/*
 * Routes named actions from the JavaScript host to one KonyDataGrid. execute switches on the
 * action name, converts each argument with number, skin or a cast, calls the grid or its header,
 * and wraps any result in a one-element array. createDataGrid must run first, because every other
 * action reads the grid and header fields that it sets, and a later createDataGrid replaces both.
 * Actions with no result give an empty array, and an unknown name throws.
 */
package app.jsbridge;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyDataGrid;
import com.solvavo.libintf.Library;

import java.util.Map;

import jsbridge.Skin;

/**
 * Lets JavaScript build and drive a data grid. Every action works on the grid that createDataGrid
 * made last, and is named after the grid call that it makes. Values arrive as the host hands
 * JavaScript values on: strings, numbers, booleans, arrays as Object[] and objects as Map; a skin
 * is [backgroundColour, fontColour], or null for none.
 */
public class KonyJsbridgeLibrary implements Library {

    /**
     * Set together by createDataGrid and never cleared; rows are always built against this header.
     */
    private KonyDataGrid grid;
    private KonyDataGrid.Header header;

    /**
     * params may be null for actions that read no argument, such as getRowCount or removeAllRows.
     */
    @Override
    public Object[] execute(final String actionName, final Object[] params) {
        switch (actionName) {
        case "createDataGrid":
            // The grid itself is returned, so the host can place it on screen as a view.
            return new Object[] { createDataGrid((Object[]) params[0]) };
        case "addRow":
            // Each map key is a column name and its value the cell text, so a map holding only
            // name fills only the name cell.
            final KonyDataGrid.DataGridRow row = grid.new DataGridRow(header);
            for (final Map.Entry<?, ?> cell : ((Map<?, ?>) params[0]).entrySet()) {
                row.setCellValue((String) cell.getKey(), (String) cell.getValue());
            }
            // A missing or null position appends the row; otherwise 1.0 becomes 1 and the row is
            // inserted before the current second row.
            if (params.length > 1 && params[1] != null) {
                grid.addRow(row, number(params[1]));
            } else {
                grid.addRow(row);
            }
            break;
        case "setCellDataAt":
            grid.setCellDataAt(number(params[0]), (String) params[1], (String) params[2]);
            break;
        case "getCellValue":
            // The index counts data rows in the row list, not the header.
            return new Object[] { grid.getRowsInfo().get(number(params[0])).getCellValue((String) params[1]) };
        case "removeRowAt":
            grid.removeRowAt(number(params[0]));
            break;
        case "removeAllRows":
            grid.removeAllRows();
            break;
        case "getRowCount":
            return new Object[] { grid.getRowCount() };
        case "setMultiSelectable":
            grid.setMultiSelectable((Boolean) params[0]);
            break;
        case "selectAllRows":
            grid.selectAllRows((Boolean) params[0]);
            break;
        case "getSelectedRowIndices":
            // Boxed into Object[] because the host takes arrays in that form; the null the grid
            // gives when nothing is selected passes through as null.
            return new Object[] { indices(grid.getSelectedRowIndices()) };
        case "getFocusedItemIndex":
            return new Object[] { grid.getFocusedItemIndex() };
        case "setRowSkin":
            grid.setRowSkin(skin(params[0]));
            break;
        case "setAlternateSkin":
            grid.setAlternateSkin(skin(params[0]));
            break;
        case "setRowFocusSkin":
            grid.setRowFocusSkin(skin(params[0]));
            break;
        case "setHeaderSkin":
            // Header skin and visibility go to the header object, not the grid.
            header.setSkin(skin(params[0]));
            break;
        case "setCellSkin":
            // Takes position, column name and a [background, font] pair; the grid tests show a
            // null skin bringing back the row's own colour.
            grid.setCellSkin(number(params[0]), (String) params[1], skin(params[2]));
            break;
        case "setHeaderVisible":
            header.setVisible((Boolean) params[0]);
            break;
        case "setDGEnabled":
            grid.setDGEnabled((Boolean) params[0]);
            break;
        case "setGridColor":
            grid.setGridColor(number(params[0]));
            break;
        case "setGridStyle":
            grid.setGridStyle((String) params[0]);
            break;
        default:
            throw new IllegalArgumentException("Unknown action: " + actionName);
        }
        return new Object[0];
    }

    /**
     * Columns are {name, title, type, weight}; an unknown type meets the Column constructor's
     * check, and the grid made before stays the current one.
     */
    private KonyDataGrid createDataGrid(final Object[] columns) {
        // The new grid and header stay in locals until every column has parsed and layout has run,
        // so a throw part way leaves the fields as they were.
        final KonyDataGrid newGrid = new KonyDataGrid(KonyMain.getActivityContext());
        final KonyDataGrid.Header newHeader = newGrid.new Header();
        for (final Object value : columns) {
            final Map<?, ?> spec = (Map<?, ?>) value;
            final KonyDataGrid.Column column = newGrid.new Column(
                    KonyDataGrid.ColumnType.parse((String) spec.get("type")));
            column.setName((String) spec.get("name"));
            column.setTitle((String) spec.get("title"));
            // Weight goes through number, so a JavaScript 2.0 becomes 2; a spec without weight
            // fails here.
            column.setWeight(number(spec.get("weight")));
            newHeader.addColumn(column);
        }
        newGrid.addHeader(newHeader);
        newGrid.applyLayout();
        grid = newGrid;
        header = newHeader;
        return grid;
    }

    /**
     * A JavaScript number as an int; colours such as 0xFF336699 are past Integer.MAX_VALUE and
     * keep their bits.
     */
    private static int number(final Object value) {
        // Double.intValue would clamp 4281558732.0, which is 0xFF3366CC, to Integer.MAX_VALUE;
        // going through long and then narrowing keeps the low 32 bits, giving -13408564. Fractions
        // truncate, so 1.9 gives 1.
        return (int) ((Number) value).longValue();
    }

    /**
     * Element 0 is the background and element 1 the font colour; null passes through as null.
     */
    private static Skin skin(final Object value) {
        if (value == null) {
            return null;
        }
        final Object[] colours = (Object[]) value;
        return new Skin(number(colours[0]), number(colours[1]));
    }

    private static Object[] indices(final int[] values) {
        if (values == null) {
            return null;
        }
        final Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }
}
