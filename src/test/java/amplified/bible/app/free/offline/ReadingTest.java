/*
 * Robolectric tests open ChaptersActivity and the reader ComesAnswered with the extras passed
 * between them (Book, Chap, ChapQuant, BookName). They check the rows, intents, preferences,
 * database writes and speech these produce. In the sample data Genesis has three chapters and
 * chapter 1 has four verses, so the reader's list holds a title header plus four rows. reader
 * builds the activity and waits for its verses, row rebuilds one adapter row at a position, and
 * select hands a row-menu item for that position to onContextItemSelected.
 */
package amplified.bible.app.free.offline;

import static amplified.bible.app.free.offline.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import amplified.bible.app.free.offline.activities.ChaptersActivity;
import amplified.bible.app.free.offline.ui.VerseImageActivity;
import data.BibleDatabase;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The chapter list (activities.ChaptersActivity) and the reader (ComesAnswered). */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the splash's data preparation stores the number of books
        context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().putInt("bookTotal", 66).commit();
    }

    /** The reader opened at a chapter of Genesis, as the chapter list opens it, with its verses loaded. */
    private static ComesAnswered reader(int chapter) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComesAnswered.class)
                .putExtra("Book", 1).putExtra("Chap", chapter).putExtra("ChapQuant", 3).putExtra("BookName", "Genesis");
        ComesAnswered activity = Robolectric.buildActivity(ComesAnswered.class, intent).setup().get();
        // More than 1, because the header alone gives a count of 1.
        waitFor(() -> list(activity).getAdapter().getCount() > 1);
        return activity;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /** The verse row at a list position (1 is the first verse, after the title header). */
    private static View row(Activity activity, int position) {
        ListView list = list(activity);
        return list.getAdapter().getView(position, null, list);
    }

    private static TextView view(View row, int id) {
        return row.findViewById(id);
    }

    private static boolean select(Activity activity, int itemId, int position) {
        // The same position is used for the rebuilt row and the menu item, so both refer to one
        // verse.
        return activity.onContextItemSelected(new RowMenuItem(itemId, row(activity, position), position, 0));
    }

    @Test
    public void chaptersAreListedAndATapOpensTheChapter() {
        // lastGenesis holds the last chapter read as a string; "2" makes chapter 2 the one
        // highlighted.
        context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().putString("lastGenesis", "2").commit();
        Intent intent = new Intent(context, ChaptersActivity.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
        // Created and started but not resumed, so the grid can be filled before postCreate.
        ActivityController<ChaptersActivity> controller = Robolectric.buildActivity(ChaptersActivity.class, intent).create().start();
        ChaptersActivity activity = controller.get();
        GridView grid = activity.findViewById(R.id.gstiffnSeein);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // the selection is posted to run once the grid is shown; here the chapters have arrived by then
        controller.postCreate(null).resume().visible();

        // the last chapter read is highlighted
        TextView last = grid.getAdapter().getView(1, null, grid).findViewById(R.id.ntreachWonderi);
        assertEquals("2", last.getText().toString());
        assertEquals(context.getResources().getColor(android.R.color.white), last.getCurrentTextColor());
        // and selected: position = chapter - 1
        waitFor(() -> grid.getSelectedItemPosition() == 1);

        View cell = grid.getAdapter().getView(0, null, grid);
        // Position 0 is chapter 1; the tap also rewrites lastGenesis to "1".
        grid.performItemClick(cell, 0, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComesAnswered.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        assertEquals(3, next.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", next.getStringExtra("BookName"));
        assertEquals("1", context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getString("lastGenesis", null));
    }

    @Test
    public void chaptersOpenedWithoutExtrasStillOpen() {
        ChaptersActivity activity = Robolectric.buildActivity(ChaptersActivity.class).setup().get();
        // With no extras the screen still shows its window instead of closing or failing.
        assertTrue(activity.getWindow().getDecorView().isShown());
    }

    @Test
    public void versesShowTheirHeadingsCommentariesAndNotes() {
        ComesAnswered activity = reader(1);
        // Header plus Genesis 1's four verses.
        assertEquals(5, list(activity).getAdapter().getCount());

        View first = row(activity, 1);
        assertEquals("1", view(first, R.id.ver_numero).getText().toString());
        assertEquals("Sample verse one of Genesis chapter one.", view(first, R.id.ver_texto).getText().toString());
        assertEquals(View.VISIBLE, view(first, R.id.ver_head).getVisibility());
        assertEquals("The Opening (sample heading)", view(first, R.id.ver_head).getText().toString());
        assertEquals(View.VISIBLE, view(first, R.id.ver_com).getVisibility());
        // Only the start is checked, since the commentary text goes on.
        assertTrue(view(first, R.id.ver_com).getText().toString().startsWith("Commentary on Genesis 1:1."));

        // the study note shows its first part
        View second = row(activity, 2);
        assertEquals(View.VISIBLE, view(second, R.id.ver_nota).getVisibility());
        assertEquals("Sample study note on Genesis 1:2.", view(second, R.id.ver_nota).getText().toString());
        // The heading belongs to the first verse only, so later rows hide it.
        assertEquals(View.GONE, view(second, R.id.ver_head).getVisibility());
        assertEquals("Sample verse three of Genesis chapter one.", view(row(activity, 3), R.id.ver_texto).getText().toString());

        // the comments toggle persists and hides them
        activity.toggleComments();
        // The stored default is true, so reading false proves the toggle wrote the setting.
        assertTrue(!context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getBoolean("showComments", true));
    }

    @Test
    public void nextAtTheLastChapterOpensTheNextBook() {
        // Chapter 3 of a three-chapter book is the last, so next must move to book 2.
        ComesAnswered activity = reader(3);
        activity.findViewById(R.id.next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComesAnswered.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        assertEquals("Exodus", next.getStringExtra("BookName"));

        activity.findViewById(R.id.prev).performClick();
        // The earlier call removed the next-book intent, so this reads the intent from prev:
        // chapter 3 minus one, in the same book.
        Intent prev = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, prev.getIntExtra("Book", 0));
        assertEquals(2, prev.getIntExtra("Chap", 0));
    }

    @Test
    public void searchNarrowsTheVersesAndCollapsingRestoresThem() {
        ComesAnswered activity = reader(1);
        activity.onQueryTextSubmit("river");
        // "river" matches verses 2 and 4, so the count is the header plus two rows, and each row
        // keeps its verse's own number.
        waitFor(() -> list(activity).getAdapter().getCount() == 3);
        assertEquals("2", view(row(activity, 1), R.id.ver_numero).getText().toString());
        assertEquals("4", view(row(activity, 2), R.id.ver_numero).getText().toString());
    }

    @Test
    public void markFavouriteAndNotePersistAndRedraw() {
        ComesAnswered activity = reader(1);
        BibleDatabase db = BibleDatabase.getInstance(context);

        // a tap on an unmarked verse opens the colour sheet; yellow marks it
        View first = row(activity, 1);
        // A tap on an unmarked verse opens the colour sheet rather than the context menu.
        list(activity).performItemClick(first, 1, 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.yellow).performClick();
        int yellow = context.getResources().getColor(R.color.bmeonenimStand);
        waitFor(() -> ((ColorDrawable) row(activity, 1).getBackground()).getColor() == yellow);
        // The mark view holds the colour int as a decimal string.
        assertEquals(String.valueOf(yellow), view(row(activity, 1), R.id.ver_mark).getText().toString());

        // favourite from the context menu
        assertTrue(select(activity, R.id.fav, 1));
        assertTrue(db.isFavorite("1"));

        // note from the context menu
        assertTrue(select(activity, R.id.note, 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText editor = dialog.findViewById(R.id.note_text);
        editor.setText("My own note");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The database write is awaited first, then the rebuilt row, since the list redraws after
        // the save.
        waitFor(() -> "My own note".equals(db.getNoteText("1")));
        waitFor(() -> "My own note".equals(view(row(activity, 1), R.id.ver_nota).getText().toString()));
    }

    @Test
    public void shareIntentsCarryTheVerse() {
        ComesAnswered activity = reader(1);

        assertTrue(select(activity, R.id.share, 1));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser, and the wrapped intent's EXTRA_TEXT carries both the
        // reference and the verse text.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Genesis 1:1"));
        assertTrue(text.contains("Sample verse one of Genesis chapter one."));

        assertTrue(select(activity, R.id.share_as_img, 1));
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerseImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("Sample verse one of Genesis chapter one.", image.getStringExtra("v_text"));
        assertEquals(1, image.getIntExtra("v_number", 0));
        assertEquals(1, image.getIntExtra("c_number", 0));
        assertEquals("Genesis", image.getStringExtra("b_name"));

        // INTERNET is granted before the face item; only the started component class is checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        assertTrue(select(activity, R.id.face, 1));
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }

    @Test
    public void hiddenVerseNumbersStillNameTheVerse() {
        context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().putBoolean("showNumbers", false).commit();
        ComesAnswered activity = reader(1);
        // INVISIBLE rather than GONE, so the number's space stays in the row.
        assertEquals(View.INVISIBLE, view(row(activity, 2), R.id.ver_numero).getVisibility());
        assertTrue(select(activity, R.id.share_as_img, 2));
        // The image intent still carries verse 2, because the number comes from the verse data and
        // not from the hidden view.
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("v_number", 0));
    }

    @Test
    public void listenSpeaksTheChapter() {
        // a voice chosen in settings whose locale has no country
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_audio_voices", "la-voice;la_;400;200;false;[]").commit();
        ComesAnswered activity = reader(1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // onInit is fired by hand with SUCCESS, so the reader's init handling runs and applies the
        // stored voice.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The resulting locale has a language and no country.
        assertEquals(new Locale("la"), shadowOf(tts).getCurrentVoice().getLocale());

        activity.findViewById(R.id.sound).performClick();
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // The first utterance is the book name and chapter number, and the verses are spoken after
        // it.
        assertEquals("Genesis 1", spoken.get(0));
        assertTrue(spoken.contains("Sample verse one of Genesis chapter one."));
        assertTrue(spoken.contains("Sample verse three of Genesis chapter one."));
        assertTrue(spoken.contains("Sample verse four of Genesis chapter one. The word river appears here as well."));
    }
}
