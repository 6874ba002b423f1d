/*
 * Wraps one SQLite database that an asset script builds on its first open, behind
 * reference-counted handles. Every handle made for the same application context shares one
 * OpenHelper. open() adds a user and close() removes one, and the connection closes when the count
 * reaches zero. Read methods return cursors that the caller must close, or single values through
 * queryString and queryInt. Every write to a verse row is followed by change notifications on the
 * four verse-list URIs. Headings, commentaries and study notes are looked up by the code that
 * getBookCode returns, not by the book's _id.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import amplified.bible.app.free.offline.amosothni.SlaughAstonis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The Bible database: books, chapters and verses (with the user's marks, favourites and notes) and
 * the headings, commentaries and study notes keyed by book code, chapter and verse. It is created
 * from the SQL script in the assets the first time it is opened. All handles share one connection.
 */
public class BibleDatabase {

    private static final String TAG = "BibleDatabase";
    private static final String DB_NAME = "bible.db";
    private static final int DB_VERSION = 1;
    private static final String SCRIPT = "bible.sql";
    /**
     * The column order shared by every verse cursor, so getVerses, searchVerses and the three list
     * queries can be read with the same column indexes.
     */
    private static final String VERSE_COLUMNS =
            "_id, libro, capitulo, numero, texto, mark, bis, notas, date, fav";

    /**
     * The handle getInstance hands out. It is rebuilt when the application context changes.
     */
    private static BibleDatabase instance;
    /**
     * The one helper, and so the one connection, behind every handle of the current application
     * context. Guarded by the class lock, like users.
     */
    private static OpenHelper helper;
    /**
     * How many open() calls are not yet matched by close(). It is reset to 0 whenever a new helper
     * replaces the old one.
     */
    private static int users;

    private final OpenHelper openHelper;

    /**
     * Returns the shared handle. A call with a different application context replaces it, so a
     * fresh application never reuses a connection opened for the previous one.
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null || instance.openHelper.context != appContext(context)) {
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    /** A new handle on the shared connection (a new application, as in each test, gets its own). */
    public BibleDatabase(Context context) {
        synchronized (BibleDatabase.class) {
            // Helpers are compared by application context, so an activity and its application map
            // to the same helper. A new application gets a new helper, and the old count no longer
            // applies to it.
            if (helper == null || helper.context != appContext(context)) {
                helper = new OpenHelper(appContext(context));
                users = 0;
            }
            openHelper = helper;
        }
    }

    /**
     * Falls back to the given context when it has no application context, so the comparisons above
     * never see null.
     */
    private static Context appContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Opens the database (creating it from the asset script the first time) for one more user. */
    public void open() {
        synchronized (BibleDatabase.class) {
            // The count is raised before opening. On the first open, SQLiteOpenHelper finds no
            // database file and runs onCreate, which executes the asset script.
            users++;
            openHelper.getWritableDatabase();
        }
    }

    /** Releases one use; the connection is closed when no user is left. */
    public void close(String caller) {
        synchronized (BibleDatabase.class) {
            // The count never goes below zero, so an extra close() does not make later opens need
            // two closes.
            if (users > 0) users--;
            Log.d(TAG, "released by " + caller + ", users left: " + users);
            // Only the last user closes the connection. For example, two open() calls followed by
            // one close() leave users at 1 and the database open.
            if (users == 0) {
                openHelper.close();
            }
        }
    }

    /**
     * SQLiteOpenHelper reopens the database here if it was closed, so a query made after the last
     * close() still works.
     */
    private SQLiteDatabase db() {
        return openHelper.getWritableDatabase();
    }

