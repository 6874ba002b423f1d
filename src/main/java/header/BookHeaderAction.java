/*
 * Shows a single-choice dialog of all books, with the given book pre-checked. Choosing one starts
 * ChaptersActivity for it and finishes the calling activity. The shared instance keeps at most one
 * dialog: open() dismisses any earlier one before reading the books, and close() dismisses it and
 * drops the reference.
 */
package header;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import amplified.bible.app.free.offline.R;
import amplified.bible.app.free.offline.activities.ChaptersActivity;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import data.BibleDatabase;

/**
 * The action of the chapter list's header (the book title): open shows the books with the current
 * one checked; picking another book opens its chapter list in place of the current one. close
 * dismisses the list; the screen calls it when it stops.
 */
public class BookHeaderAction {

    public static final BookHeaderAction INSTANCE = new BookHeaderAction();

    private Dialog dialog;

    private BookHeaderAction() {
    }

    public void open(final Context context, int book) {
        // Dismisses a dialog that is still open, so repeated taps never stack two lists.
        close();

        final ArrayList<Integer> ids = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        String mode = AppHelper.INSTANCE.getBibleVersion(context);
        BibleDatabase database = BibleDatabase.getInstance(context);
        database.open();
        // Books 0 to 100 cover every book. ids and names are filled in step, so index i of one
        // matches index i of the other.
        Cursor cursor = database.getBooks(0, 100);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                // Names are formatted for the current Bible version before they are shown and
                // passed on.
                names.add(AppHelper.INSTANCE.formatText(cursor.getString(cursor.getColumnIndexOrThrow("nombre")), mode));
            }
        } finally {
            cursor.close();
            // The handle is released in finally, so a failed read still closes the database.
            database.close(BookHeaderAction.class.getSimpleName());
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.reading_books)
                .setSingleChoiceItems(names.toArray(new String[0]), ids.indexOf(book), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        Intent intent = new Intent(context, ChaptersActivity.class);
                        // The chosen book's id and its formatted name are the extras that
                        // ChaptersActivity reads.
                        intent.putExtra("Book", ids.get(which));
                        intent.putExtra("BookName", names.get(which));
                        context.startActivity(intent);
                        // Finishing the current screen makes the new chapter list replace it
                        // rather than sit on top of it.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .setNegativeButton(R.string.reading_cancel, null)
                .show();
    }

    public void close() {
        // A dialog that was already dismissed by a choice is still held here. Dismissing it again
        // does nothing harmful, and clearing the field lets the activity be released.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
