/*
 * Read-only content provider over BibleDatabase. A UriMatcher maps eight paths under the app's
 * authority to codes 1 to 8, and query sends each code to one repository read after opening the
 * database. Instead of SQL, the selection and sortOrder strings carry integer arguments. Delete
 * and update change nothing and return 0; insert and getType return null.
 */
package amplified.bible.app.free.offline.amosothni;

import amplified.bible.app.free.offline.BeggedDisgrac;
import amplified.bible.app.free.offline.R;
import data.BibleDatabase;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class SlaughAstonis extends ContentProvider {

    /**
     * The eight paths registered in the constructor, as full content URIs.
     */
    public final Uri booksUri = Uri.parse("content://amplified.bible.app.free.offline/books");
    public final Uri chapsUri = Uri.parse("content://amplified.bible.app.free.offline/chaps");
    public final Uri versUri = Uri.parse("content://amplified.bible.app.free.offline/vers");
    public final Uri favsUri = Uri.parse("content://amplified.bible.app.free.offline/favs");
    public final Uri notsUri = Uri.parse("content://amplified.bible.app.free.offline/nots");
    public final Uri highUri = Uri.parse("content://amplified.bible.app.free.offline/high");
    public final Uri booksOldUri = Uri.parse("content://amplified.bible.app.free.offline/books_old");
    public final Uri booksNewUri = Uri.parse("content://amplified.bible.app.free.offline/books_new");

    private final UriMatcher uriMatcher;

    BibleDatabase repository;
    private static SlaughAstonis instance;
    /**
     * Set from a string resource on every query and shared statically; it divides the book list
     * into the books_old and books_new ranges.
     */
    public static int splitIndex;



    //Добавляем uri и присваиваем им константы
    public SlaughAstonis() {

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("amplified.bible.app.free.offline", "books", 1);
        uriMatcher.addURI("amplified.bible.app.free.offline", "chaps", 2);
        uriMatcher.addURI("amplified.bible.app.free.offline", "vers", 3);
        uriMatcher.addURI("amplified.bible.app.free.offline", "favs", 4);
        uriMatcher.addURI("amplified.bible.app.free.offline", "nots", 5);
        // Codes do not follow registration order: high is 8, books_old 6, books_new 7.
        uriMatcher.addURI("amplified.bible.app.free.offline", "high", 8);
        uriMatcher.addURI("amplified.bible.app.free.offline", "books_old", 6);
        uriMatcher.addURI("amplified.bible.app.free.offline", "books_new", 7);
    }



    /**
     * Lazily creates one shared instance; synchronized so two first calls cannot both create one.
     */
    public static synchronized SlaughAstonis getInstance() {

        if (instance == null) {

            instance = new SlaughAstonis();
        }

        return instance;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    //db get instance
    @Override
    public boolean onCreate() {

        // Runs when the system starts the provider; every query reads through this repository.
        repository = BibleDatabase.getInstance(getContext());

        return true;
    }


    //query data from db; the cursor is told when the rows behind its uri change
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = queryRows(uri, selection, sortOrder);
        if (cursor != null) {
            // Registers the uri so a notifyChange on it tells the cursor its data changed; a null
            // cursor from an unmatched uri skips this.
            cursor.setNotificationUri(BeggedDisgrac.getAppContext().getContentResolver(), uri);
        }
        return cursor;
    }

    private Cursor queryRows(Uri uri, String selection, String sortOrder) {

        final int uriType = uriMatcher.match(uri);
        // Parsed on every query; a resource that is not an integer throws NumberFormatException
        // here.
        splitIndex = Integer.parseInt(BeggedDisgrac.getAppContext().getString(R.string.qseverelPartly));

        // Opened on each query before any branch, even for an unmatched uri.
        repository.open();

        switch (uriType) {

            case 1:

                return repository.getBooks(0,100);

            case 2:

                // sortOrder is parsed as the integer argument to getChapters, not used as an
                // ordering; a null or non-numeric value throws.
                return repository.getChapters(Integer.parseInt(sortOrder));

            case 3:

                // Both strings are parsed as integers: sortOrder first, then selection.
                return repository.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));

            case 4:

                return repository.getFavorites();

            case 5:

                return repository.getNotes();

            case 6:

                // The split index bounds both halves: if it were 10, books_old reads getBooks(0,
                // 10) and books_new getBooks(11, 100), so the second range starts one past the
                // index.
                return repository.getBooks(0, splitIndex);

            case 7:

                return repository.getBooks(splitIndex + 1,100);

            case 8:

                return repository.getHighlights();

            // Unknown uris return null, and no notification uri is set.
            default:return null;

        }
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
