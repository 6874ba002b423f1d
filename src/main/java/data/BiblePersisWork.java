/*
 * Runs off the main thread. It opens the shared database, which on first use builds it from the
 * asset script, counts the books between 0 and 100, and releases its handle. It then stores the
 * ready flag and the book count in BiblePreferences and raises BeggedDisgrac.dataReady last. The
 * application context is kept so the task does not hold on to the splash activity.
 */
package data;

import amplified.bible.app.free.offline.BeggedDisgrac;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

/**
 * Started by the splash: prepares the database (created from the asset script on first open),
 * then records that the data is ready (pref "jzbedsRiver", the number of books in "bookTotal" and
 * BeggedDisgrac.dataReady), which the splash waits for.
 */
public class BiblePersisWork extends AsyncTask<Void, Void, Void> {

    private final Context context;

    public BiblePersisWork(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        BibleDatabase database = BibleDatabase.getInstance(context);
        database.open();
        Cursor books = database.getBooks(0, 100);
        // The count of all books, for example 66, is what later screens read back as bookTotal.
        int bookTotal = books.getCount();
        books.close();
        database.close(getClass().getSimpleName());

        // apply() updates the in-memory preferences at once, so anything that sees dataReady
        // afterwards also sees these values.
        context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("jzbedsRiver", true)
                .putInt("bookTotal", bookTotal)
                .apply();
        BeggedDisgrac.dataReady = true;
        return null;
    }
}
