package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Cursor adapter of the chapter grid: binds the columns like SimpleCursorAdapter and keeps a
 * ViewHolder in each cell's tag, whose textView is the cell's first bound view (the chapter
 * number).
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView textView;
    }

    public ChapterAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.textView = view.findViewById(mTo[0]);
        view.setTag(holder);
        return view;
    }
}
