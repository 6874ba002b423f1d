/*
 * Robolectric tests of the data layer against the database built from the asset script. They query
 * the provider's book, chapter and verse URIs, write marks, favourites and notes through
 * BibleDatabase and read them back through the provider lists, search a chapter, look up headings
 * and notes by book code, and run the data task that the splash waits for.
 */
package amplified.bible.app.free.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import amplified.bible.app.free.offline.amosothni.SlaughAstonis;
import data.BibleDatabase;
import data.BiblePersisWork;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SlaughAstonis uris = SlaughAstonis.getInstance();

    /**
     * Returns one named column of every row as strings, in provider order. The cursor is closed by
     * try-with-resources.
     */
    private List<String> column(Uri uri, String selection, String sortOrder, String name) {
        ContentResolver resolver = context.getContentResolver();
        List<String> values = new ArrayList<>();
        try (Cursor c = resolver.query(uri, null, selection, null, sortOrder)) {
            while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        return values;
    }

    @Test
    public void providerAnswersBooksChaptersAndVerses() {
        // 66 books in all: 39 in the old list, ending with _id 39, and 27 in the new list,
        // starting with Matthew.
        assertEquals(66, column(uris.booksUri, null, null, "nombre").size());
        List<String> oldBooks = column(uris.booksOldUri, null, null, "_id");
        assertEquals(39, oldBooks.size());
        assertEquals("39", oldBooks.get(38));
        List<String> newBooks = column(uris.booksNewUri, null, null, "nombre");
        assertEquals(27, newBooks.size());
        assertEquals("Matthew", newBooks.get(0));
        // chapters: the book travels in sortOrder; verses: chapter in selection, book in sortOrder
        assertEquals(List.of("1", "2", "3"), column(uris.chapsUri, null, "1", "capitulo"));
        assertEquals(List.of("1", "2", "3", "4"), column(uris.versUri, "2", "40", "numero"));
    }

    @Test
    public void markFavouriteAndNoteShowInTheirListsUntilCleared() {
        // A handle made directly shares the helper of getInstance for the same application.
        BibleDatabase db = new BibleDatabase(context);
        db.open();
        assertTrue(db.setMark("6", 0xFFFF0000));
        assertTrue(db.toggleFavorite("7"));
        db.saveNote("8", "my note");
        // Each list holds exactly the one verse written above, so the database starts with no
        // marks, favourites or notes.
        assertEquals(List.of("6"), column(uris.highUri, null, null, "_id"));
        assertEquals(List.of("7"), column(uris.favsUri, null, null, "_id"));
        assertEquals(List.of("my note"), column(uris.notsUri, null, null, "notas"));
        // Saving a note also stamps its date.
        assertNotNull(column(uris.notsUri, null, null, "date").get(0));

        db.setMark("6", 0);
        assertFalse(db.toggleFavorite("7"));
        // Clearing with an empty note removes both the note and its date, which empties the notes
        // list.
        db.saveNote("8", "");
        assertTrue(column(uris.highUri, null, null, "_id").isEmpty());
        assertTrue(column(uris.favsUri, null, null, "_id").isEmpty());
        assertTrue(column(uris.notsUri, null, null, "_id").isEmpty());
    }

    @Test
    public void searchFindsOnlyMatchingVersesOfTheChapter() {
        BibleDatabase db = BibleDatabase.getInstance(context);
        db.open();
        List<String> found = new ArrayList<>();
        try (Cursor c = db.searchVerses(1, 1, "river")) {
            while (c.moveToNext()) found.add(c.getString(c.getColumnIndexOrThrow("numero")));
        }
        // Only verses 2 and 4 of Genesis 1 contain "river".
        assertEquals(List.of("2", "4"), found);
        // headings, commentaries and study notes are found by book code, not by book number
        int code = db.getBookCode(1);
        assertNotNull(db.getHeading(code, 1, 1));
        // Using book number 1 as the code finds nothing, which shows that book 1's code is not 1.
        assertNull(db.getHeading(1, 1, 1));
        assertNotNull(db.getVerseNote(code, 1, 1));
        // Verse 2 gets either the user's note or the study note. This test does not write a note,
        // so a value here comes from the study notes.
        assertNotNull(db.getVerseComment(code, 1, 2));
    }

    @Test
    public void preparingTheDataTellsTheSplashItIsReady() throws Exception {
        // The flag is cleared first, so the assertion below proves that the task set it.
        BeggedDisgrac.dataReady = false;
        // get() blocks until doInBackground has finished.
        new BiblePersisWork(context).execute().get();
        assertTrue(BeggedDisgrac.dataReady);
        assertTrue(context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getBoolean("jzbedsRiver", false));
        assertEquals(66, context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getInt("bookTotal", 0));
    }
}