    private String queryString(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            // Null when there is no row. getBookName of an unknown book therefore gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private int queryInt(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            // Zero when there is no row. An unknown book therefore has code 0 and no chapters, and
            // an unknown verse id is not a favourite.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Books whose number (_id) lies between from and to, both included: _id, nombre, code. */
    public Cursor getBooks(int from, int to) {
        // BETWEEN includes both ends. The callers pass 0 to 100 to get every book.
        return db().rawQuery("SELECT _id, nombre, code FROM books WHERE _id BETWEEN ? AND ? ORDER BY _id",
                new String[]{String.valueOf(from), String.valueOf(to)});
    }

    /** Chapters of a book: _id, libro, capitulo. */
    public Cursor getChapters(int book) {
        return db().rawQuery("SELECT _id, libro, capitulo FROM chapters WHERE libro = ? ORDER BY capitulo",
                new String[]{String.valueOf(book)});
    }

    public Cursor getVerses(int book, int chapter) {
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses WHERE libro = ? AND capitulo = ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter)});
    }

    /** Verses of the chapter whose text contains the given text. */
    public Cursor searchVerses(int book, int chapter, String text) {
        // The search text is a bound parameter joined to '%' on both sides, so it matches anywhere
        // in the verse. Any '%' or '_' it contains still acts as a LIKE wildcard.
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses WHERE libro = ? AND capitulo = ?"
                        + " AND texto LIKE '%' || ? || '%' ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter), text});
    }

    public Cursor getFavorites() {
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses WHERE fav = 1 ORDER BY _id", null);
    }

    public Cursor getNotes() {
        // Both NULL and empty notes count as no note, which matches what saveNote writes when it
        // clears a note.
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses WHERE notas IS NOT NULL AND notas <> '' ORDER BY _id", null);
    }

    public Cursor getHighlights() {
        // A NULL mark is excluded as well, because NULL <> 0 is not true in SQL.
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses WHERE mark <> 0 ORDER BY _id", null);
    }

    public String getBookName(int book) {
        return queryString("SELECT nombre FROM books WHERE _id = ?", String.valueOf(book));
    }

    /** The key of the book's headings, commentaries and study notes. */
    public int getBookCode(int book) {
        return queryInt("SELECT code FROM books WHERE _id = ?", String.valueOf(book));
    }

    public int getChapterCount(int book) {
        return queryInt("SELECT COUNT(*) FROM chapters WHERE libro = ?", String.valueOf(book));
    }

    /** Section heading before the verse, or null. */
    public String getHeading(int code, int chapter, int verse) {
        return queryString("SELECT texto FROM headings WHERE code = ? AND capitulo = ? AND numero = ?",
                String.valueOf(code), String.valueOf(chapter), String.valueOf(verse));
    }

    /** Commentary on the verse (HTML), or null. */
    public String getVerseNote(int code, int chapter, int verse) {
        return queryString("SELECT texto FROM commentaries WHERE code = ? AND capitulo = ? AND numero = ?",
                String.valueOf(code), String.valueOf(chapter), String.valueOf(verse));
    }

    /** The note on the verse (parts separated by '|'): the user's own, else the study note, or null. */
    public String getVerseComment(int code, int chapter, int verse) {
        // Verses are stored by book number, so the join on books turns the code back into the
        // verse's book. The <> '' test also skips NULL notes.
        String own = queryString("SELECT v.notas FROM verses v JOIN books b ON b._id = v.libro"
                        + " WHERE b.code = ? AND v.capitulo = ? AND v.numero = ? AND v.notas <> ''",
                String.valueOf(code), String.valueOf(chapter), String.valueOf(verse));
        // The user's own note wins. The study note is read only when the verse has no non-empty
        // note of its own.
        return own != null ? own : queryString("SELECT texto FROM study_notes WHERE code = ? AND capitulo = ? AND numero = ?",
                String.valueOf(code), String.valueOf(chapter), String.valueOf(verse));
    }

    public boolean isFavorite(String id) {
        return queryInt("SELECT fav FROM verses WHERE _id = ?", id) == 1;
    }

    /** Adds the verse to the favourites or removes it; true when it is a favourite now. */
    public boolean toggleFavorite(String id) {
        // Reads the current state and writes its opposite. For example, a verse with fav 0 is set
        // to 1 and true is returned.
        boolean favorite = !isFavorite(id);
        ContentValues values = new ContentValues();
        values.put("fav", favorite ? 1 : 0);
        db().update("verses", values, "_id = ?", new String[]{id});
        // One verse row can appear in the chapter, favourites, notes and highlights lists at once,
        // so all four lists are told about the change.
        notifyVerseLists();
        return favorite;
    }

    /** Sets the verse's mark colour (0 clears it); true when the verse was found. */
    public boolean setMark(String id, int color) {
        ContentValues values = new ContentValues();
        values.put("mark", color);
        // update returns the number of rows changed, so an id with no row gives false.
        boolean found = db().update("verses", values, "_id = ?", new String[]{id}) > 0;
        notifyVerseLists();
        return found;
    }

    /** The user's note on a verse, or null. */
    public String getNoteText(String verseId) {
        return queryString("SELECT notas FROM verses WHERE _id = ?", verseId);
    }

    /** Saves the user's note on a verse with the current date; an empty note removes it. */
    public void saveNote(String verseId, String note) {
        ContentValues values = new ContentValues();
        // A blank or whitespace-only note clears both the note and its date, which takes the verse
        // out of getNotes. A non-blank note is stored as given, untrimmed. note must not be null.
        if (note.trim().isEmpty()) {
            values.putNull("notas");
            values.putNull("date");
        } else {
            values.put("notas", note);
            // The date is stored in the form year-month-day hours:minutes, for example 2000-01-31
            // 14:05, using the device locale's digits.
            values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        }
        db().update("verses", values, "_id = ?", new String[]{verseId});
        notifyVerseLists();
    }

    /** Tells the provider's verse lists (chapter, favourites, notes, highlights) that a verse row changed. */
    private void notifyVerseLists() {
        // Uses the helper's application context, so notifications still go out when the caller was
        // an activity that has since finished.
        SlaughAstonis uris = SlaughAstonis.getInstance();
        for (Uri uri : new Uri[]{uris.versUri, uris.favsUri, uris.notsUri, uris.highUri}) {
            openHelper.context.getContentResolver().notifyChange(uri, null);
        }
    }

    /** A random verse: [verse number, book id, chapter, book name, text], or empty. */
    public ArrayList<String> getRandomVerse() {
        ArrayList<String> verse = new ArrayList<>();
        // The list is filled in the order of these five columns, all read as strings. When there
        // are no verses, the list stays empty.
        Cursor c = db().rawQuery("SELECT v.numero, v.libro, v.capitulo, b.nombre, v.texto FROM verses v"
                + " JOIN books b ON b._id = v.libro ORDER BY RANDOM() LIMIT 1", null);
        try {
            if (c.moveToFirst()) {
                for (int i = 0; i < 5; i++) {
                    verse.add(c.getString(i));
                }
            }
        } finally {
            c.close();
        }
        return verse;
    }

    /**
     * Holds the application context so onCreate can read the asset script and notifyVerseLists can
     * reach the content resolver.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        private final Context context;

        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        /** Runs the asset script statement by statement (each ends with ';' at a line end). */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // The script is read as UTF-8.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(SCRIPT), StandardCharsets.UTF_8))) {
                StringBuilder statement = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // A line whose trimmed text starts with "--" is skipped completely, even in
                    // the middle of a statement.
                    if (line.trim().startsWith("--")) continue;
                    // The newline is kept so that separate lines do not run together inside one
                    // statement.
                    statement.append(line).append('\n');
                    // A statement ends only when a line's trimmed text ends with ';'. Any text
                    // after the last such line is never executed.
                    if (line.trim().endsWith(";")) {
                        db.execSQL(statement.toString());
                        statement.setLength(0);
                    }
                }
            } catch (IOException e) {
                // The failure leaves onCreate, so the open() that triggered creation fails instead
                // of leaving a partly built database.
                throw new RuntimeException("cannot read " + SCRIPT, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
