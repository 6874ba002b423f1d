package amplified.bible.app.free.offline;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import data.BibleDatabase;

/**
 * Note editor for one verse. Screens create it with themselves as a field, before onCreate has
 * run, so the constructor only keeps the activity. show opens a dialog holding the verse's current
 * note; saving writes it through data.BibleDatabase and restarts the calling screen's list
 * loader (id 112), so the screen shows the new note.
 */
public class NoteDialog {

    private final Activity activity;

    public NoteDialog(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public void show(int verseId) {
        final String id = String.valueOf(verseId);
        final BibleDatabase database = BibleDatabase.getInstance(activity);

        final EditText noteText = new EditText(activity);
        noteText.setId(R.id.note_text);
        noteText.setText(database.getNoteText(id));

        new AlertDialog.Builder(activity)
                .setTitle(R.string.note_title)
                .setView(noteText)
                .setPositiveButton(R.string.note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        database.saveNote(id, noteText.getText().toString());
                        LoaderManager.getInstance((FragmentActivity) activity).restartLoader(112, null, (LoaderManager.LoaderCallbacks<Cursor>) activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
