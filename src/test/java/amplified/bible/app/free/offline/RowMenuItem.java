/*
 * Fakes a context-menu item whose getMenuInfo returns an AdapterContextMenuInfo built once from
 * the given row view, list position and row id, so a test can call an activity's
 * onContextItemSelected directly.
 */
package amplified.bible.app.free.offline;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.fakes.RoboMenuItem;

/** A context-menu item chosen on a list row, carrying that row as its menu info. */
public class RowMenuItem extends RoboMenuItem {

    private final ContextMenu.ContextMenuInfo info;

    public RowMenuItem(int itemId, View row, int position, long rowId) {
        super(itemId);
        info = new AdapterView.AdapterContextMenuInfo(row, position, rowId);
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return info;
    }
}
