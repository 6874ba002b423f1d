/*
 * Opens NoteDialog for a verse from a list screen and remembers the application context. A later
 * syncNotes() uses that context to notify observers of the notes URI.
 */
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

    private HighlightManager() {
    }

    /** Opens the note editor for the verse (DominNations always passes sync 1). */
    public void editNote(Context context, int verseId, int sync) {
        appContext = context.getApplicationContext();
        // The cast requires the caller's context to be an Activity.
        new NoteDialog((Activity) context).show(verseId);
    }

    /** Notifies observers of the notes list after notes were edited through editNote. */
    public void syncNotes() {
        // Depends on editNote having run first, because appContext is null until then.
        appContext.getContentResolver().notifyChange(SlaughAstonis.getInstance().notsUri, null);
    }
}
