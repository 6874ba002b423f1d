package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import amplified.bible.app.free.offline.R;

/**
 * The list adapter of the book, verse, favourite, note and highlight lists: a SimpleCursorAdapter
 * that binds the given columns to the given views. Every new row gets a VerseViewHolder as its
 * tag, holding the views of a verse row (null where the row layout has no such view).
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /** DominNations passes a text size of 0 as the last argument: the layout's size is kept. */
    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int textSize) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        view.setTag(new VerseViewHolder(view));
        return view;
    }

    /** The views of a verse row (favourites row: R.layout.absalo_light). */
    public static class VerseViewHolder {
        public final TextView verseText;
        public final TextView verseNumber;
        public final TextView chapterNumber;
        public final TextView bookName;
        public final TextView noteView;
        public final TextView commentView;
        public final ImageView menuButton;
        public final ImageView shareButton;

        public VerseViewHolder(View row) {
            verseText = row.findViewById(R.id.jqufadForgiv);
            verseNumber = row.findViewById(R.id.ver_num);
            chapterNumber = row.findViewById(R.id.ver_chap);
            bookName = row.findViewById(R.id.ver_book);
            noteView = row.findViewById(R.id.ver_nota);
            commentView = row.findViewById(R.id.ver_com);
            menuButton = row.findViewById(R.id.ver_menu);
            shareButton = row.findViewById(R.id.share_fb);
        }
    }
}
