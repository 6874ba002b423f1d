/*
 * Runs the favourites screen, DominNations, against the app's database. The test first toggles
 * favourites on the BibleDatabase singleton, then builds the activity. The list loads
 * asynchronously, so idleUntil polls the adapter or the views until the expected state appears.
 * Context actions are sent through onContextItemSelected with RowMenuItem, which carries the row,
 * list position and verse id the activity reads as its menu info. The adapter always holds a
 * header at position 0, so one favourite gives a count of 2.
 */
package amplified.bible.app.free.offline.dowhteqpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import amplified.bible.app.free.offline.ComesAnswered;
import amplified.bible.app.free.offline.R;
import amplified.bible.app.free.offline.RowMenuItem;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import adapter.VerseCursorAdapter;
import data.BibleDatabase;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Favourites list: empty state, row contents and tap, reload after a change on another screen, and
 * mark, note and unfavourite from the context menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * The same singleton the activity uses, so toggles made here are what the screen loads.
     */
    private final BibleDatabase db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Up to 200 rounds, each advancing the main looper by 20 ms of virtual time and sleeping 10 ms
     * of real time so background loads can finish: at most about 4 s of looper time and 2 s of
     * real time before "timed out" fails.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A context-menu item for the list row at position (header at 0). */
    private static RoboMenuItem item(int id, View row, int position, long verseId) {
        return new RowMenuItem(id, row, position, verseId);
    }

    @Test
    public void emptyListSaysSoThenFavouriteShowsAndOpensAtTheVerse() throws Exception {
        DominNations empty = Robolectric.buildActivity(DominNations.class).setup().get();
        String emptyText = empty.getString(R.string.ecauldroFurrow);
        // With no favourites, the screen shows the ecauldroFurrow text.
        idleUntil(() -> hasText(empty.getWindow().getDecorView(), emptyText));

        db.open();
        // Verse id "3" is toggled on; the list must then hold the header plus that one verse.
        db.toggleFavorite("3");
        DominNations activity = Robolectric.buildActivity(DominNations.class).setup().get();
        ListView list = activity.findViewById(R.id.apharaDeparte);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        // Position 1 is the first verse row, because the header sits at 0.
        View row = list.getAdapter().getView(1, null, list);
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) row.getTag();
        assertEquals("Genesis", holder.bookName.getText().toString());
        // The chapter is shown with its colon, for example "1:" before verse "3".
        assertEquals("1:", holder.chapterNumber.getText().toString());
        assertEquals("3", holder.verseNumber.getText().toString());
        assertEquals("Sample verse three of Genesis chapter one.", holder.verseText.getText().toString());

        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComesAnswered.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("Book", 0));
        assertEquals(1, started.getIntExtra("Chap", 0));
        assertEquals(3, started.getIntExtra("Ver", 0));
        assertEquals("Genesis", started.getStringExtra("BookName"));
        // ChapQuant must equal the database's chapter count for book 1, so the reader knows how
        // many chapters it can page through.
        assertEquals(db.getChapterCount(1), started.getIntExtra("ChapQuant", 0));
    }

    @Test
    public void favouriteRemovedOnAnotherScreenIsGoneWhenTheListComesBack() throws Exception {
        db.open();
        db.toggleFavorite("2");
        db.toggleFavorite("3");
        ActivityController<DominNations> controller = Robolectric.buildActivity(DominNations.class).setup();
        ListView list = controller.get().findViewById(R.id.apharaDeparte);
        idleUntil(() -> list.getAdapter().getCount() == 3);

        // the reader opened from the list removes the favourite through the same database
        controller.pause().stop();
        db.toggleFavorite("3");
        controller.restart().start().resume();
        // On restart the list must reload and drop verse 3, leaving header plus verse 2.
        idleUntil(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void markNoteAndFavouriteMadeFromTheListPersistAndShow() throws Exception {
        db.open();
        db.toggleFavorite("2");
        DominNations activity = Robolectric.buildActivity(DominNations.class).setup().get();
        ListView list = activity.findViewById(R.id.apharaDeparte);
        idleUntil(() -> list.getAdapter().getCount() == 2);

        // mark: the context item opens the colour sheet, its green button marks the verse
        activity.onContextItemSelected(item(R.id.mark, list.getAdapter().getView(1, null, list), 1, 2));
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        final int green = AppHelper.INSTANCE.getColorByName(activity, "SoftGreen");
        // The marked row's background must become the SoftGreen colour; the row is fetched again
        // each poll because the adapter rebuilds it.
        idleUntil(() -> ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor() == green);

        // note: the context item opens the note editor, saving stores the note
        activity.onContextItemSelected(item(R.id.note, list.getAdapter().getView(1, null, list), 1, 2));
        androidx.appcompat.app.AlertDialog noteDialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) noteDialog.findViewById(R.id.note_text)).setText("kept note");
        noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving must store the note text under verse id "2".
        assertEquals("kept note", db.getNoteText("2"));

        // favourite off: the verse leaves the list
        activity.onContextItemSelected(item(R.id.fav, list.getAdapter().getView(1, null, list), 1, 2));
        // Removing the favourite empties the list down to its header.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertFalse(db.isFavorite("2"));
    }
}
