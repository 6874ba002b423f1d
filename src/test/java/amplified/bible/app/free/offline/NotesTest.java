/*
 * Robolectric tests cover the NotesActivity, GatheredThousand and SayingAbsalom lists and the
 * dialogs they open, seeding verses through BibleDatabase and then reading rows as each screen's
 * adapter builds them. Every list has a header at position 0, so a count of 1 means empty and 2
 * means one verse row at position 1. Verse ids are strings counted through the sample data:
 * chapter 1 of Genesis has four verses, so "3" is Genesis 1:3 and "6" is Genesis 2:2. Row-menu
 * actions go straight to onContextItemSelected, and LooperWait.waitFor lets each reload finish
 * before rows are rebuilt.
 */
package amplified.bible.app.free.offline;

import static amplified.bible.app.free.offline.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.internal.view.menu.ContextMenuBuilder;

import data.BibleDatabase;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The notes list (NotesActivity), the highlighted verses (GatheredThousand) and NoteDialog. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly; String.valueOf turns null text into "null" rather than throwing.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.versiculosList);
    }

    /** The first verse row (position 1, after the header) as the screen's adapter builds it. */
    private static View row(Activity activity) {
        ListView list = list(activity);
        // A null convertView makes the adapter build a new row from its current data, so after a
        // reload callers call row again instead of keeping an old View.
        return list.getAdapter().getView(1, null, list);
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    private static boolean select(Activity activity, int itemId, View row) {
        // Position 1 goes in with the row, and the screen's returned flag is what tests assert as
        // handled.
        return activity.onContextItemSelected(new RowMenuItem(itemId, row, 1, 0));
    }

    /** The screen's row menu and colour sheet (opened by openSheet) show only what the screen handles. */
    private static <T extends Activity> void offersOnlyWhatWorks(Class<T> screen, Consumer<T> openSheet) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Header plus one row: callers must seed exactly one verse that this screen lists.
        waitFor(() -> list(activity).getAdapter().getCount() == 2);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Position 1 and id 3 match the single seeded verse "3".
        activity.onCreateContextMenu(menu, list(activity), new AdapterView.AdapterContextMenuInfo(row(activity), 1, 3));
        assertFalse(menu.findItem(R.id.face).isVisible());
        assertFalse(menu.findItem(R.id.share_as_img).isVisible());

        openSheet.accept(activity);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Each action button must be hidden, while the visible yellow button shows the sheet still
        // offers colours.
        for (int button : new int[]{R.id.btn_favorites, R.id.btn_note, R.id.btn_copy, R.id.btn_share, R.id.btn_img}) {
            assertEquals(View.GONE, sheet.findViewById(button).getVisibility());
        }
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.yellow).getVisibility());
    }

    @Test
    public void listsOfferNoRowMenuItemOrSheetButtonThatDoesNothing() {
        BibleDatabase db = BibleDatabase.getInstance(context);
        // One note, one mark and one favourite on verse "3", so each of the three screens has
        // exactly one row.
        db.saveNote("3", "n");
        db.setMark("3", 1);
        db.toggleFavorite("3");
        offersOnlyWhatWorks(NotesActivity.class, a -> a.showColorSheet("3", 1));
        offersOnlyWhatWorks(GatheredThousand.class, a -> a.showColorSheet("3", 1));
        // SayingAbsalom's sheet is opened with showMarkSheet, the other two with showColorSheet.
        offersOnlyWhatWorks(SayingAbsalom.class, a -> a.showMarkSheet("3", 1));
    }

    @Test
    public void notesListShowsItsEmptyMessage() {
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
        String empty = context.getString(R.string.notes_empty);
        // The empty message is found by its text anywhere under the content view, and only the
        // header row remains.
        waitFor(() -> showsText(activity.findViewById(android.R.id.content), empty));
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    @Test
    public void noteRowShowsItsColumnsAndOpensTheVerse() {
        BibleDatabase.getInstance(context).saveNote("3", "Remember this");
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
        waitFor(() -> list(activity).getAdapter().getCount() == 2);

        View row = row(activity);
        assertEquals("Genesis", text(row, R.id.ver_book));
        // The chapter number is shown with a trailing colon in its own view.
        assertEquals("1:", text(row, R.id.ver_chap));
        assertEquals("3", text(row, R.id.ver_num));
        assertEquals("Sample verse three of Genesis chapter one.", text(row, R.id.ver_texto));
        assertEquals("Remember this", text(row, R.id.ver_nota));
        // The date is only checked for being non-empty, since it depends on when the note was
        // saved.
        assertTrue(text(row, R.id.note_date).length() > 0);

        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComesAnswered.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("Book", 0));
        assertEquals(1, intent.getIntExtra("Chap", 0));
        assertEquals(3, intent.getIntExtra("Ver", 0));
        // Genesis has three chapters in the sample data, the same count the chapter list in
        // ReadingTest shows.
        assertEquals(3, intent.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", intent.getStringExtra("BookName"));
    }

    @Test
    public void noteMarkAndFavouriteMadeFromTheListPersistAndShow() {
        BibleDatabase db = BibleDatabase.getInstance(context);
        db.saveNote("3", "First");
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
        waitFor(() -> list(activity).getAdapter().getCount() == 2);

        // note: the editor shows the current note; saving reloads the list
        assertTrue(select(activity, R.id.note, row(activity)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText editor = dialog.findViewById(R.id.note_text);
        assertEquals("First", editor.getText().toString());
        editor.setText("Second");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving reloads the list asynchronously, so the wait rebuilds the row until the new text
        // appears.
        waitFor(() -> text(row(activity), R.id.ver_nota).equals("Second"));
        assertEquals("Second", db.getNoteText("3"));

        // mark: an unmarked row opens the colour sheet; a colour marks the verse
        assertTrue(select(activity, R.id.mark, row(activity)));
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.blue).performClick();
        int blue = context.getResources().getColor(R.color.swomenHousehold);
        // The row background is a ColorDrawable of the chosen colour, and ver_mark holds that
        // colour's int as a decimal string.
        waitFor(() -> ((ColorDrawable) row(activity).getBackground()).getColor() == blue);
        assertEquals(String.valueOf(blue), text(row(activity), R.id.ver_mark));

        // favourite
        assertTrue(select(activity, R.id.fav, row(activity)));
        assertTrue(db.isFavorite("3"));
    }

    @Test
    public void highlightedListShowsTheMarkAndClearsIt() {
        BibleDatabase db = BibleDatabase.getInstance(context);
        // Verse 6 is Genesis 2:2: verses 1 to 4 fill chapter 1, so 5 is 2:1 and 6 is 2:2.
        db.setMark("6", 1);
        GatheredThousand activity = Robolectric.buildActivity(GatheredThousand.class).setup().get();
        waitFor(() -> list(activity).getAdapter().getCount() == 2);

        View row = row(activity);
        // The highlighted list prefixes the book name with a block glyph.
        assertEquals("█ Genesis", text(row, R.id.ver_book));
        assertEquals("2:", text(row, R.id.ver_chap));
        assertEquals("2", text(row, R.id.ver_num));
        assertEquals("Sample verse two of Genesis chapter two.", text(row, R.id.ver_texto));

        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Genesis", intent.getStringExtra("BookName"));
        assertEquals(2, intent.getIntExtra("Chap", 0));

        // a marked verse's mark item clears the mark; the reloaded list is empty
        assertTrue(select(activity, R.id.mark, row));
        String empty = context.getString(R.string.highlighted_empty);
        waitFor(() -> showsText(activity.findViewById(android.R.id.content), empty));
        assertEquals(1, list(activity).getAdapter().getCount());
    }
}
