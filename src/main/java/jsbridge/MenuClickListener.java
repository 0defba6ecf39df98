/*
 * Single-method callback that receives the chosen DataGridMenuItem, so the grid test can supply it
 * as a lambda.
 */
package jsbridge;

public interface MenuClickListener {
    void onMenuItemSelected(DataGridMenuItem item);
}
