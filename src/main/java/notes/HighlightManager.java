package notes;

import android.app.Activity;
import android.content.Context;

import amplified.bible.app.free.offline.NoteDialog;
import amplified.bible.app.free.offline.amosothni.SlaughAstonis;

/**
 * Opens the note editor of a verse from a list screen, and tells the notes list of the change
 * when that screen closes (syncNotes).
 */
public class HighlightManager {

    public static final HighlightManager INSTANCE = new HighlightManager();

    private Context appContext;
    private boolean notesChanged;

    private HighlightManager() {
    }

    /** Opens the note editor for the verse; sync 1 marks the notes list for syncNotes. */
    public void editNote(Context context, int verseId, int sync) {
        appContext = context.getApplicationContext();
        if (sync == 1) {
            notesChanged = true;
        }
        new NoteDialog((Activity) context).show(verseId);
    }

    /** Notifies observers of the notes list after notes were edited. */
    public void syncNotes() {
        if (notesChanged && appContext != null) {
            appContext.getContentResolver().notifyChange(SlaughAstonis.getInstance().notsUri, null);
            notesChanged = false;
        }
    }
}
